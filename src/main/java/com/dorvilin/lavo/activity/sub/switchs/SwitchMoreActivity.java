package com.dorvilin.lavo.activity.sub.switchs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.MainActivity;
import com.dorvilin.lavo.activity.sub.SubModifyNameActivity;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.bean.request.GatewayDeviceTypeBean;
import com.dorvilin.lavo.bean.request.SwitchSubName;
import com.dorvilin.lavo.bean.result.OperateResult;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiUtil;

//智能开关更多：名称、各按键名称、版本、删除设备（仅绑定者）
public class SwitchMoreActivity extends BaseActivity implements View.OnClickListener {
    private int[] keyIds = {R.id.joker_switch_more_key_1, R.id.joker_switch_more_key_2, R.id.joker_switch_more_key_3, R.id.joker_switch_more_key_4};
    private int[] keyNameIds = {R.id.joker_switch_more_key_name_1, R.id.joker_switch_more_key_name_2, R.id.joker_switch_more_key_name_3, R.id.joker_switch_more_key_name_4};
    private String serial, uuid, type, name, phone, password;
    private TextView nameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_more);
        Toolbar toolbar = (Toolbar) findViewById(R.id.joker_switch_more_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        phone = sp.getString("phone", "");
        password = AESEncryptor.decryptLocal(sp.getString("password", ""));

        Intent intent = getIntent();
        serial = intent.getStringExtra("serial");
        uuid = intent.getStringExtra("uuid");
        type = intent.getStringExtra("type");
        name = intent.getStringExtra("name");
        nameText = (TextView) findViewById(R.id.joker_switch_more_name_text);
        nameText.setText(name);
        ((TextView) findViewById(R.id.joker_switch_more_version_text)).setText(intent.getStringExtra("version"));
        findViewById(R.id.joker_switch_more_name).setOnClickListener(this);
        int buttons = Integer.parseInt(intent.getStringExtra("buttons"));
        for (int i = 0; i < keyIds.length; i++) {
            View keyLayout = findViewById(keyIds[i]);
            if (i < buttons) {
                ((TextView) findViewById(keyNameIds[i])).setText(intent.getStringExtra("name" + (i + 1)));
                keyLayout.setOnClickListener(this);
            } else {
                keyLayout.setVisibility(View.GONE);
            }
        }
        Button delete = (Button) findViewById(R.id.joker_switch_more_delete);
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
        if (v.getId() == R.id.joker_switch_more_name) {
            Intent intent = new Intent(this, SubModifyNameActivity.class);
            intent.putExtra("serial", serial);
            intent.putExtra("uuid", uuid);
            intent.putExtra("name", name);
            intent.putExtra("deviceType", "3");
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.joker_switch_more_delete) {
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
        } else {
            for (int i = 0; i < keyIds.length; i++) {
                if (keyIds[i] == v.getId()) {
                    modifyKeyName(i);
                }
            }
        }
    }

    /**
     * 修改第 index 个按键（从 0 开始）的名称，请求里的 button 从 1 开始
     */
    private void modifyKeyName(final int index) {
        final TextView keyName = (TextView) findViewById(keyNameIds[index]);
        final EditText editText = new EditText(this);
        editText.setText(keyName.getText());
        new AlertDialog.Builder(this)
                .setTitle("修改按键名称")
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String newName = editText.getText().toString();
                        SwitchSubName subName = new SwitchSubName(phone, password, serial, uuid, (index + 1) + "", newName);
                        try {
                            Result result = WebApiUtil.request(WebApi.SWITCH_MODIFY_SUB_NAME, WebApi.DEFULT_RESULT,
                                    AESEncryptor.encrypt(JsonUtil.objectToJson(subName)));
                            if (result.getState().equals("success")) {
                                keyName.setText(newName);
                            } else {
                                Toast.makeText(SwitchMoreActivity.this, result.getReason(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SwitchMoreActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }

    private void deleteDevice() {
        String param = AESEncryptor.encrypt(JsonUtil.objectToJson(new GatewayDeviceTypeBean(phone, password, serial, uuid, "3")));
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
