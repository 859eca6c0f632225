/*
 * Collects a temporary lock password entered twice and, if both entries are non-empty and equal,
 * passes it to LockTempPwdAddActivity as "temppwd" along with the serial and uuid from the intent.
 * The check runs from the toolbar's action item, and this screen closes once it hands off.
 */
package com.dorvilin.lavo.activity.sub.lock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;

public class LockTempPwdSetActivity extends BaseActivity {

    /**
     * Only forwarded to the next screen. This activity makes no request itself.
     */
    String serial,uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_temp_pwd_set);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_lock_temp_pwd_set);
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
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lock_temp_pwd_set, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            EditText pwd_view = (EditText) findViewById(R.id.sk_edit_lock_temp_pwd_set_inputpwd);
            EditText check_pwd_view = (EditText) findViewById(R.id.sk_edit_lock_temp_pwd_set_checkpwd);
            // Both fields must be filled. If either is empty, only the "enter a password" toast is
            // shown and nothing is checked further.
            if (pwd_view.getText().toString() == null
                    || pwd_view.getText().toString().equals("")
                    || check_pwd_view.getText().toString() == null
                    || check_pwd_view.getText().toString().equals("")) {
                Toast.makeText(getBaseContext(), "请输入密码", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The comparison is exact, with no trimming, so entries that differ only in spaces
                // count as a mismatch.
                if (check_pwd_view.getText().toString().equals(pwd_view.getText().toString())) {
                    String unlockpwd = pwd_view.getText().toString();
                    Intent intent = new Intent(getBaseContext(), LockTempPwdAddActivity.class);
                    intent.putExtra("serial", serial);
                    intent.putExtra("uuid", uuid);
                    intent.putExtra("temppwd", unlockpwd);
                    startActivity(intent);
                    // This screen is finished after the hand-off, so going back from the add
                    // screen skips it.
                    finish();
                } else {
                    Toast.makeText(this, "密码输入不一致", Toast.LENGTH_SHORT).show();
                }
            }
            // The action item is consumed in every case, including the error toasts, so the
            // default handling never runs for it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
