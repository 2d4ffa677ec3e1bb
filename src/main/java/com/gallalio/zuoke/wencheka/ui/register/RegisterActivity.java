/*
 * This is the registration screen, where the user enters a phone number, a password and a
 * verification code, ticks the agreement box and submits. One button acts as both "get code" and
 * "register", and its current text decides which action onClick takes. A CheckPPV subclass watches
 * the three fields, shows or hides their clear and eye icons, and switches the button label
 * through its callbacks. When CheckPPV accepts all three fields it calls Register, which opens
 * LoginActivity on success. After a code request, a 60-second CountDownTimer locks the button, and
 * checkValid, shared by the timer and the callbacks, decides which label comes back when the timer
 * ends.
 */
package com.gallalio.zuoke.wencheka.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.LoginActivity;
import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.api.CheckPPV;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.ui.person.setting.SettingProtocolActivity;
import com.gallalio.zuoke.wencheka.widget.ToolToast;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseToolbar implements View.OnClickListener, View.OnTouchListener {
    private ImageView deletePhone, eyes, deleteValid;
    private CheckBox checkBox;
    private TextView protocolOne, protocolTwo;
    private EditText registerPassword, phone, valid;
    private Button submit;
    private CheckPPV checkPPV;
    private CountDownTimer countDownTimer;
    /**
     * Starts true and is set false by a code request or by validError. Nothing shown sets it back
     * to true. When false, validNo and onFinish show the "get code" label instead of "register".
     */
    private Boolean checkValid = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lr_register);
        SysApplication.getInstance().addActivity(this);
        ActionBarInit(R.id.lr_reguster_toolbar, getString(R.string.ic_register));
        RegisterClick();
    }

    public void RegisterClick() {
        submit = (Button) findViewById(R.id.regsiter_submit);
        deletePhone = (ImageView) findViewById(R.id.register_del_phone);
        eyes = (ImageView) findViewById(R.id.regsiter_view_password);
        deleteValid = (ImageView) findViewById(R.id.regsiter_del_valid_number);
        checkBox = (CheckBox) findViewById(R.id.regsiter_deal);
        registerPassword = (EditText) findViewById(R.id.regsiter_password);
        phone = (EditText) findViewById(R.id.register_phone);
        valid = (EditText) findViewById(R.id.regsiter_valid_number);
        protocolOne = (TextView) findViewById(R.id.regsiter_protocol_one);
        protocolTwo = (TextView) findViewById(R.id.regsiter_protocol_two);
        eyes.setOnTouchListener(this);
        deletePhone.setOnClickListener(this);
        deleteValid.setOnClickListener(this);
        submit.setOnClickListener(this);
        protocolOne.setOnClickListener(this);
        protocolTwo.setOnClickListener(this);
        // The timer is created before CheckPPV because validTure calls countDownTimer.cancel(). A
        // callback that arrived while the timer was still null would throw.
        CountInit();
        // The anonymous subclass receives the ids of the three fields and the submit button. The
        // overrides below are the callbacks the base class drives.
        checkPPV = new CheckPPV(this, R.id.register_phone, R.id.regsiter_password, R.id.regsiter_valid_number,
                submit, true) {
            @Override
            public void OnTextChange(String delPhone, String eyePassword, String delValid) {
                // Each icon appears only while its field has text. For example, typing "1" in the
                // phone field shows the clear icon, and deleting it hides the icon again.
                if (delPhone.length() <= 0) {
                    deletePhone.setVisibility(View.GONE);
                } else {
                    deletePhone.setVisibility(View.VISIBLE);
                }
                if (eyePassword.length() <= 0) {
                    eyes.setVisibility(View.GONE);
                } else {
                    eyes.setVisibility(View.VISIBLE);
                }
                if (delValid.length() <= 0) {
                    deleteValid.setVisibility(View.GONE);
                } else {
                    deleteValid.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void CheckPPVTure(Map<String, String> params) {
                Register(params);
            }

            @Override
            public void validPhoneTrue() {
                // Setting the label to "注册" routes the next tap to CheckPhonePasswordValid in
                // onClick.
                submit.setBackgroundResource(R.drawable.login_click_background);
                submit.setClickable(true);
                submit.setText("注册");
            }

            @Override
            public void validNo() {
                // With checkValid still true, as it is before any code request, this leaves the
                // button unchanged.
                if (!checkValid) {
                    submit.setBackgroundResource(R.drawable.login_click_background);
                    submit.setClickable(true);
                    submit.setText("获取验证码");
                }
            }

            @Override
            public void validTure() {
                submit.setBackgroundResource(R.drawable.login_click_background);
                submit.setClickable(true);
                submit.setText("注册");
                // Cancelling stops onTick from overwriting the restored label with countdown text.
                // cancel does not call onFinish, so the label set just above stays.
                countDownTimer.cancel();
            }

            @Override
            public void validError() {
                // Makes later validNo and onFinish calls fall back to the "get code" label.
                checkValid = false;
            }
        };
    }

    /**
     * On a successful response the ApiWCK subclass moves on to LoginActivity. The params come from
     * CheckPPV's callback.
     */
    public void Register(Map<String, String> params) {
        new ApiWCK(this) {
            @Override
            public void RegisterResponse() {
                ActivityCome(LoginActivity.class);
            }
        }.Register(params);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The password is readable only while the eye is held down. Releasing it restores masking.
        // The eye has no click listener, so the press is consumed here; otherwise the release
        // would not be delivered.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 按下去时
            registerPassword.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // 松开时
            registerPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_del_phone:
                phone.setText(null);
                break;
            case R.id.regsiter_del_valid_number:
                valid.setText(null);
                break;
            case R.id.regsiter_submit:
                if (checkBox.isChecked()) {
                    // The button text is the mode switch, so these literals must match the setText
                    // calls in the callbacks and the timer exactly. The countdown text matches
                    // neither, so a tap during the countdown does nothing.
                    if (submit.getText().toString().equals("注册")) {
                        checkPPV.CheckPhonePasswordValid(true);
                    } else if (submit.getText().toString().equals("获取验证码")) {
                        String phoneNumber = checkPPV.getPhone();
                        // A null number is treated as invalid input. Only a toast is shown, and
                        // neither the timer nor the request starts.
                        if (phoneNumber != null) {
                            // The timer starts before the request is sent, so the button is locked
                            // for 60 seconds whatever the request's outcome.
                            countDownTimer.start();
                            checkValid = false;
                            Map<String, String> params = new HashMap<>();
                            params.put("phone", phoneNumber);
                            new ApiWCK(this) {
                                @Override
                                public void GetValidNumberResponse() {
                                    checkValid = false;
                                }
                            }.GetValidNumber(params);
                        } else {
                            ToolToast.buildToast(this, "请填写正确帐号", 1000).show();
                        }
                    }
                } else {
                    ToolToast.buildToast(this, "请先同意协议", 1000).show();
                }
                break;
            case R.id.regsiter_protocol_one:
                // Both protocol links open the same activity and differ only in the "protocol"
                // extra, 1 or 2. The slide animation is set right after startActivity.
                Intent intent = new Intent(this, SettingProtocolActivity.class);
                intent.putExtra("protocol", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.regsiter_protocol_two:
                Intent intent2 = new Intent(this, SettingProtocolActivity.class);
                intent2.putExtra("protocol", 2);
                startActivity(intent2);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
        }
    }

    public void CountInit() {
        // Counts down 60 seconds with 1-second ticks. The label uses integer division, so 45999 ms
        // remaining shows "请45秒后再发送".
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // During the countdown the button is gray and cannot be clicked.
                submit.setBackgroundResource(R.drawable.radius_shape_gray);
                submit.setClickable(false);
                submit.setText("请" + millisUntilFinished / 1000 + "秒后再发送");
            }

            @Override
            public void onFinish() {
                submit.setBackgroundResource(R.drawable.login_click_background);
                submit.setClickable(true);
                // For example, after a code request checkValid is false, so the button goes back
                // to "获取验证码" and a new code can be requested.
                if (checkValid) {
                    submit.setText("注册");
                } else {
                    submit.setText("获取验证码");
                }
            }
        };
    }
}
