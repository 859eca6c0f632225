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

/**
 * 修改临时密码名称，以 "name" 返回
 */
public class LockTempModifyNameActivity extends BaseActivity {

    EditText edit_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_temp_modify_name);
        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_lock_temp_modify_name);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edit_name = (EditText) findViewById(R.id.sk_edit_lock_temp_modify_name_name);
        edit_name.setText(getIntent().getStringExtra("name"));
        edit_name.setSelection(edit_name.getText().length());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lock_temp_modify_name, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            String name = edit_name.getText().toString().trim();
            if (name.equals("")) {
                Toast.makeText(this, "名称不能为空", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.putExtra("name", name);
                setResult(RESULT_OK, intent);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
