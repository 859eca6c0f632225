/*
 * Lets the user edit the name of a lock valid-password slot, in one of two modes picked by the
 * "type" extra. In "changename" mode, the save menu item reads the stored phone and encrypted
 * password from the "SmartGateway" preferences. A background thread then sends a
 * LockModifyValidNameBean as encrypted JSON to the lock_modify_valid_name endpoint. It finishes on
 * success and otherwise shows a toast through the main-thread Handler. In "addvalidpassword" mode
 * the edited name goes back to the caller via setResult, and no request is made.
 */
package com.dorvilin.lavo.activity.sub.lock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.view.WaitingDialog;
import com.dorvilin.lavo.bean.request.sub.LockModifyValidNameBean;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

public class LockValidModifyNameActivity extends BaseActivity {

    /**
     * Holds the name being edited, prefilled from the "name" extra; its text is read again when
     * saving.
     */
    EditText edit_name;
    /**
     * Dismissed on the main thread after every server answer or request exception.
     */
    WaitingDialog dialog_wait;

    /**
     * Mode taken from the "type" extra; only "changename" and "addvalidpassword" make the save
     * item do anything.
     */
    String use_type;
    String name;
    String serial;
    String uuid;
    /**
     * Set only in "changename" mode; a missing "index" extra gives 0.
     */
    int index;

    /**
     * Created during construction on the main thread, so runnables posted from the request thread
     * run where the views and dialog may be touched.
     */
    Handler myHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_valid_modify_name);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_lock_valid_modify_name);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here sets no result, so a caller waiting for a result gets
                // RESULT_CANCELED.
                LockValidModifyNameActivity.this.finish();
            }
        });

        edit_name = (EditText) findViewById(R.id.sk_edit_lock_valid_modify_name_name);
        dialog_wait = new WaitingDialog(this);

        //get all info
        Intent intent = getIntent();
        use_type = intent.getStringExtra("type");
        name = intent.getStringExtra("name");
        edit_name.setText(name);
        // Moves the cursor to the end of the prefilled name.
        edit_name.setSelection(edit_name.getText().length());

        // The "type" extra is required; a null value would make this call throw.
        if (use_type.equals("changename")) {
            index = intent.getIntExtra("index", 0);
            serial = intent.getStringExtra("serial");
            uuid = intent.getStringExtra("uuid");
        } else if (use_type.equals("addvalidpassword")) {
            //do nothing
        }
    }


    @Override

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lock_valid_modify_name, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Only the settings item triggers a save; the mode chosen in onCreate decides what
            // saving means.
            switch (use_type) {
                case "changename":
                    // The literal "null" is the default for missing entries and is checked below
                    // as the sign that no credentials are stored.
                    SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);
                    final String phone = sp.getString("phone", "null");
                    String pwd = sp.getString("password", "null");

                    // The request runs off the main thread; every UI change afterwards goes
                    // through myHandler.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // With either credential missing, the thread ends without a request or
                            // message.
                            if (!phone.equals("null") && !pwd.equals("null")) {
                                final String password = AESEncryptor.decryptLocal(pwd);

                                // An empty name ends the thread before any request, with no
                                // message, and the screen stays open.
                                if (edit_name.getText().toString().equals("")) {
                                    return;
                                }

                                LockModifyValidNameBean modify_name_bean = new LockModifyValidNameBean(phone, password, serial, uuid, index, edit_name.getText().toString());
                                String json = JsonUtil.objectToJson(modify_name_bean);
                                try {
                                    // The payload is the bean's JSON encrypted with AESEncryptor;
                                    // only the state string "success" counts as success.
                                    final Result result = WebApiUtil.request("/sub/lock_modify_valid_name", Result.class, AESEncryptor.encrypt(json));
                                    if (result.getState().equals("success")) {
                                        myHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog_wait.dismiss();
                                            }
                                        });
                                        // Called from the worker thread right after posting the
                                        // dismissal.
                                        LockValidModifyNameActivity.this.finish();
                                    } else {
                                        myHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog_wait.dismiss();
                                                // Shows the reason text returned by the server.
                                                Toast.makeText(LockValidModifyNameActivity.this, result.getReason(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } catch (WebApiException e) {
                                    e.printStackTrace();
                                    // Any WebApiException ends in a fixed error toast, and the
                                    // screen stays open.
                                    myHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog_wait.dismiss();
                                            Toast.makeText(LockValidModifyNameActivity.this, "程序错误", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    }.start();

                    break;
                case "addvalidpassword":
                    // Returns the edited name under the "name" extra with RESULT_OK; an empty name
                    // is returned as is.
                    Intent intent = new Intent();
                    intent.putExtra("name", edit_name.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }


            // Returning true marks the settings item as handled.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
