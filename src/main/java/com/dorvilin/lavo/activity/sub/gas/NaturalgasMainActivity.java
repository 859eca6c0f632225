/*
 * Shows the current gas-leak status and today's log for one gas sub-device, and links to its full
 * log and settings screens. onCreate wires the toolbar and buttons and reads serial, uuid and type
 * from the Intent. onResume then calls resetUI, which queries /sub/gas_status and
 * /sub/device_log_today and rebuilds the screen. Tapping the status image queues a delayed
 * message; handler answers it by running resetUI again and reporting the outcome in a Toast. The
 * same extras are forwarded to NaturalgasLogActivity and, with the device name from the last
 * status reply, to NaturalgasMoreActivity.
 */
package com.dorvilin.lavo.activity.sub.gas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dorvilin.lavo.bean.request.sub.LockInfoRequest;
import com.dorvilin.lavo.bean.result.DeviceLogResult;
import com.dorvilin.lavo.bean.result.sub.GasStatusResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.GasLogParseUtil;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.List;

/**
 * 燃气
 */
public class NaturalgasMainActivity extends BaseActivity {
    String gateway_serial;
    String gas_uuid;
    String gateway_type;
    RelativeLayout backgroundLayout;
    ImageView reflash;
    TextView reflashText;
    List<LogBean> logList;
    ListView logListView;
    String phone, password;
    /**
     * Starts empty and is set from each status reply, so the settings screen gets an empty name if
     * no reply has been received yet.
     */
    String device_name = "";
    private int dateHeight;
    private int contentHeight;


    /**
     * Created during field initialisation on the main thread, so handleMessage may update views;
     * only what == 1 is acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // resetUI returns false both when no status came back and when credentials are
                // missing, and either case shows the network-error Toast.
                if (resetUI())
                    Toast.makeText(NaturalgasMainActivity.this, "数据已更新", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(NaturalgasMainActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_naturalgas_main);
        //set custom toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_naturalgas_main);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //to log button
        Button tolog = (Button) findViewById(R.id.sk_button_naturalgas_main_tolog);
        tolog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the three extras that NaturalgasLogActivity reads in onCreate; its
                // "type" decides whether that screen allows deleting.
                Intent intent = new Intent(getBaseContext(), NaturalgasLogActivity.class);
                intent.putExtra("serial", gateway_serial);
                intent.putExtra("uuid", gas_uuid);
                intent.putExtra("type", gateway_type);
                startActivity(intent);
            }
        });
        //reflash and control
        backgroundLayout = (RelativeLayout) findViewById(R.id.joker_naturalgas_background);
        reflash = (ImageView) findViewById(R.id.sk_image_gas_main_reflash);
        reflashText = (TextView) findViewById(R.id.sk_text_gas_main_reflash);
        reflash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh runs one second after the tap. Each tap queues its own message, so
                // quick taps reload several times.
                Message message = new Message();
                message.what = 1;
                handler.sendMessageDelayed(message, 1000);
            }
        });
        setHeight();
        // Extras are read after the listeners are set, because the listeners only read the fields
        // when clicked. onResume, which needs the extras, runs after onCreate.
        Intent intent = getIntent();
        gateway_serial = intent.getStringExtra("serial");
        gas_uuid = intent.getStringExtra("uuid");
        gateway_type = intent.getStringExtra("type");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status and today's log are fetched again each time the activity resumes, not only when
        // it is first created.
        resetUI();
    }

    /**
     * 重置界面数据
     *
     * @return whether a gas status was received and shown
     */
    private boolean resetUI() {
        boolean updated = false;
        SharedPreferences sp = getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
        // The string "null" is the default for a missing key. Without both phone and password, no
        // request is made and resetUI returns false.
        phone = sp.getString("phone", "null");
        String pwd = sp.getString("password", "null");
        if (!phone.equals("null") && !pwd.equals("null")) {
            password = AESEncryptor.decryptLocal(pwd);
            //获取燃气状态接口
            GatewayDevice device = new GatewayDevice(
                    phone,
                    password,
                    gateway_serial,
                    gas_uuid
            );
            try {
                GasStatusResult result = WebApiUtil.request("/sub/gas_status", GasStatusResult.class, AESEncryptor.encrypt(JsonUtil.objectToJson(device)));
                // A null status leaves the status views unchanged and makes the method return
                // false.
                if (result.getStatus() != null) {
                    updated = true;
                    TextView status_content = (TextView) findViewById(R.id.sk_textgas_main_content);
                    // Only "success" and "false" are matched: "false" selects the red leak
                    // display, and any other non-null value falls back to the green normal
                    // display.
                    if (result.getStatus().equals("success")) {
                        status_content.setText("未检测到燃气泄漏，尽请放心");
                        reflash.setImageResource(R.drawable.joker_gas_normal);
                        reflashText.setText(getString(R.string.str_joker_gas_normal));
                        backgroundLayout.setBackgroundResource(R.color.sub_color_green);
                    } else if (result.getStatus().equals("false")) {
                        status_content.setText("燃气泄漏，请杜绝明火，尽快检查");
                        reflash.setImageResource(R.drawable.joker_gas_danger);
                        reflashText.setText(getString(R.string.str_joker_gas_danger));
                        backgroundLayout.setBackgroundResource(R.color.sub_color_red);
                    } else {
                        status_content.setText("未检测到燃气泄漏，尽请放心");
                        reflash.setImageResource(R.drawable.joker_gas_normal);
                        reflashText.setText(getString(R.string.str_joker_gas_normal));
                        backgroundLayout.setBackgroundResource(R.color.sub_color_green);
                    }
                }
                // The device name is shown even when the status is null.
                device_name = result.getName();
                TextView toolbar_name = (TextView) findViewById(R.id.sk_text_toolbar_gas_main_name);
                toolbar_name.setText(device_name);
            } catch (WebApiException e) {
                e.printStackTrace();
            }
            //列表接口
            try {
                DeviceLogResult result = WebApiUtil.request("/sub/device_log_today", WebApi.DEVICE_LOG_RESULT,
                        AESEncryptor.encrypt(JsonUtil.objectToJson(new LockInfoRequest(
                                phone,
                                password,
                                gateway_serial,
                                gas_uuid
                        ))));
                // An empty result gets a single LogDate header labelled 今天 (today), so the list is
                // never blank.
                logList = GasLogParseUtil.parseMagneticLog(result.getLogs(), false);
                if (logList.size() == 0)
                    logList.add(new LogDate("今天", "", false));
                // Each call builds a new adapter and list instead of updating the old ones.
                LogAdapter logAdapter = new LogAdapter(this, logList, dateHeight, contentHeight);
                logListView = (ListView) findViewById(R.id.sk_list_gas_main_simplelog);
                logListView.setAdapter(logAdapter);
            } catch (WebApiException e) {
                e.printStackTrace();
            }
        }
        // The result depends only on the status request; a failed log request does not change it.
        return updated;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_naturalgas_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item opens NaturalgasMoreActivity, passing device_name from the last status
        // reply along with the three intent extras.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(getBaseContext(), NaturalgasMoreActivity.class);
            intent.putExtra("serial", gateway_serial);
            intent.putExtra("uuid", gas_uuid);
            intent.putExtra("name", device_name);
            intent.putExtra("type", gateway_type);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 高度设置
     */
    private void setHeight() {
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenHeight = display.getHeight();
        // Same integer-division sizing as the log screen: a 1280-pixel screen gives 12 * 4.7 = 56
        // and 12 * 6.2 = 74 pixels.
        dateHeight = (int) (screenHeight / 100 * 4.7);
        contentHeight = (int) (screenHeight / 100 * 6.2);
    }
}
