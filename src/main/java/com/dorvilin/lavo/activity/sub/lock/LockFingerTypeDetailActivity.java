/*
 * Shows the fingerprints of one lock that carry a single name, fetched from the web API and
 * ordered by fingerprint index. onCreate reads the stored login and the lock, type, name and
 * serial extras, then binds the list to an adapter. Each onResume starts a MyThread that requests
 * the lock's fingerprints, keeps those whose name matches, and posts the result to the main
 * thread, where the shared list is replaced, sorted and redrawn. For the "bind" type, tapping a
 * row opens the rename screen, and the name it returns becomes the filter for the next fetch.
 */
package com.dorvilin.lavo.activity.sub.lock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.FingerLineAdapter;
import com.dorvilin.lavo.activity.view.ListViewForScrollView;
import com.dorvilin.lavo.bean.info.LockFingerLineInfo;
import com.dorvilin.lavo.bean.request.sub.LockPwdListBean;
import com.dorvilin.lavo.bean.result.sub.LockFingerListResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LockFingerTypeDetailActivity extends AppCompatActivity {

    /**
     * Both fall back to the string "null" when nothing is stored; MyThread checks for that value
     * before making a request.
     */
    String phone, pwd;
    String uuid;
    String type;
    String name;
    String serial;
    ListView listview;
    FingerLineAdapter adapter;
    /**
     * Backs the adapter and is changed only inside the Runnable posted to mHandler, so it is
     * touched only on the main thread.
     */
    List<LockFingerLineInfo> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_finger_type_detail);
        Toolbar tool = (Toolbar) findViewById(R.id.sk_toolbar_lock_finger_type_detail);
        tool.setTitle("");
        setSupportActionBar(tool);
        tool.setNavigationIcon(R.drawable.joker_back);
        tool.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);
        phone = sp.getString("phone", "null");
        pwd = sp.getString("password", "null");
        Intent intent = getIntent();
        uuid = intent.getStringExtra("uuid");
        type = intent.getStringExtra("type");
        name = intent.getStringExtra("name");
        serial = intent.getStringExtra("serial");
        listview = (ListViewForScrollView) findViewById(R.id.sk_listview_lock_finger_type_detail);
        adapter = new FingerLineAdapter(this, list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Rows respond only for the "bind" type; any other type leaves taps without
                // effect.
                if (type.equals("bind")) {
                    Intent intent=new Intent(LockFingerTypeDetailActivity.this,LockFingerPwdModifyNameActivity.class);
                    intent.putExtra("uuid",uuid);
                    intent.putExtra("id",((LockFingerLineInfo)parent.getItemAtPosition(position)).getFpId());
                    intent.putExtra("name",name);
                    intent.putExtra("serial",serial);
                    // Request code 0 is the value onActivityResult checks for.
                    startActivityForResult(intent,0);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult runs before onResume, so the reload that onResume starts already
        // filters by the newly returned name.
        if (requestCode==0&&resultCode==RESULT_OK){
            name=(String)data.getCharSequenceExtra("name");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new fetch runs on every resume, including the return from the rename screen.
        new MyThread().start();
    }

    /**
     * Created together with the activity, so posted Runnables run on the main thread that owns the
     * list and adapter.
     */
    private Handler mHandler = new Handler();

    public class SortIndex implements Comparator<LockFingerLineInfo> {
        Collator cmp = Collator.getInstance(Locale.CHINA);

        /**
         * Orders by fingerprint index, smallest first: indexes 5 and 3 compare as 1, so 3 comes
         * first; equal indexes give 0.
         */
        public int compare(LockFingerLineInfo o1, LockFingerLineInfo o2) {
            if (o1.getFpIndex() > o2.getFpIndex()) {
                return 1;
            } else if (o1.getFpIndex() < o2.getFpIndex()) {
                return -1;
            }
            return 0;
        }
    }

    class MyThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Built off the main thread and handed over complete, so the shown list is never half
            // filled.
            final List<LockFingerLineInfo> mList = new ArrayList<>();
            LockFingerListResult result;
            // 网络获取
            if (!phone.equals("null") && !pwd.equals("null")) {
                String password = AESEncryptor.decryptLocal(pwd);
                LockPwdListBean bean = new LockPwdListBean(phone, password, uuid);
                Class<LockFingerListResult> c = LockFingerListResult.class;
                String req = JsonUtil.objectToJson(bean);
                try {
                    result = WebApiUtil.request("/sub/lock_get_fingerprint", c, AESEncryptor.encrypt(req));
                    System.out.println(result);
                    if (result != null && result.getState() != null && result.getState().equals("success")) {
                        if (result.getFingerprints() != null && result.getFingerprints().size() > 0) {
                            for (LockFingerLineInfo li : result.getFingerprints()) {
                                // Keeps only fingerprints whose name equals the name from the
                                // intent or the rename screen.
                                if (li.getFpName().equals(name)) {
                                    mList.add(li);
                                }
                            }
                        }
                        System.out.println(mList);
                        // 成功再给结果
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                list.clear();
                                list.addAll(mList);
                                // 按指纹编号排序
                                Collections.sort(list, new SortIndex());
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (WebApiException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
