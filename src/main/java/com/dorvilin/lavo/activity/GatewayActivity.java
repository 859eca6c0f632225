/*
 * Lists the user's gateways: the list is fetched on a worker thread and handed back to the UI
 * thread through myhandler. reflashListview reads the stored phone and encrypted password, posts
 * /user/gateway_list, and sends a GET_INFO, JSON_NULL or WEB_ERROR message. handleMessage then
 * rebuilds the list with online gateways first, refreshes the adapter and shows or hides an
 * empty-state background. This runs on every onResume and after a pull-to-refresh. Tapping an
 * online gateway opens DeviceListActivity, tapping an offline one shows an explanation dialog, and
 * a long press opens a popup that removes the gateway and then reloads the list.
 */
package com.dorvilin.lavo.activity;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.dorvilin.lavo.activity.adapter.GatewayListAdapter;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.activity.view.WaitingDialog;
import com.dorvilin.lavo.bean.info.GatewaySimpleInfo;
import com.dorvilin.lavo.bean.request.GatewayShare;
import com.dorvilin.lavo.bean.request.UserGatewayInfo;
import com.dorvilin.lavo.bean.request.UserLoginInfo;
import com.dorvilin.lavo.bean.result.GatewayListResult;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.NetworkStatus;
import com.dorvilin.lavo.util.jpush.TagAliasHelper;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

public class GatewayActivity extends BaseActivity {
    /**
     * Message codes the worker threads send to myhandler: GET_INFO carries the gateway list,
     * WEB_ERROR follows a WebApiException, and JSON_NULL means the request produced no result
     * object.
     */
    static final int GET_INFO = 1;
    static final int WEB_ERROR = 2;
    static final int JSON_NULL = 3;

    Toolbar toolbar;
    ListView gateway_list;
    Button background_add;
    SwipeRefreshLayout layout_list_reflash;
    WaitingDialog dialog_wait;

    /**
     * Backing list shared with the adapter. It is changed only inside handleMessage or in
     * Runnables posted to myhandler, so every change happens on the handler's thread.
     */
    List<GatewaySimpleInfo> list = new ArrayList<>();
    GatewayListAdapter adapter;
    /**
     * Set by reflashListview before its worker thread starts, and read by that thread to build
     * UserLoginInfo; password holds the decrypted value.
     */
    String phone;
    String password;

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * activity. It receives the results the worker threads send.
     */
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_INFO:
                    // The gateway list travels as the only element of an ArrayList stored under
                    // the key "list", and element 0 is cast back to the list. For example, three
                    // gateways arrive as [[g1, g2, g3]].
                    ArrayList bundle_list = msg.getData().getParcelableArrayList("list");
                    List<GatewaySimpleInfo> gateways = (List<GatewaySimpleInfo>) bundle_list.get(0);

                    List<GatewaySimpleInfo> gateways_sorted = new ArrayList<>();
                    // A null gateway list leaves gateways_sorted empty, so the screen ends up
                    // showing the empty background.
                    if (gateways != null) {
                        //先添加在线的设备
                        for (GatewaySimpleInfo gateway : gateways) {
                            // The two passes keep server order within each group. For gateways A,
                            // B and C with statuses true, false and true, the result is A, C, B.
                            if (gateway.getStatus().equals("true")) {
                                gateways_sorted.add(gateway);
                            }
                        }
                        //再添加离线设备
                        for (GatewaySimpleInfo gateway : gateways) {
                            if (!gateway.getStatus().equals("true")) {
                                gateways_sorted.add(gateway);
                            }
                        }
                    }

                    // The list is cleared and refilled in place, so the adapter stays bound to the
                    // same list object.
                    list.clear();
                    list.addAll(gateways_sorted);
                    adapter.notifyDataSetChanged();
                    gateway_list.postInvalidate();
                    // 以上是设备列表的相关操作
                    // 以下是若列表为空，需要显示的界面操作
                    FrameLayout back = (FrameLayout) findViewById(R.id.sk_layout_gateway_background);
                    // The background with the add button appears only when no gateways remain
                    // after sorting.
                    if (list.size() <= 0) {
                        back.setVisibility(View.VISIBLE);
                    } else {
                        back.setVisibility(View.GONE);
                    }
                    //设置下拉刷新的progress消失动画
                    layout_list_reflash.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layout_list_reflash.setRefreshing(false);
                        }
                    }, 500);
                    break;
                case WEB_ERROR:
                    Toast.makeText(GatewayActivity.this, "服务器超时", Toast.LENGTH_SHORT).show();
                    // This code stops the spinner at once. WEB_ERROR is itself sent 500 ms late,
                    // while GET_INFO and JSON_NULL stop the spinner after a 500 ms post.
                    layout_list_reflash.setRefreshing(false);
                    break;
                case JSON_NULL:
                    Toast.makeText(GatewayActivity.this, getString(R.string.json_error), Toast.LENGTH_SHORT).show();
                    //设置下拉刷新的progress消失动画
                    layout_list_reflash.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layout_list_reflash.setRefreshing(false);
                        }
                    }, 500);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway);

        //设置toolbar
        toolbar = (Toolbar) findViewById(R.id.sk_toolbar_gateway);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // One waiting dialog is created here and reused for every delete request.
        dialog_wait = new WaitingDialog(this);
        layout_list_reflash = (SwipeRefreshLayout) findViewById(R.id.sk_swipereflash_geteway);
        layout_list_reflash.setColorSchemeColors(Color.parseColor("#ffffff"));
        layout_list_reflash.setProgressBackgroundColorSchemeResource(R.color.sKcolorPrimary);

        gateway_list = (ListView) findViewById(R.id.sk_listview_gateway);
        // The adapter holds the same list, so later changes only need notifyDataSetChanged.
        adapter = new GatewayListAdapter(this, list);
        gateway_list.setAdapter(adapter);
        gateway_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GatewaySimpleInfo input = (GatewaySimpleInfo) parent.getItemAtPosition(position);
                System.out.println(input);
                // Only the status "true" counts as online; any other value leads to the offline
                // dialog.
                if (input.getStatus().equals("true")) {
                    // The gateway's serial, name and type are passed to DeviceListActivity as
                    // extras under those keys.
                    Intent intent = new Intent(getBaseContext(), DeviceListActivity.class);
                    intent.putExtra("serial", input.getSerial());
                    intent.putExtra("name", input.getName());
                    intent.putExtra("type", input.getType());
                    startActivity(intent);
                } else {
                    final NormalDialog nd = new NormalDialog(GatewayActivity.this);
                    nd.setTitle("设备已离线");
                    nd.setContent("常见的离线原因有：\n1.设备供电异常\n2.设备网络连接异常");
                    // Only the right button gets a listener here, and it dismisses the dialog.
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
        gateway_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                final GatewaySimpleInfo input = (GatewaySimpleInfo) adapterView.getItemAtPosition(position);
                System.out.println(input);
                //创建弹窗提示
                addDeletePopup(input.getSerial(), input.getType());
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });
        // 给下拉刷新的布局注册监听事件，会在松手之后执行
        layout_list_reflash.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 1000 ms after the pull is released. The spinner keeps turning
                // until a handled message stops it.
                layout_list_reflash.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reflashListview();
                    }
                }, 1000);
            }
        });


        background_add = (Button) findViewById(R.id.sk_button_gateway_background_add);
        background_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty-state button and the sk_menu_gateway menu item both open
                // SearchGatewayActivity.
                Intent intent = new Intent(getBaseContext(), SearchGatewayActivity.class);
                startActivity(intent);
            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();
        //刷新界面
        reflashListview();
        //设置极光的标签和别名
        TagAliasHelper.initTagAndAlias(this);
    }

    /**
     * Clears the visible list through a Runnable posted to myhandler; the handler runs it before
     * the worker's reply. If the phone or password is stored as the string "null", nothing is
     * fetched.
     */
    private void reflashListview() {
        myhandler.post(new Runnable() {
            @Override
            public void run() {
                list.clear();
                adapter.notifyDataSetChanged();
            }
        });
        SharedPreferences sp = getSharedPreferences("SmartGateway",
                MODE_PRIVATE);
        phone = sp.getString("phone", "null");
        String pwd = sp.getString("password", "null");
        // Both values must be stored; the default text "null" marks a missing entry, and in that
        // case nothing is fetched.
        if (!phone.equals("null") && !pwd.equals("null")) {
            // The stored password is decrypted with decryptLocal before it goes into
            // UserLoginInfo, whose JSON is then encrypted for the request.
            password = AESEncryptor.decryptLocal(pwd);
            // Without a network connection, only a toast is shown and no thread is started.
            if (NetworkStatus.getInstance().isNetWorkOn(this)) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // The request runs on a new Thread and reports back only through messages
                        // sent to myhandler.
                        try {
                            GatewayListResult result = WebApiUtil.request("/user/gateway_list",
                                    GatewayListResult.class, AESEncryptor.encrypt(
                                            JsonUtil.objectToJson(new UserLoginInfo(phone, password))
                                    ));
                            if (result == null) {
                                Message msg = new Message();
                                msg.what = JSON_NULL;
                                myhandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = GET_INFO;
                                Bundle bundle = new Bundle();
                                ArrayList arrayList = new ArrayList();
                                List<GatewaySimpleInfo> gateways = result.getGateways();
                                arrayList.add(gateways);
                                bundle.putParcelableArrayList("list", arrayList);
                                msg.setData(bundle);
                                myhandler.sendMessage(msg);
                            }
                        } catch (WebApiException e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = WEB_ERROR;
                            // This message is sent with a 500 ms delay, so the timeout toast
                            // appears after that pause.
                            myhandler.sendMessageDelayed(msg, 500);
                        }
                    }
                }.

                        start();
            } else

            {
                Toast.makeText(this, getString(R.string.network_unreachable), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gateway, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.sk_menu_gateway) {
            Intent intent = new Intent(this, SearchGatewayActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    // 删除设备提示
    private void addDeletePopup(final String serial, final String type) {
        // 获取自定义布局文件的视图
        final View pop_view = LayoutInflater.from(this).inflate(R.layout.sk_popup_delete_gateway, null);
        // A full-screen, focusable popup. The foreground layout fills it, and a tap on that layout
        // dismisses the popup.
        final PopupWindow popupWindow = new PopupWindow(pop_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        RelativeLayout foreground = (RelativeLayout) pop_view.findViewById(R.id.sk_image_popup_delete_gateway_foreground);
        Button delete = (Button) pop_view.findViewById(R.id.sk_button_popup_delete_gateway_delete);
        Button cancel = (Button) pop_view.findViewById(R.id.sk_button_popup_delete_gateway_cancel);

        final TextView content = (TextView) pop_view.findViewById(R.id.sk_popup_delete_gateway_content);
        // A type of "share" selects both the warning text shown here and, in the delete thread,
        // which endpoint is called.
        if (type.equals("share")) {
            content.setText(getString(R.string.dialog_del_sharegw));
        } else {
            content.setText(getString(R.string.dialog_del_self_gw));
        }

        foreground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The credentials are read when Delete is pressed, not when the popup opened.
                SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);
                final String phone = sp.getString("phone", "null");
                final String pwd = sp.getString("password", "null");
                // The waiting dialog is shown before the thread starts and is closed by the final
                // post inside that thread.
                dialog_wait.show();
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // If the credentials are missing, the request is skipped, but the thread
                        // still reaches the final post that dismisses both dialogs.
                        if (phone.equals("null") || pwd.equals("null")) {
                            myhandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getBaseContext(), "用户信息出错，请重新登录", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            String password = AESEncryptor.decryptLocal(pwd);
                            try {
                                Result result;
                                // A "share" entry calls /user/delete_gateway_share with a
                                // GatewayShare that takes the phone twice; any other type calls
                                // /user/unbind_gateway with a UserGatewayInfo.
                                if (type.equals("share")) {
                                    result = WebApiUtil.request("/user/delete_gateway_share",
                                            Result.class,
                                            AESEncryptor.encrypt(JsonUtil.objectToJson(new GatewayShare(phone,
                                                    password, serial, phone)))
                                    );
                                } else {
                                    result = WebApiUtil.request("/user/unbind_gateway",
                                            Result.class,
                                            AESEncryptor.encrypt(JsonUtil.objectToJson(new UserGatewayInfo(phone,
                                                    password, serial)))
                                    );
                                }
                                // On success the reload is posted to the UI thread. No parseable
                                // result is reported as JSON_NULL, as the list reload does.
                                if (result == null) {
                                    myhandler.sendEmptyMessage(JSON_NULL);
                                } else if (result.getState().equals("success")) {
                                    myhandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            reflashListview();
                                        }
                                    });
                                } else {
                                    // The result is copied into a final local so the posted
                                    // Runnable can read it.
                                    final Result failedResult = result;
                                    myhandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getBaseContext(),
                                                    failedResult.getReason(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (WebApiException e) {
                                e.printStackTrace();
                                myhandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getBaseContext(), "程序出错",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        // Reached after success, server failure, no result or a caught
                        // WebApiException, so the waiting dialog and the popup close in each case.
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
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        // 在屏幕中央显示
        popupWindow.showAtLocation((View) findViewById(R.id.sk_toolbar_gateway), Gravity.CENTER, 0, 0);
    }


}
