package com.dorvilin.lavo.activity.sub.hcho;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.MainActivity;
import com.dorvilin.lavo.activity.sub.SubModifyNameActivity;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.bean.request.GatewayDeviceTypeBean;
import com.dorvilin.lavo.bean.result.OperateResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiUtil;

//甲醛检测仪更多：名称、版本、健康知识、删除设备（仅绑定者）
public class HCHOMoreActivity extends BaseActivity implements View.OnClickListener {
    private String serial, uuid, type, name;
    private TextView nameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hcho_more);
        Toolbar toolbar = (Toolbar) findViewById(R.id.joker_hcho_more_toolbar);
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
        uuid = intent.getStringExtra("uuid");
        type = intent.getStringExtra("type");
        name = intent.getStringExtra("name");
        nameText = (TextView) findViewById(R.id.joker_hcho_more_name_text);
        nameText.setText(name);
        ((TextView) findViewById(R.id.joker_hcho_more_version_text)).setText(intent.getStringExtra("version"));
        ((LinearLayout) findViewById(R.id.joker_hcho_more_name)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.joker_hcho_more_heathy)).setOnClickListener(this);
        Button delete = (Button) findViewById(R.id.joker_hcho_more_delete);
        delete.setOnClickListener(this);
        if (!"bind".equals(type)) {
            delete.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            name = data.getStringExtra("name");
            nameText.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.joker_hcho_more_name:
                Intent intent = new Intent(this, SubModifyNameActivity.class);
                intent.putExtra("serial", serial);
                intent.putExtra("uuid", uuid);
                intent.putExtra("name", name);
                intent.putExtra("deviceType", "6");
                startActivityForResult(intent, 1);
                break;
            case R.id.joker_hcho_more_heathy:
                startActivity(new Intent(this, HCHOHeathyActivity.class));
                break;
            case R.id.joker_hcho_more_delete:
                final NormalDialog dialog = new NormalDialog(this, "删除设备", getString(R.string.dialog_del_more_gw), "取消", "删除");
                dialog.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        deleteDevice();
                    }
                });
                dialog.show();
                break;
        }
    }

    private void deleteDevice() {
        SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        String phone = sp.getString("phone", "");
        String password = AESEncryptor.decryptLocal(sp.getString("password", ""));
        String param = AESEncryptor.encrypt(JsonUtil.objectToJson(new GatewayDeviceTypeBean(phone, password, serial, uuid, "6")));
        try {
            OperateResult result = (OperateResult) WebApiUtil.requestHttps(this, "/gw/delete_device", WebApi.OPERATE_RESULT, param);
            if (!result.getState().equals("success")) {
                Toast.makeText(this, result.getReason(), Toast.LENGTH_SHORT).show();
            } else if (!result.getCode().equals("0")) {
                Toast.makeText(this, result.getDesc(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "删除设备成功", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
        }
    }
}
