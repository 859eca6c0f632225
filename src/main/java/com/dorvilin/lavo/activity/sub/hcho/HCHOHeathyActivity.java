/*
 * Displays the activity_hchoheathy layout and adds no data loading, click handling or other logic.
 */
package com.dorvilin.lavo.activity.sub.hcho;

import android.os.Bundle;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;

public class HCHOHeathyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hchoheathy);
    }

}
