/*
 * Lets the user reset a password by phone and SMS code, pre-filling the phone number from the
 * launching intent's "phone" extra when its "type" is "edit", or from the "SmartGateway"
 * preferences when it is "forget". The get-code button checks for an 11-digit phone, posts it
 * AES-encrypted as JSON to "/app/security" and, on success, disables itself while UIHandler counts
 * down 60 seconds by sending itself a message each second. The reset button checks the phone, a
 * 6–16 character password and a matching confirmation, then posts phone, code and the MD5 of the
 * password to "/user/modify_password1"; on success it returns RESULT_OK and closes. Both requests
 * run directly inside the click handler and report every outcome with a toast.
 */
package com.dorvilin.lavo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.request.ModifyPassword1;
import com.dorvilin.lavo.bean.request.Security;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.MD5Util;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;
    String editType;

    EditText phoneText, securityText, passwordText1, passwordText2;
    Button securityButton, resetButton;

    UIHandler uiHandler = new UIHandler();
    /**
     * Defaults to empty so initViews can set the text and cursor even when no number was found.
     */
    String phoneStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        toolbar = (Toolbar) findViewById(R.id.joker_reset_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // The caller must supply a "type" extra; any value other than "edit" or "forget" leaves
        // the phone field empty.
        editType = intent.getStringExtra("type");

        if (editType.equals("edit")) {
            phoneStr = intent.getStringExtra("phone");
        } else if (editType.equals("forget")) {
            SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);
            phoneStr = sp.getString("phone", "");
        }

        initViews();

    }

    private void initViews() {
        phoneText = (EditText) findViewById(R.id.joker_reset_phone);
        securityText = (EditText) findViewById(R.id.joker_reset_security);
        passwordText1 = (EditText) findViewById(R.id.joker_register_password1);
        passwordText2 = (EditText) findViewById(R.id.joker_register_password2);

        securityButton = (Button) findViewById(R.id.joker_reset_get_security);
        resetButton = (Button) findViewById(R.id.joker_reset);

        securityButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        phoneText.setText(phoneStr);
        // Places the cursor after the pre-filled number, e.g. at index 11 for an 11-digit phone.
        phoneText.setSelection(phoneStr.length());
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.joker_reset_get_security:
                getSecurity();
                break;
            case R.id.joker_reset:
                reset();
                break;
            default:
                break;
        }

    }

    /**
     * Checks run in order (empty, then exactly 11 characters) and each failure ends with a toast
     * and no request; a server answer other than "success" shows the server's reason, and a
     * WebApiException shows a network-error toast.
     */
    private void getSecurity() {
        String phone = phoneText.getText().toString();
        if (phone != null && !phone.equals("")) {
            if (phone.length() != 11) {
                Toast.makeText(ResetPasswordActivity.this, "请正确输入11位手机号", Toast.LENGTH_SHORT).show();
            } else {
                Security security = new Security(phone);
                String param = AESEncryptor.encrypt(JsonUtil.objectToJson(security));
                try {
                    Result result = WebApiUtil.request("/app/security", WebApi.DEFULT_RESULT, param);
                    if (result.getState().equals("success")) {
                        Toast.makeText(ResetPasswordActivity.this, "获取验证码成功，验证码已发送至您手机", Toast.LENGTH_SHORT).show();
                        securityButton.setEnabled(false);
                        // Resets the countdown before the first message so a new request always
                        // starts from 60, whatever value the handler holds.
                        uiHandler.time = 60;
                        uiHandler.sendEmptyMessage(1);
                    } else {
                        Toast.makeText(ResetPasswordActivity.this, result.getReason(), Toast.LENGTH_SHORT).show();
                    }
                } catch (WebApiException e) {
                    Toast.makeText(ResetPasswordActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(ResetPasswordActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks run in order: non-empty phone, 11-character phone, password length 6–16, then equal
     * passwords; only the first failing check is reported. The SMS code is not checked here and is
     * sent to the server as typed, even when empty.
     */
    private void reset() {
        String password = passwordText1.getText().toString();
        String password2 = passwordText2.getText().toString();
        String phone = phoneText.getText().toString();
        String security = securityText.getText().toString();
        if (phone != null && !phone.equals("")) {
            if (phone.length() != 11) {
                Toast.makeText(ResetPasswordActivity.this, "请正确输入11位手机号", Toast.LENGTH_SHORT).show();
            } else {
                if (password.length() >= 6 && password.length() <= 16) {
                    if (!password.equals(password2)) {
                        Toast.makeText(ResetPasswordActivity.this, "两次输入密码不同，请重试", Toast.LENGTH_SHORT).show();
                    } else {

                        // Only the MD5 hash of the password goes into the request, so the server
                        // compares hashes rather than the typed text.
                        String password1 = MD5Util.MD5(password);

                        ModifyPassword1 modifyPassword1 = new ModifyPassword1(phone, security, password1);
                        String param = AESEncryptor.encrypt(JsonUtil.objectToJson(modifyPassword1));
                        try {
                            Result result = WebApiUtil.request("/user/modify_password1", WebApi.DEFULT_RESULT, param);
                            if (result.getState().equals("success")) {
                                Toast.makeText(ResetPasswordActivity.this, "重置密码成功，请重新登录", Toast.LENGTH_SHORT).show();
                                // RESULT_OK lets the starting activity react to the reset, e.g. by
                                // asking the user to log in again.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(ResetPasswordActivity.this, result.getReason(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (WebApiException e) {
                            Toast.makeText(ResetPasswordActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(ResetPasswordActivity.this, "密码长度非法，请采用6-16位英文数字特殊符号作为密码", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(ResetPasswordActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Drives the get-code countdown by re-posting what=1 to itself; every message is handled the
     * same way regardless of what.
     */
    class UIHandler extends Handler {
        public int time = 60;

        @Override
        public void handleMessage(Message msg) {
            // With time=60, the first message shows "60s" at once, later ones show 59 to 1 one
            // second apart, and the message arriving 60 seconds later re-enables the button and
            // resets time to 60.
            if (time == 0) {
                securityButton.setText("获取验证码");
                securityButton.setTextColor(Color.WHITE);
                securityButton.setEnabled(true);
                time = 60;
            } else {
                securityButton.setText(time + "s");
                securityButton.setTextColor(Color.WHITE);
                time--;
                uiHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }
}
