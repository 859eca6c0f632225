/*
 * Shows the lock's current temporary password and is the entry point for creating, resetting,
 * deleting or sharing it. Each resume, when the network is on, a background thread fetches the
 * current password. That thread posts either GET_INFO with name, formatted expiry and usage mode,
 * or a code that shows the empty panel. The handler switches between the "used" and "blank" panels
 * and rebinds their click actions, which only a "bind" user may use. A password created or reset
 * in LockTempPwdAddActivity comes back through onActivityResult and is shown in a share popup. The
 * field id is set by the fetch thread and read by the delete action.
 */
package com.dorvilin.lavo.activity.sub.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.activity.view.ShareTempPwdPopupWindow;
import com.dorvilin.lavo.bean.request.GatewayDevice;
import com.dorvilin.lavo.bean.result.sub.LockTempUsedResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.NetworkStatus;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LockTempPwdManagerActivity extends BaseActivity {

    /**
     * id is empty until a fetch returns a valid password. The delete option in the selection popup
     * then forwards it.
     */
    String gateway_type,serial,uuid,id;

    /**
     * The handler checks only for GET_INFO. WEB_ERROR, JSON_NULL and any other code all lead to
     * the empty "blank" panel.
     */
    static final int GET_INFO = 1;
    static final int WEB_ERROR = 2;
    static final int JSON_NULL = 3;

    /**
     * The "used" panel shows an existing password and the "blank" panel offers to create one. The
     * handler keeps exactly one of them visible.
     */
    LinearLayout used;
    RelativeLayout blank;

    Handler myhandler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);

            if(msg.what == GET_INFO){
                // The values arrive in the message Bundle because the fetch thread formats them
                // and must not touch views itself.
                TextView used_name = (TextView) findViewById(R.id.sk_text_lock_temp_pwd_manager_used_name);
                used_name.setText(msg.getData().getString("used_name"));
                TextView used_time = (TextView) findViewById(R.id.sk_text_lock_temp_pwd_manager_used_time);
                used_time.setText(msg.getData().getString("used_time"));
                TextView used_count = (TextView) findViewById(R.id.sk_text_lock_temp_pwd_manager_used_count);
                used_count.setText(msg.getData().getString("used_count"));
                used.setVisibility(View.VISIBLE);
                blank.setVisibility(View.GONE);

                // The listener is set again on every GET_INFO message, replacing the previous one,
                // so it always checks the current gateway_type.
                used.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a "bind" user gets the reset/delete popup. Anyone else just gets a
                        // toast.
                        if(gateway_type.equals("bind")){
                            skValidPwdSelectPopup();
                        }else{
                            Toast.makeText(getBaseContext(),"非主用户无法使用",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }else{
                used.setVisibility(View.GONE);
                blank.setVisibility(View.VISIBLE);

                blank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Creating a password also requires "bind". The add screen is started for
                        // a result so that the new password can be shared when it returns.
                        if(gateway_type.equals("bind")){
                            Intent intent = new Intent(getBaseContext(), LockTempPwdAddActivity.class);
                            intent.putExtra("type", "addtemppassword");
                            intent.putExtra("serial", serial);
                            intent.putExtra("uuid", uuid);
                            startActivityForResult(intent, 1);
                        }else{
                            Toast.makeText(getBaseContext(),"非主用户无法使用",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_temp_pwd_manager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_lock_temp_pwd_manager);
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
        blank = (RelativeLayout) findViewById(R.id.sk_layout_lock_temp_pwd_manager_blank);
        used = (LinearLayout) findViewById(R.id.sk_layout_lock_temp_pwd_manager_used);
        // The "used" panel starts hidden, so no existing password is shown before a fetch
        // succeeds.
        used.setVisibility(View.GONE);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no network, no fetch is started and the panels keep their current state.
        if(NetworkStatus.getInstance().isNetWorkOn(this)){
            new Thread(){
                public void run() {
                    SharedPreferences sp = getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
                    String phone = sp.getString("phone", "null");
                    String pwd = sp.getString("password", "null");
                    // Uses the same stored-credential check as elsewhere: a missing value reads as
                    // the text "null", and then no request is sent.
                    if(!phone.equals("null")&&!pwd.equals("null")){
                        pwd = AESEncryptor.decryptLocal(pwd);
                        String param = JsonUtil.objectToJson(new GatewayDevice(
                                phone, pwd, serial, uuid));
                        try {
                            LockTempUsedResult result = WebApiUtil.request(
                                    "/sub/lock_get_temp",
                                    LockTempUsedResult.class,
                                    AESEncryptor.encrypt(param));
                            if(result == null){
                                    Message msg = new Message();
                                    msg.what = JSON_NULL;
                                    myhandler.sendMessage(msg);
                            }else{
                                if(result.getState().equals("success")){
                                    // An id of "" or "-1" means the lock has no temporary
                                    // password, so the empty panel is shown.
                                    if("".equals(result.getId())||"-1".equals(result.getId())){
                                        Message msg = new Message();
                                        msg.what = JSON_NULL;
                                        myhandler.sendMessage(msg);
                                    }else{
                                        Message msg = new Message();
                                        msg.what = GET_INFO;
                                        Bundle bd = new Bundle();
                                        bd.putString("used_name", result.getName());
                                        // id is written on this worker thread before the message
                                        // is sent. The delete action reads it later on the main
                                        // thread.
                                        id = result.getId();
                                        String time = "";
                                        SimpleDateFormat sdfChina= new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                                        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        try {
                                            // getEnd is expected in "yyyy-MM-dd HH:mm:ss" form. It
                                            // is reprinted as year/month/day with the Chinese unit
                                            // characters, followed by a validity suffix. If
                                            // parsing fails, time stays "" and the expiry field is
                                            // shown blank.
                                            Date date = sdf.parse(result.getEnd());
                                            time = sdfChina.format(date) + " 前有效";
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        bd.putString("used_time", time);
                                        // Mode 1 shows the single-use label. Every other value
                                        // shows the unlimited label.
                                        bd.putString("used_count",result.getMode()==1?"仅限一次":"无限次数");
                                        msg.setData(bd);
                                        myhandler.sendMessage(msg);
                                    }
                                }else{
                                    // A state other than "success" shows the empty panel, the same
                                    // as when no password exists.
                                    myhandler.sendEmptyMessage(WEB_ERROR);
                                }
                            }
                        } catch (WebApiException e) {
                            e.printStackTrace();
                            // A network exception also falls back to the empty panel rather than
                            // keeping stale details.
                            myhandler.sendEmptyMessage(WEB_ERROR);
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lock_temp_pwd_manager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Opens the history screen and passes on this screen's serial, uuid and type. There
            // the type decides whether deletion is offered.
            Intent intent = new Intent(getBaseContext(), LockTempPwdLogActivity.class);
            intent.putExtra("serial", serial);
            intent.putExtra("uuid", uuid);
            intent.putExtra("type", gateway_type);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with RESULT_OK is handled, whatever the requestCode. Both the create and
        // reset flows use request code 1.
        if (resultCode == RESULT_OK) {
            // The result must carry a "sharebundle" holding "time" in "yyyy-MM-dd HH:mm:ss" form
            // plus "password", "name" and an Integer "mode".
            Bundle mBundle = data.getBundleExtra("sharebundle");
            try{
                SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = sdf.parse((String)mBundle.get("time"));
                ShareTempPwdPopupWindow stpp = new ShareTempPwdPopupWindow(getBaseContext(),(String)mBundle.get("password"),
                        (String)mBundle.get("name"),date,(Integer)mBundle.get("mode"));
                stpp.show(findViewById(R.id.sk_toolbar_lock_temp_pwd_manager));
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this,"返回参数错误",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a full-screen action sheet for an existing password, with one action for reset and one
     * for delete. Every action dismisses the sheet.
     */
    private void skValidPwdSelectPopup(){
        View contentView = LayoutInflater.from(getBaseContext()).inflate(R.layout.sk_popup_temp_pwd_select, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00ffffff);
        popupWindow.setBackgroundDrawable(dw); //要为popWindow设置一个背景才有效

        // The full-screen background image lets a tap outside the options close the sheet.
        ImageView back = (ImageView) contentView.findViewById(R.id.sk_image_popup_temp_pwd_select_background);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        LinearLayout change_name = (LinearLayout)contentView.findViewById(R.id.sk_layout_popup_temp_pwd_select_reset_pwd);
        change_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A reset replaces the existing password, so it is confirmed first. The sheet is
                // dismissed straight away while the dialog stays open.
                final NormalDialog nd = new NormalDialog(LockTempPwdManagerActivity.this, "重置临时密码", "原有临时密码将被删除， 是否确定继续？", "取消","确定");
                nd.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nd.dismiss();
                    }
                });
                nd.setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getBaseContext(), LockTempPwdAddActivity.class);
                        intent.putExtra("type", "resettemppassword");
                        intent.putExtra("serial", serial);
                        intent.putExtra("uuid", uuid);
                        // Started for a result, so the new password comes back through
                        // onActivityResult and is offered for sharing.
                        startActivityForResult(intent, 1);
                        nd.dismiss();
                    }
                });
                nd.show();
                popupWindow.dismiss();
            }
        });

        LinearLayout delete_pwd = (LinearLayout )contentView.findViewById(R.id.sk_layout_popup_temp_pwd_select_delete_pwd);
        delete_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion is handed to LockManagerPwdActivity with the password's server id and
                // index 255. It is not started for a result; the next onResume fetch shows the new
                // state.
                Intent intent = new Intent(getBaseContext(), LockManagerPwdActivity.class);
                intent.putExtra("type", "deletetemppassword");
                intent.putExtra("serial", serial);
                intent.putExtra("uuid", uuid);
                intent.putExtra("index", 255);
                intent.putExtra("id", id);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        // Anchored to the toolbar only to get a window token. With MATCH_PARENT size and BOTTOM
        // gravity, the sheet covers the whole screen.
        popupWindow.showAtLocation((View) findViewById(R.id.sk_toolbar_lock_temp_pwd_manager), Gravity.BOTTOM, 0, 0);
    }
}
