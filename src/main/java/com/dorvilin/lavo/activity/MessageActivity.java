/*
 * Shows the user's log messages in a paged list. Each page of 30 comes from "/user/get_user_log"
 * using the phone and password saved in the "SmartGateway" preferences. `list` is the one data set
 * shared by the adapter, the edit actions and the loader, and every visible change goes through
 * `adapterHandler`. That handler toggles the empty view, updates `count_state` and rebuilds the
 * menu. `onPrepareOptionsMenu` then uses `count_state` and `edit_state` to choose between entering
 * edit mode and selecting all. The delete button clears the list at once and asks the server to
 * remove the logs on a background thread.
 */
package com.dorvilin.lavo.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.MessageInfoAdapter;
import com.dorvilin.lavo.bean.info.UserLog;
import com.dorvilin.lavo.bean.info.UserLogQuantityBean;
import com.dorvilin.lavo.bean.request.UserLoginInfo;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.bean.result.UserLogResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息界面
 */
public class MessageActivity extends BaseActivity{
    Toolbar toolbar;
    LinearLayout noMessageLayout;
    //底部按钮
    LinearLayout button_group;
    Button delete,cancel;

    //编辑状态
    private boolean edit_state = false;
    /**
     * True only while `list` has entries. It is set by `adapterHandler` and, when false, hides
     * both menu actions.
     */
    private boolean count_state=false;

    //信息展开
    MessageInfoAdapter adapter;
    ListView mess_info;
    /**
     * The adapter holds this same instance, so adding to or clearing it shows up after
     * `notifyDataSetChanged`.
     */
    List<UserLog> list=new ArrayList<UserLog>();
    UserLogResult result=new UserLogResult();
    private int visibleLastIndex = 0;   //最后的可视项索引
    private int visibleFirstIndex=0;//第一个可视项索引
    /**
     * Zero-based page index, so the request offset is page*30. A value of -1 means the last page
     * has arrived and scrolling stops loading until `onResume` resets it to 0.
     */
    private int page=0;
    String phone,password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        //初始化ActionBar
        toolbar=(Toolbar)findViewById(R.id.sk_toolbar_message);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While editing, the navigation click leaves edit mode by clearing both per-item
                // flags on every entry instead of closing the screen.
                if(edit_state){
                    edit_state = false;
                    for(UserLog li: list){
                        li.setEdit_state(false);
                        li.setDelete_state(false);
                    }
                    adapterHandler.sendEmptyMessage(0);
                    invalidateOptionsMenu();
                    button_group.setVisibility(View.GONE);
                }else{
                    finish();
                }
            }
        });
        noMessageLayout= (LinearLayout) findViewById(R.id.joker_message_no_message);
        //初始化底部按钮
        button_group=(LinearLayout)findViewById(R.id.sk_layout_message_button_group);
        delete = (Button)findViewById(R.id.sk_button_message_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server request carries only phone and password, no item ids, so the whole
                // local list is cleared right away without waiting for the background reply.
                new Thread(deleteLogs).start();
                list.clear();
                adapterHandler.sendEmptyMessage(0);

                edit_state = false;
                invalidateOptionsMenu();
                button_group.setVisibility(View.GONE);

                toolbar.setNavigationIcon(R.drawable.joker_back);
            }
        });
        cancel = (Button)findViewById(R.id.sk_button_message_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_state = false;
                for(UserLog li: list){
                    li.setEdit_state(false);
                    li.setDelete_state(false);
                }
                adapterHandler.sendEmptyMessage(0);
                invalidateOptionsMenu();
                button_group.setVisibility(View.GONE);
                toolbar.setNavigationIcon(R.drawable.joker_back);
            }
        });

        //初始化界面
        mess_info=(ListView)findViewById(R.id.sk_listview_message);
        adapter=new MessageInfoAdapter(MessageActivity.this,R.layout.listview_message_info,list);
        // The adapter's flash callback is routed through the handler, so item changes refresh the
        // empty view and the menu as well.
        adapter.setFlashView(new MessageInfoAdapter.flashView() {
            @Override
            public void flash(int position) {
                adapterHandler.sendEmptyMessage(0);
            }
        });
        mess_info.setAdapter(adapter);
        adapterHandler.sendEmptyMessage(0);

        //滑动监听下拉
        mess_info.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleFirstIndex=firstVisibleItem;
                // This is one past the last visible position. For example, first item 22 with 8
                // visible gives 30.
                visibleLastIndex = firstVisibleItem + visibleItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int itemsLastIndex = adapter.getCount() - 1; //数据集最后一项的索引
                // This equals `adapter.getCount()`, the same one-past-the-end form as
                // `visibleLastIndex`.
                int lastIndex = itemsLastIndex + 1;
                // Loads more only when scrolling stops with the final row on screen. With 30 items
                // and rows 22 to 29 visible, 30 == 30, so page becomes 1 and offset 30 is
                // requested.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
                    if(page!=-1){
                        page++;
                        refreshUserLog();
                    }
                }
            }
        });

    }
    @Override
    public void onResume(){
        // Each return to the foreground, including the first after `onCreate`, rebuilds the list
        // from offset 0. This also undoes a -1 end marker.
        page = 0;
        list.clear();
        refreshUserLog();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With an empty list neither action shows. In normal mode only `action_delete` shows,
        // which enters edit mode. While editing only `action_edit_all` shows.
        if(count_state){
            if(edit_state){
                menu.findItem(R.id.action_delete).setVisible(false);
                menu.findItem(R.id.action_edit_all).setVisible(true);
            }else{
                menu.findItem(R.id.action_delete).setVisible(true);
                menu.findItem(R.id.action_edit_all).setVisible(false);
            }
        }else{
            menu.findItem(R.id.action_delete).setVisible(false);
            menu.findItem(R.id.action_edit_all).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=true;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_delete) {
            // Entering edit mode removes the navigation icon, shows the delete and cancel buttons
            // and marks every loaded item editable.
            edit_state=true;
            toolbar.setNavigationIcon(null);
            button_group.setVisibility(View.VISIBLE);
            for(UserLog li: list){
                li.setEdit_state(true);
            }
            adapterHandler.sendEmptyMessage(0);
            invalidateOptionsMenu();
        }else if(id == R.id.action_edit_all){
            // Marks every loaded item for deletion; the list itself is not changed here.
            for(UserLog li: list){
                li.setDelete_state(true);
            }
            adapterHandler.sendEmptyMessage(0);
        }else{
            result=super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void refreshUserLog(){
        // The string "null" is the default for missing keys, so the request runs only when both
        // values are stored. The stored password is decrypted with `decryptLocal`, and the JSON
        // payload is then encrypted with `encrypt`.
        SharedPreferences sp = MessageActivity.this.getSharedPreferences("SmartGateway", MODE_PRIVATE);
        phone= sp.getString("phone", "null");
        String pwd= sp.getString("password", "null");
        if (!phone.equals("null") && !pwd.equals("null")) {
            password= AESEncryptor.decryptLocal(pwd);
            try {
                // Asks for 30 entries starting at page*30; page 2, for example, sends offset "60".
                result = WebApiUtil.request(
                        "/user/get_user_log",
                        WebApi.GET_USER_LOG_RESULT,
                        AESEncryptor.encrypt(JsonUtil
                                .objectToJson(new UserLogQuantityBean(phone, password,"30",page*30+"")))

                );
                if(result!=null&&result.getLogs()!=null) {
                    // A short page, such as 12 of 30, marks the end by setting page to -1.
                    if(result.getLogs().size()==0||result.getLogs().size()<30){
                        page=-1;
                    }
                    if(result.getLogs().size()!=0){
                        list.addAll(result.getLogs());
                    }
                    adapterHandler.sendEmptyMessage(0);
                }
            } catch (WebApiException e) {
                e.printStackTrace();
            }
        }
    }
    //Handler更新处理
    private Handler adapterHandler=new Handler(){
        // Runs on the thread that built the Handler, the activity's main thread, so the background
        // delete can request a refresh safely. `invalidateOptionsMenu` makes
        // `onPrepareOptionsMenu` read the new `count_state`.
        public void handleMessage(Message msg) {
            if(list.size()==0){
                mess_info.setVisibility(View.INVISIBLE);
                noMessageLayout.setVisibility(View.VISIBLE);
                count_state=false;
            }else{
                mess_info.setVisibility(View.VISIBLE);
                noMessageLayout.setVisibility(View.GONE);
                count_state=true;
            }

            adapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        }

    };
    /**
     * Runs on the thread started by the delete button, reading the same credentials as
     * `refreshUserLog`.
     */
    Runnable deleteLogs=new Runnable(){
        @Override
        public void run() {
            SharedPreferences sp = MessageActivity.this.getSharedPreferences("SmartGateway", MODE_PRIVATE);
            phone= sp.getString("phone", "null");
            String pwd= sp.getString("password", "null");

            if (!phone.equals("null") && !pwd.equals("null")) {
                password= AESEncryptor.decryptLocal(pwd);
                try {
                    Result result = WebApiUtil.request(
                            "/user/user_log_delete",
                            Result.class,
                            AESEncryptor.encrypt(JsonUtil
                                    .objectToJson(new UserLoginInfo(phone, password)))
                    );
                    // Any non-null reply triggers a refresh, whatever its state field says.
                    if(result!=null) {
                        adapterHandler.sendEmptyMessage(0);
                    }
                } catch (WebApiException e) {
                    e.printStackTrace();
                }
            }

        }
    };
}
