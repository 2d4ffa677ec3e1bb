/*
 * Runs the reset-password screen: the user enters a phone number, asks for a verification code,
 * then sends the code with a new password. CheckPPV watches the three fields and reports back
 * through the callbacks set up in ForgetPasswordClick. Those callbacks show or hide the clear and
 * eye icons and switch the one submit button between its get-code and reset labels. onClick
 * dispatches on that label text, so the label holds the screen's state. A 60-second CountDownTimer
 * locks the button after a code is requested, and checkValid decides which label it returns to.
 */
package com.gallalio.zuoke.wencheka;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.api.CheckPPV;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.widget.ToolToast;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends BaseToolbar implements View.OnTouchListener, View.OnClickListener {
    private Button submit;
    private ImageView deletePhone,eyes,deleteValid;
    private EditText newPassword,phone,valid;
    private CheckPPV checkPPV;
    private CountDownTimer count;
    /**
     * Starts true; it becomes false once a code is requested or CheckPPV calls validError, and
     * then validNo and the timer's onFinish restore the get-code label instead of the reset label.
     */
    private Boolean checkValid = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lr_forget_password);
		SysApplication.getInstance().addActivity(this);
		//init toolbar
        ActionBarInit(R.id.lr_reset_password_toolbar,getString(R.string.ic_reset_password));
        //forgetPassword
        ForgetPasswordClick(); 
	}
	
	private void ForgetPasswordClick(){
        submit = (Button)findViewById(R.id.reset_password_submit);
        deletePhone = (ImageView)findViewById(R.id.reset_password_delete_phone);
		eyes = (ImageView)findViewById(R.id.reset_password_new_password_eye);
		deleteValid = (ImageView)findViewById(R.id.reset_password_delete_valid);
		newPassword = (EditText)findViewById(R.id.reset_password_new_password);
        phone = (EditText)findViewById(R.id.reset_password_phone);
        valid = (EditText)findViewById(R.id.reset_password_valid);

		eyes.setOnTouchListener(this);
		deletePhone.setOnClickListener(this);
        deleteValid.setOnClickListener(this);
        submit.setOnClickListener(this);

        // Built before CheckPPV, so count is set by the time a callback such as validTure cancels
        // it.
        CountInit();

        checkPPV = new CheckPPV(this,R.id.reset_password_phone,R.id.reset_password_new_password,
                R.id.reset_password_valid,submit,false){

            @Override
            public void OnTextChange(String delPhone, String eyePassword, String delValid) {
                // Each icon is shown only while its field has text.
                if(delPhone.length() <= 0 ){
                    deletePhone.setVisibility(View.GONE);
                }else{
                    deletePhone.setVisibility(View.VISIBLE);
                }
                if(eyePassword.length() <= 0){
                    eyes.setVisibility(View.GONE);
                }else{
                    eyes.setVisibility(View.VISIBLE);
                }
                if(delValid.length() <=0){
                    deleteValid.setVisibility(View.GONE);
                }else{
                    deleteValid.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void CheckPPVTure(Map<String, String> params) {
                // CheckPPV supplies the request parameters after its check, and ResetPassword
                // sends them.
                ResetPassword(params);

            }

            @Override
            public void validPhoneTrue() {
                submit.setBackgroundResource(R.drawable.login_click_background);
                submit.setClickable(true);
                submit.setText("重置密码");
            }

            @Override
            public void validNo() {
                if(!checkValid){
                    submit.setBackgroundResource(R.drawable.login_click_background);
                    submit.setClickable(true);
                    submit.setText("获取验证码");
                }
            }

            @Override
            public void validTure() {
                submit.setBackgroundResource(R.drawable.login_click_background);
                submit.setClickable(true);
                submit.setText("重置密码");
                // A good code stops the countdown, so onTick and onFinish can no longer overwrite
                // the reset label.
                count.cancel();
            }

            @Override
            public void validError() {
                checkValid = false;
            }
        };

	}
	
	private void ResetPassword(final Map<String,String> params){
		new ApiWCK(this){

			@Override
			public void ResetPasswordResponse() {
                // A successful reset opens LoginActivity through ActivityCome.
                ActivityCome(LoginActivity.class);
			}
			
		}.ResetPassword(params);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
			// Switches the field's input type while the eye icon is pressed and restores it on
			// release. The eye has no click listener, so the press is consumed here; otherwise the
			// release would not be delivered.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				newPassword.setInputType(InputType.TYPE_CLASS_TEXT);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		return true;
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
            case R.id.reset_password_delete_phone:
                phone.setText(null);
                break;
            case R.id.reset_password_delete_valid:
                valid.setText(null);
                break;
            case R.id.reset_password_submit:
                // The label decides the action: the reset label runs CheckPPV's full check of
                // phone, password and code, and the get-code label requests a code.
                if(submit.getText().toString().equals("重置密码")){
                    checkPPV.CheckPhonePasswordValid(true);
                }else if(submit.getText().toString().equals("获取验证码")){
                    String phoneNumber = checkPPV.getPhone();
                    // A null phone from CheckPPV shows a toast and returns before the timer starts
                    // or any request is sent.
                    if (phoneNumber==null){
                        ToolToast.buildToast(this,"请填写正确帐号",1000).show();
                        return;
                    }
                    // The timer starts before the request is sent, so the button stays locked for
                    // 60 seconds even if the request fails.
                    count.start();
                    checkValid = false;
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("phone", phoneNumber);
                    new ApiWCK(this){
                        @Override
                        public void GetValidNumberResponse() {
                            checkValid = false;
                        }
                    }.GetValidNumber(params);
                }
                break;
		}
		
	}

    public void CountInit(){
        // Counts 60 seconds in one-second ticks, locking the button on each tick; the label shows
        // whole seconds left, so 45999 ms gives 45.
        count = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                submit.setBackgroundResource(R.drawable.radius_shape_gray);
                submit.setClickable(false);
                submit.setText("请" + millisUntilFinished/1000+"秒后再发送");
            }

            @Override
            public void onFinish() {
                // When the countdown ends the button works again, with the reset label while
                // checkValid is true and the get-code label otherwise.
                submit.setBackgroundResource(R.drawable.login_click_background);
                submit.setClickable(true);
                if(checkValid){
                    submit.setText("重置密码");
                }else{
                    submit.setText("获取验证码");
                }

            }
        };
    }

}
