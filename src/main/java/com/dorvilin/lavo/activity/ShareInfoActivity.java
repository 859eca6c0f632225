package com.dorvilin.lavo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.ShareInfoAdapter;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.bean.info.UserSimpleInfo;
import com.dorvilin.lavo.bean.request.GatewayShare;
import com.dorvilin.lavo.bean.request.UserGatewayInfo;
import com.dorvilin.lavo.bean.result.GatewayUsersResult;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 网关分享管理：列出已分享的用户，分享给新的手机号，长按取消某个用户的分享
 */
public class ShareInfoActivity extends BaseActivity {
    String serial;
    String phone;
    String password;
    TextView owner;
    EditText sharePhone;
    ShareInfoAdapter adapter;
    List<UserSimpleInfo> list = new ArrayList<>();
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_share_info);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        serial = intent.getStringExtra("serial");
        ((TextView) findViewById(R.id.sk_text_share_info_gateway)).setText(intent.getStringExtra("name"));
        owner = (TextView) findViewById(R.id.sk_text_share_info_owner);
        SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        phone = sp.getString("phone", "");
        password = AESEncryptor.decryptLocal(sp.getString("password", ""));

        ListView listView = (ListView) findViewById(R.id.sk_listview_share_info);
        adapter = new ShareInfoAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final UserSimpleInfo user = (UserSimpleInfo) parent.getItemAtPosition(position);
                final NormalDialog nd = new NormalDialog(ShareInfoActivity.this, "取消分享",
                        "确定不再分享给" + user.getUser_phone() + "？", "取消", "确定");
                nd.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nd.dismiss();
                    }
                });
                nd.setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nd.dismiss();
                        operate(WebApi.DELETE_GATEWAY_SHARE, user.getUser_phone(), "已取消分享");
                    }
                });
                nd.show();
                return true;
            }
        });

        sharePhone = (EditText) findViewById(R.id.sk_edit_share_info_phone);
        Button share = (Button) findViewById(R.id.sk_button_share_info_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String to = sharePhone.getText().toString().trim();
                if (to.length() == 0) {
                    Toast.makeText(ShareInfoActivity.this, "请输入要分享的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                operate(WebApi.SHARE_GATEWAY, to, "分享成功");
            }
        });
        loadUsers();
    }

    private void loadUsers() {
        new Thread() {
            @Override
            public void run() {
                try {
                    final GatewayUsersResult result = WebApiUtil.request(WebApi.GATEWAY_USERS, GatewayUsersResult.class,
                            AESEncryptor.encrypt(JsonUtil.objectToJson(new UserGatewayInfo(phone, password, serial))));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result == null || !"success".equals(result.getState())) {
                                toast(result == null ? getString(R.string.json_error) : result.getReason());
                                return;
                            }
                            owner.setText("主用户：" + result.getBind_user_name());
                            list.clear();
                            if (result.getUsers() != null) {
                                list.addAll(result.getUsers());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (WebApiException e) {
                    e.printStackTrace();
                    toast("网络错误");
                }
            }
        }.start();
    }

    /**
     * 分享给 sharePhone 或取消对其的分享，成功后刷新列表
     */
    private void operate(final String method, final String share_phone, final String okText) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Result result = WebApiUtil.request(method, Result.class,
                            AESEncryptor.encrypt(JsonUtil.objectToJson(new GatewayShare(phone, password, serial, share_phone))));
                    if (result == null) {
                        toast(getString(R.string.json_error));
                    } else if (result.getState().equals("success")) {
                        toast(okText);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                sharePhone.setText("");
                            }
                        });
                        loadUsers();
                    } else {
                        toast(result.getReason());
                    }
                } catch (WebApiException e) {
                    e.printStackTrace();
                    toast("网络错误");
                }
            }
        }.start();
    }

    private void toast(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ShareInfoActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
