/*
 * Shows the account's scene logs in a list that loads more pages as the user scrolls, and lets the
 * user clear them all. resetUI fetches the first 30 entries into rawLogList, and the display list
 * logList is rebuilt from the whole raw list by LogParseUtil.parseSceneLog before the adapter is
 * notified. Reaching the bottom makes ScrollListener fetch the next page at offset
 * rawLogList.size() and post it through a Handler, which appends it and rebuilds logList. The
 * loadfinish and loadOtherLog flags allow one load at a time and stop paging after a short page.
 * The delete menu item asks for confirmation, calls the delete endpoint and reloads through
 * resetUI.
 */
package com.dorvilin.lavo.activity.scene;

import android.content.Context;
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

public class SceneLogActivity extends BaseActivity {

    private ListView logListView;
    private LinearLayout lineLayout;
    private LogAdapter logAdapter;
    private Toolbar toolbar;
    private int dateHeight;
    private int contentHeight;
    private String phone;
    private String password;
    private SceneLinkLogResult sceneLinkLogResult;
    /**
     * Rows handed to LogAdapter, derived from rawLogList by LogParseUtil; each update clears and
     * refills it rather than appending.
     */
    private List<LogBean> logList = new ArrayList<LogBean>();
    /**
     * Server entries in load order; its size is the offset of the next page.
     */
    private List<SceneLinkLog> rawLogList = new ArrayList<SceneLinkLog>();
    /**
     * Page size; the first request and the short-page check in getLog use the literal 30, so these
     * must change together.
     */
    private int number = 30;
    /**
     * Cap on the computed next page number, see onScroll.
     */
    private int maxpage = 50;
    /**
     * False from the onScroll that starts a load until the Handler has processed its message. This
     * keeps repeated bottom-of-list callbacks from starting a second load.
     */
    private boolean loadfinish = true;
    /**
     * Set false once a page comes back with fewer than 30 entries, which ends paging.
     */
    private boolean loadOtherLog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_log);
        toolbar = (Toolbar) findViewById(R.id.joker_scene_log_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        SharedPreferences sharedPreferences = this.getSharedPreferences("SmartGateway",Context.MODE_PRIVATE);
        phone = sharedPreferences.getString("phone", "");
        password = sharedPreferences.getString("password", "");
        password = AESEncryptor.decryptLocal(password);

        // Heights must exist before initViews builds the adapter, and the adapter and lineLayout
        // must exist before resetUI fills and toggles them.
        setHeight();
        initViews();
        resetUI();
    }

    private void initViews() {
        logListView = (ListView) findViewById(R.id.joker_scene_log_full_list);
        logListView.setOnScrollListener(new ScrollListener());
        lineLayout = (LinearLayout) findViewById(R.id.joker_scene_log_line);
        logAdapter = new LogAdapter(this, logList, dateHeight, contentHeight);
        logListView.setAdapter(logAdapter);
    }

    private void resetUI() {

        //开始请求
        DeviceLogQuantityBean deviceLogQuantityBean = new DeviceLogQuantityBean(phone, password, "", "", "30", "0");
        // The last two bean arguments are page size and offset as strings, in the same order
        // getLog passes them, so this asks for the first page.
        String param = AESEncryptor.encrypt(JsonUtil.objectToJson(deviceLogQuantityBean));
        try {
            // Errors leave the lists untouched: a "fail" state shows the server's reason, and a
            // network exception is only logged.
            sceneLinkLogResult = WebApiUtil.request("/sl/get_scene_log", WebApi.GET_SCENE_LOG_RESULT, param);

            //判断信息是否正常返回
            if (sceneLinkLogResult.getState().equals("fail")) {
                Toast.makeText(this, sceneLinkLogResult.getReason(), Toast.LENGTH_LONG).show();
                return;
            }
        } catch (WebApiException e) {
            e.printStackTrace();
            return;
        }

        //更新UI
        rawLogList.clear();
        // Replacing rather than appending restarts paging, since the next offset is taken from
        // rawLogList's size.
        rawLogList.addAll(sceneLinkLogResult.getLogs());
        logList.clear();
        logList.addAll(LogParseUtil.parseSceneLog(rawLogList));
        logAdapter.notifyDataSetChanged();

        // lineLayout is shown only when there is at least one entry.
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

    private final class ScrollListener implements AbsListView.OnScrollListener {

        /**
         * Created in initViews on the main thread, so it handles messages there, after the
         * onScroll that sent them returns.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // a failed request delivers no list
                if (msg.obj != null) {
                    rawLogList.addAll((List<SceneLinkLog>) msg.obj);
                }
                // Rebuilds the display list from the whole raw list rather than from the new page
                // alone; skipped while nothing has been loaded.
                if (rawLogList.size() > 0) {
                    logList.clear();
                    logList.addAll(LogParseUtil.parseSceneLog(rawLogList));
                    logAdapter.notifyDataSetChanged();
                }
                // Reset on every message, including a failed load, so the next bottom scroll can
                // retry.
                loadfinish = true;
            }
        };

        @Override
        public void onScrollStateChanged(AbsListView absListView, int state) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalCount) {

            if (loadOtherLog) {
                // totalCount is the adapter's row count, while the request offset comes from the
                // raw entry count.
                int loadtotal = rawLogList.size();
                int lastItemId = logListView.getLastVisiblePosition();
                // Acts only when the last row is visible.
                if ((lastItemId + 1) == totalCount) {
                    if (totalCount > 0) {
                        //判断滚动到底部
                        int nextpage;
                        // The next page number is used only for the cap: 30 rows give 2, and 45
                        // rows give 45/30+1+1 = 3. At 1470 rows it is 50 and loading continues; at
                        // 1500 it reaches 51 and loading stops.
                        if (totalCount % number == 0) {
                            nextpage = totalCount / number + 1;
                        } else {
                            nextpage = totalCount / number + 1 + 1;
                        }
                        //判断页数是否越界
                        if (nextpage > maxpage) {
                            return;
                        }

                        if (loadfinish) {
                            loadfinish = false;
                            // The request runs inline in this callback; its result, possibly null,
                            // goes through the Handler, which updates the lists and clears the
                            // flag.
                            List<SceneLinkLog> result = getLog(loadtotal, number);
                            Message msg = new Message();
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }

                    }
                }
            }

        }

        /**
         * Fetches maxResult entries starting at offset. It returns null after a toast on a "fail"
         * state or after a network exception, and the server's list otherwise.
         */
        private List<SceneLinkLog> getLog(int offset, int maxResult) {

            DeviceLogQuantityBean deviceLogQuantityBean = new DeviceLogQuantityBean(phone, password, "", "", maxResult + "", offset + "");
            String param = AESEncryptor.encrypt(JsonUtil.objectToJson(deviceLogQuantityBean));
            try {
                sceneLinkLogResult = WebApiUtil.request("/sl/get_scene_log", WebApi.GET_SCENE_LOG_RESULT, param);

                //判断信息是否正常返回
                if (sceneLinkLogResult.getState().equals("fail")) {
                    Toast.makeText(SceneLogActivity.this, sceneLinkLogResult.getReason(), Toast.LENGTH_LONG).show();
                } else {

                    // A page shorter than 30 is taken as the last one; for example, 12 entries
                    // back ends all further loading.
                    if (sceneLinkLogResult.getLogs().size() < 30) {
                        loadOtherLog = false;
                    }

                    return sceneLinkLogResult.getLogs();
                }
            } catch (WebApiException e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scene_log, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_scene_log_delete) {

            // The deletion covers every scene of the account; the confirm handler sends only phone
            // and password.
            final NormalDialog dialog = new NormalDialog(this);
            dialog.setTitle("是否删除日志");
            dialog.setContent("请问是否删除本账户对应的所有场景的日志？");
            dialog.setLeftStr("取消");
            dialog.setRightStr("删除");

            dialog.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the request; on success resetUI reloads the first
                    // page, which clears both lists.
                    dialog.dismiss();
                    UserLoginInfo userLoginInfo = new UserLoginInfo(phone, password);
                    String param = AESEncryptor.encrypt(JsonUtil.objectToJson(userLoginInfo));
                    try {
                        Result result = WebApiUtil.request("/sl/delete_scene_log", WebApi.DEFULT_RESULT, param);
                        if (result.getState().equals("success")) {

                            resetUI();
                        } else {
                            Toast.makeText(SceneLogActivity.this, result.getReason(), Toast.LENGTH_LONG).show();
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
}
