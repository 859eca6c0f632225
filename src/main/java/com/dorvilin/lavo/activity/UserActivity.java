package com.dorvilin.lavo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.util.jpush.TagAliasHelper;

/**
 * 我的：用户信息、更多、意见反馈、消息、分享的网关、修改密码、退出登录
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_MODIFY_PASSWORD = 1;
    TextView nameText, phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_user);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        nameText = (TextView) findViewById(R.id.sk_text_user_name);
        phoneText = (TextView) findViewById(R.id.sk_text_user_phone);
        findViewById(R.id.sk_layout_user_more).setOnClickListener(this);
        findViewById(R.id.sk_layout_user_feedback).setOnClickListener(this);
        findViewById(R.id.sk_layout_user_message).setOnClickListener(this);
        findViewById(R.id.sk_layout_user_share).setOnClickListener(this);
        findViewById(R.id.sk_layout_user_password).setOnClickListener(this);
        findViewById(R.id.sk_button_user_logout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        nameText.setText(sp.getString("name", ""));
        phoneText.setText(sp.getString("phone", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sk_layout_user_more:
                startActivity(new Intent(this, MoreActivity.class));
                break;
            case R.id.sk_layout_user_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.sk_layout_user_message:
                startActivity(new Intent(this, MessageActivity.class));
                break;
            case R.id.sk_layout_user_share:
                startActivity(new Intent(this, ShareGatewaysActivity.class));
                break;
            case R.id.sk_layout_user_password:
                Intent intent = new Intent(this, ResetPasswordActivity.class);
                intent.putExtra("type", "edit");
                intent.putExtra("phone", phoneText.getText().toString());
                startActivityForResult(intent, REQUEST_MODIFY_PASSWORD);
                break;
            case R.id.sk_button_user_logout:
                logout();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 修改密码成功后需重新登录
        if (requestCode == REQUEST_MODIFY_PASSWORD && resultCode == RESULT_OK) {
            logout();
        }
    }

    /**
     * 清除登录信息和推送标签，回到登录界面并关闭主界面
     */
    private void logout() {
        SharedPreferences.Editor editor = getSharedPreferences("SmartGateway", MODE_PRIVATE).edit();
        editor.putString("password", "");
        editor.putString("image", "");
        editor.putString("imageAddr", "");
        editor.putBoolean("Gesture isOpen", false);
        editor.putBoolean("GesturePassword", false);
        editor.putString("messagecenter", "[]");
        editor.putBoolean("messageNewStatus", false);
        editor.commit();
        TagAliasHelper.removeAndUnRegisterTags(this);
        startActivity(new Intent(this, LoginActivity.class));
        Activity parent = getParent();
        if (parent != null) {
            parent.finish();
        } else {
            finish();
        }
    }
}
