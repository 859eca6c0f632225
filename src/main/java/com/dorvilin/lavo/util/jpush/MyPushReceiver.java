/*
 * Handles JPush broadcasts of three kinds: custom messages, notifications arriving, and
 * notifications being opened. A custom message whose extra JSON carries action "true" restarts the
 * tag and alias sync in TagAliasHelper; any other action shows an error toast. Opening a
 * notification parses its extra JSON and then picks a screen. If status is "true", it picks a
 * device screen by device type and passes serial, uuid and a bind or share type. Any other status
 * opens the message list. The stored phone in the "SmartGateway" preferences decides between bind
 * and share.
 */
package com.dorvilin.lavo.util.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dorvilin.lavo.GatewayApplication;
import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.MessageActivity;
import com.dorvilin.lavo.activity.sub.gas.NaturalgasMainActivity;
import com.dorvilin.lavo.activity.sub.hcho.HCHOMainActivity;
import com.dorvilin.lavo.activity.sub.lock.LockMainActivity;
import com.dorvilin.lavo.activity.sub.magnetic.MagneticMainActivity;
import com.dorvilin.lavo.activity.sub.switchs.SwitchMainActivity;
import com.dorvilin.lavo.activity.sub.switchs.SwitchSetActivity;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.util.jpush.type.MessageExtra;
import com.dorvilin.lavo.util.jpush.type.NotificationExtra;

/**
 * 自定义消息接收者
 */
public class MyPushReceiver extends BroadcastReceiver {
    private static final String TAG = "MyPushReceiver";

    /**
     * Each branch compares the intent action with a JPush constant, so actions outside these three
     * do nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // 自定义消息
            String extra = bundle
                    .getString(JPushInterface.EXTRA_EXTRA);
            if (!JPushUtil.isEmpty(extra)) {
                MessageExtra data = JsonUtil.jsonToBean(
                        extra, MessageExtra.class);
                // The action is compared with the string "true"; a null action, or any other text,
                // falls to the error toast below.
                String action = data.getAction();
                if (action != null && action.equals("true")) {
                    // 重新初始化别名标签推送
                    TagAliasHelper.initTagAndAlias(GatewayApplication.getContext());
                } else {
                    Toast.makeText(context,R.string.jpush_error_json, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // Arriving notifications are only logged; all navigation waits until the user opens
            // one.
            Log.e(TAG, "[MyReceiver] 接收到推送下来的通知");
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String extrasJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
            if (!JPushUtil.isEmpty(extrasJson)) {
                NotificationExtra data = JsonUtil.jsonToBean(
                        extrasJson, NotificationExtra.class);
                // 预防传过来的json不规范
                String status = data.getStatus();
                // The checks on status, content and bindPhone are nested, so if any of the three
                // is null nothing is started and no toast is shown.
                if (status != null) {
                    String content = data.getContent();
                    if (content != null) {
                        String bindPhone = data.getBindPhone();
                        if (bindPhone != null) {
                            if ("true".equals(status)) {
                                Intent outNotificationIntent = null;

                                // 按设备类型跳转到对应设备界面
                                switch (data.getDeviceType()) {
                                    case 3:
                                        outNotificationIntent = new Intent(context, SwitchMainActivity.class);
                                        // content carries the switch number as a decimal string
                                        // here; for example "2" is passed to the activity as num
                                        // 2.
                                        outNotificationIntent.putExtra("num", Integer.parseInt(data.getContent()));
                                        break;
                                    case 4:
                                        outNotificationIntent = new Intent(context, SwitchSetActivity.class);
                                        break;
                                    case 5:
                                        // The text "init" from a gas device means there is no
                                        // reading yet, so only a toast appears and no screen
                                        // opens.
                                        if (content.equals("init")) {
                                            Toast.makeText(context, R.string.gas_need_refresh, Toast.LENGTH_SHORT).show();
                                        } else {
                                            outNotificationIntent = new Intent(context, NaturalgasMainActivity.class);
                                        }
                                        break;
                                    case 6:
                                        // Content is read as a number, and a negative value means
                                        // no valid reading yet. For example "-1" shows the refresh
                                        // toast, while "0.05" opens the HCHO screen.
                                        if (Float.valueOf(content) < 0) {
                                            Toast.makeText(context, R.string.hcho_need_refresh, Toast.LENGTH_SHORT).show();
                                        } else {
                                            outNotificationIntent = new Intent(context, HCHOMainActivity.class);
                                        }
                                        break;
                                    case 1:
                                        outNotificationIntent = new Intent(context, LockMainActivity.class);
                                        break;
                                    case 2:
                                        outNotificationIntent = new Intent(context, MagneticMainActivity.class);
                                        break;
                                }
                                // The intent is null when the device type is unknown or when a gas
                                // or HCHO toast was shown instead.
                                if (outNotificationIntent != null) {
                                    outNotificationIntent.putExtra("serial", data.getSerial());
                                    outNotificationIntent.putExtra("uuid", data.getUUID());
                                    String type = "share";
                                    // A stored phone that is missing reads as the string "null".
                                    SharedPreferences sp = context.getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
                                    String phone = sp.getString("phone", "null");
                                    // The device counts as bound only when the pushed bindPhone
                                    // equals the phone saved locally. For example, pushed "123"
                                    // against stored "123" gives "bind", and against stored "456"
                                    // it gives "share".
                                    if (bindPhone.equals(phone)) {
                                        type = "bind";
                                    }
                                    outNotificationIntent.putExtra("type", type);
                                    // 转到设备界面
                                    outNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(outNotificationIntent);
                                }

                            } else {
                                // Any status other than "true" opens the message list and passes
                                // no device extras.
                                Intent outNotificationIntent = new Intent(context, MessageActivity.class);
                                outNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(outNotificationIntent);
                            }
                        }
                    }
                }
            }
        }
    }
}
