/*
 * Shows the switch devices of one gateway in a pull-to-refresh list. onResume takes the gateway
 * serial and type from the launching Intent and calls reflashListview. That method fetches
 * /gw/gateway_devices on a worker thread, keeps only the "switch" devices and hands them to
 * myhandler, which replaces the shared list on the main thread. Tapping an online row opens
 * SwitchMainActivity, and tapping an offline row shows a dialog. Long-pressing a row of a "bind"
 * gateway opens a popup whose delete button calls /gw/delete_device and then reloads the list.
 */
package com.dorvilin.lavo.activity.sub.switchs;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.DeviceListAdapter;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.bean.info.DeviceSimpleInfo;
import com.dorvilin.lavo.bean.request.GatewayDeviceTypeBean;
import com.dorvilin.lavo.bean.request.UserGatewayInfo;
import com.dorvilin.lavo.bean.result.GatewayDevicesResult;
import com.dorvilin.lavo.bean.result.OperateResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

public class SwitchSetActivity extends BaseActivity {

    /**
     * Spinner that is turned off by myhandler after a GET_INFO message, or by the network-error
     * path in reflashListview.
     */
    SwipeRefreshLayout layout_list_reflash;
    ListView switch_list;
    String phone;
    String password;
    /**
     * Same instance the adapter displays, so it is refilled in place and never reassigned; it is
     * only changed inside handleMessage on the main thread.
     */
    List<DeviceSimpleInfo> list = new ArrayList<>();
    DeviceListAdapter adapter;
    /**
     * Set from the Intent extras in onResume; used in requests, in the extras passed to
     * SwitchMainActivity and in the long-press check.
     */
    String gateway_serial;
    String gateway_type;

    /**
     * Message code that myhandler recognises as "new switch list in msg.obj".
     */
    private static final int GET_INFO = 1;

    /**
     * Wires the toolbar, the refresh layout and both list listeners; data is loaded later, in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_set);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_switch_set);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout_list_reflash = (SwipeRefreshLayout) findViewById(R.id.sk_swipereflash_switch_set);
        layout_list_reflash.setColorSchemeColors(Color.parseColor("#ffffff"));
        layout_list_reflash.setProgressBackgroundColorSchemeResource(R.color.sKcolorPrimary);
        // The reload waits 1000 ms so the pull-down animation can finish first; the spinner stays
        // on until myhandler or the error path stops it.
        layout_list_reflash.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新操作在下拉动画完成后再进行
                layout_list_reflash.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //执行刷新操作
                        reflashListview();
                    }
                }, 1000);
            }
        });
        switch_list = (ListView) findViewById(R.id.sk_list_switch_set);
        // The adapter keeps a reference to list, so notifyDataSetChanged after refilling list is
        // enough to redraw.
        adapter = new DeviceListAdapter(this, list);
        switch_list.setAdapter(adapter);
        switch_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DeviceSimpleInfo input = (DeviceSimpleInfo) parent.getItemAtPosition(position);
                // Calling equals on the literal means a null status counts as offline instead of
                // throwing; only the exact string "true" opens the control screen.
                if ("true".equals(input.getStatus())) {
                    Intent intent = new Intent(getBaseContext(), SwitchMainActivity.class);
                    // content must be a decimal integer string, e.g. "3" gives num 3; any other
                    // text makes parseInt throw NumberFormatException.
                    int num = Integer.parseInt(input.getContent());
                    intent.putExtra("num", num);
                    if (intent != null) {
                        intent.putExtra("serial", gateway_serial);
                        intent.putExtra("uuid", input.getUuid());
                        intent.putExtra("type", gateway_type);
                        startActivity(intent);
                    }
                } else {
                    final NormalDialog nd = new NormalDialog(SwitchSetActivity.this);
                    nd.setTitle("设备已离线");
                    nd.setContent("常见的离线原因有：\n1.设备供电异常\n2.设备网络连接异常");
                    // Only the right button gets a listener, and it just closes the dialog;
                    // setCancelable(true) also lets back or an outside tap close it.
                    nd.setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nd.dismiss();
                        }
                    });
                    nd.setLeftStr("");
                    nd.setCancelable(true);
                    nd.show();
                }
            }
        });
        switch_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceSimpleInfo input = (DeviceSimpleInfo) parent.getItemAtPosition(position);
                System.out.println(input);
                // Delete is offered only when the gateway was opened as "bind" and the row has a
                // non-empty uuid; "3" is passed on unchanged as the delete request's type field.
                if (gateway_type.equals("bind") && !input.getUuid().equals("")) {
                    addDeletePopup(gateway_serial, input.getUuid(), "3");
                }
                // Returning true consumes the long press, so the same gesture does not also
                // trigger onItemClick.
                return true;
            }
        });
    }

    /**
     * Extras are read on every resume, so coming back to this screen always triggers a fresh load.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        gateway_serial = intent.getStringExtra("serial");
        gateway_type = intent.getStringExtra("type");
        reflashListview();
    }

    // 异步获取列表
    private void reflashListview() {
        // The string "null" is the marker for a missing credential; if either value is missing, no
        // request is made and nothing else happens.
        SharedPreferences sp = getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
        phone = sp.getString("phone", "null");
        String pwd = sp.getString("password", "null");
        if (!phone.equals("null") && !pwd.equals("null")) {
            // Kept in the phone and password fields because the worker thread below reads them
            // from there.
            password = AESEncryptor.decryptLocal(pwd);// 解密
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // The request body is the JSON of UserGatewayInfo(phone, password,
                        // serial), encrypted with AESEncryptor.encrypt; a null result sends no
                        // message, so the old rows stay.
                        GatewayDevicesResult result = WebApiUtil.request("/gw/gateway_devices", GatewayDevicesResult.class,
                                AESEncryptor.encrypt(JsonUtil.objectToJson(new UserGatewayInfo(phone, password, gateway_serial))));
                        if (result != null) {
                            List<DeviceSimpleInfo> switches = new ArrayList<>();
                            // Filters by device type: a reply with types switch, curtain, switch
                            // yields a two-row list.
                            for (DeviceSimpleInfo device : result.getDevices())
                                if (device.getDeviceType().equals("switch"))
                                    switches.add(device);
                            // A fresh list travels in the message so that list itself is never
                            // touched off the main thread.
                            Message msg = new Message();
                            msg.what = GET_INFO;
                            msg.obj = switches;
                            myhandler.sendMessage(msg);
                        }
                    } catch (WebApiException e) {
                        e.printStackTrace();
                        // Toast and setRefreshing must run on the main thread, so they are posted
                        // to myhandler rather than called here.
                        myhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getBaseContext(), "网络错误", Toast.LENGTH_SHORT).show();
                                layout_list_reflash.setRefreshing(false);
                            }
                        });
                    }

                }
            };
            thread.start();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * uses the main looper and handleMessage runs there.
     */
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_INFO:
                    // clear then addAll on the adapter's own instance; replacing the reference
                    // would leave the adapter showing the old list.
                    list.clear();
                    list.addAll((List<DeviceSimpleInfo>) msg.obj);
                    adapter.notifyDataSetChanged();
                    layout_list_reflash.setRefreshing(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a full-screen focusable popup; serial, uuid and type are passed unchanged into the
     * GatewayDeviceTypeBean of the delete request.
     */
    private void addDeletePopup(final String serial, final String uuid, final String type) {
        View contentView = LayoutInflater.from(SwitchSetActivity.this).inflate(R.layout.sk_popup_delete_gateway, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        RelativeLayout foreground = (RelativeLayout) contentView.findViewById(R.id.sk_image_popup_delete_gateway_foreground);
        Button delete = (Button) contentView.findViewById(R.id.sk_button_popup_delete_gateway_delete);
        Button cancel = (Button) contentView.findViewById(R.id.sk_button_popup_delete_gateway_cancel);
        // Tapping the foreground area outside the buttons closes the popup without deleting.
        foreground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Credentials are re-read into locals here; they shadow the activity fields and
                // use the same "null" markers as reflashListview.
                SharedPreferences sp = getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
                final String phone = sp.getString("phone", "null");
                String pwd = sp.getString("password", "null");
                if (!phone.equals("null") && !pwd.equals("null")) {
                    final String password = AESEncryptor.decryptLocal(pwd);// 解密
                    // The request runs on a worker thread; its toasts are posted to myhandler.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Unlike the list load, this goes through requestHttps with the
                                // activity as context, and the result is cast to OperateResult.
                                final OperateResult result = (OperateResult) WebApiUtil.requestHttps(SwitchSetActivity.this, "/gw/delete_device", OperateResult.class,
                                        AESEncryptor.encrypt(JsonUtil.objectToJson(new GatewayDeviceTypeBean(phone, password, serial, uuid, type))));
                                System.out.println(result);
                                // On success, the list is fetched again from the server instead of
                                // removing the row locally. reflashListview starts its own thread.
                                if (result.getState().equals("success")) {
                                    reflashListview();
                                } else {
                                    myhandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The server's reason text is shown as is when the
                                            // state is anything other than "success".
                                            Toast.makeText(getBaseContext(), result.getReason(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (WebApiException e) {
                                e.printStackTrace();
                                myhandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getBaseContext(), "程序出错", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                myhandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getBaseContext(), "程序出错", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }.start();
                }
                // The popup closes right away, before the request finishes, and also when
                // credentials are missing.
                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // A focusable popup with a background drawable set receives touches and closes on back;
        // the alpha of zero makes that background fully transparent.
        popupWindow.setFocusable(true);
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        //在父view中显示
        popupWindow.showAtLocation((View) findViewById(R.id.sk_toolbar_switch_set), Gravity.CENTER, 0, 0);
    }
}
