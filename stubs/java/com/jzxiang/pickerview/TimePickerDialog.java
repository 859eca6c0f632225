// Stand-in for the com.jzxiang.pickerview library (not on any registry here): a dialog with
// year/month/day/hour/minute wheels that reports the picked time (not before the minimum) to onDateSet.
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    OnDateSetListener callBack;
    String cancel, sure, title;
    long min, current;
    int themeColor;
    final NumberPicker[] wheels = new NumberPicker[5];

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Math.max(current, min));
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
        int[] lows = {c.get(Calendar.YEAR), 1, 1, 0, 0};
        int[] highs = {c.get(Calendar.YEAR) + 10, 12, c.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59};
        LinearLayout row = new LinearLayout(getActivity());
        for (int i = 0; i < 5; i++) {
            wheels[i] = new NumberPicker(getActivity());
            wheels[i].setMinValue(lows[i]);
            wheels[i].setMaxValue(highs[i]);
            wheels[i].setValue(c.get(fields[i]) + (i == 1 ? 1 : 0));
            wheels[i].setWrapSelectorWheel(false);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        NumberPicker.OnValueChangeListener days = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar m = Calendar.getInstance();
                m.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
                wheels[2].setMaxValue(m.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        wheels[0].setOnValueChangedListener(days);
        wheels[1].setOnValueChangedListener(days);
        TextView head = new TextView(getActivity());
        head.setText(title);
        head.setTextColor(0xffffffff);
        head.setBackgroundColor(themeColor);
        head.setPadding(32, 24, 32, 24);
        return new AlertDialog.Builder(getActivity())
                .setCustomTitle(head)
                .setView(row)
                .setNegativeButton(cancel, null)
                .setPositiveButton(sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onDateSet(TimePickerDialog.this, Math.max(getPickedMillis(), min));
                    }
                })
                .create();
    }

    long getPickedMillis() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue(), wheels[3].getValue(), wheels[4].getValue());
        return c.getTimeInMillis();
    }

    public static class Builder {
        TimePickerDialog dialog = new TimePickerDialog();

        public Builder setCallBack(OnDateSetListener listener) {
            dialog.callBack = listener;
            return this;
        }

        public Builder setCancelStringId(String text) {
            dialog.cancel = text;
            return this;
        }

        public Builder setSureStringId(String text) {
            dialog.sure = text;
            return this;
        }

        public Builder setTitleStringId(String text) {
            dialog.title = text;
            return this;
        }

        /**
         * Ignored here; in the library, setCyclic makes the wheels wrap around, while this stub
         * never wraps them.
         */
        public Builder setCyclic(boolean cyclic) {
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            dialog.min = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            dialog.current = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            dialog.themeColor = color;
            return this;
        }

        /**
         * Ignored here, so all five wheels always show; the library shows only the wheels of the
         * given Type, such as hours and minutes.
         */
        public Builder setType(Type type) {
            return this;
        }

        /**
         * The library applies these text colors and this text size to the wheel items; this stub
         * ignores them.
         */
        public Builder setWheelItemTextNormalColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }
}
