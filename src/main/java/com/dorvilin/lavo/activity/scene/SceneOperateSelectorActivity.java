/*
 * Second step of picking a scene action: lists the operations available on the device chosen in
 * SceneDeviceSelectorActivity and returns the one the user taps. onCreate reads the gateway,
 * device type, device uuid, the edited step's operate and param, and the step index from the
 * intent. getData then builds the list before initViews hands it to SelectorOperateAdapter. Device
 * type "0" returns result code 100 at once, type "3" asks the server for the switch's keys, and
 * any other type leaves the list empty. A tap sets RESULT_OK with the chosen operation and
 * finishes.
 */
package com.dorvilin.lavo.activity.scene;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.SelectorOperateAdapter;
import com.dorvilin.lavo.bean.info.OperateSelectorBean;
import com.dorvilin.lavo.bean.request.GatewayDevice;
import com.dorvilin.lavo.bean.result.sub.SwitchResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.LengthUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

public class SceneOperateSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private Toolbar toolbar;
    private ListView listView;
    private String serial;
    private String gwName;
    private String devType;
    private int height;
    private List<OperateSelectorBean> dataList;
    private String phone;
    private String password;
    private String uuid;
    private String operate;
    private String param;
    /**
     * Step index from the device selector, -1 if absent; it is only echoed back in the result.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operate_selector);
        toolbar = (Toolbar) findViewById(R.id.joker_operate_selector_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        Intent intent = getIntent();
        serial = intent.getStringExtra("serial");
        gwName = intent.getStringExtra("gwName");
        devType = intent.getStringExtra("devType");
        uuid = intent.getStringExtra("uuid");
        operate = intent.getStringExtra("operate");
        param = intent.getStringExtra("param");
        position = intent.getIntExtra("position", -1);

        getData();
        setHeight();
        initViews();
    }

    private void getData() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
        phone = sharedPreferences.getString("phone", "");
        password = sharedPreferences.getString("password", "");
        password = AESEncryptor.decryptLocal(password);

        dataList = new ArrayList<>();

        // Type "0" closes right away with code 100, which the device selector handles as having no
        // controllable device; onCreate still goes on to initViews with an empty list.
        if (devType.equals("0")) {
            Intent intent = new Intent();
            setResult(100, intent);
            finish();
        } else if (devType.equals("3")) {
            // The request carries phone, password, gateway serial and device uuid as AES-encrypted
            // JSON.
            GatewayDevice gatewayDevice = new GatewayDevice(phone, password, serial, uuid);
            String params = AESEncryptor.encrypt(JsonUtil.objectToJson(gatewayDevice));

            try {
                SwitchResult switchStatusResult = WebApiUtil.request("/sub/switch_status", WebApi.SWTICH_STATUS_RESULT, params);
                if (switchStatusResult.getState().equals("success")) {
                    List<SwitchResult.Key> keys = switchStatusResult.getKeys();

                    // Each key gives two rows, "on" then "off", both with the key's 1-based index
                    // as param. For example, a switch with keys A and B yields on/1, off/1, on/2,
                    // off/2, each labelled with the device name, ":" and the key name.
                    for (int i = 0; i < keys.size(); i++) {
                        String param = String.valueOf(i + 1);
                        dataList.add(new OperateSelectorBean("on", param, switchStatusResult.getName() + ":" + keys.get(i).getName(), keys.get(i).getName() + "打开"));
                        dataList.add(new OperateSelectorBean("off", param, switchStatusResult.getName() + ":" + keys.get(i).getName(), keys.get(i).getName() + "关闭"));
                    }

                } else {
                    // On failure the list stays empty and the screen stays open, so only the back
                    // arrow leaves it.
                    Toast.makeText(this, "获取开关列表失败，原因：" + switchStatusResult.getReason(), Toast.LENGTH_LONG).show();
                }
            } catch (WebApiException e) {
                e.printStackTrace();
                Toast.makeText(this, "获取开关列表失败，原因：网络错误", Toast.LENGTH_LONG).show();
            }

        }
    }

    private void setHeight() {
        height = LengthUtil.getRatioHeight(this, 9.5f);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.joker_operate_selector_list);
        // The edited step's operate and param go to the adapter along with the list; they are null
        // when the device selector had no preselection for this device.
        SelectorOperateAdapter adapter = new SelectorOperateAdapter(this, dataList, devType, height, operate, param);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("deviceType", devType);
        intent.putExtra("uuid", uuid);
        // The tapped row's index reads dataList directly.
        intent.putExtra("operate", dataList.get(position).getOperate());
        intent.putExtra("param", dataList.get(position).getParam());
        intent.putExtra("name", dataList.get(position).getName());
        // this.position is the step index; the parameter of the same name is the tapped row.
        intent.putExtra("position", this.position);
        // The device selector forwards this intent unchanged to its own caller.
        setResult(RESULT_OK, intent);

        finish();
    }
}
