/*
 * Lets the user rename one lock card and keeps a per-lock history of names used before. The name
 * field starts with the passed-in name, and tapping a tag in either grid replaces it. One grid
 * holds eight fixed names and the other holds the saved names for this lock. Each onResume reloads
 * that history on a background thread and hands it to the main thread through mHandler. The menu
 * action sends the name, with spaces removed, to the server together with the stored phone and
 * decrypted password. On success the name joins the history in the "SmartGateway Lock"
 * preferences, capped at twelve entries, and the screen closes.
 */
package com.dorvilin.lavo.activity.sub.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.request.sub.LockModifyNameNotCodePwdBean;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

public class LockCardPwdModifyNameActivity extends AppCompatActivity {
    EditText select_name;
    GridView grid_fixed, grid_unfixed;
    TagListAdapter adapter_fixed, adapter_unfixed;
    /**
     * uuid keys the saved-name history, id and serial go into the rename request, and name is used
     * only as the field's starting text.
     */
    String uuid, id, name,serial;
    /**
     * Backing list of the history grid, shared by reference with adapter_unfixed so that
     * notifyDataSetChanged shows new contents. It is changed only inside runnables posted to
     * mHandler.
     */
    List<String> list = new ArrayList<>();
    /**
     * Built during field initialisation on the main thread, so anything posted to it runs on the
     * main looper.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_card_pwd_modify_name);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_lock_card_pwd_modify_name);
        //设置标题文字为空
        toolbar.setTitle("");
        //设置自定义的标题栏
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockCardPwdModifyNameActivity.this.finish();
            }
        });

        Intent intent = getIntent();
        uuid = intent.getStringExtra("uuid");
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        serial=intent.getStringExtra("serial");

        select_name = (EditText) findViewById(R.id.sk_edit_lock_card_pwd_modify_name_name);
        select_name.setText(name);
        // Puts the cursor after the last character so typing extends the current name.
        select_name.setSelection(select_name.getText().length());

        grid_fixed = (GridView) findViewById(R.id.sk_gridview_lock_card_pwd_modify_fixed_name);
        grid_unfixed = (GridView) findViewById(R.id.sk_gridview_lock_card_pwd_modify_unfixed_name);

        // getData returns a new list on each call; the same eight names are checked again later so
        // they are kept out of the history.
        adapter_fixed = new TagListAdapter(LockCardPwdModifyNameActivity.this, getData());
        grid_fixed.setAdapter(adapter_fixed);
        grid_fixed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both grids copy the tag's full text, not the shortened label from
                // TagListAdapter, so a six-character tag shown as four characters plus ".." fills
                // in all six.
                select_name.setVisibility(View.VISIBLE);
                select_name.setText(parent.getItemAtPosition(position).toString());
                select_name.setSelection(select_name.getText().length());
            }
        });

        adapter_unfixed = new TagListAdapter(LockCardPwdModifyNameActivity.this, list);
        grid_unfixed.setAdapter(adapter_unfixed);
        grid_unfixed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select_name.setVisibility(View.VISIBLE);
                select_name.setText(parent.getItemAtPosition(position).toString());
                select_name.setSelection(select_name.getText().length());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread starts on every resume, so the history grid refreshes whenever the screen
        // comes back into view.
        FlashThread flashThread = new FlashThread();
        flashThread.start();
    }

    class FlashThread extends Thread {
        @Override
        public void run() {
            super.run();
            SharedPreferences sp = getSharedPreferences("SmartGateway Lock", Context.MODE_PRIVATE);
            // The default "null" means no history is saved for this lock yet; nothing is posted in
            // that case and the grid keeps its current contents.
            String memo_info = sp.getString(uuid, "null");
            if (!memo_info.equals("null")) {
                // The history is stored as one string joined by "@@@", for example "A@@@B@@@C".
                String[] memos = memo_info.split("@@@");
                final List<String> mList = new ArrayList<>();
                if (memos != null && memos.length > 0) {
                    for (String li : memos) {
                        // Inserting each entry at index 0 reverses the order so the newest name is
                        // shown first: "A@@@B@@@C" becomes [C, B, A].
                        mList.add(0, li);
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        list.clear();
                        list.addAll(mList);
                        adapter_unfixed.notifyDataSetChanged();
                    }
                });
            }
        }
    }


    private ArrayList<String> getData() {
        ArrayList<String> mArrayList = new ArrayList<>();
        mArrayList.add("爸爸");
        mArrayList.add("妈妈");
        mArrayList.add("儿子");
        mArrayList.add("女儿");
        mArrayList.add("长辈");
        mArrayList.add("亲人");
        mArrayList.add("朋友");
        mArrayList.add("其他");
        return mArrayList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
       getMenuInflater().inflate(R.menu.menu_lock_finger_pwd_modify_name, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id holds the menu item id and shadows the field, which is why the request
        // reads this.id.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if(id == R.id.sk_lock_modify_pwd_name_name){
            // If either the phone or the password is missing, no request is sent, but the item is
            // still reported as handled.
            SharedPreferences sp = getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
            String phone = sp.getString("phone", "null");
            String pwd = sp.getString("password", "null");
            if (!phone.equals("null") && !pwd.equals("null")) {
                // The saved password is decrypted locally before it goes into the bean, and the
                // whole JSON is encrypted again for transport.
                pwd = AESEncryptor.decryptLocal(pwd);
                LockModifyNameNotCodePwdBean bean = new LockModifyNameNotCodePwdBean();
                bean.setPhone(phone);
                bean.setPassword(pwd);
                bean.setId(this.id);
                // Every space is removed, so "My Card" is sent as "MyCard"; the history stores
                // this same stripped form.
                bean.setName(select_name.getText().toString().replaceAll(" ", ""));
                bean.setSerial(serial);
                final String req = JsonUtil.objectToJson(bean);
                // The request runs off the main thread, and the result comes back through
                // mHandler.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            final Result result = WebApiUtil.request("/sub/lock_modify_card_label", Result.class, AESEncryptor.encrypt(req));
                            // The reply is handled on the main thread, where the screen and its
                            // history may be touched.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Any reply other than state "success", including no reply,
                                    // shows a toast and keeps the screen open with the history
                                    // unchanged.
                                    if (result != null && result.getState().equals("success")) {
                                        SharedPreferences sp_memo = getSharedPreferences("SmartGateway Lock", Context.MODE_PRIVATE);
                                        String memo_info = sp_memo.getString(uuid, "null");
                                        if (!memo_info.equals("null")) {
                                            String[] tag = memo_info.split("@@@");
                                            // status stays true only if the new name is in neither
                                            // the saved history nor the fixed tags, so the history
                                            // holds no duplicates and no fixed names.
                                            boolean status = true;
                                            for (String li : tag) {
                                                if (li.equals(select_name.getText().toString().replaceAll(" ", ""))) {
                                                    status = false;
                                                    break;
                                                }
                                            }
                                            for (String li : getData()) {
                                                if (li.equals(select_name.getText().toString().replaceAll(" ", ""))) {
                                                    status = false;
                                                    break;
                                                }
                                            }
                                            if (status) {
                                                // An empty stored string takes the name without a
                                                // leading separator.
                                                if (memo_info.equals("")) {
                                                    memo_info = select_name.getText().toString().replaceAll(" ", "");
                                                } else {
                                                    memo_info += "@@@" + select_name.getText().toString().replaceAll(" ", "");
                                                }
                                            }
                                            // Drops the oldest entries from the front until at
                                            // most twelve remain. With thirteen entries
                                            // "A@@@B@@@…", the leading "A@@@" is cut.
                                            while (memo_info.split("@@@").length > 12) {
                                                memo_info = memo_info.substring(memo_info.indexOf("@@@") + "@@@".length());
                                            }
                                        } else {
                                            // With no history yet, the list starts with this name
                                            // alone, even if it matches a fixed tag.
                                            memo_info = select_name.getText().toString().replaceAll(" ", "");
                                        }
                                        SharedPreferences.Editor editor = sp_memo.edit();
                                        editor.putString(uuid, memo_info);
                                        // commit writes synchronously, so the history is saved
                                        // before finish closes the screen.
                                        editor.commit();
                                        finish();
                                    } else {
                                        Toast.makeText(LockCardPwdModifyNameActivity.this, "没有返回值", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (WebApiException e) {
                            // A failed request leaves the screen open and writes no history.
                            e.printStackTrace();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LockCardPwdModifyNameActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }.start();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Serves both grids; resource id 0 is passed because getView inflates its own layout.
     */
    class TagListAdapter extends ArrayAdapter<String> {
        private LayoutInflater mInflater = null;
        private Context context;

        public TagListAdapter(Context context, List<String> objects) {
            super(context, 0, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, and only the text is reset.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.gridview_lock_finger_tag_name, null);
            }
            String input = getItem(position);
            TextView tv = (TextView) convertView.findViewById(R.id.textView82);
            // Labels longer than four characters show their first four plus "..", so "Grandpa"
            // appears as "Gran..".
            if(input.length()>4){
                input = input.substring(0, 4) + "..";
            }
            tv.setText(input);
            return convertView;
        }
    }

}
