/*
 * Builds a full-screen popup that shows a newly set temporary lock password with its name, expiry
 * text and use count. It lets the user close the popup or send a one-line summary to the system
 * share sheet. The constructor inflates the layout, fills the four text views and builds
 * share_text once. show() then centres the popup over the anchor's window, so it is called after
 * construction and needs an anchor that is attached to a window.
 */
package com.dorvilin.lavo.activity.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvilin.lavo.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 显示新设的临时密码（密码、名称、失效时间、次数），可分享给访客
 */
public class ShareTempPwdPopupWindow {
    Context context;
    PopupWindow popupWindow;
    String share_text;

    public ShareTempPwdPopupWindow(Context context, String password, String name, Date end, int mode) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.sk_popup_share_temp_pwd, null);
        // The formatter uses the device's default locale and time zone. The resulting string is
        // reused in share_text, so the on-screen expiry and the shared message always match.
        String time = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(end) + " 前有效";
        // Only mode 1 means single use; any other value, including 0 or an unknown code, is shown
        // as unlimited.
        String count = mode == 1 ? "仅限一次" : "无限次数";
        ((TextView) view.findViewById(R.id.sk_text_popup_share_temp_pwd_pwd)).setText(password);
        ((TextView) view.findViewById(R.id.sk_text_popup_share_temp_pwd_name)).setText(name);
        ((TextView) view.findViewById(R.id.sk_text_popup_share_temp_pwd_time)).setText(time);
        ((TextView) view.findViewById(R.id.sk_text_popup_share_temp_pwd_count)).setText(count);
        // Built once from the same values as the labels, so the share button sends exactly what
        // the popup shows.
        share_text = "门锁临时密码：" + password + "，" + time + "，" + count;
        // Match-parent size covers the whole screen, and the final true makes the popup focusable
        // so it takes touch and back-key input while shown.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A transparent drawable keeps the layout's own look while still giving PopupWindow a
        // background, which it relies on for dismissing on outside touch or back.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.findViewById(R.id.sk_text_popup_share_temp_pwd_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.sk_text_popup_share_temp_pwd_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, share_text);
                Intent chooser = Intent.createChooser(intent, "分享临时密码");
                // The stored context need not be an Activity, and starting an activity from a
                // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ShareTempPwdPopupWindow.this.context.startActivity(chooser);
                // The popup closes as soon as the share sheet is launched, whether or not a target
                // is picked.
                popupWindow.dismiss();
            }
        });
    }

    public void show(View anchor) {
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
