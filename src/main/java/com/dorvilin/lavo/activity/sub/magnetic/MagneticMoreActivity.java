/*
 * Shows a settings screen for one sub-device whose serial, uuid, type, version and name arrive as
 * extras in the launching intent. From it the user can toggle push notifications through
 * TagAliasHelper, rename the device in SubModifyNameActivity, open its log, or delete it after a
 * confirmation dialog. Deletion runs an HTTPS request on a worker thread. The result comes back as
 * a Message to a main-thread Handler, which closes the waiting dialog and either returns to
 * MainActivity or shows the error. onCreate wires the views before onResume refreshes them,
 * because resetUI reads the view fields.
 */
package com.dorvilin.lavo.activity.sub.magnetic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MagneticMoreActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ImageView pushSwitch;
    private Button deleteDevice;
    private LinearLayout modifyName;
    private LinearLayout checkLog;
    private LinearLayout checkVersion;
    private SharedPreferences sharedPreferences;
    /**
     * Message codes the worker thread sends to the handler; only these two are handled.
     */
    private static final int SUCCESS = 10;
    private static final int ERROR = 14;
    private WaitingDialog waitingDialog;
    private String uuid;
    private String type;
    /**
     * Local copy of the push state: it is reloaded from TagAliasHelper in onCreate and resetUI,
     * and flipped by clicks on the switch.
     */
    private boolean isPush;
    /**
     * phone and password are written again by the delete worker thread, which rereads them from
     * preferences just before each request.
     */
    private String phone;
    private String password;
    private String serial;
    private TextView versionText;
    private String version;
    private TextView nameText;
    private String name;
    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there
     * and may touch views. Each message first dismisses the waiting dialog that deleteSubDevice
     * showed. An ERROR message must carry its text in obj, because obj is turned into a string for
     * the toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            waitingDialog.dismiss();
            switch (msg.what) {
                case SUCCESS:
                    Toast.makeText(MagneticMoreActivity.this, "删除设备成功", Toast.LENGTH_SHORT).show();
                    // After a successful delete this screen refers to a device that no longer
                    // exists, so it opens MainActivity and finishes itself.
                    Intent intent1 = new Intent(MagneticMoreActivity.this, MainActivity.class);
                    startActivity(intent1);
                    finish();
                    break;
                case ERROR:
                    Toast.makeText(MagneticMoreActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magnetic_more);
        toolbar = (Toolbar) findViewById(R.id.joker_magnetic_more_toolbar);
        toolbar.setTitle("");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // resetUI calls type.equals, so the launching intent must supply a "type" extra. The other
        // extras are only displayed or forwarded.
        Intent intent = getIntent();
        serial = intent.getStringExtra("serial");
        uuid = intent.getStringExtra("uuid");
        type = intent.getStringExtra("type");
        version = intent.getStringExtra("version");
        name = intent.getStringExtra("name");

        // Same preferences file the delete thread reads; phone is needed here as the key owner
        // when push status is saved.
        sharedPreferences = getSharedPreferences("SmartGateway",
                Context.MODE_PRIVATE);
        phone = sharedPreferences.getString("phone", "");
        isPush = TagAliasHelper.couldPush(this, uuid);

        waitingDialog = new WaitingDialog(this);

        // Must come before onResume, since resetUI dereferences pushSwitch, versionText, nameText
        // and deleteDevice.
        initViews();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so a name changed in SubModifyNameActivity (stored by
        // onActivityResult, which runs before onResume) shows up when the user comes back.
        resetUI();
        super.onResume();
    }

    /**
     * @Title: initViews
     * @Description 初始化各控件
     */
    private void initViews() {
        pushSwitch = (ImageView) findViewById(R.id.joker_magnetic_push);
        modifyName = (LinearLayout) findViewById(R.id.joker_magnetic_more_name);
        checkLog = (LinearLayout) findViewById(R.id.joker_magnetic_more_log);
        checkVersion = (LinearLayout) findViewById(R.id.joker_magnetic_more_version);
        deleteDevice = (Button) findViewById(R.id.joker_magnetic_more_delete);
        versionText = (TextView) findViewById(R.id.joker_magnetic_more_version_text);
        nameText = (TextView) findViewById(R.id.joker_magnetic_more_name_text);

        pushSwitch.setOnClickListener(this);
        modifyName.setOnClickListener(this);
        checkLog.setOnClickListener(this);
        checkVersion.setOnClickListener(this);
        deleteDevice.setOnClickListener(this);
    }

    /**
     * @Title: resetUI
     * @Description 根据当前状态刷新各控件值
     */
    private void resetUI() {
        // Rereads the stored push state rather than trusting isPush, so the switch image matches
        // what TagAliasHelper has saved.
        isPush = TagAliasHelper.couldPush(this, uuid);
        if (isPush) {
            pushSwitch.setImageResource(R.drawable.joker_switch_on);
        } else {
            pushSwitch.setImageResource(R.drawable.joker_switch_off);
        }
        versionText.setText(version);
        nameText.setText(name);
        // Shared devices cannot be deleted from here. INVISIBLE hides the button but keeps its
        // layout space, and nothing in this class makes it visible again.
        if (type.equals("share")) {
            deleteDevice.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.joker_magnetic_push:
                // Flips the flag and the image together, then saves the new state for this phone
                // and uuid pair. For example, a switch that is on becomes off and setPushStatus
                // gets false.
                if (isPush) {
                    isPush = false;
                    pushSwitch.setImageResource(R.drawable.joker_switch_off);
                } else {
                    isPush = true;
                    pushSwitch.setImageResource(R.drawable.joker_switch_on);
                }
                TagAliasHelper.setPushStatus(this, phone, uuid, isPush);
                break;

            case R.id.joker_magnetic_more_name: {
                Intent intent = new Intent(this, SubModifyNameActivity.class);
                intent.putExtra("serial", serial);
                intent.putExtra("uuid", uuid);
                intent.putExtra("name", name);
                // The same "2" device-type code is sent in the delete request.
                intent.putExtra("deviceType", "2");
                // onActivityResult checks only resultCode, not request code 1, before reading the
                // new name.
                startActivityForResult(intent, 1);
                break;
            }

            case R.id.joker_magnetic_more_log: {
                Intent intentToLog = new Intent(this, MagneticLogActivity.class);
                intentToLog.putExtra("serial", serial);
                intentToLog.putExtra("uuid", uuid);
                intentToLog.putExtra("type", type);
                startActivity(intentToLog);
                break;
            }

            case R.id.joker_magnetic_more_delete:
                final NormalDialog dialog = new NormalDialog(this);
                dialog.setTitle("删除该设备");
                dialog.setContent(getString(R.string.dialog_del_more_gw));
                dialog.setLeftStr("取消");
                dialog.setRightStr("删除");
                dialog.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Only the right ("删除") button starts the delete; the left button just closes the
                // dialog.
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
        // Shown on the main thread before the worker starts; it is closed only when the handler
        // receives a message.
        waitingDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Credentials come from preferences each time. The password is kept encrypted
                // there and decrypted with AESEncryptor.decryptLocal.
                phone = sharedPreferences.getString("phone",
                        "");
                password = AESEncryptor.decryptLocal(sharedPreferences.getString(
                        "password", ""));

                // An empty stored phone means there is no logged-in user, so no request is made
                // and the user is asked to log in again.
                if (!phone.equals("")) {
                    GatewayDeviceTypeBean sendOperate = new GatewayDeviceTypeBean(phone, password, serial, uuid, "2");
                    // The request body is the bean serialized to JSON and then encrypted as a
                    // whole.
                    String param = AESEncryptor.encrypt(JsonUtil.objectToJson(sendOperate));

                    System.out.println("http://203.0.113.1:8080/gw/delete_device");

                    try {
                        OperateResult result = (OperateResult) WebApiUtil.requestHttps(MagneticMoreActivity.this, "/gw/delete_device", WebApi.OPERATE_RESULT, param);

                        // Success needs both state "success" and code "0". With state "success"
                        // and any other code, the error shows desc. With any other state, it shows
                        // reason. For example, state "success" with code "3" leads to "刪除失敗，原因："
                        // plus desc.
                        if (result.getState().equals("success")) {
                            if (result.getCode().equals("0")) {
                                handler.sendEmptyMessage(SUCCESS);
                            } else {
                                Message message = handler.obtainMessage();
                                message.what = ERROR;
                                message.obj = "刪除失敗，原因：" + result.getDesc();
                                handler.sendMessage(message);
                            }
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = ERROR;
                            message.obj = "刪除失敗，原因：" + result.getReason();
                            handler.sendMessage(message);
                        }
                    } catch (WebApiException e) {
                        Message message = handler.obtainMessage();
                        message.what = ERROR;
                        message.obj = "网络错误";
                        handler.sendMessage(message);
                    } catch (RequestTimeoutException e) {
                        Message message = handler.obtainMessage();
                        message.what = ERROR;
                        message.obj = getString(R.string.request_time_out);
                        handler.sendMessage(message);
                        e.printStackTrace();
                    }
                } else {
                    Message message = handler.obtainMessage();
                    message.what = ERROR;
                    message.obj = "用户信息出错，请重新登录";
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only the field is updated here; the text view changes in the resetUI call from the
            // onResume that follows.
            name = data.getStringExtra("name");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
