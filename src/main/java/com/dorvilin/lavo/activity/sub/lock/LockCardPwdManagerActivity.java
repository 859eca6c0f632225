package com.dorvilin.lavo.activity.sub.lock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dorvilin.lavo.R;

/**
 * 门卡管理：承载按备注分组的门卡列表（LockCardTypeMainFragment）
 */
public class LockCardPwdManagerActivity extends AppCompatActivity {

    LockCardTypeMainFragment lctf = new LockCardTypeMainFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_card_pwd_manager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_lock_card_pwd_manager);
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
        Bundle bundle = new Bundle();
        bundle.putString("serial", intent.getStringExtra("serial"));
        bundle.putString("uuid", intent.getStringExtra("uuid"));
        bundle.putString("type", intent.getStringExtra("type"));
        lctf.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.sk_fragment_lock_card_pwd_manager, lctf).commit();
    }
}
