/*
 * Lists the gateways tied to the stored account and lets the user open or remove shares.
 * getShareData fetches the list on a worker thread and hands it to myhandler. The handler refills
 * the adapter's backing list on the UI thread and shows the empty placeholder when an empty list
 * comes back. Tapping an item of type bind opens ShareInfoActivity for that serial; long-pressing
 * an item of type share asks to delete it, sends the delete request off the UI thread, then
 * fetches the list again. phone and password are loaded from preferences in onCreate before any
 * request uses them.
 */
package com.dorvilin.lavo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.ShareGatewayInfoAdapter;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.bean.info.GatewaySimpleInfo;
import com.dorvilin.lavo.bean.request.GatewayShare;
import com.dorvilin.lavo.bean.request.UserLoginInfo;
import com.dorvilin.lavo.bean.result.GatewayListResult;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareGatewaysActivity extends BaseActivity {
    ListView share_info;
    ShareGatewayInfoAdapter adapter;
    LinearLayout isnull;
    /**
     * Backing list held by the adapter; it is changed only inside myhandler on the UI thread,
     * followed by a notify to the adapter.
     */
    List<GatewaySimpleInfo> list = new ArrayList<GatewaySimpleInfo>();
    static final int GET_INFO = 1;
    /**
     * Set in onCreate and read by the request threads; password stays null when no credentials are
     * stored.
     */
    String phone, password;

    Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_INFO:
                    Bundle bd = msg.getData();
                    ArrayList getData = bd.getParcelableArrayList("list");
                    // The gateway list travels as the single element at index 0 of the raw
                    // ArrayList that getShareData puts in the Bundle.
                    List<GatewaySimpleInfo> gateways = (List<GatewaySimpleInfo>) getData.get(0);
                    list.clear();
                    // A null list clears the rows but leaves the placeholder's visibility
                    // unchanged; an empty list clears the rows and shows the placeholder.
                    if(gateways != null){
                        if(gateways.size() == 0)
                            isnull.setVisibility(View.VISIBLE);
                        else {
                            isnull.setVisibility(View.GONE);
                            list.addAll(gateways);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_gateways);
        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_share);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        isnull = (LinearLayout) findViewById(R.id.sk_layout_share_gateway_isnull);
        share_info = (ListView) findViewById(R.id.sk_listview_share_gateway);
        adapter = new ShareGatewayInfoAdapter(this, list);
        share_info.setAdapter(adapter);

        share_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GatewaySimpleInfo input = (GatewaySimpleInfo) parent.getItemAtPosition(position);
                System.out.println(input);
                // Only entries of type bind open the share details; tapping any other type does
                // nothing.
                if (input.getType().equals("bind")) {
                    Intent intent = new Intent(getBaseContext(), ShareInfoActivity.class);
                    intent.putExtra("serial", input.getSerial());
                    intent.putExtra("name", input.getName());
                    startActivity(intent);
                }
            }
        });
        share_info.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final GatewaySimpleInfo input = (GatewaySimpleInfo) parent.getItemAtPosition(position);
                System.out.println(input);
                // Only entries of type share can be deleted; the confirmation text comes from the
                // dialog_del_sharegw string.
                if (input.getType().equals("share")) {
                    final NormalDialog nd = new NormalDialog(ShareGatewaysActivity.this, "删除分享", getString(R.string.dialog_del_sharegw), "取消", "确定");
                    nd.setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            nd.dismiss();
                        }
                    });
                    nd.setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new Thread() {
                                @Override
                                public void run() {
                                    try{
                                        // This runs on a worker thread. The result is not checked,
                                        // and the list is refreshed whatever the outcome. phone is
                                        // passed both as the account and as the last GatewayShare
                                        // argument.
                                        Result result = WebApiUtil.request("/user/delete_gateway_share",Result.class,
                                                AESEncryptor.encrypt(JsonUtil.objectToJson(new GatewayShare(phone,password,input.getSerial(),phone))));
                                    }catch(WebApiException e){
                                        e.printStackTrace();
                                    }

                                    // getShareData starts its own thread, so the reload runs even
                                    // when the delete request threw.
                                    getShareData();
                                }
                            }.start();
                            nd.dismiss();
                        }
                    });
                    nd.show();
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        // The literal string null is the default, so if either key is missing, decryption and the
        // first load are both skipped.
        phone = sp.getString("phone", "null");
        String pwd = sp.getString("password", "null");
        System.out.println("phone: " + phone);
        if (!phone.equals("null") && !pwd.equals("null")) {
            password = AESEncryptor.decryptLocal(pwd);
            getShareData();
        }

    }

    private void getShareData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try{
                    // The login record is serialized to JSON and encrypted before sending, the
                    // same way the delete request builds its body.
                    GatewayListResult result = WebApiUtil.request("/user/gateway_list", GatewayListResult.class,
                            AESEncryptor.encrypt(JsonUtil.objectToJson(new UserLoginInfo(phone,password))));
                    // A null result sends no message, so the list on screen stays as it was.
                    if(result != null){
                        Message msg = new Message();
                        msg.what = GET_INFO;
                        Bundle bd = new Bundle();
                        ArrayList list = new ArrayList();
                        List<GatewaySimpleInfo> gatewayList = result.getGateways();
                        list.add(gatewayList);
                        bd.putParcelableArrayList("list",list);
                        msg.setData(bd);
                        myhandler.sendMessage(msg);
                    }
                }catch (WebApiException e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
