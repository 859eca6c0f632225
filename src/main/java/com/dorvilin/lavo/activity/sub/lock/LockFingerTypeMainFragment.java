/*
 * Lists the name labels of one lock's fingerprints, with the number of fingerprints under each,
 * plus a total and a maximum count. Each onResume shows a waiting dialog and starts a FlashThread.
 * That thread requests the fingerprints, groups them by name into mList, sorts the groups, and
 * sends one Message to mHandler. On the main thread, mHandler copies mList into the adapter's
 * list, fills the two counters, shows a toast on a network error and closes the dialog. Tapping a
 * label opens LockFingerTypeDetailActivity for that name.
 */
package com.dorvilin.lavo.activity.sub.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.LockTypeLabelAdapter;
import com.dorvilin.lavo.activity.view.WaitingDialog;
import com.dorvilin.lavo.bean.info.LockFingerLineInfo;
import com.dorvilin.lavo.bean.info.LockTypeLabelBean;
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

public class LockFingerTypeMainFragment extends Fragment {
    /**
     * Message codes sent from FlashThread to mHandler; code 0 carries no data and only closes the
     * dialog.
     */
    static final int WEB_ERROR = 2;
    static final int GET_INFO = 1;

    String serial;
    String type;
    String phone;
    String pwd;
    String uuid;
    private View view;

    TextView text_num;
    TextView text_max;
    ListView listview_tag;

    WaitingDialog dialog_wait;

    /**
     * list_tag backs the adapter and is changed only in mHandler, while mList is rebuilt by
     * FlashThread and copied over once finished.
     */
    List<LockTypeLabelBean> list_tag = new ArrayList<>();
    List<LockTypeLabelBean> mList = new ArrayList<>();
    LockTypeLabelAdapter adapter_tag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are expected to hold serial, uuid and type, which are passed on unchanged
        // to the detail screen.
        Bundle bundle = getArguments();
        serial = bundle.getString("serial");
        uuid = bundle.getString("uuid");
        type = bundle.getString("type");
        SharedPreferences sp = getActivity().getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
        phone = sp.getString("phone", "null");
        pwd = sp.getString("password", "null");
        dialog_wait = new WaitingDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lock_finger_type_main, container, false);
        listview_tag = (ListView) view.findViewById(R.id.sk_listview_lock_finger_type_main_tag_list);
        adapter_tag = new LockTypeLabelAdapter(getActivity(), list_tag);
        listview_tag.setAdapter(adapter_tag);
        listview_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                Intent intent = new Intent(getActivity(), LockFingerTypeDetailActivity.class);
                intent.putExtra("serial", serial);
                intent.putExtra("uuid", uuid);
                intent.putExtra("type", type);
                // The tapped label's name becomes the filter the detail screen uses to choose
                // fingerprints.
                intent.putExtra("name", ((LockTypeLabelBean) parent.getItemAtPosition(position)).getLabelName());
                startActivity(intent);
            }
        });
        text_num = (TextView) view.findViewById(R.id.sk_text_lock_finger_type_main_num);
        text_max = (TextView) view.findViewById(R.id.sk_text_lock_finger_type_max_num);
        return view;
    }

    // 初始化数据
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The screen may be gone by the time the reply arrives; its dialog and toast go with it.
            if (getActivity() == null) return;
            // GET_INFO is sent only after FlashThread has finished filling and sorting mList, so
            // the copy below sees the whole result.
            switch (msg.what) {
                case GET_INFO:
                    LockFingerListResult result = (LockFingerListResult) msg.obj;
                    list_tag.clear();
                    list_tag.addAll(mList);
                    // Shows the total number of fingerprints, not the number of labels: three
                    // fingerprints under two names show 3 over two rows.
                    text_num.setText("" + result.getFingerprints().size());
                    text_max.setText(result.getKeynum());
                    adapter_tag.notifyDataSetChanged();
                    break;
                case WEB_ERROR:
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Runs for every code, including 0, so every message FlashThread sends closes the
            // dialog shown in onResume.
            dialog_wait.dismiss();
        }
    };

    // 根据标签名称数量多少排序
    public class SortChineseName implements Comparator<LockTypeLabelBean> {
        Collator cmp = Collator.getInstance(Locale.CHINA);

        /**
         * Sorts by count, largest first, and breaks ties by name under the Chinese-locale
         * Collator. For example, [B:1, A:2, C:2] becomes [A:2, C:2, B:1]: 2 against 1 returns -1,
         * and the tie between A and C is settled by the Collator.
         */
        public int compare(LockTypeLabelBean o1, LockTypeLabelBean o2) {
            if (o1.getCount() >= o2.getCount()) {
                if (o1.getCount() > o2.getCount()) {
                    return -1;
                } else if (o1.getCount() == o2.getCount()) {
                    if (cmp.compare(o1.getLabelName(), o2.getLabelName()) > 0) {
                        return 1;
                    } else if (cmp.compare(o1.getLabelName(), o2.getLabelName()) < 0) {
                        return -1;
                    }
                }
                return 0;
            }
            return 1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog is shown before the thread starts; mHandler closes it when the thread's
        // single message arrives.
        dialog_wait.show();
        new FlashThread().start();
    }

    class FlashThread extends Thread {
        @Override
        public void run() {
            super.run();
            // 定义一个消息传过去
            Message msg;
            LockFingerListResult result_index;
            // "null" is the default read when no phone or password is stored. Without both, no
            // request is made and an empty message only closes the waiting dialog.
            if (!phone.equals("null") && !pwd.equals("null")) {
                // 网络获取
                String password = AESEncryptor.decryptLocal(pwd);
                LockPwdListBean bean = new LockPwdListBean(phone, password, uuid);
                String req = JsonUtil.objectToJson(bean);
                // One Message serves every outcome and is sent once, as GET_INFO on success,
                // WEB_ERROR on exception, or 0 (dialog closed only) otherwise.
                msg = new Message();
                try {
                    result_index = WebApiUtil.request("/sub/lock_get_fingerprint", LockFingerListResult.class, AESEncryptor.encrypt(req));
                    if (result_index != null && result_index.getState() != null && result_index.getState().equals("success")) {
                        // 清空list
                        mList.clear();
                        if (result_index.getFingerprints() != null && result_index.getFingerprints().size() > 0) {
                            // 统计每个名称对应的指纹数量
                            for (LockFingerLineInfo li : result_index.getFingerprints()) {
                                // Stays true when no existing label has this name, which means a
                                // new label must be added.
                                boolean state = true;
                                // Linear search by name: for fingerprints named A, B, A, the third
                                // matches the existing A, which becomes A:2 next to B:1.
                                for (LockTypeLabelBean ll : mList) {
                                    if (ll.getLabelName().equals(li.getFpName())) {
                                        ll.setCount(ll.getCount() + 1);
                                        state = false;
                                        break;
                                    }
                                }
                                if (state) {
                                    // A new label starts at count 1 and takes the sub-lock uuid of
                                    // the first fingerprint found with that name.
                                    mList.add(new LockTypeLabelBean(li.getSubLockUuid(), li.getFpName(), 1));
                                }
                            }
                            // 按数量和中文名排序
                            Collections.sort(mList, new SortChineseName());
                        }
                        // The whole result goes along so mHandler can read the fingerprint total
                        // and getKeynum from it.
                        msg.what = GET_INFO;
                        msg.obj = result_index;
                        mHandler.sendMessage(msg);
                    } else {
                        // Any other reply only closes the waiting dialog.
                        mHandler.sendMessage(msg);
                    }
                } catch (WebApiException e) {
                    e.printStackTrace();
                    msg.what = WEB_ERROR;
                    mHandler.sendMessage(msg);
                }
            } else {
                mHandler.sendEmptyMessage(0);
            }
        }
    }
}
