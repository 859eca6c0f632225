/*
 * Builds and immediately shows a bottom-anchored popup with two pickers for hour and minute,
 * reporting the choice through GetTimeListener. The constructor seeds mHour and mMinute, the
 * pickers' select listeners overwrite them with the parsed label, and the confirm button passes
 * them to the listener. Because the popup is already on screen when the constructor returns,
 * setTimeListener has to be called before the user can confirm.
 */
package com.dorvilin.lavo.activity.scene;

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
import com.dorvilin.lavo.activity.view.SkTimePickerView;

import java.util.ArrayList;
import java.util.List;

public class SkHourMinuteSelectPopupWindow {
    int mHour = 0;
    int mMinute = 0;

    /**
     * Receiver of the confirmed time, set only through setTimeListener.
     */
    GetTimeListener gtl = null;

    public SkHourMinuteSelectPopupWindow(Context context, View parent, int hour, int minute) {
        mHour = hour;
        mMinute = minute;
        View view = LayoutInflater.from(context).inflate(R.layout.sk_popup_hour_minute_select, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        Button time_cancel = (Button) view.findViewById(R.id.sk_button_popup_hour_minute_select_cancel);
        time_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        Button time_do = (Button) view.findViewById(R.id.sk_button_popup_hour_minute_select_do);
        time_do.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the values as last selected, or the constructor's values if neither
                // picker moved.
                gtl.getTime(mHour, mMinute);
                popupWindow.dismiss();
            }
        });

        ImageView image_cancel = (ImageView) view.findViewById(R.id.sk_image_popup_hour_minute_select_cancel);
        image_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        SkTimePickerView picker_hour = (SkTimePickerView) view.findViewById(R.id.sk_picker_popup_hour_minute_select_hour);
        List<String> data_hour = new ArrayList<String>();
        // Zero-padded hour labels "00" to "23", so each index equals its hour.
        for (int i = 0; i < 10; i++) {
            data_hour.add("0" + i);
        }
        for (int i = 10; i < 24; i++) {
            data_hour.add(i + "");
        }
        picker_hour.setData(data_hour);

        SkTimePickerView picker_minute = (SkTimePickerView) view.findViewById(R.id.sk_picker_popup_hour_minute_select_minute);
        List<String> data_minute = new ArrayList<String>();
        // Twelve minute labels in steps of five: indexes 0 and 1 give "00" and "05", index 2 gives
        // "10", and so on up to "55" at index 11.
        for (int i = 0; i < 12; i++) {
            if (i < 2) {
                data_minute.add("0" + (i * 5));
            } else {
                data_minute.add((i * 5) + "");
            }
        }
        picker_minute.setData(data_minute);

        picker_hour.setOnSelectListener(new SkTimePickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Integer.valueOf drops the padding, so "05" becomes 5.
                mHour = Integer.valueOf(text);
            }
        });

        picker_minute.setOnSelectListener(new SkTimePickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mMinute = Integer.valueOf(text);
            }
        });

        if (mHour >= 0 && mHour < 24) {
            picker_hour.setSelected(mHour);
        }

        if (mMinute >= 0 && mMinute < 60) {
            // Maps a minute to the label at or below it, e.g. 37 / 5 = 7, which selects "35".
            picker_minute.setSelected(mMinute / 5);
        }

        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public interface GetTimeListener {
        void getTime(int hour, int minute);
    }

    public void setTimeListener(GetTimeListener getTimeListener) {
        gtl = getTimeListener;
    }
}
