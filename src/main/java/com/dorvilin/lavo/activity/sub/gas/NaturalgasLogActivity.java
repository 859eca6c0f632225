/*
 * Shows the full, paged log of one gas sub-device and lets the user delete logs by date or all at
 * once. onCreate reads serial, uuid and type from the Intent, sizes rows through setHeight, loads
 * the first page through resetData and binds LogAdapter to the shared list. raw_list keeps every
 * LogInfo fetched so far, and list is rebuilt from it by GasLogParseUtil whenever it changes, so
 * the adapter keeps working on the same list object. ScrollListener requests further pages on a
 * worker thread when the last row becomes visible and appends them through its Handler. A
 * successful delete reloads only the first page.
 */
package com.dorvilin.lavo.activity.sub.gas;

import android.content.Context;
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
import com.dorvilin.lavo.util.GasLogParseUtil;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 燃气日志
 */
public class NaturalgasLogActivity extends BaseActivity {
    String gateway_serial;
    String gas_uuid;
    String gateway_type;
    LinearLayout lineLayout;
    /**
     * True only when the type extra is "bind"; it decides whether onCreateOptionsMenu shows the
     * delete-all menu.
     */
    boolean deleteable = false;
    /**
     * Holds the last DeviceLogResult returned by a log query; resetData and getLog (on the worker
     * thread) both overwrite it.
     */
    DeviceLogResult result = new DeviceLogResult();
    /**
     * Unparsed log entries accumulated across pages; its size is the offset sent with the next
     * page request.
     */
    List<LogInfo> raw_list = new ArrayList<>();
    /**
     * Rows shown by the adapter, date headers (LogDate) and entries, regenerated from raw_list
     * each time raw_list changes.
     */
    List<LogBean> list = new ArrayList<>();
    private LogAdapter adapter;
    /**
     * Row heights in pixels; setHeight fills them before the adapter is built.
     */
    private int dateHeight;
    private int contentHeight;
    ListView full_log;
    private int number = 30;        //分页参数
    private int maxpage = 50;       //最大页数
    private boolean loadfinish = true;      //控制是否正在读取的标志
    private boolean loadOtherLogs = true;       //控制是否读取完毕的标志位
    String phone;
    String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_naturalgas_log);
        //set custom toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_naturalgas_log);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //get data from NaturalgasMainActivity to initial NaturalgasLogActivity
        Intent intent = getIntent();
        // These extras come from NaturalgasMainActivity; "type" must be present, since equals is
        // called on it.
        gateway_serial = intent.getStringExtra("serial");
        gas_uuid = intent.getStringExtra("uuid");
        gateway_type = intent.getStringExtra("type");
        if (gateway_type.equals("bind"))
            deleteable = true;
        else
            deleteable = false;
        // lineLayout is looked up before resetData, which toggles its visibility. setHeight runs
        // before the adapter is constructed because LogAdapter takes both heights.
        lineLayout = (LinearLayout) findViewById(R.id.joker_naturalgas_log_line);
        setHeight();
        // Fills list before the adapter exists, so the first bind already shows page one.
        resetData();
        //set full list
        full_log = (ListView) findViewById(R.id.sk_listview_naturalgas_log_full_list);
        full_log.setOnScrollListener(new ScrollListener());
        adapter = new LogAdapter(this, list, dateHeight, contentHeight);
        //设置删除某条日志接口
        adapter.setOnDeleteListener(new LogAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                // Only date header rows act as delete targets: the whole day named by getDateTag
                // is deleted on the server. Taps on other row types do nothing.
                if (list.get(position) instanceof LogDate) {
                    LogDate logDate = (LogDate) list.get(position);
                    DeleteLogBean deleteLogBean = new DeleteLogBean(
                            phone,
                            password,
                            gateway_serial,
                            gas_uuid,
                            logDate.getDateTag()
                    );
                    // The request body is the bean's JSON encrypted with AESEncryptor, the same
                    // form used for every request in this screen.
                    String param = AESEncryptor.encrypt(JsonUtil.objectToJson(deleteLogBean));
                    try {
                        Result result = WebApiUtil.request("/sub/device_log_delete", WebApi.DEFULT_RESULT, param);
                        if (result.getState().equals("success")) {
                            // After a successful delete the list is reloaded from page one,
                            // discarding pages fetched by scrolling. The adapter then redraws from
                            // the same list object.
                            resetData();
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getBaseContext(), result.getReason(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (WebApiException e) {
                        // On a network exception the list stays as it was and no message is shown.
                        e.printStackTrace();
                    }
                }
            }
        });
        full_log.setAdapter(adapter);
    }

    /**
     * 高度设置
     */
    private void setHeight() {
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenHeight = display.getHeight();
        // Integer division by 100 happens before the multiply: a 1920-pixel screen gives 1920 /
        // 100 = 19, so dateHeight = (int) 89.3 = 89 and contentHeight = (int) 117.8 = 117.
        dateHeight = (int) (screenHeight / 100 * 4.7);
        contentHeight = (int) (screenHeight / 100 * 6.2);
    }

    /**
     * 读取数据
     */
    private void resetData() {
        //get data from preference
        SharedPreferences sp = getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
        // The string "null" is the default for a missing key. If either phone or password is
        // absent, nothing is requested and both lists keep their contents.
        phone = sp.getString("phone", "null");
        String pwd = sp.getString("password", "null");
        if (!phone.equals("null") && !pwd.equals("null")) {
            password = AESEncryptor.decryptLocal(pwd);
            //设备接口
            DeviceLogQuantityBean deviceLogQuantityBean = new DeviceLogQuantityBean(
                    phone,
                    password,
                    gateway_serial,
                    gas_uuid,
                    "30",
                    "0"
            );
            // The bean asks for 30 entries from offset 0, matching number, so a full first page
            // lets scrolling continue.
            String param = AESEncryptor.encrypt(JsonUtil.objectToJson(deviceLogQuantityBean));
            try {
                result = WebApiUtil.request("/sub/device_log_quantity", WebApi.DEVICE_LOG_RESULT, param);

                // raw_list is replaced rather than appended to, so the next scroll offset restarts
                // at the size of this first page.
                raw_list.clear();
                raw_list.addAll(result.getLogs());
                // Paging starts again after the first page.
                loadOtherLogs = true;
                list.clear();
                list.addAll(GasLogParseUtil.parseMagneticLog(raw_list, false));
                // The divider layout is hidden when the device has no logs.
                if (raw_list.size() == 0) {
                    lineLayout.setVisibility(View.GONE);
                } else {
                    lineLayout.setVisibility(View.VISIBLE);
                }
            } catch (WebApiException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown, so devices whose type is not
        // "bind" get no delete-all action.
        if (deleteable) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_magnetic_log, menu);
            return true;
        } else
            return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //右上角清空按钮
        if (id == R.id.joker_magnetic_log_more) {
            // Asks for confirmation before clearing; the left button only closes the dialog.
            final NormalDialog normalDialog = new NormalDialog(NaturalgasLogActivity.this);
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
                    // Delete-all names only the device, with no date tag, so it uses GatewayDevice
                    // instead of DeleteLogBean.
                    GatewayDevice gatewayDevice = new GatewayDevice(
                            phone,
                            password,
                            gateway_serial,
                            gas_uuid
                    );
                    String params = AESEncryptor.encrypt(JsonUtil.objectToJson(gatewayDevice));
                    try {
                        Result result = WebApiUtil.request("/sub/device_log_delete_all", WebApi.DEFULT_RESULT, params);
                        if (result.getState().equals("success")) {
                            // On success, resetData reloads page one and hides lineLayout if no
                            // logs come back.
                            resetData();
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(NaturalgasLogActivity.this, "删除失败，" + result.getReason(), Toast.LENGTH_LONG).show();
                        }
                    } catch (WebApiException e) {
                        e.printStackTrace();
                    }
                    // The dialog is dismissed whatever the outcome, including after an exception.
                    normalDialog.dismiss();
                }
            });
            normalDialog.show();
        }

        // The superclass is called for every item, including the one handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 滚动监听类
     */
    private final class ScrollListener implements AbsListView.OnScrollListener {

        /**
         * Scroll state changes are not used; loading is driven entirely from onScroll.
         */
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Set to false once a page returns fewer than number entries. After that, no further
            // pages are requested until resetData reloads the first page.
            if (loadOtherLogs) {
                // The offset for the next request is the number of raw entries already held, not
                // the number of visible rows.
                int loadtotal = raw_list.size();
                int lastItemId = full_log.getLastVisiblePosition();
                // A page is requested only when the last adapter row is visible.
                if ((lastItemId + 1 == totalItemCount)) {
                    if (totalItemCount > 0) {
                        // nextpage is worked out from totalItemCount, which counts parsed rows
                        // including date headers, with number 30. For example, 60 rows give 60 /
                        // 30 + 1 = 3, and 61 rows give (2 + 1) + 1 = 4. Loading stops once this
                        // exceeds maxpage 50.
                        int nextpage;
                        //获取下一页的页数
                        if (totalItemCount % number == 0)
                            nextpage = (totalItemCount / number) + 1;
                        else
                            nextpage = (totalItemCount / number + 1) + 1;
                        //如果页数不超过最大页数，那么就可以加载
                        if (nextpage <= maxpage) {
                            //上一次请求完成后才继续加载
                            if (loadfinish) {
                                // Cleared here on the UI thread and set back only in
                                // handleMessage, so repeated onScroll calls during one request
                                // start no second thread.
                                loadfinish = false;
                                // The page is fetched on a worker thread and handed to handler.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        // loadtotal is captured before the thread starts, so the
                                        // offset matches raw_list at the moment scrolling reached
                                        // the end.
                                        List<LogInfo> result = getLog(loadtotal, number);
                                        Message msg = new Message();
                                        msg.obj = result;
                                        handler.sendMessage(msg);
                                    }
                                }.start();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Created while ScrollListener is built on the UI thread in onCreate, so handleMessage and
         * the posted Toast run there and may touch the views and lists.
         */
        private Handler handler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                // A null payload means the request failed. Nothing is appended, but loadfinish is
                // still reset so the next scroll can retry.
                if (msg.obj != null) {
                    // New entries are appended to raw_list, and the whole display list is
                    // re-parsed from all entries rather than just the new page.
                    raw_list.addAll((List<LogInfo>) msg.obj);
                    list.clear();
                    list.addAll(GasLogParseUtil.parseMagneticLog(raw_list, false));
                    adapter.notifyDataSetChanged();
                }
                //加载完成
                loadfinish = true;
            }
        };

        /**
         * Runs on the worker thread. Returns the page's entries, or null on a "fail" state or a
         * WebApiException.
         */
        private List<LogInfo> getLog(int offset, int maxResult) {
            List<LogInfo> list;
            //设备日志接口
            DeviceLogQuantityBean deviceLogQuantityBean = new DeviceLogQuantityBean(
                    phone,
                    password,
                    gateway_serial,
                    gas_uuid,
                    "" + maxResult,
                    "" + offset
            );
            String param = AESEncryptor.encrypt(JsonUtil.objectToJson(deviceLogQuantityBean));
            try {
                result = WebApiUtil.request("/sub/device_log_quantity", WebApi.DEVICE_LOG_RESULT, param);
                if (result.getState().equals("fail")) {
                    final String reason = result.getReason();
                    // The Toast must be shown on the UI thread, so it is posted through handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), reason, Toast.LENGTH_SHORT).show();
                        }
                    });
                    list = null;
                } else {
                    // A page shorter than number, such as 12 of 30 or an empty one, means no more
                    // pages are requested.
                    if (result.getLogs().size() < number) {
                        loadOtherLogs = false;
                    }
                    list = result.getLogs();
                }
            } catch (WebApiException e) {
                e.printStackTrace();
                list = null;
            }
            return list;
        }
    }
}
