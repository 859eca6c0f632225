/*
 * Builds the list of events a device can supply to a scene link and returns the row the user taps
 * to the calling activity. The "type" extra picks the side. "src" lists trigger events built from
 * the status endpoint of a lock, magnetic sensor, switch or gas detector. "tgt" lists actions for
 * the gateway itself (devType "0") or a switch. A worker thread fills dataList and then signals
 * the main-thread handler, which builds the adapter; failure texts travel through the same
 * handler. The chosen row's operate, name and param go back with RESULT_OK, together with devType
 * and uuid.
 */
package com.dorvilin.lavo.activity.scene;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dorvilin.lavo.bean.result.sub.GasStatusResult;
import com.dorvilin.lavo.bean.result.sub.LockStatusResult;
import com.dorvilin.lavo.bean.result.sub.MagneticStatusResult;
import com.dorvilin.lavo.bean.result.sub.SwitchResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.LengthUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

public class LinkOperateSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /*设备类型 1:门锁, 2:门磁, 3:开关, 5:燃气探测器*/
    private String                devType;
    /*选择器适配器列表*/
    private ListView            listView;
    /*列表元素高度*/
    private int                    height;
    /*选择器操作列表数据*/
    private List<OperateSelectorBean> dataList;
    /*toolbar*/
    private Toolbar                toolbar;
    /*标注选择对象是关联事件还是目标事件*/
    private String                type;
    /*电话号码*/
    private String                phone;
    /*密码*/
    private String                password;
    /*序列号*/
    private String                serial;
    /*子设备UUID*/
    private String                uuid;
    /*设备名称*/
    private String                gwName;
    /*操作事件*/
    private String                operate;
    /*操作参数*/
    private String                param;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_operate_selector);
        toolbar = (Toolbar)findViewById(R.id.joker_link_operate_selector_toolbar);
        if (toolbar!=null){
            setSupportActionBar(toolbar);
        }
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller receives no selection.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // All extras are read as strings. type and devType must be present, because getData calls
        // type.equals and switches on devType, and both throw on null.
        Intent intent = getIntent();
        serial = intent.getStringExtra("serial");
        gwName = intent.getStringExtra("gwName");
        type = intent.getStringExtra("type");
        devType = intent.getStringExtra("devType");
        uuid = intent.getStringExtra("uuid");
        operate = intent.getStringExtra("operate");
        param = intent.getStringExtra("param");
        // getData queries the server, so it runs on a worker thread; the handler then calls
        // initViews, which hands dataList to the adapter.
        new Thread() {
            public void run() {
                getData();
                // This signal is sent whenever getData returns, even after a failure message. So
                // initViews builds the list every time, possibly with no rows.
                handler.sendEmptyMessage(0);
            }
        }.start();
        // The handler's message cannot be handled until onCreate returns on the main thread, so
        // height is already set when initViews reads it.
        setHeight();
    }

    /*主线程：msg.obj 为提示文字时弹出提示，否则列表数据已取到*/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                Toast.makeText(LinkOperateSelectorActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
            } else {
                initViews();
            }
        }
    };

    /**
     * Runs on the worker thread. It reads the credentials, creates a fresh dataList and fills it
     * by type and devType; any other combination leaves it empty.
     */
    private void getData() {
        SharedPreferences sharedPreferences = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        phone = sharedPreferences.getString("phone","");
        password = AESEncryptor.decryptLocal(sharedPreferences.getString("password",""));
        dataList = new ArrayList<OperateSelectorBean>();
        if (type.equals("src")){
            // Each status request identifies the device by gateway serial and sub-device uuid,
            // together with the credentials.
            GatewayDevice gatewayDevice = new GatewayDevice(phone,password,serial,uuid);
            String paramStr = AESEncryptor.encrypt(JsonUtil.objectToJson(gatewayDevice));
            try {
                switch (devType){
                    case "1":
                        LockStatusResult lockStatus = WebApiUtil.request("/sub/lock_status", LockStatusResult.class, paramStr);
                        if (lockStatus.getState().equals("success")){
                            // A lock contributes a single "on" event, labelled with the device
                            // name from the status reply.
                            dataList.add(new OperateSelectorBean("on","",lockStatus.getName(),"门锁打开"));
                        } else {
                            handler.obtainMessage(0, "获取列表失败，原因：" + lockStatus.getReason()).sendToTarget();
                            setResult(RESULT_CANCELED);
                            // finish() does not stop the thread: the handler's initViews still
                            // runs with whatever dataList holds.
                            finish();
                        }
                        break;
                    case "2":
                        MagneticStatusResult magneticStatus = WebApiUtil.request("/sub/magnetic_status",  WebApi.MAGNETIC_STATUS_RESULT, paramStr);
                        if (magneticStatus.getState().equals("success")){
                            // A magnetic sensor gives two rows: open ("on") and closed ("off").
                            dataList.add(new OperateSelectorBean("on","",magneticStatus.getName(),"门磁打开"));
                            dataList.add(new OperateSelectorBean("off","",magneticStatus.getName(),"门磁闭合"));
                        } else {
                            handler.obtainMessage(0, "获取列表失败，原因：" + magneticStatus.getReason()).sendToTarget();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                        break;
                    case "3":
                        SwitchResult switchStatusResult = WebApiUtil.request("/sub/switch_status",WebApi.SWTICH_STATUS_RESULT, paramStr);
                        if (switchStatusResult.getState().equals("success")) {
                            List<SwitchResult.Key> keys = switchStatusResult.getKeys();
                            // Each switch key gives an "on" row and an "off" row that carry its
                            // 1-based index as text. For example, two keys give four rows with
                            // indices "1", "1", "2", "2", each named device:key.
                            for (int i=0;i<keys.size();i++){
                                String index = String.valueOf(i+1);
                                dataList.add(new OperateSelectorBean("on",index,switchStatusResult.getName()+":"+keys.get(i).getName(),keys.get(i).getName()+"打开"));
                                dataList.add(new OperateSelectorBean("off",index,switchStatusResult.getName()+":"+keys.get(i).getName(),keys.get(i).getName()+"关闭"));
                            }
                        } else {
                            // Unlike the lock, magnetic and gas branches, a switch failure neither
                            // sets a result nor finishes, so the page stays open with no rows.
                            handler.obtainMessage(0, "获取开关列表失败，原因：" + switchStatusResult.getReason()).sendToTarget();
                        }
                        break;
                    case "5":
                        GasStatusResult gasStatus = WebApiUtil.request("/sub/gas_status",  GasStatusResult.class, paramStr);
                        if (gasStatus.getState().equals("success")){
                            // A gas detector offers only an "alarmon" event.
                            dataList.add(new OperateSelectorBean("alarmon","",gasStatus.getName(),"燃气泄漏"));
                        } else {
                            handler.obtainMessage(0, "获取列表失败，原因：" + gasStatus.getReason()).sendToTarget();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                        break;
                }
            } catch (WebApiException e) {
                e.printStackTrace();
                handler.obtainMessage(0, "获取列表失败，原因：" + "网络错误").sendToTarget();
                setResult(RESULT_CANCELED);
                finish();
            }
        }else if (type.equals("tgt")){
            // The request parameter is built even for devType "0", whose two rows need no server
            // call.
            GatewayDevice gatewayDevice = new GatewayDevice(phone,password,serial,uuid);
            String paramStr = AESEncryptor.encrypt(JsonUtil.objectToJson(gatewayDevice));
            try {
                switch (devType){
                    case "0":
                        // Gateway rows use gwName from the intent, since no status is fetched for
                        // them.
                        dataList.add(new OperateSelectorBean("alarmon","",gwName,"开启报警"));
                        dataList.add(new OperateSelectorBean("alarmoff","",gwName,"关闭报警"));
                        break;
                    case "3":
                        SwitchResult switchStatusResult = WebApiUtil.request("/sub/switch_status",WebApi.SWTICH_STATUS_RESULT, paramStr);
                        if (switchStatusResult.getState().equals("success")) {
                            List<SwitchResult.Key> keys = switchStatusResult.getKeys();
                            for (int i=0;i<keys.size();i++){
                                String index = String.valueOf(i+1);
                                dataList.add(new OperateSelectorBean("on",index,switchStatusResult.getName()+":"+keys.get(i).getName(),keys.get(i).getName()+"打开"));
                                dataList.add(new OperateSelectorBean("off",index,switchStatusResult.getName()+":"+keys.get(i).getName(),keys.get(i).getName()+"关闭"));
                            }
                        } else {
                            handler.obtainMessage(0, "获取开关列表失败，原因：" + switchStatusResult.getReason()).sendToTarget();
                        }
                        break;
                }
            } catch (WebApiException e) {
                e.printStackTrace();
                handler.obtainMessage(0, "获取列表失败，原因："+"网络错误").sendToTarget();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void setHeight() {
        // Row height is a screen ratio from LengthUtil and is passed to the adapter.
        height = LengthUtil.getRatioHeight(this,9.5f);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.joker_link_operate_selector_list);
        // operate and param from the incoming intent go to the adapter together with the rows.
        SelectorOperateAdapter adapter = new SelectorOperateAdapter(this,dataList,devType,height,operate,param);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The reply puts devType under the key "type", so the caller gets the device kind along
        // with the chosen row's event, name and param.
        Intent intent = new Intent();
        intent.putExtra("type",devType);
        intent.putExtra("uuid",uuid);
        intent.putExtra("event",dataList.get(position).getOperate());
        intent.putExtra("name",dataList.get(position).getName());
        intent.putExtra("param",dataList.get(position).getParam());
        setResult(RESULT_OK, intent);
        finish();
    }
}
