/*
 * Shows a magnetic sensor's name, its open or closed state, a low-power notice and today's log,
 * and links to its settings and full log screens. onCreate only reads the credentials and extras,
 * sets row heights and binds views. Each onResume calls resetUI, which queries the status and
 * today's log and redraws everything. The options menu opens MagneticMoreActivity with the last
 * status's version and name. The log button opens MagneticLogActivity with the serial, uuid and
 * type.
 */
package com.dorvilin.lavo.activity.sub.magnetic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.LogAdapter;
import com.dorvilin.lavo.bean.info.LogBean;
import com.dorvilin.lavo.bean.info.LogDate;
import com.dorvilin.lavo.bean.request.GatewayDevice;
import com.dorvilin.lavo.bean.result.DeviceLogResult;
import com.dorvilin.lavo.bean.result.sub.MagneticStatusResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.LogParseUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.List;

public class MagneticMainActivity extends BaseActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private TextView titleText;
    private ImageView statusImage;
    private TextView statusText;
    private ListView logListView;
    private Button logButton;
    private RelativeLayout backgroundLayout;
    ImageView image_power;
    RelativeLayout layout_power;

    private String phone;
    private String password;
    private String serial;
    private String uuid;
    private String type;

    private int dateHeight;
    private int contentHeight;
    
    /**
     * Rebuilt by each resetUI and bound to a new LogAdapter, so here it is reassigned rather than
     * refilled.
     */
    private List<LogBean> logList;

    /**
     * Stays null until resetUI gets a response; onOptionsItemSelected checks it before opening
     * settings.
     */
    private MagneticStatusResult magneticStatusResult;
    private DeviceLogResult deviceLogResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magnetic_main);
        toolbar = (Toolbar) findViewById(R.id.joker_magnetic_main_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        toolbar.setNavigationIcon(R.drawable.joker_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences(
                "SmartGateway", Context.MODE_PRIVATE);
        phone = sharedPreferences.getString("phone", "");
        password = AESEncryptor.decryptLocal(sharedPreferences.getString(
                "password", ""));
        Intent intent = getIntent();
        serial = intent.getStringExtra("serial");
        uuid = intent.getStringExtra("uuid");
        type = intent.getStringExtra("type");
        // setHeight runs in onCreate, before any resetUI, so every adapter gets the computed
        // heights.
        setHeight();
        initViews();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.joker_magnetic_main_title);
        backgroundLayout = (RelativeLayout) findViewById(R.id.joker_magnetic_background);
        statusImage = (ImageView) findViewById(R.id.joker_magnetic_status_image);
        statusText = (TextView) findViewById(R.id.joker_magnetic_status_text);
        logListView = (ListView) findViewById(R.id.joker_magnetic_log_list);
        logButton = (Button) findViewById(R.id.joker_magnetic_log_button);
        image_power = (ImageView) findViewById(R.id.sk_image_magnetic_main_power);
        layout_power = (RelativeLayout) findViewById(R.id.sk_layout_magnetic_main_power);
        logButton.setOnClickListener(this);
    }

    private void resetUI() {
        // Both endpoints get the same encrypted device parameter. A fail status or a request
        // exception returns before any view changes.
        GatewayDevice gatewayDevice = new GatewayDevice(phone, password,
                serial, uuid);
        String param = AESEncryptor.encrypt(JsonUtil
                .objectToJson(gatewayDevice));
        try {
            magneticStatusResult = WebApiUtil.request(
                    "/sub/magnetic_status", WebApi.MAGNETIC_STATUS_RESULT,
                    param);
            deviceLogResult = WebApiUtil.request(
                    "/sub/device_log_today", WebApi.DEVICE_LOG_RESULT, param);
            if (magneticStatusResult.getState().equals("fail")) {
                Toast.makeText(MagneticMainActivity.this,
                        magneticStatusResult.getReason(), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        } catch (WebApiException e) {
            e.printStackTrace();
            return;
        }
        titleText.setText(magneticStatusResult.getName());
        // Matches "open" and "close" ignoring case; red means open and green means closed. Any
        // other value keeps the previous colours and text.
        if (magneticStatusResult.getDoor_status().compareToIgnoreCase("open") == 0) {
            toolbar.setBackgroundResource(R.color.sub_color_red);
            backgroundLayout.setBackgroundResource(R.color.sub_color_red);
            statusImage.setImageResource(R.drawable.joker_magnetic_open);
            statusText.setText("打开");
        } else if (magneticStatusResult.getDoor_status().compareToIgnoreCase("close") == 0) {
            toolbar.setBackgroundResource(R.color.sub_color_green);
            backgroundLayout.setBackgroundResource(R.color.sub_color_green);
            statusImage.setImageResource(R.drawable.joker_magnetic_close);
            statusText.setText("闭合");
        }
        
        // A null power value counts as not low. The notice is made visible by a runnable posted to
        // the power image.
        if(magneticStatusResult.getPower() != null && magneticStatusResult.getPower().equals("low")){
            image_power.post(new Runnable() {
                @Override
                public void run() {
                    layout_power.setVisibility(View.VISIBLE);
                }
            });
        }
        
        // With no entries today, a single date row for today is added so the list still shows a
        // header instead of staying blank.
        logList = LogParseUtil.parseMagneticLog(deviceLogResult.getLogs(), false);
        if(logList.size() == 0){
            logList.add(new LogDate("今天", "", false));
        }
        // A new adapter is built each time, because logList is a new list on every call.
        LogAdapter logAdapter = new LogAdapter(this, logList, dateHeight, contentHeight);
        logListView.setAdapter(logAdapter);
    }

    private void setHeight() {
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        int height = display.getHeight();
        // Same integer arithmetic as the log screen: a 1280-pixel display gives 12 * 4.7 = 56 and
        // 12 * 6.2 = 74.
        dateHeight = (int) (height / 100 * 4.7);
        contentHeight = (int) (height / 100 * 6.2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_magnetic_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Until a status request has succeeded there is no result to pass on.
        if (id == R.id.joker_magnetic_more && magneticStatusResult != null) {
            Intent intent = new Intent(this, MagneticMoreActivity.class);
            intent.putExtra("serial", serial);
            intent.putExtra("uuid", uuid);
            intent.putExtra("type", type);
            intent.putExtra("version", magneticStatusResult.getVersion());
            intent.putExtra("name", magneticStatusResult.getName());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Starts the full log screen, which reads the type extra to decide whether deletion is
        // allowed.
        case R.id.joker_magnetic_log_button:
            Intent intent = new Intent(this, MagneticLogActivity.class);
            intent.putExtra("serial", serial);
            intent.putExtra("uuid", uuid);
            intent.putExtra("type", type);
            startActivity(intent);
            return;
        }
    }
    
    @Override
    protected void onResume() {
    	// Reloading here refreshes the status and today's log on every return to this screen,
    	// including after logs are deleted in MagneticLogActivity.
    	resetUI();
    	super.onResume();
    }

}
