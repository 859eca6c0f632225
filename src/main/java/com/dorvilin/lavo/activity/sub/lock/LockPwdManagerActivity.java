package com.dorvilin.lavo.activity.sub.lock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;

/**
 * 密码管理：进入永久密码或临时密码管理，传递 serial、uuid、type
 */
public class LockPwdManagerActivity extends BaseActivity implements View.OnClickListener {

    String serial, uuid, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pwd_manager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_lock_pwd_manager);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        serial = intent.getStringExtra("serial");
        uuid = intent.getStringExtra("uuid");
        type = intent.getStringExtra("type");
        findViewById(R.id.sk_layout_lock_pwd_manager_valid).setOnClickListener(this);
        findViewById(R.id.sk_layout_lock_pwd_manager_temp).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getBaseContext(), v.getId() == R.id.sk_layout_lock_pwd_manager_valid
                ? LockValidPwdManagerActivity.class : LockTempPwdManagerActivity.class);
        intent.putExtra("serial", serial);
        intent.putExtra("uuid", uuid);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
