/*
 * Shows the services agreement layout under a toolbar whose back icon closes the screen.
 */
package com.dorvilin.lavo.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;

public class ServicesAgreementActivity extends BaseActivity {
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_agreement);
        toolbar = (Toolbar)findViewById(R.id.joker_sa_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // The icon and its listener are set on the same toolbar passed to setSupportActionBar, so
        // pressing back calls finish on this screen.
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
