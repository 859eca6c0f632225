/*
 * Edits a sub-device's display name and saves it to the server before handing it back. onCreate
 * reads the current name, device type, uuid and serial from the launching intent and fills the
 * edit box. Tapping the save menu item reads the stored phone and decrypted password, packs them
 * with the serial, uuid and typed name into a ModifySubName, encrypts its JSON, and sends it on a
 * worker thread to an endpoint chosen by deviceType. A "success" state returns RESULT_OK with the
 * new name under "name"; any other state shows the returned reason as a toast.
 */
package com.dorvilin.lavo.activity.sub;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Selection;
import android.text.Spannable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.request.ModifySubName;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

public class SubModifyNameActivity extends BaseActivity {

    private EditText nameText;

    private String name;
    private String deviceType;
    private String uuid;
    private String serial;

    private SharedPreferences sharedPreferences;

    private String phone;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_modify_name);
        Toolbar toolbar = (Toolbar) findViewById(R.id.joker_sub_name_tool);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Source of the phone and password read when saving; the password is stored encrypted and
        // decrypted only at that point.
        sharedPreferences = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        deviceType = intent.getStringExtra("deviceType");
        uuid = intent.getStringExtra("uuid");
        serial = intent.getStringExtra("serial");
        nameText = (EditText) findViewById(R.id.joker_sub_name_text);
        nameText.setText(name);
        // Moves the cursor to the end of the pre-filled name so typing appends to it.
        CharSequence text = nameText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sub_modify_name, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.joker_sub_name_save) {
            String phone = sharedPreferences.getString("phone", "");
            String passwordEn = sharedPreferences.getString("password", "");
            String password = AESEncryptor.decryptLocal(passwordEn);
            // With no stored phone nothing is sent, but the item is still reported as handled.
            if (!phone.equals("")) {
                final ModifySubName modifyName = new ModifySubName(phone, password, serial, uuid, nameText.getText().toString());
                // The request body is the encrypted JSON of the whole ModifySubName, credentials
                // included.
                final String param = AESEncryptor.encrypt(JsonUtil.objectToJson(modifyName));
                // The request runs on a worker thread; its outcome is shown on the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            final Result result;
                            // Device type codes map to one endpoint each: 1 lock, 2 magnetic, 3
                            // switch, 5 gas, 6 HCHO; there is no case for 4, so it falls to the
                            // default.
                            switch (deviceType) {
                                case "1":
                                    result = WebApiUtil.request("/sub/lock_modify_name", WebApi.DEFULT_RESULT, param);
                                    break;
                                case "2":
                                    result = WebApiUtil.request("/sub/magnetic_modify_name", WebApi.DEFULT_RESULT, param);
                                    break;
                                case "3":
                                    result = WebApiUtil.request("/sub/switch_modify_name", WebApi.DEFULT_RESULT, param);
                                    break;
                                case "5":
                                    result = WebApiUtil.request("/sub/gas_modify_name", WebApi.DEFULT_RESULT, param);
                                    break;
                                case "6":
                                    result = WebApiUtil.request("/sub/HCHO_modify_name", WebApi.DEFULT_RESULT, param);
                                    break;
                                default:
                                    // Unsupported types get a local failure Result with a reason,
                                    // so the UI thread shows it as a toast through the same path
                                    // as a server failure, without any request.
                                    result = new Result("fail", "设备类型不支持");
                                    break;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Anything other than exactly "success" counts as failure and
                                    // keeps the screen open.
                                    if (result.getState().equals("success")) {
                                        Intent intent = new Intent();
                                        // Returns the name as sent, taken from the request object
                                        // rather than re-read from the edit box.
                                        intent.putExtra("name", modifyName.getName());
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else {
                                        Toast.makeText(SubModifyNameActivity.this, result.getReason(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (WebApiException e) {
                            // The screen stays open with a network error message.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SubModifyNameActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }.start();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
