/*
 * Runs the sign-up form: phone, verification code, password entered twice, and an agreement
 * checkbox that enables or disables the register button. Requesting a code posts the encrypted
 * phone to "/app/security". On success it starts a 60-second countdown in `UIHandler` that keeps
 * the code button disabled. Registering checks phone length, password length and match, hashes the
 * password with MD5, and AES-encrypts the JSON for "/user/register". It closes the screen when the
 * server reports "success", and otherwise toasts the server's reason or a network error.
 */
package com.dorvilin.lavo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.request.Register;
import com.dorvilin.lavo.bean.request.Security;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.MD5Util;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

/**
 *注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    Toolbar toolbar;
    EditText phoneText;
    EditText securityText;
    EditText passwordText1;
    EditText passwordText2;
    Button securityButton;
    Button registerButton;
    CheckBox checkBox;
    TextView serviceAgreementText;

    /**
     * Single countdown handler; its `time` field holds the seconds left and is shared by
     * `getSecurity` and the handler's own messages.
     */
    UIHandler uiHandler = new UIHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        //初始化ActionBar
        toolbar=(Toolbar)findViewById(R.id.joker_register_toolbar);
        if(toolbar!=null){
            setSupportActionBar(toolbar);
        }
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initViews();
    }

    private void initViews() {
        phoneText= (EditText) findViewById(R.id.joker_register_phone);
        securityText= (EditText) findViewById(R.id.joker_register_security);
        passwordText1= (EditText) findViewById(R.id.joker_register_password1);
        passwordText2= (EditText) findViewById(R.id.joker_register_password2);
        securityButton= (Button) findViewById(R.id.joker_register_get_security);
        registerButton= (Button) findViewById(R.id.joker_register);
        checkBox= (CheckBox) findViewById(R.id.joker_register_checkbox);
        // Checked before the listener is attached, so this initial state does not run
        // `onCheckedChanged`.
        checkBox.setChecked(true);
        checkBox.setOnCheckedChangeListener(this);
        serviceAgreementText= (TextView) findViewById(R.id.joker_register_agreement);
        securityButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        serviceAgreementText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.joker_register_get_security:
                getSecurity();
                break;
            case R.id.joker_register:
                register();
                break;
            case R.id.joker_register_agreement:
                agreement();
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getSecurity() {
        String phone = phoneText.getText().toString();
        if(phone!=null&&!phone.equals("")){
            // Only the length is checked: exactly 11 characters, with no digit check.
            if(phone.length()!=11){
                Toast.makeText(this,"请正确输入11位手机号",Toast.LENGTH_SHORT).show();
            }else{
                Security security = new Security(phone);
                String param = AESEncryptor.encrypt(JsonUtil
                        .objectToJson(security));
                try {
                    Result result = WebApiUtil.request("/app/security",
                            WebApi.DEFULT_RESULT, param);
                    if (result.getState().equals("success")) {
                        Toast.makeText(this,"获取验证码成功，验证码已发送至您手机",Toast.LENGTH_SHORT).show();
                        // The button is disabled before the countdown starts and is re-enabled
                        // only when the countdown reaches 0.
                        securityButton.setEnabled(false);
                        // Reset to 60 before the first message so each countdown starts from full.
                        uiHandler.time=60;
                        uiHandler.sendEmptyMessage(1);
                    } else {
                        Toast.makeText(this,result.getReason(),Toast.LENGTH_SHORT).show();
                    }
                } catch (WebApiException e) {
                    Toast.makeText(this,"网络错误",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }else{
            Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 注册
     */
    private void register() {
        String password=passwordText1.getText().toString();
        String password2=passwordText2.getText().toString();
        String phone=phoneText.getText().toString();
        String security=securityText.getText().toString();
        if(phone!=null&&!phone.equals("")){
            if(phone.length()!=11){
                Toast.makeText(this,"请正确输入11位手机号",Toast.LENGTH_SHORT).show();
            }else{
                // Accepts lengths 6 to 16 inclusive. For example, 5 characters is rejected and 16
                // is accepted.
                if(password.length()<6||password.length()>16){
                    Toast.makeText(this,"密码长度非法，请采用6-16位英文数字特殊符号作为密码",Toast.LENGTH_SHORT).show();
                }else{
                    if(!password.equals(password2)){
                        Toast.makeText(this,"两次输入密码不同，请重试",Toast.LENGTH_SHORT).show();
                    }else{
                        // Only the MD5 hash of the password goes into the payload, and the whole
                        // JSON is then AES-encrypted. The third field is "SG" followed by the
                        // phone.
                        password= MD5Util.MD5(password);
                        Register register = new Register(phone,password,"SG"+phone,security,"/");
                        String param = AESEncryptor.encrypt(JsonUtil
                                .objectToJson(register));
                        try {
                            Result result = WebApiUtil.request("/user/register",
                                    WebApi.DEFULT_RESULT, param);
                            if (result.getState().equals("success")) {
                                Toast.makeText(this,"注册成功，请登录",Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(this,result.getReason(),Toast.LENGTH_SHORT).show();
                            }
                        } catch (WebApiException e) {
                            Toast.makeText(this,"网络错误",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            }
        }else{
            Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
        }
    }

    private void agreement() {
        Intent intent =new Intent(this, ServicesAgreementActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking disables the register button and swaps the checkbox image; checking restores
        // both.
        if(isChecked){
            registerButton.setEnabled(true);
            checkBox.setBackgroundResource(R.drawable.joker_check_true);
        }else{
            registerButton.setEnabled(false);
            checkBox.setBackgroundResource(R.drawable.joker_check_false);
        }
    }
    /**
     * Each message shows the remaining seconds, decrements, and queues the next message after 1000
     * ms. From 60 it shows "60s" down to "1s", then the message at 0 restores the label and button
     * and resets to 60.
     */
    class UIHandler extends Handler {
        public int time = 60;

        @Override
        public void handleMessage(Message msg) {
            if (time == 0) {
                securityButton.setText("获取验证码");
                securityButton.setTextColor(Color.WHITE);
                securityButton.setEnabled(true);
                time = 60;
            } else {
                securityButton.setText(time + "s");
                securityButton.setTextColor(Color.WHITE);
                time--;
                // Posts to the outer `uiHandler` field, which is this same instance, so the
                // countdown chains itself.
                uiHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }
}
