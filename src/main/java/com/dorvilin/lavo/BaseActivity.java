package com.dorvilin.lavo;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import com.dorvilin.lavo.activity.GestureLoginActivity;
import com.dorvilin.lavo.service.SkCountNotForegroundService;
import com.dorvilin.lavo.util.ReLoginReceiver;
import com.dorvilin.lavo.webapi.WebApiUtil;

/**
 * 所有界面的基类：登录过期时重新登录，后台过久后重新验证手势密码
 */
public class BaseActivity extends AppCompatActivity {

    private final ReLoginReceiver reLoginReceiver = new ReLoginReceiver();

    @Override
    protected void onResume() {
        super.onResume();
        WebApiUtil.init(this);
        registerReceiver(reLoginReceiver, new IntentFilter("com.dorvilin.lavo.RELOGIN"));
        startService(new Intent(this, SkCountNotForegroundService.class));
        SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        if (!(this instanceof IGesture) && sp.getBoolean("Gesture isOpen", false)
                && sp.getBoolean("GesturePassword", false)) {
            Intent intent = new Intent(this, GestureLoginActivity.class);
            intent.putExtra("type", "relogin");
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        unregisterReceiver(reLoginReceiver);
        super.onPause();
    }
}
