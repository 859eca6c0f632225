/*
 * Lets the user pick a gateway: on creation it reads the saved phone and password, sends them
 * encrypted to the gateway-list service, and keeps every gateway whose status is not "false". The
 * request is made inside onCreate and its result is used directly, before the list is built.
 * Tapping a gateway whose status is "true" returns its serial and name to the caller with
 * RESULT_OK. The toolbar back arrow returns RESULT_CANCELED instead.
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
import com.dorvilin.lavo.activity.adapter.SelectorGatewayAdapter;
import com.dorvilin.lavo.bean.info.GatewaySimpleInfo;
import com.dorvilin.lavo.bean.request.UserLoginInfo;
import com.dorvilin.lavo.bean.result.GatewayListResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.LengthUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

public class GatewaySelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private Toolbar toolbar;
    private ListView listView;
    private int height;
    private List<GatewaySimpleInfo> dataList;
    /**
     * Serial supplied by the caller, handed unchanged to the adapter.
     */
    private String serial;
    private String phone;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gateway_selector);

        toolbar = (Toolbar) findViewById(R.id.joker_gateway_selector_toolbar);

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

        serial = getIntent().getStringExtra("serial");

        // Must run before initViews, because that method builds the adapter over the dataList
        // created here.
        getData();

        setHeight();

        initViews();
    }

    private void getData() {
        SharedPreferences sharedPreferences = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        phone = sharedPreferences.getString("phone", "");
        String pwd = sharedPreferences.getString("password", "");
        // The stored password is kept locally encrypted, so it is decrypted here and then
        // encrypted again as part of the request body.
        password = AESEncryptor.decryptLocal(pwd);

        UserLoginInfo userLoginInfo = new UserLoginInfo(phone, password);
        String param = AESEncryptor.encrypt(JsonUtil.objectToJson(userLoginInfo));
        dataList = new ArrayList<>();

        try {
            GatewayListResult gatewayListResult=WebApiUtil.request("/user/gateway_list",WebApi.GATEWAY_LIST_RESULT,param);
            if (gatewayListResult.getState().equals("success")){
                for (GatewaySimpleInfo info : gatewayListResult.getGateways()) {
                    // 只展示在线的网关
                    if (!info.getStatus().equals("false")) {
                        dataList.add(info);
                    }
                }
            }else {
                // On failure dataList stays empty and the screen stays open with an empty list.
                Toast.makeText(this, "网关列表获取失败，原因:"+gatewayListResult.getReason(), Toast.LENGTH_LONG).show();
            }
        } catch (WebApiException e) {
            e.printStackTrace();
            Toast.makeText(this, "网关列表获取失败，原因:网络异常", Toast.LENGTH_LONG).show();
        }
    }

    private void setHeight() {
        // Computed once from the ratio 12.0 and passed to the adapter, which receives the same
        // value for every row.
        height = LengthUtil.getRatioHeight(this, 12.0f);
    }

    private void initViews() {

        listView = (ListView) findViewById(R.id.joker_gateway_selector_list);
        // The adapter reads dataList directly, so the list built by getData must already exist
        // here.
        SelectorGatewayAdapter adapter = new SelectorGatewayAdapter(this, dataList, height, serial);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list keeps every status except "false", so a gateway whose status is something other
        // than "true" is shown, but tapping it does nothing.
        if (dataList.get(position).getStatus().equals("true")) {
            Intent intent = new Intent();
            intent.putExtra("serial", dataList.get(position).getSerial());
            intent.putExtra("name", dataList.get(position).getName());
            // The caller reads the chosen gateway from the "serial" and "name" extras.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
