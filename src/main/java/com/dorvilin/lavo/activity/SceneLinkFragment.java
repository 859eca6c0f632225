/*
 * Shows the user's scene links grouped under their gateways, with at most one gateway expanded at
 * a time to reveal its links. onResume (when the network is up) and a RESULT_OK from
 * EditLinkActivity both call dataFactory, which empties the list and returns a thread that posts
 * the stored phone and password to "/sl/get_link_list". When the answer is "success", that thread
 * sends GET_INFO to myhandler, which picks the expanded gateway, rebuilds final_list through
 * getFinalData and shows or hides the empty-state background. A row's button flips that link's
 * enabled flag through "/sl/enable_link" on its own thread, and the EXECUTE_RESULT message then
 * closes the wait dialog, redraws the list and shows the outcome.
 */
package com.dorvilin.lavo.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.LinkListAdapter;
import com.dorvilin.lavo.activity.scene.EditLinkActivity;
import com.dorvilin.lavo.activity.view.WaitingDialog;
import com.dorvilin.lavo.bean.request.UserLoginInfo;
import com.dorvilin.lavo.bean.request.scene.EnableBean;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.bean.result.link.AllLinkResult;
import com.dorvilin.lavo.bean.result.link.LinkGatewayResult;
import com.dorvilin.lavo.bean.result.link.LinkListResult;
import com.dorvilin.lavo.bean.result.link.LinkSimpleResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.NetworkStatus;
import com.dorvilin.lavo.viewbean.LinkGatewayInfo;
import com.dorvilin.lavo.webapi.RequestTimeoutException;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.ArrayList;
import java.util.List;

public class SceneLinkFragment extends Fragment {

    WaitingDialog dialog_wait;
    FrameLayout back;
    LinkListAdapter adapter;

    SharedPreferences sp;

    private static final int GET_INFO = 1;
    private static final int EXECUTE_RESULT = 2;
    private static final int JSON_ERROR = 3;

    /**
     * Backs the adapter and mixes three kinds of entries: gateway headers, empty-string separators
     * around an expanded gateway's links, and LinkSimpleResult link rows.
     */
    List<Object> final_list = new ArrayList<>();

    /**
     * Replaced by the loader thread and read on the main thread by myhandler and getFinalData;
     * starts empty so those reads have an object before the first load.
     */
    LinkListResult result = new LinkListResult();

    /**
     * Serial of the expanded gateway; an empty string means every gateway is collapsed.
     */
    private String gateway_checked = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene_link, container,
                false);

        ListView listview = (ListView) view.findViewById(R.id.sk_listview_scene_link_list);
        back = (FrameLayout) view.findViewById(R.id.sk_layout_scene_link_background);

        dialog_wait = new WaitingDialog(getActivity());

        adapter = new LinkListAdapter(final_list, getActivity());
        adapter.setOnButtonClickListener(new LinkListAdapter.OnButtonClickListener() {
            @Override
            public void onClick(final int position) {

                dialog_wait.show();
                System.out.println(final_list.get(position));

                new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        // The button only belongs to link rows, so the entry at this position is
                        // cast to LinkSimpleResult.
                        LinkSimpleResult input = (LinkSimpleResult) final_list.get(position);

                        System.out.println(input);

                        if (input.isEditable()) {

                            SharedPreferences sp = getActivity()
                                    .getSharedPreferences("SmartGateway",
                                            Context.MODE_PRIVATE);
                            // The literal "null" is the default meaning a missing preference, so
                            // the request is made only when both phone and password are stored.
                            String phone = sp.getString("phone", "null");
                            String pwd = sp.getString("password", "null");
                            if (!phone.equals("null") && !pwd.equals("null")) {
                                // The stored password is encrypted locally and is decrypted before
                                // going into the request body.
                                String password = AESEncryptor.decryptLocal(pwd);

                                // The new state is the string opposite of the current one: "true"
                                // becomes "false", and any other value becomes "true".
                                String req = JsonUtil
                                        .objectToJson(new EnableBean(phone, password, input.getId(), input.getEnable().equals("true") ? "false" : "true"));

                                try {
                                    Result result = (Result) WebApiUtil
                                            .requestHttps(
                                                    getActivity(),
                                                    "/sl/enable_link",
                                                    Result.class,
                                                    AESEncryptor.encrypt(req));

                                    if (result.getState().equals("success")) {

                                        // The local row is flipped only after the server accepts,
                                        // so a failed request leaves the list showing the old
                                        // state.
                                        input.setEnable(input.getEnable().equals("true") ? "false" : "true");

                                        Message msg = new Message();
                                        msg.what = EXECUTE_RESULT;
                                        msg.obj = "执行成功";
                                        myhandler.sendMessage(msg);

                                    } else {
                                        Message msg = new Message();
                                        msg.what = EXECUTE_RESULT;
                                        msg.obj = "执行失败: " + result.getReason();
                                        myhandler.sendMessage(msg);
                                    }
                                } catch (WebApiException e) {
                                    e.printStackTrace();

                                    Message msg = new Message();
                                    msg.what = EXECUTE_RESULT;
                                    msg.obj = "执行错误";
                                    myhandler.sendMessage(msg);
                                } catch (RequestTimeoutException e) {
                                    e.printStackTrace();

                                    Message msg = new Message();
                                    msg.what = EXECUTE_RESULT;
                                    msg.obj = getString(R.string.request_time_out);
                                    myhandler.sendMessage(msg);
                                }
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = EXECUTE_RESULT;
                            msg.obj = "无权限修改";
                            myhandler.sendMessage(msg);
                        }

                    }
                }

                        .start();
            }
        });

        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object obj = final_list.get(i);

                if (obj instanceof LinkGatewayResult) {
                    LinkGatewayResult info = (LinkGatewayResult) obj;
                    System.out.println(info);
                    if (info.getGwIsLogin() != null) {
                        // Tapping the already expanded gateway collapses every gateway; tapping
                        // another one moves the expansion to it, and in both cases the list is
                        // rebuilt and redrawn.
                        if (gateway_checked.equals(info.getId())) {

                            gateway_checked = "";
                            getFinalData();
                            adapter.notifyDataSetChanged();
                        } else {
                            gateway_checked = info.getId();
                            getFinalData();
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (obj instanceof LinkSimpleResult) {
                    LinkSimpleResult info = (LinkSimpleResult) obj;
                    Intent intent = new Intent(getActivity(), EditLinkActivity.class);
                    intent.putExtra("type", "edit");
                    intent.putExtra("id", info.getId());
                    startActivityForResult(intent, 1);
                }
            }
        });

        Button button_add = (Button) view.findViewById(R.id.sk_button_scene_link_background_add);

        button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), EditLinkActivity.class);
                intent.putExtra("type", "create");
                intent.putExtra("id", "");
                startActivityForResult(intent, 1);

            }
        });

        return view;
    }


    /**
     * Created when the fragment is built, so its messages run on the main thread, where the
     * adapter, dialog and toasts can be touched safely; the loader and toggle threads talk to the
     * UI only through it.
     */
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case GET_INFO:
                    // Expands the first gateway that has at least one link; when none has any, the
                    // previous value of gateway_checked is kept.
                    for (AllLinkResult alr : result.getAllLinks()) {
                        if (alr.getLinks().size() > 0) {
                            gateway_checked = alr.getGwSerial();
                            break;
                        }
                    }
                    getFinalData();
                    adapter.notifyDataSetChanged();
                    // Shows the empty-state background only when no gateway had any links.
                    if (final_list.size() > 0) {
                        back.setVisibility(View.GONE);
                    } else {
                        back.setVisibility(View.VISIBLE);
                    }
                    break;

                case EXECUTE_RESULT:
                    dialog_wait.dismiss();
                    adapter.notifyDataSetChanged();
                    String text = (String) msg.obj;
                    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                    break;

                case JSON_ERROR:
                    Toast.makeText(getActivity(), getString(R.string.json_error), Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here because onCreate runs before onResume, whose dataFactory thread reads the
        // stored credentials from sp.
        sp = getActivity()
                .getSharedPreferences("SmartGateway",
                        Context.MODE_PRIVATE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a network only a toast is shown and the list keeps its current contents.
        if (NetworkStatus.getInstance().isNetWorkOn(getActivity())) {
            dataFactory().start();
        } else {
            Toast.makeText(getActivity(),
                    getString(R.string.network_unreachable),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the list and redraws it on the calling thread at once, then returns an unstarted
     * thread that the caller must start. A null parsed result sends JSON_ERROR; a non-"success"
     * state and a WebApiException send no message, so the list stays empty.
     */
    public Thread dataFactory() {
        final_list.clear();
        adapter.notifyDataSetChanged();
        return new Thread() {
            @Override
            public void run() {
                super.run();
                String phone = sp.getString("phone", "null");
                String pwd = sp.getString("password", "null");
                if (!phone.equals("null") && !pwd.equals("null")) {
                    // 构造登陆json字符串
                    String password = AESEncryptor.decryptLocal(pwd);
                    String req = JsonUtil
                            .objectToJson(new UserLoginInfo(phone, password));
                    try {

                        result = WebApiUtil.request("/sl/get_link_list", LinkListResult.class,
                                AESEncryptor.encrypt(req));

                        if (result == null) {
                            Message msg = new Message();
                            msg.what = JSON_ERROR;
                            myhandler.sendMessage(msg);
                        } else {
                            if (result.getState().equals("success")) {
                                Message msg = new Message();
                                msg.what = GET_INFO;
                                myhandler.sendMessage(msg);
                            }
                        }
                    } catch (WebApiException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Rebuilds final_list from result: gateways with no links are skipped, each other gateway adds
     * a header flagged as expanded or not, and only the expanded one is followed by "", its links
     * and another "". Example: gateways A (0 links), B (2 links), C (1 link) with gateway_checked
     * "B" give [header B(expanded), "", b1, b2, "", header C(collapsed)].
     */
    private void getFinalData() {
        final_list.clear();

        for (AllLinkResult li : result.getAllLinks()) {
            if (li.getLinks().size() > 0) {

                if (gateway_checked.equals(li.getGwSerial())) {
                    final_list.add(new LinkGatewayInfo(li.getGwSerial(), li.getGwName(), li.getGwIsLogin(), true));
                } else {
                    final_list.add(new LinkGatewayInfo(li.getGwSerial(), li.getGwName(), li.getGwIsLogin(), false));
                }

                if (li.getGwSerial().equals(gateway_checked)) {
                    final_list.add("");
                    for (LinkSimpleResult ll : li.getLinks()) {
                        final_list.add(ll);
                    }
                    final_list.add("");
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used both for creating and for editing a link, so either one that ends
        // with RESULT_OK reloads the whole list.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            dataFactory().start();
        }
    }
}
