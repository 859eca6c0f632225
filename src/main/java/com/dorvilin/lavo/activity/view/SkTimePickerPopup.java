/*
 * Builds and shows at once a full-screen popup with an hour wheel plus a close option, and reports
 * the choice through a listener. The wheel's select callback keeps the pick in time. The confirm
 * button passes time to whichever listener is set at click time, so setTimeListener may be called
 * after the constructor, as long as it happens before the user confirms. Cancel and the X icon
 * dismiss without reporting.
 */
package com.dorvilin.lavo.activity.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dorvilin.lavo.R;

import java.util.ArrayList;
import java.util.List;

public class SkTimePickerPopup {
    public interface GetTimeListener {
        public void getTime(int time);
    }

    /* 小时 ( int ) */
    int time = 24;

    public SkTimePickerPopup(final Context context, View v, int selected) {
        View view = LayoutInflater.from(context).inflate(R.layout.sk_popup_time_picker, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 设置popupWindow可获取焦点
        popupWindow.setFocusable(true);
        // 设置popupWindow背景为透明
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        // 点击确定按钮
        Button time_do = (Button) view.findViewById(R.id.sk_button_popup_time_picker_do);
        time_do.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击确定返回时间
                gtl.getTime(time);
                popupWindow.dismiss();
            }
        });
        // 点击取消按钮
        Button time_cancel = (Button) view.findViewById(R.id.sk_button_popup_time_picker_cancel);
        time_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // 通过X号关闭
        ImageView popup_cancel = (ImageView) view.findViewById(R.id.sk_image_popup_time_picker_cancel);
        popup_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // 小时选择器初始化
        SkTimePickerView hour_pv = (SkTimePickerView) view.findViewById(R.id.hour_pv);
        // Builds 25 labels: indexes 0 to 23 are zero-padded hours such as 07:00, and index 24 is
        // the close entry.
        List<String> data = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            data.add("0" + i + ":00");
        }
        for (int i = 10; i < 24; i++) {
            data.add(i + ":00");
        }
        // 加入一个关闭选项
        data.add("关闭");
        hour_pv.setData(data);
        hour_pv.setOnSelectListener(new SkTimePickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                if (text.equals("关闭")) {
                    time = 24;
                } else {
                    // Takes the text before the colon, so 07:00 gives 07, which Integer.valueOf
                    // turns into 7.
                    time = Integer.valueOf(text.split(":")[0]);
                }
            }
        });

        if (selected >= 0 && selected <= 25) {
            hour_pv.setSelected(selected);
        }
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * A no-op default, so confirm works even without a listener; field initializers run before the
     * constructor body, so this is already set when the click handlers are built.
     */
    GetTimeListener gtl = new GetTimeListener() {
        @Override
        public void getTime(int time) {
        }
    };

    public void setTimeListener(GetTimeListener gtl) {
        this.gtl = gtl;
    }
}
