/*
 * Shows a lock's temporary-password history in a list and lets a user of type "bind" clear that
 * history on the server. The intent supplies serial, uuid and type. Each resume starts a
 * background fetch. The fetch reads the saved phone and password, decrypts the password, and sends
 * them with serial and uuid as an encrypted JSON request. The rows are passed back through
 * myHandler, so the list and adapter change only on the main thread. Deletion asks for
 * confirmation, runs its request on another thread, and closes the screen when the server reports
 * success.
 */
package com.dorvilin.lavo.activity.sub.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.LockTempLogAdapter;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.bean.request.GatewayDevice;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.bean.result.sub.LockTempLogDetailResult;
import com.dorvilin.lavo.bean.result.sub.LockTempLogResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

public class LockTempPwdLogActivity extends BaseActivity {

    /**
     * Copied from the launching intent in onCreate. Only gateway_type decides what the menu
     * offers.
     */
    String gateway_type,serial,uuid;
    /**
     * The adapter's backing list. It is filled only by the FLASH_LIST handler, so the adapter
     * always sees it change on the main thread.
     */
    List<LockTempLogDetailResult> list = new ArrayList<LockTempLogDetailResult>();
    /**
     * Placeholder shown instead of rows whenever the list is empty.
     */
    LinearLayout noLogLayout;
    LockTempLogAdapter adapter;
    ListView pwd_log;

    private static final int FLASH_LIST = 1;

    Handler myHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FLASH_LIST:
                    // A fetch hands its rows over in obj; the list changes only here.
                    if(msg.obj != null){
                        list.clear();
                        list.addAll((List<LockTempLogDetailResult>) msg.obj);
                    }
                    // This runs after every FLASH_LIST message, even one with a null obj. As a
                    // result the placeholder always matches the current list size.
                    if(list.size() == 0){
                        noLogLayout.setVisibility(View.VISIBLE);
                    }else{
                        noLogLayout.setVisibility(View.GONE);
                    }
                    // This is needed because the adapter was built on this same list object, which
                    // has been modified in place.
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_temp_pwd_log);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_lock_temp_pwd_log);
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
        gateway_type = intent.getStringExtra("type");
        noLogLayout = (LinearLayout) findViewById(R.id.joker_lock_temp_pwd_lod_no_log);
        pwd_log = (ListView) findViewById(R.id.sk_listview_lock_temp_pwd_log);
        adapter = new LockTempLogAdapter(getBaseContext(),list);
        pwd_log.setAdapter(adapter);
        // The message has no obj, so the list stays empty. Its only effect is to show the empty
        // placeholder until the first fetch answers.
        myHandler.sendEmptyMessage(FLASH_LIST);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the history is reloaded each time the
        // screen comes back to the front.
        flashData();
    }

    /**
     * Performs the network work on a new thread and never touches views from that thread. Results
     * go through myHandler, and toasts go through runOnUiThread.
     */
    private void flashData(){
        new Thread(){
            public void run() {
                super.run();
                SharedPreferences sp = getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
                // The default is the text "null", and the check below treats that text as "not
                // stored". If either value is missing, nothing is sent and the list is left
                // unchanged.
                String phone = sp.getString("phone", "null");
                String pwd = sp.getString("password", "null");
                if(!phone.equals("null")&&!pwd.equals("null")){
                    // The stored password is kept encrypted locally. It is decrypted here and then
                    // placed in the request body, which is encrypted again as a whole.
                    pwd = AESEncryptor.decryptLocal(pwd);
                    String param = JsonUtil.objectToJson(new GatewayDevice(
                            phone, pwd, serial, uuid));
                    try {
                        LockTempLogResult result = WebApiUtil.request(
                                "/sub/lock_get_temp_his",
                                LockTempLogResult.class,
                                AESEncryptor.encrypt(param));
                        if(result.getState().equals("success")){
                            Message msg = new Message();
                            msg.what = FLASH_LIST;
                            // Passes the returned rows as obj. The handler then replaces the whole
                            // list with them rather than appending.
                            msg.obj = result.getTemps();
                            myHandler.sendMessage(msg);
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LockTempPwdLogActivity.this,"数据获取失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                            Message msg = new Message();
                            msg.what = FLASH_LIST;
                            // A refusal from the server sends an empty list. This clears any rows
                            // from an earlier load and brings up the no-history placeholder.
                            msg.obj = new ArrayList<LockTempLogDetailResult>();
                            myHandler.sendMessage(msg);
                        }
                    } catch (WebApiException e) {
                        e.printStackTrace();
                        // A network exception only shows a toast and sends no message, so rows
                        // from an earlier load stay on screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LockTempPwdLogActivity.this,"网络无法连接",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            };
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(gateway_type.equals("bind")){
            getMenuInflater().inflate(R.menu.menu_lock_temp_pwd_log, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        int id = item.getItemId();
        // For users who are not "bind", any item that reaches this method shows a notice and then
        // falls through to the default handling.
        if(gateway_type.equals("bind")){
            //noinspection SimplifiableIfStatement
            if (id == R.id.action_settings) {
                // Opens the delete confirmation. Only the right-hand button sends the delete
                // request.
                final NormalDialog dlg = new NormalDialog(LockTempPwdLogActivity.this, "删除历史记录", "所有历史记录将被删除，是否继续？","取消", "确定");
                dlg.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();
                    }
                });
                dlg.setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences sp = getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
                        String phone = sp.getString("phone", "null");
                        String pwd = sp.getString("password", "null");
                        if(!phone.equals("null")&&!pwd.equals("null")){
                            pwd = AESEncryptor.decryptLocal(pwd);
                            // The parameters are built on the main thread and held in a final
                            // variable so the worker thread can read them.
                            final String param = JsonUtil.objectToJson(new GatewayDevice(
                                    phone, pwd, serial, uuid));
                            new Thread(){
                                public void run() {
                                    try {
                                        final Result result = WebApiUtil.request(
                                                "/sub/lock_delete_temp_his",
                                                Result.class,
                                                AESEncryptor.encrypt(param));
                                        // The result is checked inside runOnUiThread because both
                                        // outcomes act on the activity: finishing it or showing a
                                        // toast.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(result.getState().equals("success")){
                                                    // Success closes the screen instead of clearing the
                                                    // list, so the history is not reloaded afterwards.
                                                    LockTempPwdLogActivity.this.finish();
                                                }else{
                                                    Toast.makeText(LockTempPwdLogActivity.this,"数据删除失败",Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    } catch (WebApiException e) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(LockTempPwdLogActivity.this,"网络无法连接",Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        e.printStackTrace();
                                    }
                                };
                            }.start();
                        }
                        // Dismissed at once, before the reply, and also when no credentials are
                        // stored.
                        dlg.dismiss();
                    }
                });
                dlg.show();
                return true;
            }
        }else{
            Toast.makeText(getBaseContext(),"未开启远程开锁功能",Toast.LENGTH_SHORT).show();
        }

        // Items not handled above, including the delete item for users who are not "bind", get the
        // default behaviour.
        return super.onOptionsItemSelected(item);
    }
}
