/*
 * Finds a gateway on the local network by multicast UDP, then binds it to the stored account
 * through the web API. startSearch resets the shared counters and opens the socket. Two worker
 * threads then share that socket: one sends a discovery message each second while the countdown
 * allows, and the other waits for a single reply. Both threads report to UIHandler, which updates
 * the views on the UI thread. When a serial arrives it shows a confirm dialog whose right button
 * posts the bind request, and finish stops the send loop and closes the socket.
 */
package com.dorvilin.lavo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.activity.view.WaitingDialog;
import com.dorvilin.lavo.bean.info.SearchResponse;
import com.dorvilin.lavo.bean.request.UserGatewayInfo;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class SearchGatewayActivity extends BaseActivity implements View.OnClickListener{
    ImageView searchButton;
    ImageView countImage;
    TextView descText;
    ImageView researchButton;
    Animation operatingAnim;
    String serial;
    Toolbar toolbar;
    /**
     * Message codes for UIHandler: FOUND_GATEWAY comes from the receive thread, NO_GATEWAY from
     * the send thread and CANCEL_ADD from the dialog's left button.
     */
    private final int FOUND_GATEWAY = 1;
    private final int NO_GATEWAY = 2;
    private final int CANCEL_ADD = 3;
    protected static final String TAG = "MultiSocket---->";

    /**
     * Seconds left in the countdown, shared across threads: the send thread reads and lowers it,
     * and startSearch and finish reset it. isFound is set by the receive thread and ends the send
     * loop.
     */
    int count = 10;
    boolean isFound = false;
    /**
     * Shared by the send and receive threads; closing it ends a search.
     */
    MulticastSocket socket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_gateway);
        toolbar = (Toolbar) findViewById(R.id.joker_search_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        toolbar.setNavigationIcon(R.drawable.joker_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initViews();
        // The dialog is built after startSearch has started the threads, which still works because
        // UIHandler messages are handled on this thread only after onCreate returns.
        startSearch();
        dialog = new NormalDialog(this);
        dialog.setTitle("确认添加网关");
        dialog.setLeftStr("取消");
        dialog.setRightStr("立即添加");
        dialog.setLeftClickListener(cancelListener);
        dialog.setRightClickListener(confirmListener);
        waitingDialog = new WaitingDialog(this);
    }

    private void initViews() {
        countImage = (ImageView) findViewById(R.id.joker_search_count);
        //将动画装入一个Animation对象
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.sk_round);
        LinearInterpolator lin = new LinearInterpolator();
        //设置动画插入器
        operatingAnim.setInterpolator(lin);
        descText = (TextView) findViewById(R.id.joker_search_desc);
        searchButton = (ImageView) findViewById(R.id.joker_search);
        researchButton = (ImageView) findViewById(R.id.joker_search_research);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);
        researchButton.setOnClickListener(this);
    }

    private void startSearch() {
        // Both flags are reset before initSocket starts the threads, because the send loop reads
        // them on its first pass; a leftover isFound of true would end it at once.
        count = 10;
        isFound = false;
        initSocket();
        if (operatingAnim != null) {//开始动画
            countImage.startAnimation(operatingAnim);
        }
        descText.setText("搜索中...\n请确保网关处于联网状态，且与手机处于同一局域网");
        researchButton.setVisibility(View.INVISIBLE);
    }

    private void initSocket() {
        // Closing the previous socket makes a receive thread still blocked on it throw and end
        // before the new threads start.
        if (socket != null) {
            socket.close();
        }
        try {
            // If this fails on the first call, socket stays null, so the send thread only counts
            // down to NO_GATEWAY and the receive thread returns at once.
            socket = new MulticastSocket(6789);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Thread sendT = new Thread(send);
        Thread receiveT = new Thread(receive);
        sendT.start();
        receiveT.start();
    }

    /**
     * Created on the UI thread when the activity is built, so its messages and posted Runnables
     * run there and may touch views.
     */
    UIHandler uiHandler = new UIHandler();

    class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOUND_GATEWAY:
                    descText.setText("搜索完成");
                    countImage.clearAnimation();
                    // serial was written by the receive thread just before it sent this message.
                    dialog.setContent("请问您是否想要绑定序列号为" + serial + "的智能网关？");
                    dialog.show();
                    break;
                case NO_GATEWAY:
                    descText.setText("未搜到设备");
                    descText.setGravity(Gravity.CENTER);
                    countImage.clearAnimation();
                    researchButton.setVisibility(View.VISIBLE);
                    break;
                // Left dialog button: closes the dialog and shows the re-search button without
                // starting a new search.
                case CANCEL_ADD:
                    dialog.dismiss();
                    countImage.clearAnimation();
                    researchButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            uiHandler.sendEmptyMessage(CANCEL_ADD);
        }
    };
    NormalDialog dialog;
    WaitingDialog waitingDialog;
    View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The request runs on a worker thread, and its result is used on the UI thread through
            // uiHandler. The waiting dialog is dismissed after every branch.
            dialog.dismiss();
            waitingDialog.show();
            // The stored password is decrypted locally, then the phone, password and serial record
            // is serialized to JSON and encrypted again as the request body.
            SharedPreferences sharedPreferences = getSharedPreferences("SmartGateway",
                    Context.MODE_PRIVATE);
            String phone = sharedPreferences.getString("phone", "");
            String passwordEn = sharedPreferences.getString("password", "");
            String password = AESEncryptor.decryptLocal(passwordEn);
            UserGatewayInfo userGatewayInfo = new UserGatewayInfo(phone, password, serial);
            final String param = AESEncryptor.encrypt(JsonUtil.objectToJson(userGatewayInfo));
            new Thread() {
                @Override
                public void run() {
                    try {
                        final Result result = WebApiUtil.request("/user/bind_gateway", WebApi.DEFULT_RESULT, param);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the exact state string success counts as bound; any other
                                // state leaves the screen open, shows the re-search button and the
                                // server's reason.
                                if (result.getState().equals("success")) {
                                    Toast.makeText(SearchGatewayActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    researchButton.setVisibility(View.VISIBLE);
                                    Toast.makeText(SearchGatewayActivity.this, result.getReason(), Toast.LENGTH_LONG).show();
                                }
                                waitingDialog.dismiss();
                            }
                        });
                    } catch (WebApiException e) {
                        // A network failure closes the screen rather than offering a retry.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SearchGatewayActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                                finish();
                                waitingDialog.dismiss();
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.joker_search_research:
                startSearch();
                break;
            case R.id.joker_search:
                // The scan screen replaces this one; finish also closes the socket so the search
                // threads stop.
                Intent intent = new Intent(this, QRScanActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // A count of -1 passes the send loop's count <= 0 check on its next pass, so the loop
        // stops; closing the socket ends a blocked receive.
        count = -1;
        isFound = false;
        if (socket != null) {
            socket.close();
        }
        super.finish();
    }

    Runnable send = new Runnable() {
        @Override
        public void run() {
            InetAddress intAddr;
            // Worked timing with count starting at 10: passes at 10, 9 and 8 send nothing, and
            // passes at 7 down to 1 each send one packet. At 0 the loop closes the socket and
            // posts NO_GATEWAY, about ten seconds after the start.
            while (true) {
                if (isFound) {
                    break;
                }
                if (count <= 0 && !isFound) {
                    if (socket != null) {
                        socket.close();
                    }
                    uiHandler.sendEmptyMessage(NO_GATEWAY);
                    break;
                }
                if ((count < 8) && (socket != null)) {
                    try {
                        Log.v(TAG, "sendMultiBroadcast...");

                        // The multicast group can be overridden by the lavo.discovery system
                        // property; the packet goes to the same port 6789 the socket is bound to.
                        intAddr = InetAddress.getByName(System.getProperty("lavo.discovery", "239.255.255.250"));
                        Log.v(TAG, "send packet");
                        // The discovery request is a small JSON object with an empty macAddress,
                        // encoded with the platform default charset.
                        Map<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put("method", "discovery");
                        paramMap.put("connectionType", "broadcast_udp");
                        paramMap.put("macAddress", "");
                        String jsonString = JsonUtil.objectToJson(paramMap);
                        byte[] buf = jsonString.getBytes();
                        DatagramPacket sendPacket = new DatagramPacket(buf, buf.length, intAddr, 6789);
                        socket.send(sendPacket);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Lowered after the one-second sleep, so each pass of the loop takes about one
                // second.
                count--;
            }
        }
    };
    Runnable receive = new Runnable() {
        @Override
        public void run() {
            DatagramPacket packet;
            // Waits for exactly one datagram; once it arrives, or once the socket is closed, this
            // thread ends.
            if (socket != null) {
                try {
                    Log.v(TAG, "receiver packet");
                    // Replies longer than 2048 bytes are cut to fit, and trim removes the zero
                    // bytes left in the buffer past a shorter reply.
                    byte[] receiveBuf = new byte[2048];
                    packet = new DatagramPacket(receiveBuf, receiveBuf.length);
                    socket.receive(packet);
                    Log.v(TAG, "get data = " + new String(packet.getData()).trim());
                    String jsonString = new String(packet.getData()).trim();
                    SearchResponse searchResponse = JsonUtil.jsonToBean(jsonString, SearchResponse.class);
                    // isFound is set before the message is sent, so the send loop stops at its
                    // next check instead of posting NO_GATEWAY.
                    isFound = true;
                    serial = searchResponse.getSerialNum();
                    uiHandler.sendEmptyMessage(FOUND_GATEWAY);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
