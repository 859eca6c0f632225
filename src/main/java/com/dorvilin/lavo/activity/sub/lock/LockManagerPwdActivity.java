/*
 * Shows a confirmation dialog that asks for a lock manager password, then runs one of several
 * lock-password operations chosen by the "type" intent extra. For the reset and add
 * temporary-password types it only hands the typed password back to the caller. The delete and
 * valid-password types run a background thread that makes two requests. The first fetches an RSA
 * public key for the gateway. The second RSA-encrypts a query string holding the manager password
 * and the group index, wraps it in an AES-encrypted JSON bean, and posts it to a sub-lock
 * endpoint. onCreate must fill the fields from the intent before useConfirm reads them, and worker
 * threads reach the UI only through myHandler.
 */
package com.dorvilin.lavo.activity.sub.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.view.WaitingDialog;
import com.dorvilin.lavo.bean.request.UserGatewayInfo;
import com.dorvilin.lavo.bean.request.sub.LockCreateValidPwdBean;
import com.dorvilin.lavo.bean.request.sub.LockDeleteTempPwdBean;
import com.dorvilin.lavo.bean.request.sub.LockDeleteValidPwdBean;
import com.dorvilin.lavo.bean.result.GatewayRsaResult;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.Base64;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.RSAUtil;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.security.PublicKey;

/**
 * Dialog-style activity whose whole behaviour is driven by the type string read in onCreate and
 * switched on again in useConfirm.
 */
public class LockManagerPwdActivity extends BaseActivity
{
    /**
     * layout_background is the dimmed area around the panel and layout_main is the panel itself;
     * their click listeners decide whether a tap closes the dialog.
     */
    LinearLayout layout_background,layout_main;
    /**
     * text_magerpwd is not found in initView; useConfirm looks it up on each confirm, and the
     * valid-password threads read its text again when they build their payload.
     */
    TextView text_confirm,text_cancel,text_magerpwd;
    WaitingDialog dialog_wait;
    /**
     * Filled from intent extras in onCreate: usepwd and memo_name only for the change, add and
     * changepassword types, and id only for deletetemppassword. Fields a type does not load stay
     * null, and the worker threads read them later.
     */
    String usepwd,memo_name,id,uuid,type,serial;
    /**
     * Lock group index taken from the "index" extra, 0 when the extra is absent. It goes into the
     * encrypted "group=" parameter and, for the valid-password calls, into the request bean.
     */
    int index;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * worker threads run on the UI thread, where the dialog and toasts may be touched.
     */
    Handler myHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_manager_pwd);
        Intent intent = getIntent();
        // type.equals is called directly below and again in the switch, so every caller must
        // supply this extra.
        type=intent.getStringExtra("type");
        serial=intent.getStringExtra("serial");
        uuid=intent.getStringExtra("uuid");
        index=intent.getIntExtra("index",0);
        // This chain only copies the extra data each operation needs. Types with empty branches
        // use nothing beyond serial, uuid and index. A type with no matching branch loads nothing,
        // and useConfirm has no case for it either.
        if (type.equals("deletevalidpassword"))
        {

        }
        else if (type.equals("changevalidpassword"))
        {
            usepwd=intent.getStringExtra("usepwd");
            memo_name=intent.getStringExtra("name");
        }
        else if (type.equals("addvalidpassword"))
        {
            usepwd=intent.getStringExtra("usepwd");
            memo_name=intent.getStringExtra("name");
        }
        else if (type.equals("changepassword"))
        {
            usepwd=intent.getStringExtra("usepwd");
            memo_name=intent.getStringExtra("name");
        }
        else if (type.equals("deletetemppassword"))
        {
            id=intent.getStringExtra("id");
        }
        else if (type.equals("addtemppassword"))
        {

        }
        else if (type.equals("resettemppassword"))
        {

        }
        // initView has to run first because initListener attaches listeners to the views it looks
        // up.
        initView();
        initListener();
    }
    private void initView(){
        layout_background=(LinearLayout)findViewById(R.id.sk_layout_lock_manager_pwd_background);
        layout_main=(LinearLayout)findViewById(R.id.sk_layout_lock_manager_pwd_main);
        text_confirm=(TextView)findViewById(R.id.sk_text_lock_manager_pwd_confirm);
        text_cancel=(TextView)findViewById(R.id.sk_text_lock_manager_pwd_cancel);
        // One waiting dialog is shared by all the network cases: shown on the UI thread before a
        // worker starts, and dismissed through myHandler on every outcome.
        dialog_wait=new WaitingDialog(LockManagerPwdActivity.this);
    }
    private void initListener(){
        // Tapping outside the panel closes the dialog without calling setResult, so the caller
        // gets RESULT_CANCELED.
        layout_background.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // The empty listener makes the panel clickable, so taps inside it are consumed there
        // instead of reaching the background listener that would close the dialog.
        layout_main.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
        // Confirm is the only path into useConfirm, and with it into any request.
        text_confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                useConfirm();
            }
        });
        // Cancel behaves like a background tap: it finishes with no result.
        text_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
    /**
     * Inflates the options menu; returning true lets it be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lock_manager_pwd, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // This local id hides the field of the same name, which holds a temporary-password id only
        // inside useConfirm.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            // The settings item is reported as handled but does nothing; other items go to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Reads the manager password and branches on type. The two temporary-password setup types
     * return at once. The other cases show the waiting dialog and do their network work on a new
     * thread, so this method returns before any request finishes.
     */
    private void useConfirm(){
        // The view id says edit, so this is the input field, read through its TextView type.
        text_magerpwd=(TextView)findViewById(R.id.sk_edit_lock_manager_pwd_magerpwd);
        final String string_pwd=text_magerpwd.getText().toString();
        // An empty manager password stops here with a toast asking for it, and the dialog stays
        // open.
        if (string_pwd.equals(""))
        {
            Toast.makeText(this, "请输入管理者密码", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Login data comes from the "SmartGateway" preferences. The literal string "null" is
            // the default for a missing value, and each worker thread compares against that
            // string, not against a null reference.
            SharedPreferences sp = getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
            final String phone = sp.getString("phone", "null");
            // The stored password is kept locally encrypted; each worker decrypts it with
            // decryptLocal before putting it into the request beans.
            final String pwd = sp.getString("password", "null");
            switch (type){
                // No request is made here: the manager password goes back to the caller in the
                // "magerpwd" extra with RESULT_OK, and the caller does the actual operation.
                case "resettemppassword":
                {
                    Intent intent=new Intent();
                    intent.putExtra("magerpwd",string_pwd);
                    setResult(RESULT_OK, intent);
                    finish();
                }break;
                //重新设置临时密码
                case "addtemppassword":
                {
                    // Same hand-back as the reset case: RESULT_OK with the typed password under
                    // "magerpwd", then the dialog closes.
                    Intent intent=new Intent();
                    intent.putExtra("magerpwd",string_pwd);
                    setResult(RESULT_OK, intent);
                    finish();
                }break;
                //添加临时密码
                case "deletetemppassword":
                {
                            // Only a non-empty temporary-password id starts a request. An empty id
                            // leaves the dialog open with nothing shown.
                            if(!"".equals(id)) {
                                // Shown on the UI thread before the worker starts, so the user
                                // sees progress during both requests.
                                dialog_wait.show();
                                // Both HTTPS calls block, so they run on this new thread; all UI
                                // changes from it are posted through myHandler.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();

                                        // Same missing-credential check as the other request
                                        // cases; the else branch at the end of this run method
                                        // handles it.
                                        if (!phone.equals("null") && !pwd.equals("null")) {
                                            // Plain account password, needed in both the key
                                            // request and the delete bean.
                                            final String password = AESEncryptor.decryptLocal(pwd);
                                            try {
                                                // First request: phone, password and gateway serial
                                                // go as JSON, AES-encrypted, to "/gw/gateway_rsa".
                                                // The result gives a state, the gateway's RSA key
                                                // string, and a reason on failure.
                                                GatewayRsaResult rsa_result = (GatewayRsaResult) WebApiUtil.requestHttps(getBaseContext(), "/gw/gateway_rsa",
                                                        GatewayRsaResult.class, AESEncryptor.encrypt(JsonUtil.objectToJson(new UserGatewayInfo(phone, password, serial))));
                                                if (rsa_result.getState().equals("success")) {
                                                    final String rsa = rsa_result.getRsa();
                                                    // The key string from the server becomes the
                                                    // PublicKey that encrypts the manager-password
                                                    // parameter.
                                                    PublicKey pk = RSAUtil.loadPublicKey(rsa);
                                                    // The plaintext is a query string; for example,
                                                    // manager password 1234 with index 2 gives
                                                    // "managerpwd=1234&group=2". Its bytes use the
                                                    // platform default charset before RSA encryption.
                                                    byte[] rawparam = RSAUtil.encryptData(("managerpwd=" + string_pwd + "&group=" + index).getBytes(), pk);
                                                    // The ciphertext is Base64-encoded and every space
                                                    // is removed from the encoded text before it goes
                                                    // into the bean.
                                                    final String finalparam = Base64.encode(rawparam).replace(" ", "");
                                                    // The delete bean holds the account data, serial,
                                                    // lock uuid and temporary-password id, plus the
                                                    // encrypted manager parameter. The group index
                                                    // travels only inside that parameter.
                                                    final String param = JsonUtil.objectToJson(new LockDeleteTempPwdBean(phone, password, serial, uuid, id, finalparam));
                                                    // Second request: the bean JSON, AES-encrypted, goes
                                                    // to "/sub/lock_delete_temp"; only a state of
                                                    // "success" counts as done.
                                                    final Result result = (Result) WebApiUtil.requestHttps(getBaseContext(),
                                                            "/sub/lock_delete_temp", Result.class, AESEncryptor.encrypt(param));
                                                    if (result.getState().equals("success")) {
                                                        myHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dialog_wait.dismiss();
                                                            }
                                                        });
                                                        // On success the dialog is dismissed and the
                                                        // activity closes without setResult, so the caller
                                                        // receives RESULT_CANCELED even though the delete
                                                        // worked.
                                                        finish();
                                                    } else {
                                                        // A server refusal shows the reason it returned and
                                                        // keeps the dialog open, so the user can correct the
                                                        // manager password and confirm again.
                                                        myHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dialog_wait.dismiss();
                                                                Toast.makeText(getBaseContext(), result.getReason(), Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    // If the key request fails, the reason from that
                                                    // first call is shown and the delete is never sent.
                                                    myHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dialog_wait.dismiss();
                                                            Toast.makeText(getBaseContext(), rsa_result.getReason(), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            } catch (WebApiException e) {
                                                e.printStackTrace();
                                                // WebApiException is handled on its own and shows a
                                                // network-failure message asking the user to
                                                // reconnect and retry.
                                                myHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialog_wait.dismiss();
                                                        Toast.makeText(getBaseContext(), "网络连接失败，请联网重试", Toast.LENGTH_SHORT).show();
                                                    }
                                                });

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // Any other failure, such as a bad key string, an
                                                // encryption error or a missing state, ends here
                                                // with a generic program-error toast.
                                                myHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialog_wait.dismiss();
                                                        Toast.makeText(getBaseContext(), "程序错误", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }

                                        } else {
                                            // With no stored phone or password, no request is made
                                            // and the user is told to log in again.
                                            myHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog_wait.dismiss();
                                                    Toast.makeText(getBaseContext(), "帐号信息缺失，请重新登录", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }.start();
                            }
                }
                //删除临时密码
                break;
                case "deletevalidpassword":
                {
                    // Unlike the temporary-password delete, this case checks no id; the slot is
                    // named by index alone.
                    dialog_wait.show();
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            super.run();

                            // Without stored credentials this branch sends nothing and asks for a new login.
                            if (!phone.equals("null") && !pwd.equals("null"))
                            {
                                final String password = AESEncryptor.decryptLocal(pwd);
                                try
                                {
                                    // Same first step as every network case: an RSA key for this
                                    // gateway serial, fetched with the stored credentials.
                                    GatewayRsaResult rsa_result = (GatewayRsaResult)WebApiUtil.requestHttps(getBaseContext(),"/gw/gateway_rsa",
                                            GatewayRsaResult.class, AESEncryptor.encrypt(JsonUtil.objectToJson(new UserGatewayInfo(phone, password, serial))));
                                    if (rsa_result.getState().equals("success"))
                                    {
                                        final String rsa = rsa_result.getRsa();
                                        PublicKey pk = RSAUtil.loadPublicKey(rsa);
                                        // The plaintext is the same as for the temporary delete,
                                        // "managerpwd=<typed>&group=<index>", encrypted with the
                                        // key just loaded.
                                        byte[] rawparam = RSAUtil.encryptData(("managerpwd="+string_pwd+"&group="+index).getBytes(),pk);
                                        final String finalparam = Base64.encode(rawparam).replace(" ","");
                                        // Here index is also a field of the bean, next to uuid, in
                                        // place of a temporary-password id.
                                        final String param=JsonUtil.objectToJson(new LockDeleteValidPwdBean(phone,password,serial,uuid,index,finalparam));
                                        // Sent to "/sub/lock_delete_valid"; as in the other cases,
                                        // any state other than "success" is a refusal.
                                        final Result result = (Result) WebApiUtil.requestHttps(getBaseContext(),
                                                "/sub/lock_delete_valid", Result.class, AESEncryptor.encrypt(param));
                                        if (result.getState().equals("success"))
                                        {
                                            myHandler.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    dialog_wait.dismiss();
                                                    // Only this case shows a success toast. It uses the
                                                    // activity as context because finish is called right
                                                    // after the post.
                                                    Toast.makeText(LockManagerPwdActivity.this, "密码删除成功", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            // Finishes without setResult, so the caller gets
                                            // RESULT_CANCELED here too.
                                            finish();
                                        }
                                        else
                                        {
                                            // Server refusal: the reason is shown and the dialog
                                            // stays open for another try.
                                            myHandler.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    dialog_wait.dismiss();
                                                    Toast.makeText(getBaseContext(), result.getReason(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                    else
                                    {
                                        // A failed key request shows its reason and sends no
                                        // delete request.
                                        myHandler.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                dialog_wait.dismiss();
                                                Toast.makeText(getBaseContext(), rsa_result.getReason(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                                catch (WebApiException e)
                                {
                                    e.printStackTrace();
                                    // Network failure while talking to either endpoint.
                                    myHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            dialog_wait.dismiss();
                                            Toast.makeText(getBaseContext(), "网络连接失败，请联网重试", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    // Any other exception, such as a bad key or an encryption
                                    // failure.
                                    myHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            dialog_wait.dismiss();
                                            Toast.makeText(getBaseContext(), "程序错误", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            }
                            else
                            {
                                // Stored credentials are missing, so nothing was sent.
                                myHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        dialog_wait.dismiss();
                                        Toast.makeText(getBaseContext(), "帐号信息缺失，请重新登录", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }.start();
                }
                //删除有效密码
                break;
                case "changevalidpassword":
                {
                    // The changed password (usepwd) and its name (memo_name) came from the intent
                    // in onCreate; this dialog only collects the manager password.
                    dialog_wait.show();
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            super.run();

                            // As in the delete cases, missing credentials close the waiting dialog
                            // and tell the user to log in again.
                            if (!phone.equals("null") && !pwd.equals("null"))
                            {
                                final String password = AESEncryptor.decryptLocal(pwd);
                                try
                                {
                                    // The key is fetched again on every confirm; it is never
                                    // cached between attempts.
                                    GatewayRsaResult rsa_result = (GatewayRsaResult)WebApiUtil.requestHttps(getBaseContext(),"/gw/gateway_rsa",
                                            GatewayRsaResult.class, AESEncryptor.encrypt(JsonUtil.objectToJson(new UserGatewayInfo(phone, password, serial))));
                                    if (rsa_result.getState().equals("success"))
                                    {
                                        final String rsa = rsa_result.getRsa();
                                        PublicKey pk = RSAUtil.loadPublicKey(rsa);
                                        // Besides the manager password and group, this plaintext
                                        // holds the new password. For example, manager 1234, new
                                        // 5678 and index 3 give
                                        // "managerpwd=1234&newpwd=5678&group=3". The manager
                                        // password is read again from the field.
                                        byte[] rawparam = RSAUtil.encryptData(("managerpwd="+text_magerpwd.getText().toString()+"&newpwd="+usepwd+"&group="+index).getBytes(),pk);
                                        final String finalparam = Base64.encode(rawparam).replace(" ","");
                                        System.out.println(finalparam);
                                        // The create bean is reused for a reset; memo_name goes in
                                        // plain beside the encrypted parameter.
                                        final String param_value=JsonUtil.objectToJson(new LockCreateValidPwdBean(phone,password,serial,uuid,index,memo_name,finalparam));
                                        // Sent to "/sub/lock_reset_valid"; the bean shape is the
                                        // same as for creation, and only the endpoint differs.
                                        final Result result = (Result) WebApiUtil.requestHttps(getBaseContext(),
                                                "/sub/lock_reset_valid", Result.class, AESEncryptor.encrypt(param_value));
                                        if (result.getState().equals("success"))
                                        {
                                            // On success the manager password goes back under
                                            // "magerpwd" with RESULT_OK, so the caller can tell
                                            // this result from a cancel.
                                            Intent intent=new Intent();
                                            intent.putExtra("magerpwd",string_pwd);
                                            setResult(RESULT_OK, intent);
                                            myHandler.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    dialog_wait.dismiss();
                                                }
                                            });
                                            // The dismiss is posted to the UI thread, and finish
                                            // follows without waiting for it.
                                            finish();
                                        }
                                        else
                                        {
                                            // A refusal shows the server's reason; no result is
                                            // set, and the dialog stays open.
                                            myHandler.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    dialog_wait.dismiss();
                                                    Toast.makeText(getBaseContext(), result.getReason(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                    else
                                    {
                                        // Key-fetch failure: its reason is shown and no change
                                        // request is sent.
                                        myHandler.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                dialog_wait.dismiss();
                                                Toast.makeText(getBaseContext(), rsa_result.getReason(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                                catch (WebApiException e)
                                {
                                    e.printStackTrace();
                                    // The network-error text here differs from the delete cases
                                    // and asks the user to retry later.
                                    myHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            dialog_wait.dismiss();
                                            Toast.makeText(getBaseContext(), "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    // Any non-network exception gets the generic program-error
                                    // toast.
                                    myHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            dialog_wait.dismiss();
                                            Toast.makeText(getBaseContext(), "程序错误", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            }
                            else
                            {
                                // Stored credentials are missing, so no request is made and the
                                // user is asked to log in again.
                                myHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        dialog_wait.dismiss();
                                        Toast.makeText(getBaseContext(), "帐号信息缺失，请重新登录", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }.start();
                }
                //修改有效密码
                break;
                case "addvalidpassword":
                {
                    // Same flow as changevalidpassword; only the endpoint differs.
                    dialog_wait.show();
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            super.run();

                            if (!phone.equals("null") && !pwd.equals("null"))
                            {
                                final String password = AESEncryptor.decryptLocal(pwd);
                                try
                                {
                                    // First request again: the gateway RSA key for this serial.
                                    GatewayRsaResult rsa_result = (GatewayRsaResult)WebApiUtil.requestHttps(getBaseContext(),"/gw/gateway_rsa",
                                            GatewayRsaResult.class, AESEncryptor.encrypt(JsonUtil.objectToJson(new UserGatewayInfo(phone, password, serial))));
                                    if (rsa_result.getState().equals("success"))
                                    {
                                        final String rsa = rsa_result.getRsa();
                                        PublicKey pk = RSAUtil.loadPublicKey(rsa);
                                        // Same plaintext layout as the change case: manager
                                        // password, new password usepwd, and group index.
                                        byte[] rawparam = RSAUtil.encryptData(("managerpwd="+text_magerpwd.getText().toString()+"&newpwd="+usepwd+"&group="+index).getBytes(),pk);
                                        final String finalparam = Base64.encode(rawparam).replace(" ","");
                                        System.out.println(finalparam);
                                        // The bean carries the slot index, the display name
                                        // memo_name and the encrypted parameter.
                                        final String param_value=JsonUtil.objectToJson(new LockCreateValidPwdBean(phone,password,serial,uuid,index,memo_name,finalparam));
                                        System.out.println(AESEncryptor.encrypt(param_value));
                                        // Sent to "/sub/lock_create_valid", which creates the
                                        // password in the slot given by index.
                                        final Result result = (Result) WebApiUtil.requestHttps(getBaseContext(),
                                                "/sub/lock_create_valid", Result.class, AESEncryptor.encrypt(param_value));
                                        System.out.println("result: "+result);
                                        if (result.getState().equals("success"))
                                        {
                                            // Success returns RESULT_OK with the manager password
                                            // under "magerpwd", as in the change case.
                                            Intent intent=new Intent();
                                            intent.putExtra("magerpwd",string_pwd);
                                            setResult(RESULT_OK, intent);
                                            myHandler.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    dialog_wait.dismiss();
                                                }
                                            });
                                            finish();
                                        }
                                        else
                                        {
                                            // A refusal keeps the dialog open with the server's
                                            // reason shown.
                                            myHandler.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    dialog_wait.dismiss();
                                                    Toast.makeText(getBaseContext(), result.getReason(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                    else
                                    {
                                        // If no key is returned, no create request is sent, and
                                        // the first call's reason is shown.
                                        myHandler.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                dialog_wait.dismiss();
                                                Toast.makeText(getBaseContext(), rsa_result.getReason(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                                catch (WebApiException e)
                                {
                                    e.printStackTrace();
                                    // Network failure on either request gives the same retry-later
                                    // text as the change case.
                                    myHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            dialog_wait.dismiss();
                                            Toast.makeText(getBaseContext(), "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    // Other exceptions get the generic program-error toast.
                                    myHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            dialog_wait.dismiss();
                                            Toast.makeText(getBaseContext(), "程序错误", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            }
                            else
                            {
                                // Missing stored credentials: the dialog is dismissed and the user
                                // is told to log in again.
                                myHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        dialog_wait.dismiss();
                                        Toast.makeText(getBaseContext(), "帐号信息缺失，请重新登录", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }.start();
                }
                //添加有效密码
                break;
            }
        }
    }
}
