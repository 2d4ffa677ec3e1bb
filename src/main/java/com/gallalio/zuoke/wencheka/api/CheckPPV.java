/*
 * Watches a phone field, a password field and, when one is given, a verification-code field. It
 * keeps the phone in the spaced form "138 1234 5678" and colours a bad prefix red. When the phone
 * reaches 13 characters and a code field exists, the server is asked about the number, and the
 * submit button is enabled only for the answer that fits the register flag. A 6-character code
 * with a full phone is also checked on the server. Results reach the caller through the empty
 * protected hooks, which a subclass overrides, and any change in phone length greys the button and
 * forces the number to be checked again.
 */
package com.gallalio.zuoke.wencheka.api;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.widget.ToolToast;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckPPV implements TextWatcher{
    private Activity context;
    private EditText phone;
    private EditText password;
    /**
     * Chooses which server answer enables submit: true for a screen where the number must not be
     * registered yet, false where it must already be registered, judging by the toasts shown in
     * each case.
     */
    private boolean register = false;
    /**
     * Stays null with the three-argument constructor. That turns off the number lookup, the code
     * checks and the submit-button handling, and selects the one-argument OnTextChange.
     */
    private EditText validNumber = null;
    private Button submitV = null;
    private String phoneNumber;
    /**
     * Set once the server answer for the current number fits the register flag; cleared whenever
     * the phone length changes.
     */
    private Boolean phoneRepeat = false;
    /**
     * Guard so the lookup in onTextChanged runs once each time the phone reaches 13 characters; it
     * is reset when the phone leaves that length.
     */
    private Boolean changPhone = true;
    /**
     * The same once-only guard for the server code check, reset when the code or the phone is no
     * longer complete.
     */
    private Boolean changValid = true;
    /**
     * Read later by the callback in CheckPhonePasswordValid to decide whether a verified code goes
     * on to submission.
     */
    private Boolean submit = false;
    /**
     * Text of whichever field is being edited, captured before the edit; afterTextChanged compares
     * each field against it to detect a one-character append.
     */
    private String beforeTxt = null;
    private int beforeLen = 0;
    private int afterLen = 0;
    /**
     * Phone length before the edit, so edits to the other fields never reset the phone check.
     */
    private int beforePhoneLen = 0;

    /**
     * Empty hooks. onTextChanged calls this three-argument form when a code field exists and the
     * one-argument form otherwise, passing the raw texts with their spaces.
     */
    protected void OnTextChange(String delPhone, String eyePassword, String delValid) {};

    protected void OnTextChange(String eyePassword) {};

    /**
     * Reached from CheckPhonePassword with the 11-digit number once the phone and password pass.
     */
    protected void CheckPPTure(String phoneNumber, String password) {};

    /**
     * Receives phone, valid_num and password once the server accepts the code and submission was
     * requested.
     */
    protected void CheckPPVTure(Map<String, String> params) {};

    /**
     * Called on every text change while the code has 6 characters and the phone 13. validNo is
     * called when the code field is empty, and validTure and validError carry the server's verdict
     * on the code.
     */
    protected void validPhoneTrue() {};

    protected void validNo() {};

    protected void validTure() {};

    protected void validError() {};

    /**
     * Login form without a code field: validNumber stays null and no submit button is managed.
     */
    public CheckPPV(Activity context, int phoneText, int passwordText) {
        this.context = context;
        phone = (EditText)context.findViewById(phoneText);
        password = (EditText)context.findViewById(passwordText);
        phone.addTextChangedListener(this);
        password.addTextChangedListener(this);
    }

    public CheckPPV(Activity context, int phoneText, int passwordText, int validNumberText) {
        // No submit button on this screen: a detached one takes the enabling and greying.
        this(context, phoneText, passwordText, validNumberText, new Button(context), false);
    }

    /**
     * The button starts unclickable and greyed; only a fitting answer from the lookup in
     * onTextChanged enables it.
     */
    public CheckPPV(Activity context, int phoneText, int passwordText, int validNumberText, Button mSubmit, boolean register) {
        this.context = context;
        this.register = register;
        submitV = mSubmit;
        phone = (EditText)context.findViewById(phoneText);
        password = (EditText)context.findViewById(passwordText);
        validNumber = (EditText)context.findViewById(validNumberText);
        phone.addTextChangedListener(this);
        password.addTextChangedListener(this);
        validNumber.addTextChangedListener(this);
        submitV.setClickable(false);
        submitV.setTextColor(context.getResources().getColor(R.color.font_color));
        submitV.setBackgroundResource(R.drawable.touch_backgroundshap);
    }

    /**
     * The field must hold exactly 13 characters, the spaced 11 digits; a length above 13 falls
     * through both branches and shows nothing. The stripped number must pass Util.isPhoneNum, and
     * the password needs at least 4 characters before CheckPPTure receives both.
     */
    public void CheckPhonePassword() {
        int phoneLength = phone.getText().length();
        final int passwordLength = password.getText().length();
        if (phoneLength < 13) {
            ToolToast.buildToast(context, "账号长度不够",1500).show();
        } else if (phoneLength == 13) {
            phoneNumber = PhoneToEleven();
            if (Util.isPhoneNum(phoneNumber)) {
                if (passwordLength < 4) {
                    ToolToast.buildToast(context, "密码长度不够",1500).show();
                } else {
                    CheckPPTure(phoneNumber, password.getText().toString());
                }
            } else {
                ToolToast.buildToast(context, "账号错误 ",1500).show();
            }
        }
    }

    /**
     * The stripped number must match 1, then 3/4/5/7/8, then nine digits: "13812345678" passes,
     * while "12812345678" shows the format toast. A code of any length other than 6 does nothing.
     * passwordLength is taken now, but the password text is read only when the callback runs.
     */
    public void CheckPhonePasswordValid(boolean submitB) {
        submit = submitB;
        int phoneLength = phone.getText().length();
        final int passwordLength = password.getText().length();
        if (phoneLength < 13) {
            ToolToast.buildToast(context, "账号长度不够",1500).show();
        } else if (phoneLength == 13) {
            phoneNumber = PhoneToEleven();
            Pattern pm = Pattern.compile("^1[34578]{1}[0-9]{9}$");
            Matcher mm = pm.matcher(phoneNumber);
            if (mm.find()) {
                if (validNumber.getText().length() == 6) {
                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("phone", phoneNumber);
                    params.put("valid_num", validNumber.getText().toString());
                    new ApiWCK(context) {
                        public void TestValidNumbertResponse() {
                            // With submit false, as when onTextChanged calls this method, a
                            // correct code stops here.
                            if (submit) {
                                if (passwordLength < 4) {
                                    ToolToast.buildToast(context,"密码长度不够",1500).show();
                                } else {
                                    params.put("password", password.getText().toString());

                                    CheckPPVTure(params);
                                }
                            }
                        }
                        public void TestValidNumbertError() {
                            ToolToast.buildToast(context,"验证码错误",1500).show();
                        }
                    }.TestValidNumber(params);
                }
            } else {
                ToolToast.buildToast(context, "帐号格式错误",1500).show();
            }
        }
    }

    /**
     * Returns the 11-character number without spaces while the field holds 13 characters,
     * otherwise null; either way of success it also overwrites phoneNumber.
     */
    public String getPhone() {
        if (phone.getText().length() == 13) {
            phoneNumber = PhoneToEleven();
            if (phoneNumber.length() != 11) {
                phoneNumber = PhoneToEleven();
            }
            return phoneNumber;
        } else {
            return null;
        }
    }

    /**
     * Returns the code only when it is exactly 6 characters, otherwise null.
     */
    public String getValid() {
        if (validNumber.getText().length() == 6) {
            return validNumber.getText().toString();
        } else {
            return null;
        }
    }
    /**
     * Strips every whitespace character and stores the result in phoneNumber as well as returning
     * it: "138 1234 5678" becomes "13812345678".
     */
    public String PhoneToEleven() {
        phoneNumber = phone.getText().toString();
        Pattern p = Pattern.compile("\\s");
        Matcher m = p.matcher(phoneNumber);
        return phoneNumber = m.replaceAll("");
    };

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final String phoneText = phone.getText().toString();
        String passwordText = password.getText().toString();
        // Checks the first one to three characters against the prefix "1", then 3, 4, 5, 7 or 8,
        // then any digit. "12" fails the second pattern and turns red; "138" stays black.
        if (phoneText.length() <= 3 && phoneText.length() > 0) {
            Pattern p = null;
            switch (phoneText.length()) {
                case 1:
                    p = Pattern.compile("^1$");
                    break;
                case 2:
                    p = Pattern.compile("^1[34578]{1}$");
                    break;
                case 3:
                    p = Pattern.compile("^1[34578]{1}[0-9]{1}$");
                    break;
                default:
                    phone.setTextColor(Color.BLACK);
            }
            Matcher m = p.matcher(phone.getText().toString());
            if (!m.find()) {

                phone.setTextColor(Color.RED);
            } else {
                phone.setTextColor(Color.BLACK);
            }
        }

        // Smaller text for an empty field, larger once there is input.
        if (phoneText.length() <= 0) {
            phone.setTextSize(15);
        } else {
            phone.setTextSize(20);
        }

        if (phoneText.length() == 13) {
            if (changPhone) {
                phoneNumber = PhoneToEleven();
                if (validNumber != null) {
                    // For an unchecked number, ask the server. For a number already checked,
                    // verify a 6-character code, if present, without submitting.
                    if (!phoneRepeat) {
                        final Map<String, String> params = new HashMap<String, String>();
                        params.put("phone", phoneNumber);
                        new ApiWCK(context) {
                            // Judging by the toast, this answer means the number is not
                            // registered, which is what the register screen needs.
                            public void RepeatPhonetResponse() {
                                if (register) {
                                    phoneRepeat = true;
                                    submitV.setClickable(true);
                                    submitV.setTextColor(context.getResources().getColor(R.color.window_background));
                                    submitV.setBackgroundResource(R.drawable.login_click_background);
                                } else {
                                    ToolToast.buildToast(context,"该手机号没有注册",1000).show();
                                }
                            }
                            // The opposite answer: the number is registered, which the other
                            // screens need.
                            public void RepeatPhonetedResponse() {
                                if (!register) {
                                    phoneRepeat = true;
                                    submitV.setClickable(true);
                                    submitV.setTextColor(context.getResources().getColor(R.color.window_background));
                                    submitV.setBackgroundResource(R.drawable.login_click_background);
                                } else {
                                    ToolToast.buildToast(context,"该手机号已经注册",1000).show();
                                }
                            }
                        }.RepeatPhone(params);
                    } else {
                        if (validNumber.getText().length() == 6) {
                            CheckPhonePasswordValid(false);
                        }
                    }
                }
                // Set even without a code field, so this block runs once each time 13 characters
                // is reached.
                changPhone = false;
            }
        } else {
            changPhone = true;
        }

        if (validNumber != null) {
            String delValid = validNumber.getText().toString();

            if (delValid.length() <= 0) {
                validNo();
                validNumber.setTextSize(15);
            } else {
                validNumber.setTextSize(20);
            }

            // The server check runs once per completion, but validPhoneTrue fires on every change
            // while both fields stay complete.
            if (delValid.length() == 6 && phoneText.length() == 13) {
                if (changValid) {
                    phoneNumber = PhoneToEleven();
                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("phone", phoneNumber);
                    params.put("valid_num", delValid);
                    new ApiWCK(context) {
                        public void TestValidNumbertResponse() {
                            validTure();
                        }
                        public void TestValidNumbertError() {
                            validError();
                        }
                    }.TestValidNumber(params);
                    changValid = false;
                }
                validPhoneTrue();
            } else {
                changValid = true;
            }
            OnTextChange(phoneText, passwordText, delValid);
        } else {
            OnTextChange(passwordText);
        }
    }

    /**
     * s is the field being edited, which may not be the phone, so the phone length is read
     * separately.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        beforeTxt = s.toString();
        beforeLen = s.length();
        beforePhoneLen = phone.getText().toString().length();
    }

    public void afterTextChanged(Editable s) {
        if (validNumber != null) {
            // A changed phone length means a different number, so the confirmation is dropped and
            // the button greyed until the lookup succeeds again.
            if (phone.getText().toString().length() != beforePhoneLen) {
                phoneRepeat = false;
                submitV.setClickable(false);
                submitV.setTextColor(context.getResources().getColor(R.color.font_color));
                submitV.setBackgroundResource(R.drawable.touch_backgroundshap);
            }
        }
        String txt = phone.getText().toString();
        afterLen = txt.length();
        // Reformats only when exactly one character was appended, meaning the text minus its last
        // character equals the old text. Typing "1" after "138" gives "1381" (length 4), so a
        // space goes before the last character: "138 1". At length 9, "138 12345" becomes "138
        // 1234 5".
        if (afterLen > 0) {
            String withoutLast = new StringBuffer(txt).delete(afterLen - 1, afterLen).toString();
            if (withoutLast.equals(beforeTxt)) {
                if (afterLen > beforeLen) {
                    if (txt.length() == 4 || txt.length() == 9) {
                        // setText runs the watcher again, but beforeTxt is then the replaced text,
                        // so the append test fails and the nested pass does nothing.
                        phone.setText(new StringBuffer(txt)
                                .insert(txt.length() - 1, " ").toString());
                        txt = phone.getText().toString();
                    } else {
                        phone.setText(txt);
                    }
                    phone.setSelection(txt.length());
                } else {
                    if(txt.startsWith(" ")) {
                        phone.setText(new StringBuffer(txt).delete(afterLen - 1,afterLen).toString());
                        phone.setSelection(phone.getText().length());
                    }

                }
            }
        }

        // A one-character append rewrites the same text and moves the caret to the end; the nested
        // pass stops because beforeTxt then equals the whole text.
        String pw = password.getText().toString();
        afterLen = pw.length();
        if (afterLen > 0) {
            String withoutLast = new StringBuffer(pw).delete(afterLen - 1, afterLen).toString();
            if (withoutLast.equals(beforeTxt)) {
                password.setText(pw);
                password.setSelection(pw.length());
            }
        }

        if (validNumber != null) {
            String vn = validNumber.getText().toString();
            afterLen = vn.length();
            if (afterLen > 0) {
                String withoutLast = new StringBuffer(vn).delete(afterLen - 1, afterLen).toString();
                if (withoutLast.equals(beforeTxt)) {
                    validNumber.setText(vn);
                    validNumber.setSelection(vn.length());
                }
            }
        }
    }
}
