package com.dorvilin.lavo.activity;

import android.os.Bundle;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;

//场景联动页(主界面第二个标签)
public class ScenesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenes);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.sk_layout_scenes_content, new SceneLinkFragment()).commit();
        }
    }
}
