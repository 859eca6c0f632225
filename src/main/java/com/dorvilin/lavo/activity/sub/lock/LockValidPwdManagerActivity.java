/*
 * Shows the valid-password slots of one lock, identified by the serial and uuid extras. Each
 * onResume starts MyThread. It fetches the stored passwords from lock_get_valids and expands them
 * into one row per slot index, from 1 to keynum, using a placeholder (id "-1") for each empty
 * slot. It passes the rows to myhandler, which refills the adapter's list on the main thread. Rows
 * respond only when "type" is "bind". A filled slot opens a popup to rename, change or delete, and
 * an empty slot starts LockResetUnlockPwdActivity to add a password at that index.
 */
package com.dorvilin.lavo.activity.sub.lock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.ValidPwdAdapter;
import com.dorvilin.lavo.bean.request.GatewayDevice;
import com.dorvilin.lavo.bean.result.sub.LockValidListResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.viewbean.LockValidPwdInfo;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

public class LockValidPwdManagerActivity extends BaseActivity {

    ListView valid_pwd;
    ValidPwdAdapter adapter;
    /**
     * pwd_num is the server's slot count (keynum) and pwd_count the number of filled slots;
     * MyThread writes both and the click listener reads them, and both stay 0 until a fetch
     * succeeds.
     */
    int pwd_num = 0;
    int pwd_count = 0;
    /**
     * Only "bind" lets rows be tapped; any other value shows a toast instead.
     */
    String gateway_type;
    /**
     * The same list instance the adapter wraps; it is only changed in place, on the main thread.
     */
    List<LockValidPwdInfo> list = new ArrayList<>();

    String serial;
    String uuid;

    /**
     * Message codes for myhandler: GET_INFO carries the row list, GET_ERROR a message string.
     */
    private static final int GET_INFO = 1;
    private static final int GET_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_valid_pwd_manager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_lock_valid_pwd_manager);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockValidPwdManagerActivity.this.finish();
            }
        });

        Intent intent = getIntent();
        serial = intent.getStringExtra("serial");
        uuid = intent.getStringExtra("uuid");
        gateway_type = intent.getStringExtra("type");

        valid_pwd = (ListView) findViewById(R.id.sk_listview_lock_valid_pwd_manager);
        adapter = new ValidPwdAdapter(getBaseContext(), list);
        valid_pwd.setAdapter(adapter);
        valid_pwd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null "type" extra would make this throw on the first tap.
                if (gateway_type.equals("bind")) {
                    LockValidPwdInfo info = (LockValidPwdInfo) parent.getItemAtPosition(position);
                    // Placeholder rows have id "-1"; a null id is treated the same, as an empty
                    // slot.
                    if (info.getId() != null && !"-1".equals(info.getId())) {
                        // Example: keynum 4 with one filled slot gives pwd_count 1, so delete is
                        // hidden; keynum 1 always hides it.
                        if (pwd_num == 1 || pwd_count == 1)
                            skValidPwdSelectPopup(info, false);//只剩一个密码时不能删除
                        else
                            skValidPwdSelectPopup(info, true);
                    } else {
                        // An empty slot starts the add-password flow for that slot's index.
                        Intent intent = new Intent(getBaseContext(), LockResetUnlockPwdActivity.class);
                        intent.putExtra("type", "addvalidpassword");
                        intent.putExtra("serial", serial);
                        intent.putExtra("uuid", uuid);
                        intent.putExtra("index", info.getIndex());
                        startActivity(intent);
                    }

                } else {
                    Toast.makeText(getBaseContext(), "非主用户无法使用", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Built on the main thread, so handleMessage runs there; msg.obj is cast without a check and
     * must match the code in msg.what.
     */
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_INFO:
                    // Clearing and refilling keeps the adapter's list reference valid.
                    list.clear();
                    list.addAll((List<LockValidPwdInfo>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case GET_ERROR:
                    // On GET_ERROR the rows already on screen stay unchanged.
                    Toast.makeText(getBaseContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume makes changes made in the launched screens appear on return.
        flashData();
    }

    private void flashData() {
        // Each call starts a new thread, so quick repeated resumes can run several fetches at
        // once.
        MyThread thread = new MyThread(serial, uuid);
        thread.start();
    }

    private void skValidPwdSelectPopup(final LockValidPwdInfo input, boolean delete_status) {
        View contentView = LayoutInflater.from(getBaseContext()).inflate(R.layout.sk_popup_valid_pwd_select, null);
        // A full-screen, focusable popup; the colour's alpha byte is 00, so its background is
        // fully transparent.
        final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));

        // Tapping the background image, which fills the popup, closes it without an action.
        ImageView back = (ImageView) contentView.findViewById(R.id.sk_image_popup_valid_pwd_select_background);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        LinearLayout change_name = (LinearLayout) contentView.findViewById(R.id.sk_layout_popup_valid_pwd_select_change_name);
        change_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rename screen in "changename" mode, prefilled with the slot's current
                // name.
                Intent intent = new Intent(getBaseContext(), LockValidModifyNameActivity.class);
                intent.putExtra("type", "changename");
                intent.putExtra("serial", serial);
                intent.putExtra("uuid", uuid);
                intent.putExtra("index", input.getIndex());
                intent.putExtra("name", input.getName());
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        LinearLayout change_pwd = (LinearLayout) contentView.findViewById(R.id.sk_layout_popup_valid_pwd_select_change_pwd);
        change_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the password reset screen in "changevalidpassword" mode for this slot.
                Intent intent = new Intent(getBaseContext(), LockResetUnlockPwdActivity.class);
                intent.putExtra("type", "changevalidpassword");
                intent.putExtra("serial", serial);
                intent.putExtra("uuid", uuid);
                intent.putExtra("index", input.getIndex());
                intent.putExtra("name", input.getName());
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        LinearLayout delete_pwd = (LinearLayout) contentView.findViewById(R.id.sk_layout_popup_valid_pwd_select_delete_pwd);
        // Hidden when only one password would remain, following the check in the item listener.
        if (delete_status)
            delete_pwd.setVisibility(View.VISIBLE);
        else
            delete_pwd.setVisibility(View.GONE);
        delete_pwd.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // Delete goes through LockManagerPwdActivity in "deletevalidpassword" mode rather
                // than deleting here.
                Intent intent = new Intent(getBaseContext(), LockManagerPwdActivity.class);
                intent.putExtra("type", "deletevalidpassword");
                intent.putExtra("serial", serial);
                intent.putExtra("uuid", uuid);
                intent.putExtra("index", input.getIndex());
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        // The toolbar is used only to reach the window; the popup sits at the bottom, filling the
        // screen.
        popupWindow.showAtLocation((View) findViewById(R.id.sk_toolbar_lock_valid_pwd_manager), Gravity.BOTTOM, 0, 0);
    }


    /**
     * Runs one fetch; it keeps its own serial and uuid but writes the activity's pwd_num and
     * pwd_count and posts to its handler.
     */
    class MyThread extends Thread {

        String serial;
        String uuid;


        public MyThread(String serial, String uuid) {
            this.serial = serial;
            this.uuid = uuid;
        }

        @Override
        public void run() {
            super.run();

            // Same credential source and "null" check as the rename screen; without credentials
            // nothing is sent and no message appears.
            SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);
            String phone = sp.getString("phone", "null");
            String pwd = sp.getString("password", "null");

            if (!phone.equals("null") && !pwd.equals("null")) {
                String password = AESEncryptor.decryptLocal(pwd);

                GatewayDevice bean = new GatewayDevice(phone, password, serial, uuid);
                String json = JsonUtil.objectToJson(bean);
                try {
                    LockValidListResult result = WebApiUtil.request("/sub/lock_get_valids", LockValidListResult.class, AESEncryptor.encrypt(json));
                    if (result.getState().equals("success")) {
                        List<LockValidPwdInfo> finallist = new ArrayList<>();
                        pwd_num = result.getKeynum();
                        pwd_count = result.getValids().size();
                        // Builds rows for indexes 1 to keynum inclusive. Example: keynum 3 with
                        // valids at indexes 1 and 3 gives the real rows for 1 and 3 and a
                        // placeholder ("-1", 2, "") for 2. Entries whose index falls outside this
                        // range are left out, and for a repeated index only the first is used.
                        for (int i = 1; i < result.getKeynum() + 1; i++) {
                            boolean state = true;
                            for (LockValidPwdInfo li : result.getValids()) {
                                if (li.getIndex() == i) {
                                    finallist.add(li);
                                    state = false;
                                    break;
                                }
                            }

                            // No stored password matched this index, so an empty placeholder row
                            // is added.
                            if (state) {
                                LockValidPwdInfo info = new LockValidPwdInfo("-1", i, "");
                                finallist.add(info);
                            }
                        }

                        Message msg = new Message();
                        msg.what = GET_INFO;
                        msg.obj = finallist;
                        // The finished list is handed to the main thread; this thread no longer
                        // touches it.
                        myhandler.sendMessage(msg);

                    } else {
                        Message msg = new Message();
                        msg.what = GET_ERROR;
                        // Passes the server's reason text for the error toast.
                        msg.obj = result.getReason();
                        myhandler.sendMessage(msg);
                    }

                } catch (WebApiException e) {
                    // A network failure shows a toast, and the previous list stays on screen.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = GET_ERROR;
                    msg.obj = "网络连接失败，请联网重试";
                    myhandler.sendMessage(msg);
                }
            }
        }
    }
}
