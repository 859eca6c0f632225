/*
 * Shows one smart lock's main screen and lets the user unlock it remotely with a PIN, sent over
 * HTTPS via its gateway. Intent extras name the gateway serial, lock uuid and gateway type.
 * reflashUI, run on each resume, loads the saved account, fetches the lock's status and
 * capabilities, and fills today's log list. A tap on the lock image opens a PIN popup, subject to
 * a five-try, ten-minute lockout kept in the "SmartGateway Unlock" preferences. Confirming hands
 * the PIN to unlock_handler, which RSA-encrypts it with a per-gateway public key, sends the
 * "Unlock" operation, then shows the unlocked state for ten seconds.
 */
package com.dorvilin.lavo.activity.sub.lock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilin.lavo.BaseActivity;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.adapter.LogAdapter;
import com.dorvilin.lavo.activity.view.WaitingDialog;
import com.dorvilin.lavo.bean.info.LogBean;
import com.dorvilin.lavo.bean.info.LogDate;
import com.dorvilin.lavo.bean.request.SendOperate;
import com.dorvilin.lavo.bean.request.UserGatewayInfo;
import com.dorvilin.lavo.bean.request.sub.LockInfoRequest;
import com.dorvilin.lavo.bean.result.DeviceLogResult;
import com.dorvilin.lavo.bean.result.GatewayRsaResult;
import com.dorvilin.lavo.bean.result.OperateResult;
import com.dorvilin.lavo.bean.result.sub.LockStatusResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.Base64;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.LockLogParseUtil;
import com.dorvilin.lavo.util.RSAUtil;
import com.dorvilin.lavo.webapi.RequestTimeoutException;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.security.PublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Many listeners and handlers share its state. Capability flags written by reflashUI gate the
 * click listeners, and unlock_enable, set only by resetLock_handler, decides whether a tap on the
 * lock starts a new unlock.
 */
public class LockMainActivity extends BaseActivity {
    RelativeLayout back;
    ImageView image_power;
    RelativeLayout layout_power;
    ImageView to_pwd;
    ImageView to_finger;
    ImageView to_card;
    TextView unlock_text;
    LinearLayout unlock_popup;
    ImageView popup_unlock_close;

    /**
     * Read from the launching intent in onCreate and forwarded unchanged as extras to every child
     * screen opened from here.
     */
    String gateway_serial;
    String lock_uuid;
    String gateway_type;

    /**
     * Loaded from the "SmartGateway" preferences in reflashUI; the password is decrypted there,
     * and both go into every request body.
     */
    String phone;
    String password;

    WaitingDialog dialog_wait;

    TextView toolbar_name;

    String device_name = "";

    LinearLayout popup_safe_state;

    ImageView unlock;

    ListView logListView;
    LogAdapter logAdapter;

    /**
     * Holds the PIN from the latest confirmed popup, so the worker thread in unlock_handler can
     * read it after the message is handled.
     */
    String unlock_pwd = "";

    /**
     * Raw "true"/"false" string from the status reply; the PIN-management button compares it
     * directly, while remote_enable holds the same value as a boolean.
     */
    String remote_unlock = "false";

    /**
     * Each starts false and becomes true only if the status reply says "true" for code,
     * fingerprint or card support. They set the icon alpha and whether the matching button opens
     * its screen or shows a toast.
     */
    boolean code_enable = false;
    boolean finger_enable = false;
    boolean card_enable = false;

    /**
     * Backing list handed to logAdapter in onCreate; reflashUI clears and refills this same
     * instance, so the adapter sees new entries without being rebuilt.
     */
    List<LogBean> logList = new ArrayList<>();

    /**
     * True while the screen shows the unlocked state; the lock image's click listener ignores taps
     * while it is true, so no second unlock starts during the ten-second window.
     */
    boolean unlock_enable = false;


    /**
     * Stays false until a status reply arrives, so a tap on the lock before the first successful
     * refresh shows the "remote unlock not enabled" toast.
     */
    boolean remote_enable = false;

    Animation mAnimation = null;

    /**
     * Bound to the main thread when the activity is constructed; reflashUI posts the icon alpha
     * changes through it.
     */
    Handler mHandler = new Handler();


    private static final int NETWORK_TIME_OUT = 1;
    private static final int PROGRAM_ERROR = 2;
    /**
     * Switches the screen between locked and unlocked on the main thread, keyed by
     * LOCK_STATUS_LOCK_FLASH (3) and LOCK_STATUS_UNLOCK_FLASH (4). Any other message is ignored.
     */
    Handler resetLock_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Locked: green background, lock image, "lock closed" text, and unlock_enable
                // cleared so the next tap can start a new unlock.
                case LOCK_STATUS_LOCK_FLASH:
                    back.setBackgroundColor(Color.parseColor("#46b88c"));
                    unlock_enable = false;
                    unlock.setImageResource(R.drawable.sk_selector_lock_main_lock_image);
                    unlock_text.setText("锁已关闭");
                    //把弹出框去掉
                    unlock_popup.setVisibility(View.GONE);
                    break;
                // Unlocked: blue background, open-lock image, "lock opened" text and the unlock
                // popup shown; unlock_enable blocks further taps until the lock message arrives.
                case LOCK_STATUS_UNLOCK_FLASH:
                    back.setBackgroundColor(Color.parseColor("#2f73d1"));
                    unlock_enable = true;


                    unlock.setImageResource(R.drawable.sk_icon_lock_main_unlock);
                    unlock_text.setText("锁已开启");


                    unlock_popup.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Closes the waiting dialog that unlock_handler shows when it begins a request.
     */
    Handler dismiss_dialog_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialog_wait.dismiss();
        }
    };

    /**
     * Shows msg.obj as a short toast; the unlock worker thread sends each result or error text
     * here, so the toast is shown on the main thread.
     */
    Handler toast_used_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(getBaseContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Runs on the main thread when the PIN popup's confirm button sends a message; msg.obj carries
     * the typed PIN. Network work happens on a new thread, and each outcome ends by dismissing the
     * dialog and sending a toast.
     */
    Handler unlock_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            dialog_wait.show();
            unlock_pwd = (String) msg.obj;

            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The PIN travels as "pwd=<digits>". With PIN 1234 this string is "pwd=1234",
                    // and it is the only thing RSA-encrypted.
                    String result_value = "pwd=" + unlock_pwd;
                    String request_rsa;
                    String param_value;
                    GatewayRsaResult rsa_result;
                    try {
                        // Step one asks the server for the gateway's RSA public key. The request
                        // body is the account and gateway serial as JSON, AES-encrypted. Any state
                        // other than "success" ends the attempt with the server's reason.
                        rsa_result = (GatewayRsaResult) WebApiUtil.requestHttps(getBaseContext(), "/gw/gateway_rsa", GatewayRsaResult.class,
                                AESEncryptor.encrypt(JsonUtil.objectToJson(new UserGatewayInfo(phone, password, gateway_serial))));
                        if (rsa_result.getState().equals("success")) {
                            request_rsa = rsa_result.getRsa();
                            // The key string is loaded, the PIN string encrypted with it, and the
                            // bytes Base64-encoded. Spaces are then removed from the text, so the
                            // value placed in JSON has none.
                            PublicKey pk = RSAUtil.loadPublicKey(request_rsa);
                            byte[] rawparam = RSAUtil.encryptData(result_value.getBytes(), pk);
                            String finalparam = Base64.encode(rawparam);
                            finalparam = finalparam.replace(" ", "");
                            // Step two sends the "Unlock" operation for this lock, with the
                            // encrypted PIN and a final "1" argument, as AES-encrypted JSON to the
                            // operate endpoint.
                            param_value = JsonUtil.objectToJson(new SendOperate(phone, password, gateway_serial, lock_uuid, "Unlock", finalparam, "1"));

                            OperateResult result = (OperateResult) WebApiUtil.requestHttps(getBaseContext(), "/sub/send_operate", OperateResult.class,
                                    AESEncryptor.encrypt(param_value));
                            if (result.getState().equals("success")) {
                                // Success resets the attempt counter. The confirm button had
                                // already added one for this try, so a correct PIN never counts
                                // toward the five-try lockout.
                                SharedPreferences sp = getSharedPreferences("SmartGateway Unlock", MODE_PRIVATE);
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putInt(lock_uuid + "_count", 0);
                                edit.commit();
                                dismiss_dialog_handler.handleMessage(new Message());
                                Message msg1 = new Message();
                                msg1.obj = "开锁成功";
                                toast_used_handler.sendMessage(msg1);
                                Message msg2 = new Message();
                                msg2.what = LOCK_STATUS_UNLOCK_FLASH;
                                resetLock_handler.sendMessage(msg2);

                                // Show the unlocked state for ten seconds, then switch back to locked
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        try {
                                            Thread.sleep(10000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        } finally {
                                            Message msg = new Message();
                                            msg.what = LOCK_STATUS_LOCK_FLASH;
                                            resetLock_handler.sendMessage(msg);
                                        }
                                    }
                                }.start();
                            } else {
                                // The server rejected the operation, for example a wrong PIN. The
                                // counter keeps the increment from the confirm button, so these
                                // failures add up toward the lockout.
                                dismiss_dialog_handler.handleMessage(new Message());
                                Message msg1 = new Message();
                                msg1.obj = result.getReason();
                                toast_used_handler.sendMessage(msg1);
                            }
                            // Refreshes status and log after either answer from the operate
                            // endpoint; the argument is not used by reflashUI.
                            reflashUI(getParent());

                        } else {
                            dismiss_dialog_handler.handleMessage(new Message());
                            Message msg1 = new Message();
                            msg1.obj = rsa_result.getReason();
                            toast_used_handler.sendMessage(msg1);
                        }
                    } catch (WebApiException e) {
                        // A WebApiException is reported to the user as a network timeout.
                        e.printStackTrace();
                        dismiss_dialog_handler.handleMessage(new Message());
                        Message msg1 = new Message();
                        msg1.obj = "网络超时";
                        toast_used_handler.sendMessage(msg1);

                        // Undoes the confirm button's increment, since the PIN was never judged;
                        // the count is floored at 0, so a stored 0 stays 0 and 3 becomes 2.
                        SharedPreferences sp = getSharedPreferences("SmartGateway Unlock", MODE_PRIVATE);
                        int lock_count = sp.getInt(lock_uuid + "_count", 0);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putInt(lock_uuid + "_count", lock_count == 0 ? 0 : lock_count - 1);
                        edit.commit();

                    } catch (RequestTimeoutException e) {
                        // The gateway did not answer in time; as with network errors, the try is
                        // taken back off the counter.
                        e.printStackTrace();
                        dismiss_dialog_handler.handleMessage(new Message());
                        Message msg1 = new Message();
                        msg1.obj = "操作超时，网关未响应";
                        toast_used_handler.sendMessage(msg1);
                        SharedPreferences sp = getSharedPreferences("SmartGateway Unlock", MODE_PRIVATE);
                        int lock_count = sp.getInt(lock_uuid + "_count", 0);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putInt(lock_uuid + "_count", lock_count == 0 ? 0 : lock_count - 1);
                        edit.commit();

                    } catch (Exception e) {
                        // Any other failure, including an RSA key or encryption error, shows a
                        // generic error. The counter is not changed, so this try still counts.
                        e.printStackTrace();
                        dismiss_dialog_handler.handleMessage(new Message());
                        Message msg1 = new Message();
                        msg1.obj = "程序运行出错";
                        toast_used_handler.sendMessage(msg1);
                    }
                }
            }.start();
        }
    };


    /**
     * Message codes used by resetLock_handler; unlock_handler sends 4 on success, and its relock
     * thread sends 3 ten seconds later.
     */
    private static final int LOCK_STATUS_LOCK_FLASH = 3;
    private static final int LOCK_STATUS_UNLOCK_FLASH = 4;

    /**
     * Wires the views, reads the intent extras and attaches all click listeners. No data is loaded
     * here; onResume, which follows, calls reflashUI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.sk_toolbar_lock_main);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.joker_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar_name = (TextView) findViewById(R.id.sk_text_toolbar_lock_main_name);
        popup_safe_state = (LinearLayout) findViewById(R.id.sk_layout_lock_main_double_lock_popup);
        back = (RelativeLayout) findViewById(R.id.sk_lock_main_background);
        // The initial locked look matches resetLock_handler's LOCK_STATUS_LOCK_FLASH case.
        back.setBackgroundColor(Color.parseColor("#46b88c"));

        image_power = (ImageView) findViewById(R.id.sk_image_lock_main_power);
        layout_power = (RelativeLayout) findViewById(R.id.sk_layout_lock_main_power);
        unlock_text = (TextView) findViewById(R.id.sk_text_lock_main_lock_enable);
        unlock_text.setText("锁已关闭");
        unlock_popup = (LinearLayout) findViewById(R.id.sk_layout_lock_main_unlock_popup);
        unlock_popup.setVisibility(View.GONE);

        popup_unlock_close = (ImageView) findViewById(R.id.sk_button_lock_main_popup_close);
        popup_unlock_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unlock_popup.setVisibility(View.GONE);
            }
        });

        dialog_wait = new WaitingDialog(LockMainActivity.this);
        Button tolog = (Button) findViewById(R.id.sk_button_lock_main_tolog);
        tolog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent log_intent = new Intent(getBaseContext(), LockLogActivity.class);
                log_intent.putExtra("serial", gateway_serial);
                log_intent.putExtra("uuid", lock_uuid);
                log_intent.putExtra("type", gateway_type);
                startActivity(log_intent);
            }
        });
        // Must run before the adapter is built, because LogAdapter receives dateHeight and
        // contentHeight by value here.
        setHeight();
        logListView = (ListView) findViewById(R.id.sk_list_lock_main_simplelog);
        logAdapter = new LogAdapter(this, logList, dateHeight, contentHeight);
        Intent intent = getIntent();
        gateway_serial = intent.getStringExtra("serial");
        lock_uuid = intent.getStringExtra("uuid");
        gateway_type = intent.getStringExtra("type");

        unlock = (ImageView) findViewById(R.id.sk_image_lock_main_unlock);
        // Unlock requires remote unlocking enabled by the last status reply and the screen not
        // already showing unlocked. The preferences hold, per lock uuid, a "_count" of attempts
        // and a "_time" of the last one, with "null" meaning none stored.
        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remote_enable) {
                    if(unlock_enable==false){
                        SharedPreferences sp = getSharedPreferences("SmartGateway Unlock", MODE_PRIVATE);
                        int lock_count = sp.getInt(lock_uuid + "_count", 0);
                        String lock_time = sp.getString(lock_uuid + "_time", "null");
                        // After five attempts, remote unlocking is blocked for ten minutes
                        if (lock_count >= 5 && !lock_time.equals("null")) {
                                // Same pattern the confirm button writes, so the stored time
                                // parses back here.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                System.out.println(sdf.parse(lock_time).getTime() + 10 * 60 * 1000);
                                System.out.println(System.currentTimeMillis());
                                // Locked out while last attempt + 600000 ms (ten minutes) is still
                                // in the future. With a last attempt at 14:00:00, a tap at 14:05
                                // shows a toast naming 14:10; a tap at 14:12 takes the else
                                // branch.
                                if (sdf.parse(lock_time).getTime() + 10 * 60 * 1000 > System.currentTimeMillis()) {
                                    Toast.makeText(LockMainActivity.this, "密码多次错误，已锁定，请在"
                                            + new SimpleDateFormat("HH:mm").format(new Date(sdf.parse(lock_time).getTime() + 10 * 60 * 1000)) + "后再试", Toast.LENGTH_SHORT).show();

                                } else {
                                    // Lockout expired: the count is reset to 0 and the time set to
                                    // now before the popup opens. A time that fails to parse only
                                    // prints the stack trace and opens no popup.
                                    SharedPreferences.Editor edit = sp.edit();
                                    edit.putString(lock_uuid + "_time", sdf.format(new Date()));
                                    edit.putInt(lock_uuid + "_count", 0);
                                    edit.commit();
                                    UnlockPopup();
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            UnlockPopup();
                        }
                    }
                } else {
                    Toast.makeText(LockMainActivity.this, "未开启远程开锁功能", Toast.LENGTH_SHORT).show();
                }

            }
        });
        to_finger = (ImageView) findViewById(R.id.sk_image_lock_main_finger);
        to_finger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fingerprint and card buttons open their managers only when the device
                // supports that method; otherwise a toast says it is unsupported.
                if (finger_enable) {
                    Intent intent = new Intent(getBaseContext(), LockFingerPwdManagerActivity.class);
                    intent.putExtra("serial", gateway_serial);
                    intent.putExtra("uuid", lock_uuid);
                    intent.putExtra("type", gateway_type);
                    startActivity(intent);
                } else {
                    Toast.makeText(LockMainActivity.this, "该设备不支持指纹开锁", Toast.LENGTH_SHORT).show();
                }
            }
        });


        to_pwd = (ImageView) findViewById(R.id.sk_image_lock_main_pwd);
        to_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN manager needs both code support and remote unlock switched on, so it can
                // show two different toasts.
                if (code_enable) {
                    if (remote_unlock.equals("true")) {
                        Intent intent = new Intent(getBaseContext(), LockPwdManagerActivity.class);
                        intent.putExtra("serial", gateway_serial);
                        intent.putExtra("uuid", lock_uuid);
                        intent.putExtra("type", gateway_type);
                        startActivity(intent);
                    } else {
                        Toast.makeText(LockMainActivity.this, "未开启远程开锁功能", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LockMainActivity.this, "该设备不支持密码开锁", Toast.LENGTH_SHORT).show();
                }
            }
        });
        to_card = (ImageView) findViewById(R.id.sk_image_lock_main_card);
        to_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (card_enable) {
                    Intent intent = new Intent(getBaseContext(), LockCardPwdManagerActivity.class);
                    intent.putExtra("serial", gateway_serial);
                    intent.putExtra("uuid", lock_uuid);
                    intent.putExtra("type", gateway_type);
                    startActivity(intent);
                } else {
                    Toast.makeText(LockMainActivity.this, "该设备不支持刷卡开锁", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Runs reflashUI on the thread that calls onResume. The requests return before the method
     * does, and their results reach views through posted runnables.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reflashUI(this);

    }

    /**
     * Does nothing unless both phone and password are stored, with "null" as the missing marker.
     * The status and log requests run in separate try blocks, so a failed status request still
     * lets the log load.
     */
    private void reflashUI(Activity activity) {
        SharedPreferences sp = getSharedPreferences("SmartGateway", MODE_PRIVATE);

        phone = sp.getString("phone", "null");
        String pwd = sp.getString("password", "null");
        if (!phone.equals("null") && !pwd.equals("null")) {
            password = AESEncryptor.decryptLocal(pwd);

            try {
                // The status reply sets the capability flags, the safe-status popup, the
                // low-battery banner and the toolbar name. A null field in the reply throws
                // NullPointerException, which the generic catch absorbs, leaving the later steps
                // of this block undone.
                final LockStatusResult result = WebApiUtil.request("/sub/lock_status", LockStatusResult.class,
                        AESEncryptor.encrypt(JsonUtil.objectToJson(new LockInfoRequest(phone, password, gateway_serial, lock_uuid))));
                // Any value other than exactly "true" counts as disabled, for remote unlock and
                // for each capability below.
                remote_enable = result.getRemote_unlock().equals("true") ? true : false;
                remote_unlock = result.getRemote_unlock();
                System.out.println(result);
                code_enable = result.getSup_code().equals("true") ? true : false;
                finger_enable = result.getSup_fp().equals("true") ? true : false;
                card_enable = result.getSup_card().equals("true") ? true : false;
                // Supported methods show at full alpha 255 and unsupported ones dimmed at 100; the
                // change is posted because the flags may be set off the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code_enable) {
                            to_pwd.setImageAlpha(255);
                        } else {
                            to_pwd.setImageAlpha(100);

                        }
                        if (finger_enable) {
                            to_finger.setImageAlpha(255);
                        } else {
                            to_finger.setImageAlpha(100);
                        }
                        if (card_enable) {
                            to_card.setImageAlpha(255);
                        } else {
                            to_card.setImageAlpha(100);
                        }
                    }
                });
                // A missing safe_status leaves the popup's visibility as it was; only "true" shows
                // it, and any other value hides it.
                if (result.getSafe_status() != null) {
                    if (result.getSafe_status().equals("true")) {
                        popup_safe_state.post(new Runnable() {
                            @Override
                            public void run() {
                                popup_safe_state.setVisibility(View.VISIBLE);
                            }
                        });

                    } else {
                        popup_safe_state.post(new Runnable() {
                            @Override
                            public void run() {
                                popup_safe_state.setVisibility(View.GONE);
                            }
                        });

                    }
                }

                // Only "low" changes anything, and it only shows the banner, so once shown the
                // banner stays for the life of the activity.
                if (result.getPower() != null) {
                    if (result.getPower().equals("low")) {
                        image_power.post(new Runnable() {
                            @Override
                            public void run() {
                                layout_power.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }


                // Also stored in the field, so the settings menu can pass the name to
                // LockMoreActivity.
                device_name = result.getName();
                toolbar_name.post(new Runnable() {
                    @Override
                    public void run() {
                        toolbar_name.setText(device_name);
                    }
                });
            } catch (WebApiException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Loads today's entries for this lock. Only WebApiException is caught here, so
                // other exceptions propagate to the caller.
                final DeviceLogResult log = WebApiUtil.request("/sub/device_log_today", WebApi.DEVICE_LOG_RESULT,
                        AESEncryptor.encrypt(JsonUtil.objectToJson(new LockInfoRequest(phone, password, gateway_serial, lock_uuid))));

                logListView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null reply shows the JSON-error toast and leaves the previous list
                        // contents in place.
                        if (log == null) {
                            Toast.makeText(LockMainActivity.this, getString(R.string.json_error), Toast.LENGTH_SHORT).show();
                        } else {
                            logList.clear();
                            logList.addAll(LockLogParseUtil.parseMagneticLog(log.getLogs(), false));
                            // With no entries for today, a single "today" date header is added so
                            // the list still shows a section.
                            if (logList.size() == 0) {
                                logList.add(new LogDate("今天", "", false));
                            }
                            logListView.setAdapter(logAdapter);
                        }
                    }
                });
            } catch (WebApiException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds a full-window PIN dialog. Confirm hands the PIN to unlock_handler and records the
     * attempt; cancel or a tap on the dimmed background closes it without recording anything.
     */
    private void UnlockPopup() {
        View popview = LayoutInflater.from(this).inflate(R.layout.activity_lock_unlock_pwd, null);
        TextView text_confirm = (TextView) popview.findViewById(R.id.sk_text_lock_unlock_pwd_confirm);
        TextView text_cancel = (TextView) popview.findViewById(R.id.sk_text_lock_unlock_pwd_cancel);
        final EditText edit_pwd = (EditText) popview.findViewById(R.id.sk_edit_lock_unlock_pwd_lockpwd);
        LinearLayout layoout_background = (LinearLayout) popview.findViewById(R.id.sk_layout_lock_unlock_pwd_background);
        LinearLayout layoout_main = (LinearLayout) popview.findViewById(R.id.sk_layout_lock_unlock_pwd_main);

        // Both sizes are MATCH_PARENT. The true makes the window focusable so the
        // EditText can take keyboard input. The transparent background lets the layout's own
        // background show.
        final PopupWindow popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(LockMainActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        text_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN goes as msg.obj and unlock_handler reads it later on the main thread; an
                // empty field is still sent as an empty string.
                Message msg = new Message();
                msg.obj = edit_pwd.getText().toString();
                unlock_handler.sendMessage(msg);
                popupWindow.dismiss();

                // Every confirm adds one to the attempt count and stamps the time before the
                // result is known. unlock_handler later resets the count on success or takes the
                // one back on network and timeout errors, so the count grows only on rejections or
                // other errors. After five, the lock-image listener enforces the ten-minute wait.
                SharedPreferences sp = getSharedPreferences("SmartGateway Unlock", MODE_PRIVATE);
                int lock_count = sp.getInt(lock_uuid + "_count", 0);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SharedPreferences.Editor edit = sp.edit();
                edit.putString(lock_uuid + "_time", sdf.format(new Date()));
                edit.putInt(lock_uuid + "_count", lock_count + 1);
                edit.commit();

                System.out.println(sp.getInt(lock_uuid + "_count", 0));
                System.out.println(sp.getString(lock_uuid + "_time", "null"));
            }
        });

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The background layout fills the window, so a tap outside the dialog body dismisses it.
        layoout_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // Gives the dialog body its own click handler, so taps on it stop there instead of
        // dismissing the popup.
        layoout_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //空方法用来挡住背景点击
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lock_main, menu);
        return true;
    }

    /**
     * The settings item opens LockMoreActivity with the lock's identifiers and the name from the
     * last status reply, which is "" if none has loaded yet.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = new Intent(LockMainActivity.this, LockMoreActivity.class);
            intent.putExtra("serial", gateway_serial);
            intent.putExtra("uuid", lock_uuid);
            intent.putExtra("name", device_name);
            intent.putExtra("type", gateway_type);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Row heights in pixels for date headers and log entries, computed once in setHeight and
     * passed to LogAdapter.
     */
    private int dateHeight;
    private int contentHeight;

    /**
     * Sizes list rows as fixed fractions of the screen height. The height is integer-divided by
     * 100 before scaling, so 1920 px gives 19 × 4.7 = 89 for dates and 19 × 6.2 = 117 for entries,
     * after truncation.
     */
    private void setHeight() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenHeight = display.getHeight();
        dateHeight = (int) (((screenHeight / 100) * 4.7));
        contentHeight = (int) ((screenHeight / 100) * 6.2);
    }
}
