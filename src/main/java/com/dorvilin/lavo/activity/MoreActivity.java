/*
 * Builds the "more" screen. It shows the installed version name and links to the FAQ, the service
 * agreement and the gesture switch screens. On open it compares the installed version code with
 * the code stored under "SmartGasteway Version" and, if they differ, shows the stored version name
 * as an update label. Tapping check-update asks "/app/newest_version_app" for the newest code. It
 * hands a newer one to `UpdateManger` and otherwise reports that the app is current.
 */
package com.dorvilin.lavo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.result.APPVersion;
import com.dorvilin.lavo.util.UpdateManger;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

/**
 * 更多功能
 */
public class MoreActivity extends BaseActivity{
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        //初始化ActionBar
        toolbar=(Toolbar)findViewById(R.id.sk_toolbar_more);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView version=(TextView)findViewById(R.id.sk_text_more_version);
        version.setText(getVersion());

        RelativeLayout check_update=(RelativeLayout)findViewById(R.id.sk_layout_check_update);
        check_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });

        RelativeLayout common_questions = (RelativeLayout) findViewById(R.id.sk_layout_common_questions);
        common_questions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreActivity.this.startActivity(new Intent(MoreActivity.this,
                        FAQActivity.class));
            }
        });

        RelativeLayout agreement = (RelativeLayout) findViewById(R.id.sk_layout_agreement);
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreActivity.this.startActivity(new Intent(MoreActivity.this,
                        ServicesAgreementActivity.class));
            }
        });

        final LinearLayout gesture = (LinearLayout) findViewById(R.id.sk_layout_more_gesture);
        gesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreActivity.this.startActivity(new Intent(MoreActivity.this
                        .getBaseContext(),GestureSwitchActivity.class));
            }
        });

        // With no stored code the default -1 differs from any real code, so the label becomes
        // visible with an empty text.
        SharedPreferences sp=getSharedPreferences("SmartGasteway Version",MODE_PRIVATE);
        System.out.println(getVersionCode());
        System.out.println(sp.getInt("version_code",-1));
        if(getVersionCode() != sp.getInt("version_code",-1)){
            TextView text_version=(TextView) findViewById(R.id.sk_text_more_update_version);
            text_version.setText(sp.getString("version_name",""));
            text_version.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the installed version name, or a "failed to get" text on any exception.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "获取失败";
        }
    }

    /**
     * Returns the installed version code; -1 signals a lookup failure, which `checkVersion` treats
     * as "skip".
     */
    private int getVersionCode(){
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Does nothing when the local code is unknown. Otherwise it fetches the newest published
     * version and compares codes.
     */
    private void checkVersion(){
        int code=getVersionCode();
        if(code!=-1){
            try {
                APPVersion result = WebApiUtil.request(
                        "/app/newest_version_app",
                        WebApi.NEWEST_VERSION_APP_RESULT,
                        ""
                );
                // The server sends the code as a string. For example, "12" against an installed 11
                // leads to the update dialog, while "11" gives the "already latest" toast.
                int newCode=Integer.parseInt(result.getApp_version_code());
                Log.i("------->",newCode+"");
                if(newCode>code){
                    // The toolbar is passed as the view for `UpdateManger`, along with the newest
                    // version's name and description.
                    UpdateManger updateManger = new UpdateManger(this, toolbar,
                            UpdateManger.APP, result.getApp_version_name(),
                            result.getApp_version_info());
                    updateManger.checkUpdateInfo();
                }else{
                    Toast.makeText(this,"当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            } catch (WebApiException e) {
                e.printStackTrace();
                // Request failures are shown to the user as a network error toast.
                Toast.makeText(this,"网络错误", Toast.LENGTH_SHORT).show();
            }

        }
    }

}
