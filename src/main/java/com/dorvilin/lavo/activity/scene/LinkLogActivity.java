/*
 * Shows the scene-link log for the account stored in the "SmartGateway" preferences, and loads
 * more pages as the user scrolls to the bottom. Each fetch packs the phone and decrypted password
 * into JSON, encrypts it and sends it to /sl/get_link_log. Raw server entries build up in
 * rawLogList, and each change re-parses all of them into logList, the same list object the adapter
 * shows. The options menu deletes the link logs on the server and then reloads from offset zero.
 * The loadfinish and loadOtherLogs flags gate paging, so a new page is requested only after the
 * previous one has merged and only while the last page was full.
 */
package com.dorvilin.lavo.activity.scene;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.LogAdapter;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.bean.info.LogBean;
import com.dorvilin.lavo.bean.request.DeviceLogQuantityBean;
import com.dorvilin.lavo.bean.request.UserLoginInfo;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.bean.result.scene.SceneLinkLog;
import com.dorvilin.lavo.bean.result.scene.SceneLinkLogResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.LengthUtil;
import com.dorvilin.lavo.util.LogParseUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

public class LinkLogActivity extends BaseActivity {

    /*关联频闻适配器*/
    private LogAdapter          logAdapter;
    /*日期部分高度*/
    private int                    dateHeight;
    /*内容部分高度*/
    private int                    contentHeight;
    /*toolbar*/
    private Toolbar                toolbar;
    /*频闻列表*/
    private ListView            logListView;
    /*传递到日志适配器日志列表*/
    private List<LogBean>        logList    = new ArrayList<LogBean>();
    /*服务器取到的日志列表*/
    private List<SceneLinkLog> rawLogList = new ArrayList<SceneLinkLog>();
    /*手机号*/
    private String                phone;
    /*密码*/
    private String                password;
    /*服务器返回的频闻返回值*/
    private SceneLinkLogResult      sceneLinkLogResult;
    /*每次取出日志条数*/
    private int                    number     = 30;
    /*最大页数*/
    private int                    maxpage    = 50;
    /*是否可以取日志*/
    private boolean                loadfinish = true;
    /*是否可以加载更多日志*/
    private boolean                loadOtherLogs = true;
    /*分割线*/
    private LinearLayout         lineLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_log);
        toolbar = (Toolbar)findViewById(R.id.joker_link_log_toolbar);
        if (toolbar!=null){
            setSupportActionBar(toolbar);
        }
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing preference gives an empty string. The stored password is decrypted locally and
        // later re-encrypted inside each request.
        SharedPreferences sharedPreferences = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        phone = sharedPreferences.getString("phone","");
        password = AESEncryptor.decryptLocal(sharedPreferences.getString("password", ""));
        // Heights must exist before initViews, because the adapter is built with dateHeight and
        // contentHeight.
        setHeight();
        initViews();
        // resetUI runs after initViews because it calls notifyDataSetChanged on the adapter
        // created there.
        resetUI();
    }

    private void initViews() {
        logListView = (ListView) findViewById(R.id.joker_link_log_full_list);
        logListView.setOnScrollListener(new ScrollListener());
        lineLayout = (LinearLayout) findViewById(R.id.joker_link_log_line);
        // The adapter gets logList itself, so the view is refreshed by clearing and refilling that
        // list and then calling notifyDataSetChanged.
        logAdapter = new LogAdapter(this, logList, dateHeight, contentHeight);
        logListView.setAdapter(logAdapter);
    }

    private void resetUI() {
        // First page: the last two arguments are "30" and "0". These are the same positions where
        // getLog passes maxResult and then offset, so this asks for 30 entries from offset 0.
        DeviceLogQuantityBean deviceLogQuantityBean = new DeviceLogQuantityBean(phone, password, "", "", "30", "0");
        String param = AESEncryptor.encrypt(JsonUtil.objectToJson(deviceLogQuantityBean));
        try {
            sceneLinkLogResult = WebApiUtil.request("/sl/get_link_log", WebApi.GET_LINK_LOG_RESULT, param);
            // A "fail" state shows the server's reason and leaves both lists as they were. An
            // exception is only printed.
            if (sceneLinkLogResult.getState().equals("fail")) {
                Toast.makeText(LinkLogActivity.this, sceneLinkLogResult.getReason(), Toast.LENGTH_LONG).show();
                return;
            }
        } catch (WebApiException e) {
            e.printStackTrace();
            return;
        }
        // This replaces rather than appends, so after a delete the list restarts from the server's
        // first page.
        rawLogList.clear();
        rawLogList.addAll(sceneLinkLogResult.getLogs());
        logList.clear();
        // LogParseUtil takes the whole raw list, so logList is rebuilt from scratch rather than
        // patched.
        logList.addAll(LogParseUtil.parseSceneLog(rawLogList));
        logAdapter.notifyDataSetChanged();
        // The divider is hidden when the server returned no entries.
        if (rawLogList.size() == 0) {
            lineLayout.setVisibility(View.GONE);
        } else {
            lineLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setHeight() {
        dateHeight = LengthUtil.getRatioHeight(this, 4.7f);
        contentHeight = LengthUtil.getRatioHeight(this, 6.2f);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scene_log, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Deletion needs confirmation in a two-button dialog; the left button only dismisses it.
        if (item.getItemId() == R.id.action_scene_log_delete) {
            final NormalDialog dialog = new NormalDialog(this);
            dialog.setTitle("是否删除日志");
            dialog.setContent("日志删除后不可修复，是否确定删除？");
            dialog.setLeftStr("取消");
            dialog.setRightStr("删除");
            dialog.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The delete request carries only the credentials and no log ids. On
                    // "success", resetUI fetches the first page again; any other state toasts the
                    // server's reason.
                    UserLoginInfo userLoginInfo = new UserLoginInfo(phone, password);
                    String param = AESEncryptor.encrypt(JsonUtil.objectToJson(userLoginInfo));
                    try {
                        Result result = WebApiUtil.request("/sl/delete_link_log", WebApi.DEFULT_RESULT, param);
                        if (result.getState().equals("success")) {
                            resetUI();
                        } else {
                            Toast.makeText(LinkLogActivity.this, result.getReason(), Toast.LENGTH_LONG).show();
                        }
                    } catch (WebApiException e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private final class ScrollListener implements AbsListView.OnScrollListener {

        /**
         * Handler() binds to the looper of the thread that builds the listener, here the UI thread
         * in initViews. A null page is skipped, but the list is still re-parsed and loading is
         * enabled again.
         */
        private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.obj != null) {
                    rawLogList.addAll((List<SceneLinkLog>) msg.obj);
                }
                logList.clear();
                logList.addAll(LogParseUtil.parseSceneLog(rawLogList));
                logAdapter.notifyDataSetChanged();
                // The flag is reset here rather than in onScroll, so another page can be requested
                // only after this one has merged.
                loadfinish = true;
            }
        };

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //当没有可加载的日志则不加载
            if (loadOtherLogs) {
                // The next request's offset is the number of raw entries already held.
                int loadtotal = rawLogList.size();
                int lastItemId = logListView.getLastVisiblePosition();
                // Paging fires only when the last visible position is the final row. An empty list
                // (totalItemCount 0) never triggers it.
                if ((lastItemId + 1 == totalItemCount) && totalItemCount > 0) {
                    // The next page number is the ceiling of totalItemCount / number, plus one.
                    // For example, 30 rows gives 1 + 1 = page 2, and 45 rows gives 1 + 1
                    // (remainder 15) + 1 = page 3. With maxpage 50, paging continues only while
                    // the list has at most 1470 rows.
                    int nextpage = (totalItemCount % number == 0 ? totalItemCount / number : totalItemCount / number + 1) + 1;
                    if (nextpage <= maxpage && loadfinish) {
                        // The flag is cleared before the request, so later onScroll callbacks skip
                        // until the handler sets it back.
                        loadfinish = false;
                        List<SceneLinkLog> result = getLog(loadtotal, number);
                        Message msg = new Message();
                        msg.obj = result;
                        // The handler queues the merge for a later turn of the message loop
                        // instead of changing the adapter's list inside onScroll.
                        handler.sendMessage(msg);
                    }
                }
            }
        }

        /**
         * Returns one page of raw entries, or null on a "fail" state or an exception. The request
         * sends maxResult and offset as strings.
         */
        private List<SceneLinkLog> getLog(int offset,int maxResult) {
            DeviceLogQuantityBean deviceLogQuantityBean = new DeviceLogQuantityBean(phone, password, "", "","" + maxResult,""+offset);
            String param = AESEncryptor.encrypt(JsonUtil.objectToJson(deviceLogQuantityBean));
            List<SceneLinkLog> loglist = null;
            try {
                sceneLinkLogResult = WebApiUtil.request("/sl/get_link_log", WebApi.GET_LINK_LOG_RESULT, param);
                if (sceneLinkLogResult.getState().equals("fail")) {
                    Toast.makeText(LinkLogActivity.this, sceneLinkLogResult.getReason(), Toast.LENGTH_LONG).show();
                } else {
                    // A page shorter than 30 counts as the last one. It stops further paging, and
                    // nothing in this class turns loadOtherLogs back on.
                    if (sceneLinkLogResult.getLogs().size() < 30) {
                        loadOtherLogs = false;
                    }
                    loglist = sceneLinkLogResult.getLogs();
                }
            } catch (WebApiException e) {
                e.printStackTrace();
            }
            return loglist;
        }
    }

}
