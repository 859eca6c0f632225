/*
 * Shows the log history of one device under a gateway and, when the gateway is bound, lets the
 * user delete it. Credentials come from shared preferences, and each request is JSON encrypted
 * with AESEncryptor and sent through WebApiUtil. resetData fetches the first page of 30 entries,
 * and scrolling to the end of the list fetches further pages. Fetched entries accumulate in
 * raw_list, and after every fetch the whole of raw_list is re-parsed into list, which the adapter
 * displays. The lists are only changed on the main thread, through runOnUiThread or the scroll
 * listener's handler.
 */
package com.dorvilin.lavo.activity.sub.lock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.LogAdapter;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.bean.info.LogBean;
import com.dorvilin.lavo.bean.info.LogDate;
import com.dorvilin.lavo.bean.info.LogInfo;
import com.dorvilin.lavo.bean.request.DeleteLogBean;
import com.dorvilin.lavo.bean.request.DeviceLogQuantityBean;
import com.dorvilin.lavo.bean.request.GatewayDevice;
import com.dorvilin.lavo.bean.result.DeviceLogResult;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.LockLogParseUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * serial为网关的编号
 * uuid为设备的编号
 */

public class LockLogActivity extends BaseActivity {

    /**
     * True only when the launching intent's type is "bind"; it decides whether the delete menu is
     * shown.
     */
    boolean deleteable = false;

    /**
     * Holds the response of the most recent paging request made by getLog.
     */
    DeviceLogResult result = new DeviceLogResult();
    /**
     * Raw entries fetched so far; its size is the offset for the next page request.
     */
    List<LogInfo> raw_list = new ArrayList<>();
    /**
     * Display rows parsed from raw_list and rebuilt in full after every fetch; the adapter is
     * given this same list object, so it is cleared and refilled rather than replaced.
     */
    List<LogBean> list = new ArrayList<>();

    /**
     * Page size used by the scroll listener, both for counting pages and as the request size.
     */
    private int number = 30;
    /**
     * Upper bound on the page number computed in onScroll; past it no further page is requested.
     */
    private int maxpage = 50;

    /**
     * False while a page request is in flight, so only one runs at a time; the handler sets it
     * back.
     */
    private boolean loadfinish = true;

    /**
     * Cleared once a page comes back with fewer than 30 entries, which ends paging.
     */
    private boolean loadOtherLog = true;

    private LogAdapter adapter;
    ListView full_log;

    String phone;
    String password;
    String gateway_serial;
    String lock_uuid;
    String gateway_type;
    LinearLayout lineLayout;
    private int dateHeight;
    private int contentHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_log);
        Toolbar toolbar=(Toolbar) findViewById(R.id.sk_toolbar_lock_log);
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
        gateway_serial = intent.getStringExtra("serial");
        lock_uuid = intent.getStringExtra("uuid");
        gateway_type = intent.getStringExtra("type");

        // The launching intent must carry a "type" extra, since equals is called on it directly.
        if (gateway_type.equals("bind")) {
            deleteable = true;
        } else {
            deleteable = false;
        }
        // Heights are computed before the adapter is built, because they are passed to its
        // constructor.
        setHeight();
        lineLayout = (LinearLayout) findViewById(R.id.joker_lock_log_line);
        // The fetch hands its result to runOnUiThread from a worker thread, which queues it, so it
        // runs after onCreate has returned and adapter has been assigned.
        resetData();
        full_log = (ListView) findViewById(R.id.sk_listview_lock_log_full_list);

        full_log.setOnScrollListener(new ScrollListener());
        adapter = new LogAdapter(this, list, dateHeight, contentHeight);
        adapter.setOnDeleteListener(new LogAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                // Only date rows can be deleted; their date tag tells the server which day's logs
                // to remove, and any other row is ignored.
                if (list.get(position) instanceof LogDate) {
                    LogDate logDate = (LogDate) list.get(position);
                    DeleteLogBean deleteLogBean = new DeleteLogBean(phone, password, gateway_serial, lock_uuid, logDate.getDateTag());
                    String param = AESEncryptor.encrypt(JsonUtil.objectToJson(deleteLogBean));
                    try {
                        Result result = WebApiUtil.request("/sub/device_log_delete", WebApi.DEFULT_RESULT, param);
                        if (result.getState().equals("success")) {
                            // Reloads from the first page; resetData refreshes the adapter again
                            // once the response arrives.
                            resetData();
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(LockLogActivity.this, result.getReason(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (WebApiException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        full_log.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setHeight() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenHeight = display.getHeight();
        // The integer division happens first: for a screen height of 1920, 1920 / 100 is 19, so
        // dateHeight is 89 (from 89.3) and contentHeight is 117 (from 117.8).
        dateHeight = (int) (screenHeight / 100 * 4.7);
        contentHeight = (int) (screenHeight / 100 * 6.2);
    }

    private void resetData() {
        SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        phone = sp.getString("phone", "null");
        String pwd = sp.getString("password", "null");
        // The "null" default marks a missing value; without stored credentials nothing is fetched
        // and the lists stay as they are.
        if (phone.equals("null") || pwd.equals("null")) {
            return;
        }
        password = AESEncryptor.decryptLocal(pwd);
        new Thread() {
            public void run() {
                try {
                    // The fifth argument is the entry count and the sixth the offset, so this asks
                    // for the first 30 entries.
                    DeviceLogQuantityBean deviceLogQuantityBean = new DeviceLogQuantityBean(phone, password, gateway_serial, lock_uuid, "30", "0");
                    String param = AESEncryptor.encrypt(JsonUtil.objectToJson(deviceLogQuantityBean));
                    final DeviceLogResult result = WebApiUtil.request("/sub/device_log_quantity", WebApi.DEVICE_LOG_RESULT, param);
                    // The lists and the layout change on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // raw_list is replaced rather than appended to, so a reload after a
                            // delete starts from scratch.
                            raw_list.clear();
                            raw_list.addAll(result.getLogs());
                            list.clear();
                            list.addAll(LockLogParseUtil.parseMagneticLog(raw_list, false));
                            // The line view is hidden when the device has no logs.
                            if(raw_list.size() == 0){
                                lineLayout.setVisibility(View.GONE);
                            }else{
                                lineLayout.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (WebApiException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the menu from being shown, so it only appears when deleteable is
        // set.
        boolean do_super = false;
        if (deleteable) {
            getMenuInflater().inflate(R.menu.menu_magnetic_log, menu);
            do_super = true;
        }
        return do_super;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.joker_magnetic_log_more){
            final NormalDialog normalDialog = new NormalDialog(this);
            normalDialog.setTitle("是否删除日志");
            normalDialog.setContent("是否删除该设备全部日志？删除后日志不可恢复。");
            normalDialog.setLeftStr("取消");
            normalDialog.setRightStr("删除");
            normalDialog.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    normalDialog.dismiss();
                }
            });
            normalDialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes every log of this device; the dialog is dismissed whatever the
                    // outcome, including an exception.
                    GatewayDevice gatewayDevice = new GatewayDevice(phone, password, gateway_serial, lock_uuid);
                    String param = AESEncryptor.encrypt(JsonUtil.objectToJson(gatewayDevice));
                    try {
                        Result result = WebApiUtil.request("/sub/device_log_delete_all", WebApi.DEFULT_RESULT, param);
                        if (result.getState().equals("success")) {
                            resetData();
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(LockLogActivity.this, "删除失败，" + result.getReason(), Toast.LENGTH_LONG).show();
                        }
                    } catch (WebApiException e) {
                        e.printStackTrace();
                    }
                    normalDialog.dismiss();
                }
            });
            normalDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    private final class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Once a short page has been seen, further scrolling triggers no requests.
            if (!loadOtherLog)
                return;
            // Read on the main thread before the worker starts, so the offset equals the number of
            // entries already held.
            int loadtotal = raw_list.size();
            int lastItemId = full_log.getLastVisiblePosition();
            // Fires only when the last row of a non-empty list is visible.
            if (lastItemId + 1 == totalItemCount && totalItemCount > 0) {
                // Rounds the row count up to whole pages, then takes the next one: for 45 rows, 45
                // % 30 is 15, so 45 / 30 + 1 gives 2 and the next page is 3. totalItemCount counts
                // the list view's rows, which come from list, not from raw_list.
                int theintpage = (totalItemCount % number == 0) ? (totalItemCount / number) : ((totalItemCount / number) + 1);
                theintpage = theintpage + 1;
                if (theintpage > maxpage)
                    return;
                if (loadfinish) {
                    loadfinish = false;
                    // getLog runs on a worker thread. Its result is posted to the handler, so
                    // the lists change on the main thread in a later message.
                    new Thread() {
                        public void run() {
                            List<LogInfo> result = getLog(loadtotal, number);
                            Message msg = new Message();
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    }.start();
                }
            }
        }

        private List<LogInfo> getLog(int offset, int maxResult) {
            // The count and offset go to the server as strings.
            DeviceLogQuantityBean deviceLogQuantityBean = new DeviceLogQuantityBean(LockLogActivity.this.phone, password, gateway_serial, lock_uuid, "" + maxResult, "" + offset);
            String param = AESEncryptor.encrypt(JsonUtil.objectToJson(deviceLogQuantityBean));
            try {
                result = WebApiUtil.request("/sub/device_log_quantity", WebApi.DEVICE_LOG_RESULT, param);
                // On "fail" the toast is posted through the handler so it shows on the main
                // thread, and null is returned.
                if (result.getState().equals("fail")) {
                    final String reason = result.getReason();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LockLogActivity.this, reason, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return null;
                } else {
                    // A page shorter than 30 entries is taken as the last one.
                    if (result.getLogs().size() < 30) {
                        loadOtherLog = false;
                    }
                    return result.getLogs();
                }
            } catch (WebApiException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * A Handler built without a Looper binds to the thread that creates it; the ScrollListener
         * is built in onCreate on the main thread, so messages are handled there.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                List<LogInfo> result = (List<LogInfo>) msg.obj;
                // getLog returns null when the request failed
                if (result != null) {
                    raw_list.addAll(result);
                }
                // The whole of raw_list is re-parsed, not only the new page, and replaces the old
                // rows.
                list.clear();
                list.addAll(LockLogParseUtil.parseMagneticLog(raw_list, false));
                adapter.notifyDataSetChanged();
                // Reset even when the result was null, so a later scroll can retry the same page.
                loadfinish = true;
            }
        };
    }
}
