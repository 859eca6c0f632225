/*
 * Shows the card labels of one lock, each with the number of cards that carry that name. serial,
 * uuid and type come from the fragment's arguments, and the phone and password come from the
 * "SmartGateway" preferences. Each onResume scrolls to the top and starts FlashThread, which
 * fetches the lock's cards, groups them by card name and posts the new label list to the main
 * thread. Tapping a label opens LockCardTypeDetailActivity with serial, uuid, type and the label
 * name, and that screen shows the matching cards.
 */
package com.dorvilin.lavo.activity.sub.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.LockTypeLabelAdapter;
import com.dorvilin.lavo.activity.view.ListViewForScrollView;
import com.dorvilin.lavo.bean.info.LockCardLineInfo;
import com.dorvilin.lavo.bean.info.LockTypeLabelBean;
import com.dorvilin.lavo.bean.request.sub.LockPwdListBean;
import com.dorvilin.lavo.bean.result.sub.LockCardListResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class LockCardTypeMainFragment extends Fragment {
    String serial,uuid,type;
    private View view;
    ScrollView sv;
    String phone,pwd;
    ListView listview_tag;
    /**
     * Backing list of adapter_tag, shared by reference; it is changed only in the runnable posted
     * from FlashThread.
     */
    List<LockTypeLabelBean> list_tag=new ArrayList<>();
    LockTypeLabelAdapter adapter_tag;
    private Handler mHandler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must hold serial, uuid and type before the fragment is created.
        Bundle bundle = getArguments();
        serial = bundle.getString("serial");
        uuid = bundle.getString("uuid");
        type=bundle.getString("type");
       //取出电话号码
        System.out.println("serial: " + serial + "; uuid: " + uuid+"; type: "+type);
        // "null" is the marker for a value that was never saved, and FlashThread checks for it
        // before sending.
        SharedPreferences sp = getActivity().getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
        phone = sp.getString("phone", "null");
        pwd = sp.getString("password", "null");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lock_card_type_main, container, false);

        listview_tag = (ListViewForScrollView) view.findViewById(R.id.sk_listview_lock_card_type_main_tag_list);
        adapter_tag = new LockTypeLabelAdapter(getActivity(),list_tag);
        listview_tag.setAdapter(adapter_tag);

        sv = (ScrollView)view.findViewById(R.id.sk_scrollview_lock_card_type_main);

        listview_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),LockCardTypeDetailActivity.class);
                intent.putExtra("serial",serial);
                intent.putExtra("uuid",uuid);
                intent.putExtra("type",type);
                intent.putExtra("name",((LockTypeLabelBean)parent.getItemAtPosition(position)).getLabelName());
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // sv is assigned in onCreateView, which runs before onResume, so it is set here.
        sv.smoothScrollTo(0,0);
        System.out.println("LockFingerTypeMainFragment onresume.");
        FlashThread flashThread = new FlashThread();
        flashThread.start();
    }

    class FlashThread extends Thread{
        @Override
        public void run() {
            super.run();
            List<LockCardLineInfo> mList=new ArrayList<>();
            // If the phone or password is missing, no request is made and the labels stay as they
            // are.
            if(!phone.equals("null") && !pwd.equals("null")){
                String password=AESEncryptor.decryptLocal(pwd);
                LockPwdListBean bean=new LockPwdListBean(phone, password, uuid);
                Class<LockCardListResult> c=LockCardListResult.class;
                String req=JsonUtil.objectToJson(bean);
                try {
                    LockCardListResult result_index = WebApiUtil.request("/sub/lock_get_card", c, AESEncryptor.encrypt(req));
                    if(result_index!=null && result_index.getState()!=null && result_index.getState().equals("success")){
                        // The labels are built here and swapped in on the main thread, so they
                        // empty when no card is left.
                        final List<LockTypeLabelBean> labels = new ArrayList<>();
                        if(result_index.getCards()!=null && result_index.getCards().size()>0){
                            mList.addAll(result_index.getCards());
                            // Groups by linear search over the labels built so far. Cards named A,
                            // B, A give A with count 2 and B with count 1, in first-seen order.
                            for (LockCardLineInfo li : mList) {
                                boolean state=true;
                                for (LockTypeLabelBean ll : labels) {
                                    if(ll.getLabelName().equals(li.getCardName())){
                                        state=false;
                                        ll.setCount(ll.getCount() + 1);
                                        break;
                                    }
                                }
                                if(state){
                                    // Each label keeps the lock uuid of the first card found with
                                    // that name.
                                    labels.add(new LockTypeLabelBean(li.getSubLockUuid(), li.getCardName(), 1));
                                }
                            }
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                list_tag.clear();
                                list_tag.addAll(labels);
                                adapter_tag.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (WebApiException e) {
                    // On a failed request nothing is posted, so the previous labels remain on
                    // screen.
                    e.printStackTrace();
                }
            }
        }
    }
}
