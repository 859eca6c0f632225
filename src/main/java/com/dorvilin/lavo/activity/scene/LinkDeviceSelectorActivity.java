/*
 * Lists the devices of one gateway for a linkage step and forwards the chosen one to
 * LinkOperateSelectorActivity. onCreate reads the gateway, the mode and any earlier choice from
 * the intent, then fetches the gateway's devices with the saved, encrypted credentials. It turns
 * each online device of an accepted kind into a DeviceSelectorBean with a type code. Tapping a row
 * opens the operation screen under request 2001. When that screen returns RESULT_OK, its data is
 * passed back to this screen's caller and this screen closes.
 */
package com.dorvilin.lavo.activity.scene;

import android.app.Activity;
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

public class LinkDeviceSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private Toolbar toolbar;
    private ListView listView;
    private int height;
    /**
     * Rows shown and tapped, each with a type code set in getData: "0" for the gateway, "1" lock,
     * "2" magnetic, "3" switch and "5" gas.
     */
    private List<DeviceSelectorBean> dataList;
    private String serial;
    private String gwName;
    /**
     * Decides which devices are listed: "src" takes online lock, magnetic, gas and switch devices,
     * while "tgt" takes the gateway itself plus online switches. Any other value gives an empty
     * list.
     */
    private String type;
    /**
     * Uuid of the device chosen earlier, or empty; only the row with this uuid receives the
     * incoming operate and param.
     */
    private String uuid;
    private String operate;
    private String param;
    private String phone;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_link_device_selector);

        toolbar = (Toolbar) findViewById(R.id.joker_link_device_selector_toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        Intent intent = getIntent();
        serial = intent.getStringExtra("serial");
        gwName = intent.getStringExtra("gwName");
        type = intent.getStringExtra("type");
        uuid = intent.getStringExtra("uuid");
        operate = intent.getStringExtra("operate");
        param = intent.getStringExtra("param");

        // getData must fill dataList before initViews, which checks the list and builds the
        // adapter over it.
        getData();

        setHeight();

        initViews();

    }

    private void getData() {
        SharedPreferences sharedPreferences = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        phone = sharedPreferences.getString("phone", "");
        String pwd = sharedPreferences.getString("password", "");
        password = AESEncryptor.decryptLocal(pwd);

        UserGatewayInfo userGatewayInfo = new UserGatewayInfo(phone, password, serial);
        String params = AESEncryptor.encrypt(JsonUtil.objectToJson(userGatewayInfo));
        dataList = new ArrayList<>();

        // 网关
        if (type.equals("tgt")) {
            DeviceSelectorBean bean = new DeviceSelectorBean();
            bean.setName(gwName);
            bean.setUuid(serial);
            bean.setType("0");
            bean.setStatus("true");
            dataList.add(bean);
        }

        // 获取设备
        try {
            GatewayDevicesResult gatewayDevicesResult=WebApiUtil.request("/gw/gateway_devices",WebApi.GATEWAY_DEVICES_RESULT,params);
            // A null result falls into the failure branch, which guards its getReason call the
            // same way.
            if (gatewayDevicesResult!=null&&gatewayDevicesResult.getState().equals("success")){
                for (DeviceSimpleInfo info : gatewayDevicesResult.getDevices()) {
                    // Devices whose status is not exactly "true" are dropped in both modes, and
                    // device types with no matching case are skipped.
                    if (type.equals("src")) {
                        if ("true".equals(info.getStatus())) {
                            switch (info.getDeviceType()) {
                                case "lock": {
                                    DeviceSelectorBean bean = new DeviceSelectorBean();
                                    bean.setName(info.getName());
                                    bean.setUuid(info.getUuid());
                                    bean.setType("1");
                                    bean.setStatus(info.getStatus());
                                    // Carries the earlier operate and param only onto the device
                                    // matching the incoming uuid, so the next screen can start
                                    // from them; an empty incoming uuid gives them to no row.
                                    if (!uuid.equals("") && info.getUuid().equals(uuid)) {
                                        bean.setOperate(operate);
                                        bean.setParam(param);
                                    }
                                    dataList.add(bean);
                                    break;
                                }

                                case "magnetic": {
                                    DeviceSelectorBean bean = new DeviceSelectorBean();
                                    bean.setName(info.getName());
                                    bean.setUuid(info.getUuid());
                                    bean.setType("2");
                                    bean.setStatus(info.getStatus());
                                    if (!uuid.equals("") && info.getUuid().equals(uuid)) {
                                        bean.setOperate(operate);
                                        bean.setParam(param);
                                    }
                                    dataList.add(bean);
                                    break;
                                }

                                case "gas": {
                                    DeviceSelectorBean bean = new DeviceSelectorBean();
                                    bean.setName(info.getName());
                                    bean.setUuid(info.getUuid());
                                    bean.setType("5");
                                    bean.setStatus(info.getStatus());
                                    if (!uuid.equals("") && info.getUuid().equals(uuid)) {
                                        bean.setOperate(operate);
                                        bean.setParam(param);
                                    }
                                    dataList.add(bean);
                                    break;
                                }

                                case "switch": {
                                    DeviceSelectorBean bean = new DeviceSelectorBean();
                                    bean.setName(info.getName());
                                    bean.setUuid(info.getUuid());
                                    bean.setType("3");
                                    bean.setStatus(info.getStatus());
                                    if (!uuid.equals("") && info.getUuid().equals(uuid)) {
                                        bean.setOperate(operate);
                                        bean.setParam(param);
                                    }
                                    dataList.add(bean);
                                    break;
                                }
                            }
                        }

                    } else if (type.equals("tgt")) {
                        if ("true".equals(info.getStatus())) {
                            switch (info.getDeviceType()) {
                                case "switch": {
                                    DeviceSelectorBean bean = new DeviceSelectorBean();
                                    bean.setName(info.getName());
                                    bean.setUuid(info.getUuid());
                                    bean.setType("3");
                                    bean.setStatus(info.getStatus());
                                    if (!uuid.equals("") && info.getUuid().equals(uuid)) {
                                        bean.setOperate(operate);
                                        bean.setParam(param);
                                    }
                                    dataList.add(bean);
                                    break;
                                }
                            }
                        }
                    }
                }
            }else {
                Toast.makeText(this, "列表获取失败，原因:"+(gatewayDevicesResult!=null?gatewayDevicesResult.getReason():""), Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_CANCELED);
                // finish only schedules the close, so onCreate still goes on to setHeight and
                // initViews after this branch.
                finish();
            }
        } catch (WebApiException e) {
            e.printStackTrace();
            Toast.makeText(this, "列表获取失败，原因:网络失败", Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

    }

    private void setHeight() {
        height = LengthUtil.getRatioHeight(this, 12.0f);
    }

    private void initViews() {

        listView = (ListView) findViewById(R.id.joker_link_device_selector_list);

        // Only "src" can end up empty, because "tgt" always has the gateway row; an empty "src"
        // list has no device to trigger from, so the screen cancels and closes.
        if (type.equals("src") && (dataList == null || dataList.size() <= 0)) {
            Toast.makeText(this, "暂无子设备，无法添加触发事件", Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            // The incoming uuid is handed to the adapter as well.
            SelectorDeviceAdapter adapter = new SelectorDeviceAdapter(this, dataList, height, uuid);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(this);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Status is checked again here; the row's operate and param are forwarded, and they were
        // set only if the row matched the incoming uuid.
        if (dataList.get(position).getStatus().equals("true")) {
            Intent intent = new Intent(this, LinkOperateSelectorActivity.class);
            intent.putExtra("serial", serial);
            intent.putExtra("gwName", gwName);
            intent.putExtra("type", type);
            intent.putExtra("devType", dataList.get(position).getType());
            intent.putExtra("uuid", dataList.get(position).getUuid());
            intent.putExtra("operate", dataList.get(position).getOperate());
            intent.putExtra("param", dataList.get(position).getParam());
            // Request code 2001 is matched in onActivityResult.
            startActivityForResult(intent, 2001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the operation screen is passed back unchanged to this screen's caller,
        // and this screen closes. A cancel there leaves this list open for another pick.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
