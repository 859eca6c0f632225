package com.dorvilin.lavo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * 启动页：未登录进入登录页，开启手势密码先验证手势，否则进入主页
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        String password = sp.getString("password", "null");
        Intent intent;
        if (password.equals("") || password.equals("null")) {
            intent = new Intent(this, LoginActivity.class);
        } else if (sp.getBoolean("Gesture isOpen", false)) {
            intent = new Intent(this, GestureLoginActivity.class);
            intent.putExtra("type", "main");
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
