/*
 * Lists the cards of one lock that carry a given name. Each onResume starts MyThread, which
 * fetches all of the lock's cards from "/sub/lock_get_card" using the stored phone and decrypted
 * password. It keeps the cards whose name equals the "name" extra and passes them to mHandler,
 * which replaces the list on the main thread. When type is "bind", tapping a card opens
 * LockCardPwdModifyNameActivity with that card's id and name. Because the list reloads on every
 * resume, a card that was renamed leaves this list after the user returns.
 */
package com.dorvilin.lavo.activity.sub.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.CardLineAdapter;
import com.dorvilin.lavo.activity.view.ListViewForScrollView;
import com.dorvilin.lavo.bean.info.LockCardLineInfo;
import com.dorvilin.lavo.bean.request.sub.LockPwdListBean;
import com.dorvilin.lavo.bean.result.sub.LockCardListResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

public class LockCardTypeDetailActivity extends AppCompatActivity {
    ListView listview;
    CardLineAdapter adapter;
    String uuid, type, name,serial;
    /**
     * Read once in onCreate; the value "null" means nothing is saved, and then MyThread sends no
     * request.
     */
    String phone, pwd;
    List<LockCardLineInfo> list = new ArrayList<>();
    /**
     * Every message sent to this handler carries the filtered card list in obj. Because it is
     * built on the main thread, the list and adapter are changed only there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            list.clear();
            // obj must be a List<LockCardLineInfo>, because that is the only kind of message
            // MyThread sends.
            list.addAll((List<LockCardLineInfo>) msg.obj);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_card_type_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_lock_card_type_detail);
        //设置标题文字为空
        toolbar.setTitle("");
        //设置自定义的标题栏
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockCardTypeDetailActivity.this.finish();
            }
        });

        //取出电话号码
        SharedPreferences sp = getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
        phone = sp.getString("phone", "null");
        pwd = sp.getString("password", "null");

        //获取传递过来的参数
        Intent intent = getIntent();
        uuid = intent.getStringExtra("uuid");
        type = intent.getStringExtra("type");
        name = intent.getStringExtra("name");
        serial=intent.getStringExtra("serial");

        listview = (ListViewForScrollView) findViewById(R.id.sk_listview_lock_card_type_detail);
        adapter = new CardLineAdapter(LockCardTypeDetailActivity.this, list);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only "bind" screens react to taps; for other types the list is display-only.
                if (type.equals("bind")) {
                    //编辑名称
                    Intent intent = new Intent(LockCardTypeDetailActivity.this, LockCardPwdModifyNameActivity.class);
                    intent.putExtra("uuid", uuid);
                    // The clicked row's card supplies the id the rename request uses and the
                    // starting text for the name field.
                    intent.putExtra("id", ((LockCardLineInfo) parent.getItemAtPosition(position)).getCardId());
                    intent.putExtra("name", ((LockCardLineInfo) parent.getItemAtPosition(position)).getCardName());
                    intent.putExtra("serial",serial);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyThread myThread = new MyThread();
        myThread.start();
    }

    class MyThread extends Thread {
        @Override
        public void run() {
            super.run();
            List<LockCardLineInfo> mList = new ArrayList<>();
            if (!phone.equals("null") && !pwd.equals("null")) {
                String password = AESEncryptor.decryptLocal(pwd);
                //创建向服务器提交的数据
                LockPwdListBean bean = new LockPwdListBean(phone, password, uuid);
                //创建Class对象以及json对象
                Class<LockCardListResult> c = LockCardListResult.class;
                String req = JsonUtil.objectToJson(bean);
                try {
                    //获取服务器返回的结果
                    LockCardListResult result = WebApiUtil.request("/sub/lock_get_card", c, AESEncryptor.encrypt(req));
                    // A failed or non-success reply sends no message, so the list keeps what it
                    // showed before; exceptions are only printed.
                    if (result != null && result.getState() != null && result.getState().equals("success")) {
                        if (result.getCards() != null && result.getCards().size() > 0) {
                            //筛选所有匹配名称的卡片
                            for (LockCardLineInfo li : result.getCards()) {
                                // Exact, case-sensitive match against the label name passed in by
                                // LockCardTypeMainFragment.
                                if (li.getCardName().equals(name)) {
                                    mList.add(li);
                                }
                            }
                        }
                        // A successful reply with no matching card still sends an empty list,
                        // which clears the screen.
                        Message msg = new Message();
                        msg.obj = mList;
                        mHandler.sendMessage(msg);
                    }
                } catch (WebApiException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
