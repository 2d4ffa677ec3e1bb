/*
 * Lets the user change the password. Three fields are checked locally, then the old and new values
 * go to ApiWCK.ModifyPassword as old_pass and new_pass. One text watcher keeps the clear icon
 * beside the old field, and a reveal eye beside each new field, visible only while that field has
 * text. The eyes show the typed characters only while pressed. The loading overlay is hidden at
 * creation and shown when the request starts. Either the success or the error callback hides it
 * again, and success also leaves the screen.
 */
package com.gallalio.zuoke.wencheka.ui.person.setting;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.widget.ToolToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class SettingChangePasswordActivity extends BaseToolbar implements TextWatcher, View.OnClickListener,
        View.OnTouchListener, ApiWCK.NotLogin {
    private EditText oldPassword;
    private EditText newPassword;
    private EditText checkPassword;
    /**
     * Clears the old-password field when tapped; it is shown only while that field is non-empty.
     */
    private ImageView oldPasswordDelete;
    /**
     * Press-and-hold controls that reveal the new and confirm fields; each is hidden while its
     * field is empty.
     */
    private ImageView newPasswordEye;
    private ImageView checkPasswordEye;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.setting_change_password);
        SysApplication.getInstance().addActivity(this);
        ActionBarInit(R.id.setting_change_password_toolbar, getString(R.string.ic_setting_change_password_grey));
        // The overlay starts hidden and is only shown once a valid request is sent.
        findViewById(R.id.loadView).setVisibility(View.GONE);
        ChangePasswordInit();
    }

    private void ChangePasswordInit() {
        oldPassword = (EditText) findViewById(R.id.setting_change_password_old);
        newPassword = (EditText) findViewById(R.id.setting_change_password_new);
        checkPassword = (EditText) findViewById(R.id.setting_change_password_check_new);
        oldPasswordDelete = (ImageView) findViewById(R.id.setting_change_password_old_delete);
        newPasswordEye = (ImageView) findViewById(R.id.setting_change_password_new_eye);
        checkPasswordEye = (ImageView) findViewById(R.id.setting_change_password_check_new_eye);
        submit = (Button) findViewById(R.id.setting_change_password_submit);

        // The input area's background is cast to GradientDrawable so its fill can be tinted with
        // the theme's person_profile_input colour, so the layout must give it that drawable type.
        GradientDrawable editBackground = (GradientDrawable) (findViewById(R.id.setting_change_password_edit).getBackground());
        editBackground.setColor(Util.getAttrValue(this, R.attr.person_profile_input));

        // All three icons start hidden because all three fields start empty; from here on,
        // onTextChanged controls them.
        oldPasswordDelete.setVisibility(View.GONE);
        newPasswordEye.setVisibility(View.GONE);
        checkPasswordEye.setVisibility(View.GONE);

        // The activity is the watcher for all three fields, so onTextChanged cannot tell which
        // field changed and re-evaluates every one.
        oldPassword.addTextChangedListener(this);
        newPassword.addTextChangedListener(this);
        checkPassword.addTextChangedListener(this);
        newPasswordEye.setOnTouchListener(this);
        checkPasswordEye.setOnTouchListener(this);
        oldPasswordDelete.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    /**
     * Checks run in order: old, new, confirm, then equality. The first failure shows its toast and
     * stops, and each field needs at least 4 characters. For example, old 'abcd', new 'pass1',
     * confirm 'pass2' passes every length check and fails only on equality, so no request is sent.
     */
    private void changePassword() {
        String oldPasswordS = oldPassword.getText().toString();
        String newPasswordS = newPassword.getText().toString();
        String checkNewPasswordS = checkPassword.getText().toString();

        if (oldPasswordS != null && oldPasswordS.length() >= 4) {
            if (newPasswordS != null && newPasswordS.length() >= 4) {
                if (checkNewPasswordS != null && checkNewPasswordS.length() >= 4) {
                    if (newPasswordS.equals(checkNewPasswordS)) {
                        findViewById(R.id.loadView).setVisibility(View.VISIBLE);
                        Map<String, String> params = new HashMap<>();
                        params.put("old_pass", oldPasswordS);
                        params.put("new_pass", newPasswordS);

                        // The argument this passed to ModifyPassword is evaluated inside
                        // changePassword, so it is the activity. The activity acts as the
                        // ApiWCK.NotLogin handler, whose Back closes the screen.
                        new ApiWCK(this) {
                            @Override
                            public void ModifyPasswordResponse() {
                                SettingChangePasswordActivity.this.findViewById(R.id.loadView).setVisibility(View.GONE);
                                // Success returns to the previous screen; on error the user stays
                                // on this screen with the fields intact and can retry.
                                SettingChangePasswordActivity.this.onBackPressed();
                            }

                            @Override
                            public void ModifyPasswordError() {
                                SettingChangePasswordActivity.this.findViewById(R.id.loadView).setVisibility(View.GONE);
                            }
                        }.ModifyPassword(params, this);
                    } else {
                        ToolToast.buildToast(this, "新密码和确认新密码填写不同", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ToolToast.buildToast(this, "确认新密码没填或长度不够", Toast.LENGTH_SHORT).show();
                }
            } else {
                ToolToast.buildToast(this, "新密码没填或长度不够", Toast.LENGTH_SHORT).show();
            }
        } else {
            ToolToast.buildToast(this, "旧密码没填或长度不够", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (oldPassword.getText().toString().length() > 0) {
            oldPasswordDelete.setVisibility(View.VISIBLE);
        } else {
            oldPasswordDelete.setVisibility(View.GONE);
        }
        if (newPassword.getText().toString().length() > 0) {
            newPasswordEye.setVisibility(View.VISIBLE);
        } else {
            newPasswordEye.setVisibility(View.GONE);
        }
        if (checkPassword.getText().toString().length() > 0) {
            checkPasswordEye.setVisibility(View.VISIBLE);
        } else {
            checkPasswordEye.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_change_password_old_delete:
                // Setting null empties the field, which fires the watcher and hides this icon
                // again.
                oldPassword.setText(null);
                break;
            case R.id.setting_change_password_submit:
                changePassword();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only press and release act here. Press switches the touched eye's field to plain visible
        // text, and release restores the password variation so it is masked again.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 按钮按下
                switch (v.getId()) {
                    case R.id.setting_change_password_new_eye:
                        newPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    case R.id.setting_change_password_check_new_eye:
                        checkPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:// 按钮松开
                switch (v.getId()) {
                    case R.id.setting_change_password_new_eye:
                        newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        break;
                    case R.id.setting_change_password_check_new_eye:
                        checkPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        break;
                }
                break;
            default:
                break;
        }
        // The eyes have no click listener, so the press is consumed here; otherwise the release
        // would not be delivered and the password would stay shown.
        return true;
    }

    /**
     * Required by ApiWCK.NotLogin; it leaves this screen through the normal back path.
     */
    @Override
    public void Back() {
        onBackPressed();
    }
}
