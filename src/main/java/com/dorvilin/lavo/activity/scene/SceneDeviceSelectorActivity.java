/*
 * Lets the user choose a switch on one gateway for a scene step, then opens the operation picker
 * and passes its answer back. onCreate reads the gateway serial, name and mode from the intent; in
 * "edit" mode it also reads the step's index, device uuid, operation and parameter. getData
 * fetches the gateway's devices with the stored credentials and keeps only switches. initViews
 * shows them, or closes the screen if there are none, and a tap on an online switch opens
 * SceneOperateSelectorActivity. That picker's RESULT_OK intent is forwarded unchanged to this
 * screen's caller, so both screens close together.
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
import com.dorvilin.lavo.activity.adapter.SelectorDeviceAdapter;
import com.dorvilin.lavo.bean.info.DeviceSelectorBean;
import com.dorvilin.lavo.bean.info.DeviceSimpleInfo;
import com.dorvilin.lavo.bean.request.UserGatewayInfo;
import com.dorvilin.lavo.bean.result.GatewayDevicesResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.LengthUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

public class SceneDeviceSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private String serial;
    private String gwName;
    private String type;
    private Toolbar toolbar;
    private ListView listView;
    /**
     * Built fresh by getData and read by initViews and onItemClick; the tapped row's position
     * indexes straight into it.
     */
    private List<DeviceSelectorBean> dataList;
    private int height;
    private String phone;
    private String password;

    /**
     * Defaults mark a new step. An empty uuid turns off the preselection match in getData.
     */
    private int position = -1;
    private String uuid = "";
    private String operate = "";
    private String param = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_selector);
        toolbar = (Toolbar) findViewById(R.id.joker_device_selector_toolbar);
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
        type = intent.getStringExtra("type");

        // Only "edit" mode reads the step's earlier values; for any other type the field defaults
        // stay, so no device is preselected.
        if (type.equals("edit")) {
            position = intent.getIntExtra("position", -1);
            uuid = intent.getStringExtra("uuid");
            operate = intent.getStringExtra("operate");
            param = intent.getStringExtra("param");
        }

        // Order matters: getData fills dataList and setHeight sets height before initViews hands
        // both to the adapter.
        getData();
        setHeight();
        initViews();
    }

    private void getData() {
        // Credentials live in the private "SmartGateway" preferences with the password stored
        // encrypted. It is decrypted locally, then phone, password and serial are sent as
        // AES-encrypted JSON.
        SharedPreferences sharedPreferences = this.getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
        phone = sharedPreferences.getString("phone", "");
        password = sharedPreferences.getString("password", "");
        password = AESEncryptor.decryptLocal(password);

        UserGatewayInfo userGatewayInfo = new UserGatewayInfo(phone, password, serial);
        String params = AESEncryptor.encrypt(JsonUtil.objectToJson(userGatewayInfo));

        dataList = new ArrayList<>();

        try {
            // The call returns its parsed result directly, so onCreate waits for it before
            // building the list.
            GatewayDevicesResult gatewayDevicesResult = WebApiUtil.request("/gw/gateway_devices",WebApi.GATEWAY_DEVICES_RESULT,params);

            if (gatewayDevicesResult.getState().equals("success")) {
                List<DeviceSimpleInfo> list = gatewayDevicesResult.getDevices();

                for (DeviceSimpleInfo device : list) {
                    // Only devices of type "switch" are offered, each tagged with type "3", which
                    // is the devType for which the operation picker asks the server for switch
                    // keys.
                    if (device.getDeviceType().equals("switch")) {
                        DeviceSelectorBean info = new DeviceSelectorBean();
                        info.setName(device.getName());
                        info.setUuid(device.getUuid());
                        info.setType("3");
                        info.setStatus(device.getStatus());

                        // For a step being edited, only the device whose uuid matches carries the
                        // old operate and param. For example, editing a step on switch X set to
                        // "on" and "2" leaves every other row with null operate and param.
                        if (!uuid.equals("")) {
                            if (device.getUuid().equals(uuid)) {
                                info.setOperate(operate);
                                info.setParam(param);
                            }
                        }

                        dataList.add(info);
                    }
                }
            } else {
                // On a failed state the screen finishes, but onCreate still runs initViews, which
                // sees the empty list, shows its own message and calls finish again.
                Toast.makeText(this, "列表获取失败，原因:" + gatewayDevicesResult.getReason(), Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
            }

        } catch (WebApiException e) {
            e.printStackTrace();
            // dataList stays empty, so initViews shows the no-device message and closes the
            // screen.
            Toast.makeText(this, "网关列表获取失败，原因:网络异常", Toast.LENGTH_LONG).show();
        }

    }

    private void setHeight() {
        height = LengthUtil.getRatioHeight(this, 12);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.joker_device_selector_list);

        //添加并且显示
        if (dataList.size() > 0) {

            // The adapter also receives the edited step's uuid, which is empty for a new step.
            SelectorDeviceAdapter adapter = new SelectorDeviceAdapter(this, dataList, height, uuid);
            listView.setAdapter(adapter);

            //设置监听
            listView.setOnItemClickListener(this);
        } else {
            Toast.makeText(this, "该网关无可控制设备", Toast.LENGTH_LONG).show();
            // No setResult here, so the caller gets the default RESULT_CANCELED.
            finish();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Status is compared as the string "true"; taps on any other row do nothing.
        if (dataList.get(position).getStatus().equals("true")) {
            Intent intent = new Intent(this, SceneOperateSelectorActivity.class);
            // this.position is the step index from the caller, not the tapped row, which the
            // parameter of the same name holds; the picker puts it back into its result intent.
            intent.putExtra("position", this.position);
            intent.putExtra("serial", serial);
            intent.putExtra("gwName", gwName);
            intent.putExtra("devType", dataList.get(position).getType());
            intent.putExtra("uuid", dataList.get(position).getUuid());
            // Null except on the preselected device, see getData.
            intent.putExtra("operate", dataList.get(position).getOperate());
            intent.putExtra("param", dataList.get(position).getParam());
            // 2001 is the request code that onActivityResult checks for the OK case.
            startActivityForResult(intent, 2001);
        }
    }

    @Override
    protected void onActivityResult(int requsetCode, int resultCode, Intent intent) {
        // Code 100 comes from the operation picker for devType "0". RESULT_CANCELED, which is also
        // what the picker's back arrow sends, closes this screen too. So backing out of the picker
        // leaves both screens. Neither branch checks requestCode.
        if (requsetCode == 2001 && resultCode == RESULT_OK) {
            // The picker's intent, with its device type, uuid, operation, parameter, name and step
            // index, becomes this screen's result as is.
            setResult(RESULT_OK, intent);
            finish();
        } else if (100 == resultCode) {
            Toast.makeText(this, "该网关无可控制设备", Toast.LENGTH_LONG).show();
            finish();
        } else if (resultCode == RESULT_CANCELED) {
            finish();
        }

        super.onActivityResult(requsetCode, resultCode, intent);
    }


}
