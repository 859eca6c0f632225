package com.dorvilin.lavo.activity.sub.lock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.MainActivity;
import com.dorvilin.lavo.activity.sub.SubModifyNameActivity;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.activity.view.WaitingDialog;
import com.dorvilin.lavo.bean.request.GatewayDeviceTypeBean;
import com.dorvilin.lavo.bean.result.OperateResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.jpush.TagAliasHelper;
import com.dorvilin.lavo.webapi.RequestTimeoutException;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

/**
 * 门锁设置：名称（SubModifyNameActivity，设备类型 "1"）、消息推送开关、删除设备（仅主用户）
 */
public class LockMoreActivity extends BaseActivity implements View.OnClickListener {
    private static final int SUCCESS = 10;
    private static final int ERROR = 14;
    private ImageView pushSwitch;
    private TextView nameText;
    private WaitingDialog waitingDialog;
    private SharedPreferences sharedPreferences;
    private String serial, uuid, name, type;
    private boolean isPush;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            waitingDialog.dismiss();
            switch (msg.what) {
                case SUCCESS:
                    Toast.makeText(LockMoreActivity.this, "删除设备成功", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(LockMoreActivity.this, MainActivity.class));
                    finish();
                    break;
                case ERROR:
                    Toast.makeText(LockMoreActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_more);
        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_lock_more);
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
        name = intent.getStringExtra("name");
        type = intent.getStringExtra("type");
        sharedPreferences = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        waitingDialog = new WaitingDialog(this);

        pushSwitch = (ImageView) findViewById(R.id.sk_image_lock_more_push);
        nameText = (TextView) findViewById(R.id.sk_text_lock_more_name);
        Button deleteDevice = (Button) findViewById(R.id.sk_button_lock_more_delete);
        pushSwitch.setOnClickListener(this);
        findViewById(R.id.sk_layout_lock_more_name).setOnClickListener(this);
        deleteDevice.setOnClickListener(this);
        // 分享用户不能删除设备
        if ("share".equals(type)) {
            deleteDevice.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPush = TagAliasHelper.couldPush(this, uuid);
        pushSwitch.setImageResource(isPush ? R.drawable.joker_switch_on : R.drawable.joker_switch_off);
        nameText.setText(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sk_image_lock_more_push:
                isPush = !isPush;
                pushSwitch.setImageResource(isPush ? R.drawable.joker_switch_on : R.drawable.joker_switch_off);
                TagAliasHelper.setPushStatus(this, sharedPreferences.getString("phone", ""), uuid, isPush);
                break;
            case R.id.sk_layout_lock_more_name: {
                Intent intent = new Intent(this, SubModifyNameActivity.class);
                intent.putExtra("serial", serial);
                intent.putExtra("uuid", uuid);
                intent.putExtra("name", name);
                intent.putExtra("deviceType", "1");
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.sk_button_lock_more_delete:
                final NormalDialog dialog = new NormalDialog(this);
                dialog.setTitle("删除该设备");
                dialog.setContent("删除后该门锁将从网关中移除，是否继续？");
                dialog.setLeftStr("取消");
                dialog.setRightStr("删除");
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
                        deleteSubDevice();
                    }
                });
                dialog.show();
                break;
        }
    }

    private void deleteSubDevice() {
        waitingDialog.show();
        final String phone = sharedPreferences.getString("phone", "");
        final String password = AESEncryptor.decryptLocal(sharedPreferences.getString("password", ""));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String param = AESEncryptor.encrypt(JsonUtil.objectToJson(new GatewayDeviceTypeBean(phone, password, serial, uuid, "1")));
                Message message = handler.obtainMessage();
                message.what = ERROR;
                try {
                    OperateResult result = (OperateResult) WebApiUtil.requestHttps(LockMoreActivity.this, "/gw/delete_device", WebApi.OPERATE_RESULT, param);
                    if (result.getState().equals("success") && result.getCode().equals("0")) {
                        message.what = SUCCESS;
                    } else {
                        message.obj = "删除失败，原因：" + (result.getState().equals("success") ? result.getDesc() : result.getReason());
                    }
                } catch (WebApiException e) {
                    message.obj = "网络错误";
                } catch (RequestTimeoutException e) {
                    message.obj = getString(R.string.request_time_out);
                }
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            name = data.getStringExtra("name");
        }
    }
}
