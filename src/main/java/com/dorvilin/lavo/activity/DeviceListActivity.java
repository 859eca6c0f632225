/*
 * Shows the devices attached to one gateway, picked by the "serial", "name" and "type" extras of
 * the starting intent, and opens a per-device screen when a row is tapped. reflashListview fetches
 * the devices from "/gw/gateway_devices" on a worker thread and posts a GET_INFO or WEB_ERROR
 * message to myhandler. The handler runs on the main thread, puts online devices first and refills
 * the shared list behind the adapter. A refresh runs on every onResume and after a swipe. When the
 * type is "bind", long press offers deletion and the menu or empty-state button calls addDevice;
 * once a day a worker thread also reads the gateway version and hands it to UpdateGatewayManager
 * on the main thread.
 */
package com.dorvilin.lavo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.DeviceListAdapter;
import com.dorvilin.lavo.activity.sub.gas.NaturalgasMainActivity;
import com.dorvilin.lavo.activity.sub.hcho.HCHOMainActivity;
import com.dorvilin.lavo.activity.sub.lock.LockMainActivity;
import com.dorvilin.lavo.activity.sub.magnetic.MagneticMainActivity;
import com.dorvilin.lavo.activity.sub.switchs.SwitchMainActivity;
import com.dorvilin.lavo.activity.sub.switchs.SwitchSetActivity;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.activity.view.WaitingDialog;
import com.dorvilin.lavo.bean.info.DeviceSimpleInfo;
import com.dorvilin.lavo.bean.request.GatewayDeviceTypeBean;
import com.dorvilin.lavo.bean.request.UserGatewayInfo;
import com.dorvilin.lavo.bean.result.GatewayDevicesResult;
import com.dorvilin.lavo.bean.result.GatewayStatusResult;
import com.dorvilin.lavo.bean.result.OperateResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.EachDayHelper;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.gatewayUpdate.UpdateGatewayManager;
import com.dorvilin.lavo.webapi.RequestTimeoutException;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:主界面，用来显示设备列表
 */
public class DeviceListActivity extends BaseActivity {
    /**
     * Message codes for myhandler. A GET_INFO message carries the device list in its Bundle under
     * "list", and a WEB_ERROR message carries a String in msg.obj that is shown as a toast.
     */
    final static int GET_INFO = 1;
    final static int WEB_ERROR = 2;

    /**
     * The adapter is built over the same list instance held in the field below, so the handler
     * must change that list in place and then call notifyDataSetChanged.
     */
    DeviceListAdapter adapter;
    WaitingDialog dialog_wait;
    ListView device_list;
    SwipeRefreshLayout layout_list_reflash;
    /**
     * Passed on as the "serial" extra to every screen opened from here, and included in each
     * request body sent to the server.
     */
    String gateway_serial; //网关编号
    /**
     * Only the value "bind" turns on the add menu, the empty-state add button, long-press delete
     * and the daily version check. Any other value, including null, leaves them off.
     */
    String gateway_type; //网关是加绑网关还是绑定网关
    /**
     * Set by each reflashListview call from stored preferences and read later by addDevice, so
     * addDevice sends whatever the last refresh loaded.
     */
    String phone;
    /**
     * Holds the locally decrypted password, not the stored encrypted form.
     */
    String password;
    /**
     * Set in onCreate before the options menu is built, and read only by onCreateOptionsMenu.
     */
    boolean main_state = false; //如果是主界面，显示 “添加设备”的按钮。
    //用于展示所设备类型
    List<DeviceSimpleInfo> list = new ArrayList<DeviceSimpleInfo>();

    /**
     * Built in onCreate with the gateway serial; checkGateWayVersion is only called on it from the
     * main thread.
     */
    private UpdateGatewayManager mUpdateGatewayVer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, or each lookup would return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_device_list);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extras are optional. A missing name gets a fallback title, and a missing type acts
        // like a non-"bind" gateway.
        Intent intent = getIntent();
        String gateway_name = intent.getStringExtra("name");
        gateway_serial = intent.getStringExtra("serial");
        gateway_type = intent.getStringExtra("type");
        if (gateway_name == null)
            gateway_name = "未找到对应设备";

        // Comparing in this order avoids calling equals on a null type.
        if (gateway_type != null && gateway_type.equals("bind"))
            main_state = true;

        dialog_wait = new WaitingDialog(this);

        TextView toolbar_gateway_name = (TextView) toolbar.findViewById(R.id.sk_text_device_list_toolbar_name);
        toolbar_gateway_name.setText(gateway_name);

        device_list = (ListView) findViewById(R.id.sk_listview_device_info);
        // The adapter starts empty; the first real data arrives through onResume, which runs after
        // onCreate.
        adapter = new DeviceListAdapter(this, list);
        device_list.setAdapter(adapter);

        layout_list_reflash = (SwipeRefreshLayout) findViewById(R.id.sk_swipereflash_device_list);
        layout_list_reflash.setColorSchemeColors(Color.parseColor("#ffffff"));
        layout_list_reflash.setProgressBackgroundColorSchemeResource(R.color.sKcolorPrimary);
        // The spinner set off by the swipe stays visible until myhandler handles GET_INFO or
        // WEB_ERROR and calls setRefreshing(false).
        layout_list_reflash.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh starts 1000 ms after the swipe, so the spinner shows for at least
                // that long.
                layout_list_reflash.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reflashListview();
                    }
                }, 1000);
            }
        });

        device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are opened only when their status string is exactly "true"; any other
                // status, or null, shows the offline dialog instead.
                DeviceSimpleInfo input = (DeviceSimpleInfo) parent.getItemAtPosition(position);
                if ("true".equals(input.getStatus())) {
                    Intent intent = null;
                    // The device type picks the target screen. Types not listed here leave intent
                    // null, so tapping them does nothing.
                    switch (input.getDeviceType()) {
                        case "magnetic":
                            intent = new Intent(getBaseContext(), MagneticMainActivity.class);
                            break;
                        case "lock":
                            intent = new Intent(getBaseContext(), LockMainActivity.class);
                            break;
                        case "HCHO":
                            // For "HCHO" the content must be a number string; a negative value
                            // such as "-1" means the sensor is still starting, so only a toast is
                            // shown.
                            if (Float.valueOf(input.getContent()) < 0) {
                                Toast.makeText(DeviceListActivity.this, "初始化中，请下拉刷新状态", Toast.LENGTH_SHORT).show();
                            } else {
                                intent = new Intent(getBaseContext(), HCHOMainActivity.class);
                            }
                            break;
                        case "gas":
                            // For "gas" the content "init" means it is still warming up, and no
                            // screen opens.
                            if (!input.getContent().equals("init")) {
                                intent = new Intent(getBaseContext(), NaturalgasMainActivity.class);
                            } else {
                                Toast.makeText(DeviceListActivity.this, "预热中，请下拉刷新状态", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "switch":
                            intent = new Intent(getBaseContext(), SwitchMainActivity.class);
                            // For "switch" the content must be an integer string, passed on as the
                            // "num" extra, for example "2" gives num 2.
                            int num = Integer.parseInt(input.getContent());
                            intent.putExtra("num", num);
                            break;
                        case "switchset":
                            // "switchset" is the merged entry built by reflashListview when there
                            // are two or more switches.
                            intent = new Intent(getBaseContext(), SwitchSetActivity.class);
                            break;
                        default:
                            break;
                    }
                    // Every opened screen gets the same three extras: the gateway serial, the
                    // device uuid and the gateway type.
                    if (intent != null) {
                        intent.putExtra("serial", gateway_serial);
                        intent.putExtra("uuid", input.getUuid());
                        intent.putExtra("type", gateway_type);
                        DeviceListActivity.this.startActivity(intent);
                    }
                } else {
                    // The left button text is set to empty, so only the right button, or a cancel,
                    // closes the dialog.
                    final NormalDialog nd = new NormalDialog(DeviceListActivity.this);
                    nd.setTitle("设备已离线");
                    nd.setContent("常见的离线原因有：\n1.设备供电异常\n2.设备网络连接异常");
                    nd.setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            nd.dismiss();
                        }
                    });
                    nd.setLeftStr("");
                    nd.setCancelable(true);
                    nd.show();
                }
            }
        });

        //对设备进行长按消除的变量
        device_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Returning true in every branch marks the long press as handled, so the normal item
            // click does not also fire.
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                DeviceSimpleInfo input = (DeviceSimpleInfo) adapterView.getItemAtPosition(position);
                // Only bound gateways may delete devices.
                if (!"bind".equals(gateway_type))
                    return true;
                // Rows with an empty uuid have nothing to send to the server, so they get no
                // popup.
                if (input.getUuid().equals(""))
                    return true;

                // The type code sent for deletion is the match's index plus one. For example "gas"
                // is found at index 4, so num[4] gives "5"; "lock" gives "1" and "HCHO" gives "6".
                // A type not in the list, such as "switchset", shows no popup.
                String[] num = {"1", "2", "3", "4", "5", "6", "7", "8"};
                String[] name = {"lock", "magnetic", "switch", "", "gas", "HCHO", "", "", ""};
                int count = 0;
                String at = input.getDeviceType();
                for (String li : name) {
                    if (li.equals(at)) {
                        addDeletePopup(gateway_serial, input.getUuid(), num[count]);
                        return true;
                    }
                    count++;
                }
                return true;
            }
        });

        // Only bound gateways are checked. getOldVersion makes its request on a worker thread, and
        // the check starts on the UI thread once the version is known.
        mUpdateGatewayVer = new UpdateGatewayManager(this, gateway_serial, null);
        //每天第一次进入的时候检查是否需要升级
        if(!EachDayHelper.hasEntered(this) && "bind".equals(gateway_type))
            new Thread() {
                @Override
                public void run() {
                    // getOldVersion blocks on a network request, which is why this runs on its own
                    // thread. On any failure it returns "", and that value is still passed to the
                    // check.
                    final String oldVer = getOldVersion();
                    // myhandler was created on the main thread, so the posted Runnable runs there
                    // and UpdateGatewayManager is driven from the UI thread.
                    myhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mUpdateGatewayVer.checkGateWayVersion(oldVer);
                        }
                    });
                }
            }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes every time the screen comes back, for example after returning from a device
        // screen or from DeviceTypeActivity.
        reflashListview();
    }

    /**
     * The field initializer runs while the activity is built on the main thread, so this Handler
     * uses the main looper and its callbacks may touch views.
     */
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The waiting dialog is dismissed for every message, including refreshes not started
            // by the delete popup.
            dialog_wait.dismiss();
            switch (msg.what) {
                case GET_INFO:
                    // The worker wraps the device List as the only element of an ArrayList, so
                    // element 0 is the list itself.
                    ArrayList getData = msg.getData().getParcelableArrayList("list");
                    List<DeviceSimpleInfo> devices = (List<DeviceSimpleInfo>) getData.get(0);
                    // Two passes form a stable split: online devices first, then the rest, each
                    // group in server order. For example [A off, B on, C off, D on] becomes [B, D,
                    // A, C].
                    List<DeviceSimpleInfo> devices_sorted = new ArrayList<DeviceSimpleInfo>();
                    for (DeviceSimpleInfo li : devices) {
                        if (li.getStatus().equals("true"))
                            devices_sorted.add(li);
                    }
                    for (DeviceSimpleInfo li : devices) {
                        if (!li.getStatus().equals("true"))
                            devices_sorted.add(li);
                    }
                    // Cleared and refilled in place because the adapter keeps a reference to this
                    // exact list.
                    list.clear();
                    list.addAll(devices_sorted);
                    adapter.notifyDataSetChanged();


                    // An empty list shows a background panel instead. Its add button is visible
                    // only for "bind" gateways and calls addDevice.
                    FrameLayout back = (FrameLayout) findViewById(R.id.sk_layout_device_list_background);
                    if (list.size() <= 0) {
                        back.setVisibility(View.VISIBLE);
                        Button background_add = (Button) findViewById(R.id.sk_button_device_list_background_add);
                        background_add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                addDevice();
                            }
                        });
                        if ("bind".equals(gateway_type))
                            background_add.setVisibility(View.VISIBLE);
                        else
                            background_add.setVisibility(View.INVISIBLE);
                    } else
                        back.setVisibility(View.GONE);

                    // Ends the swipe spinner once the new data is shown.
                    layout_list_reflash.setRefreshing(false);
                    break;
                case WEB_ERROR:
                    // msg.obj is either the server's reason, a fixed text for a null result, or
                    // the network error text set in reflashListview.
                    Toast.makeText(DeviceListActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    layout_list_reflash.setRefreshing(false);
                    break;
            }
        }
    };

    //更新所有的列表状态
    private void reflashListview() {
        // The string "null" is the default that marks a missing login. In that case no request is
        // made and the list stays as it is.
        SharedPreferences sp = getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
        phone = sp.getString("phone", "null");
        String pwd = sp.getString("password", "null");
        if (phone.equals("null") || pwd.equals("null"))
            return;
        // Stored in the field so addDevice can build its request with the same credentials.
        password = AESEncryptor.decryptLocal(pwd);
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The request body is the phone, password and serial as JSON, then encrypted
                    // with AESEncryptor.encrypt.
                    GatewayDevicesResult result = WebApiUtil.request("/gw/gateway_devices",
                            GatewayDevicesResult.class, AESEncryptor.encrypt(JsonUtil.objectToJson(new UserGatewayInfo(phone, password, gateway_serial))));
                    Log.d("TAG", "-------GatewayDevicesResult=" + result);
                    // A null result or a null device list both become WEB_ERROR. The server's
                    // reason is used when a result exists, otherwise a fixed message.
                    if (result == null || result.getDevices() == null) {
                        Message msg = new Message();
                        msg.what = WEB_ERROR;
                        if (result != null)
                            msg.obj = result.getReason();
                        else
                            msg.obj = "数据异常";
                        myhandler.sendMessage(msg);
                        return;
                    } else {
                        List<DeviceSimpleInfo> devices = result.getDevices();

                        //多于一个开关时，把所有开关合并成最后一项 开关集合
                        List<DeviceSimpleInfo> switches = new ArrayList<DeviceSimpleInfo>();

                        // The loop walks a copy so that removing null entries from devices does
                        // not disturb the iteration; each null entry is met once and removed once.
                        for (DeviceSimpleInfo li : new ArrayList<DeviceSimpleInfo>(devices)) {
                            if (li != null && li.getDeviceType().equals("switch")) {
                                switches.add(li);
                            } else if (li == null) {
                                devices.remove(li);
                            }
                        }
                        // The merge happens only for two or more switches. For example three
                        // switch entries are removed and one "switchset" entry with content "3" is
                        // added at the end; a single switch stays as a normal row.
                        if (switches.size() > 1) {
                            devices.removeAll(switches);
                            devices.add(new DeviceSimpleInfo("switchset", "", "true", switches.size() + "", "开关集合"));
                        }

                        Message msg = new Message();
                        msg.what = GET_INFO;
                        Bundle bd = new Bundle();
                        // The list goes into the Bundle wrapped in an ArrayList, and the handler
                        // unwraps it from element 0.
                        ArrayList list = new ArrayList();
                        list.add(devices);
                        bd.putParcelableArrayList("list", list);
                        msg.setData(bd);
                        myhandler.sendMessage(msg);
                    }

                } catch (WebApiException e) {
                    // A WebApiException shows a fixed network error and also ends the spinner
                    // through the handler.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = WEB_ERROR;
                    msg.obj = "网络连接异常";
                    myhandler.sendMessage(msg);

                }
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (main_state)
            getMenuInflater().inflate(R.menu.menu_device_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action_settings item starts the add-device flow, not a settings screen.
        if (item.getItemId() == R.id.action_settings) {
            addDevice();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //删除设备
    private void addDeletePopup(final String serial, final String uuid, final String type) {
        // The popup fills the whole window. Tapping the foreground layout or cancel closes it
        // without a request.
        View contentView = LayoutInflater.from(this).inflate(R.layout.sk_popup_delete_gateway, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        RelativeLayout foreground = (RelativeLayout) contentView.findViewById(R.id.sk_image_popup_delete_gateway_foreground);
        Button delete = (Button) contentView.findViewById(R.id.sk_button_popup_delete_gateway_delete);
        Button cancel = (Button) contentView.findViewById(R.id.sk_button_popup_delete_gateway_cancel);

        foreground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The credentials are read on the UI thread and checked on the worker thread, so
                // the wait dialog appears even when no login is stored.
                SharedPreferences sp = getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
                final String phone = sp.getString("phone", "null");
                final String pwd = sp.getString("password", "null");
                dialog_wait.show();

                new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        if (phone.equals("null") || pwd.equals("null")) {
                            myhandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DeviceListActivity.this.getBaseContext(), "用户信息出错，请重新登录", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            String password = AESEncryptor.decryptLocal(pwd);
                            try {
                                // The request body includes the gateway serial, the device uuid
                                // and the type code chosen by the long-press handler.
                                final OperateResult result = (OperateResult) WebApiUtil.requestHttps(DeviceListActivity.this, "/gw/delete_device",
                                        OperateResult.class, AESEncryptor.encrypt(JsonUtil.objectToJson(new GatewayDeviceTypeBean(phone, password, serial, uuid, type))));
                                // On success, reflashListview is called from this worker thread.
                                // It starts its own thread, and its GET_INFO message updates the
                                // list on the main thread.
                                if (result.getState().equals("success")) {
                                    //更新主布局
                                    reflashListview();
                                } else {
                                    myhandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(DeviceListActivity.this.getBaseContext(), result.getReason(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (WebApiException e) {
                                e.printStackTrace();
                                myhandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DeviceListActivity.this.getBaseContext(), "网络错误", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (RequestTimeoutException e) {
                                // A timeout shows the app's request_time_out string instead of the
                                // generic network error.
                                myhandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DeviceListActivity.this.getBaseContext(),
                                                DeviceListActivity.this.getString(R.string.request_time_out),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                myhandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DeviceListActivity.this.getBaseContext(), "程序出错", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        }
                        // Posted after every branch, so the wait dialog and the popup close
                        // whatever the outcome.
                        myhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog_wait.dismiss();
                                popupWindow.dismiss();
                            }
                        });
                    }
                }.start();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        //使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        //随便一个控件都可以调用下面这行代码
        popupWindow.showAtLocation((View) findViewById(R.id.sk_toolbar_device_list), Gravity.CENTER, 0, 0);
    }

    /**
     * The status request runs on the calling thread, which for both callers is the UI thread, and
     * the method returns only after it finishes. It uses the phone and password fields set by the
     * last reflashListview.
     */
    private void addDevice() {
        UserGatewayInfo userGatewayInfo = new UserGatewayInfo(phone, password, gateway_serial);
        String param = AESEncryptor.encrypt(JsonUtil.objectToJson(userGatewayInfo));
        try {
            GatewayStatusResult gatewayStatusResult = WebApiUtil.request("/gw/gateway_status",
                    WebApi.GATEWAY_STATUS_RESULT, param);
            // A null result means the reply could not be parsed, and the json_error string is
            // shown.
            if (gatewayStatusResult == null) {
                Toast.makeText(DeviceListActivity.this, getString(R.string.json_error), Toast.LENGTH_SHORT).show();
            } else if (gatewayStatusResult.getState().equals("success")) {
                // DeviceTypeActivity opens only when the state is "success" and the gateway
                // reports itself logged in as "true"; otherwise a toast explains why.
                if (gatewayStatusResult.getGateway().getGwIsLogin().equals("true")) {
                    Intent intent = new Intent(DeviceListActivity.this, DeviceTypeActivity.class);
                    intent.putExtra("serial", gateway_serial);
                    startActivity(intent);
                } else {
                    Toast.makeText(DeviceListActivity.this, "当前网关已离线，请检查后重试", Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Toast.makeText(DeviceListActivity.this, gatewayStatusResult.getReason(), Toast.LENGTH_SHORT).show();
            }
        } catch (WebApiException e) {
            // A WebApiException shows a network error toast and the screen stays as it is.
            Toast.makeText(DeviceListActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Returns the gateway's current software version. It returns "" when no login is stored, the
     * request throws WebApiException or gives no result, or the state is not "success". The
     * request runs on the calling thread.
     */
    private String getOldVersion() {
        // Uses the same "null" default as reflashListview to detect a missing stored login.
        SharedPreferences sp = getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
        String phone = sp.getString("phone", "null");
        String pwd = sp.getString("password", "null");
        if (phone.equals("null") || pwd.equals("null"))
            return "";
        String password = AESEncryptor.decryptLocal(pwd);
        try {
            GatewayStatusResult result = WebApiUtil.request("/gw/gateway_status", GatewayStatusResult.class, AESEncryptor.encrypt(JsonUtil.objectToJson(new UserGatewayInfo(phone, password, gateway_serial))));
            // A result whose state is not "success" falls through to the final return of "".
            if (result != null && result.getState().equals("success")) {
                return result.getGateway().getGwSwVer();
            }

        } catch (WebApiException e) {
            e.printStackTrace();
            return "";
        }
        return "";
    }
}
