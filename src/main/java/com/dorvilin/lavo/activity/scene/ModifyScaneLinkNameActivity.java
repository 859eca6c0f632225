/*
 * Lets the user edit a scene or link name and returns the edited text to the caller. The "type"
 * extra picks the wording, with "scene" for scenes and anything else for links. The "name" extra
 * prefills the box. Saving returns the text with RESULT_OK; the back arrow returns
 * RESULT_CANCELED.
 */
package com.dorvilin.lavo.activity.scene;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;

public class ModifyScaneLinkNameActivity extends BaseActivity{

    /*修改名称标题*/
    private TextView title;
    /*修改名称输入框*/
    private EditText editText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_scane_link_name);
        Toolbar toolbar = (Toolbar)findViewById(R.id.joker_modify_scene_link_tool);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Both extras must be present, because type.equals and name.equals throw if either is
        // missing.
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String type = intent.getStringExtra("type");
        title = (TextView)findViewById(R.id.joker_modify_scene_link_title);
        editText = (EditText)findViewById(R.id.joker_modify_scene_link_text);
        if (type.equals("scene")){
            title.setText("修改场景名称");
            editText.setHint("请输入场景名称");
        } else {
            title.setText("修改关联名称");
            editText.setHint("请输入关联名称");
        }
        if (!name.equals("")){
            editText.setText(name);
            // Puts the cursor after the prefilled text, so typing continues at the end.
            editText.setSelection(editText.getText().length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sub_modify_name, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.joker_sub_name_save) {
            Intent intent = new Intent();
            // The text is returned as typed, so an empty or unchanged name can come back with
            // RESULT_OK.
            intent.putExtra("name",editText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
