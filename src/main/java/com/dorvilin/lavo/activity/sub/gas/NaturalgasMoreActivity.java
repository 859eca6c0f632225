/*
 * Shows a detail screen for a gas sub-device under a gateway. It takes the serial, uuid, type and
 * name from the launching intent, reads the stored phone and password, and fetches the device's
 * version and name from /sub/gas_status to fill the labels. From there the user can open the log
 * screen, or open the rename screen and get the new name back through onActivityResult. When type
 * is "bind", the user can also confirm a deletion sent to /gw/delete_device, which on success
 * returns to MainActivity. Each request body is the credentials plus device ids serialized to JSON
 * and encrypted with AESEncryptor.encrypt, after the stored password is decrypted with
 * decryptLocal.
 */
package com.dorvilin.lavo.activity.sub.gas;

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
import com.dorvilin.lavo.bean.request.GatewayDevice;
import com.dorvilin.lavo.bean.request.GatewayDeviceTypeBean;
import com.dorvilin.lavo.bean.result.OperateResult;
import com.dorvilin.lavo.bean.result.sub.GasStatusResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

//燃气管家更多
public class NaturalgasMoreActivity extends BaseActivity {
    /**
     * Shared between onCreate and the click listeners; phone and password are assigned in onCreate
     * and assigned again when a deletion is confirmed.
     */
    String gas_uuid,gateway_serial,gateway_type,phone,password;
    /**
     * Replaced in onCreate by the intent's "name" extra and later by the rename result; the rename
     * listener always sends whatever value it holds at click time.
     */
    String device_name="";
    TextView device_name_view;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK updates the name, so a cancelled rename leaves the label unchanged; the
        // request code is not checked, and the only request started here is code 1 from the rename
        // row.
        if(resultCode == RESULT_OK){
            device_name = data.getStringExtra("name");
            device_name_view.setText(device_name);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_naturalgas_more);
        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_naturalgas_more);
        // 设置Toolbar标题
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // 设置导航图标
        toolbar.setNavigationIcon(R.drawable.joker_back);
        // 设置导航栏的点击事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        gateway_serial = intent.getStringExtra("serial");
        gas_uuid = intent.getStringExtra("uuid");
        gateway_type = intent.getStringExtra("type");
        // The label is later filled from the server's name rather than from this extra, so
        // device_name and the shown text can differ until a rename returns.
        device_name=intent.getStringExtra("name");
        device_name_view=(TextView)findViewById(R.id.sk_text_device_name);
        //读取保存有用户的名字和密码
        SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        // The literal "null" is the default for a missing key; if either key is absent, no status
        // request is made and the version and name labels keep their layout defaults.
        phone = sp.getString("phone", "null");
        String pwd = sp.getString("password", "null");
        if (!phone.equals("null") && !pwd.equals("null")) {
            //解密
           password = AESEncryptor.decryptLocal(pwd);

            try {
                GatewayDevice gasBean = new GatewayDevice(phone, password,gateway_serial,gas_uuid);
                String json = JsonUtil.objectToJson(gasBean);
                String param = AESEncryptor.encrypt(json);
                // The call returns the parsed result synchronously, so the labels are set before
                // the rest of onCreate wires up the listeners; a WebApiException is only printed
                // and the screen stays open.
                GasStatusResult statusResult = WebApiUtil.
                        request("/sub/gas_status", GasStatusResult.class, param);
                //更新设备版本号
                TextView device_ver=(TextView)findViewById(R.id.sk_text_device_ver);
                device_ver.setText(statusResult.getVersion());
                device_name_view.setText(statusResult.getName());
            } catch (WebApiException e) {
                e.printStackTrace();
            }
        }


        //设置查看日志的点击事件
        LinearLayout to_log=(LinearLayout)findViewById(R.id.sk_layout_gas_more_log);
        to_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The log screen receives serial, uuid and type but not the device name.
                Intent intent = new Intent(getBaseContext(), NaturalgasLogActivity.class);
                intent.putExtra("serial", gateway_serial);
                intent.putExtra("uuid", gas_uuid);
                intent.putExtra("type", gateway_type);
                startActivity(intent);
            }
        });

        //设置重命名的点击事件
        LinearLayout rename=(LinearLayout)findViewById(R.id.sk_gas_more_name);
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), SubModifyNameActivity.class);
                intent.putExtra("serial", gateway_serial);
                intent.putExtra("uuid", gas_uuid);
                intent.putExtra("name",device_name);
                intent.putExtra("deviceType","5");
                // Request code 1 returns here through onActivityResult, which expects a "name"
                // extra in the result data; the same "5" device type is sent with the delete
                // request.
                startActivityForResult(intent,1);
            }
        });

        //删除的点击事件
        Button gas_delete = (Button) findViewById(R.id.sk_button_naturalgas_more_delete);
        // Requires the "type" extra, since equals is called on it directly; INVISIBLE hides the
        // button but keeps its space in the layout.
        if (gateway_type.equals("bind")) {
            gas_delete.setVisibility(View.VISIBLE);
        } else {
            gas_delete.setVisibility(View.INVISIBLE);
        }
        gas_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final NormalDialog nd = new NormalDialog(NaturalgasMoreActivity.this, "删除设备", getString(R.string.dialog_del_more_gw), "取消", "确定");
                nd.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nd.dismiss();
                    }
                });
                nd.setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //读取保存有用户的名字和密码
                        SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);
                         // Credentials are re-read at confirm time, so the delete uses whatever is
                         // stored at that moment and overwrites the fields set in onCreate.
                         phone = sp.getString("phone", "null");
                         String pwd = sp.getString("password", "null");
                        if (!phone.equals("null") && !pwd.equals("null")) {
                            //解密
                            password = AESEncryptor.decryptLocal(pwd);
                            //json+加密
                            GatewayDeviceTypeBean sendOperate = new GatewayDeviceTypeBean(phone, password, gateway_serial,gas_uuid,"5");
                            String json = JsonUtil.objectToJson(sendOperate);
                            String param = AESEncryptor.encrypt(json);
                            try {
                                // WebApi.OPERATE_RESULT selects the parsed type, which is why the
                                // return value is cast to OperateResult.
                                OperateResult result = (OperateResult) WebApiUtil.requestHttps(NaturalgasMoreActivity.this, "/gw/delete_device", WebApi.OPERATE_RESULT, param);
                                // Two-level check: state "success" with code "0" means deleted;
                                // "success" with any other code shows desc; any other state shows
                                // reason; any exception in this block shows a network-error toast.
                                if (result.getState().equals("success")) {
                                    if (result.getCode().equals("0")) {
                                        Toast.makeText(getBaseContext(), "删除设备成功", Toast.LENGTH_SHORT).show();
                                        // After a successful delete this screen is finished, so
                                        // Back does not lead to the removed device's detail page.
                                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Toast.makeText(getBaseContext(), result.getDesc(), Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(getBaseContext(), result.getReason(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getBaseContext(), "网络错误", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                        }
                        // The dialog closes on every path, including when credentials are missing
                        // and nothing is sent or shown.
                        nd.dismiss();
                    }
                });
                nd.show();

            }
        });

    }
}
