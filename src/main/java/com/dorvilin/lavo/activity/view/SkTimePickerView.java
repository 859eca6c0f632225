/*
 * Wraps CycleWheelView as a looping text wheel. setData supplies the labels, setSelected moves to
 * an index without notifying, and setOnSelectListener forwards each wheel selection as its label
 * string.
 */
package com.dorvilin.lavo.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 循环的文字选择器：滑动选中后通过 onSelectListener 返回选中的文字；setSelected 不通知
 */
public class SkTimePickerView extends CycleWheelView {

    public interface onSelectListener {
        void onSelect(String text);
    }

    public SkTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Cycling is enabled in the constructor, so every instance loops regardless of XML
        // attributes.
        setCycleEnable(true);
    }

    public void setData(List<String> data) {
        setLabels(data);
    }

    public void setSelected(int selected) {
        setSelection(selected);
    }

    /**
     * Replaces any earlier wheel listener. The given listener is called without a null check, so
     * it must not be null.
     */
    public void setOnSelectListener(final onSelectListener listener) {
        setOnWheelItemSelectedListener(new WheelItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int position, String label) {
                listener.onSelect(label);
            }
        });
    }
}
