package com.dorvilin.lavo.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下滑动选择一项，滑动结束后通知监听器；setSelection 只改变显示，不通知
 */
public class CycleWheelView extends View {

    public interface WheelItemSelectedListener {
        void onItemSelected(View view, int position, String label);
    }

    private static final int VISIBLE_ITEMS = 5;
    private List<String> labels = new ArrayList<String>();
    private int selection;
    private boolean cycleEnable;
    private String unit = "";
    private boolean showBlock;
    private WheelItemSelectedListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemHeight;
    private float downY;
    private float offset;

    public CycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLabels(List<String> labels) {
        this.labels = new ArrayList<String>(labels);
        setSelection(0);
    }

    public void setCycleEnable(boolean cycleEnable) {
        this.cycleEnable = cycleEnable;
    }

    public void setSelection(int position) {
        selection = fix(position);
        offset = 0;
        invalidate();
    }

    public void setUnitString(String unit) {
        this.unit = unit;
        invalidate();
    }

    public void setShowBlock(boolean showBlock) {
        this.showBlock = showBlock;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 循环时取模，不循环时限制在首尾之间
     */
    private int fix(int position) {
        int n = labels.size();
        if (n == 0) {
            return 0;
        }
        if (cycleEnable) {
            return (position % n + n) % n;
        }
        return Math.max(0, Math.min(n - 1, position));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(itemHeight * 2, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        if (showBlock) {
            paint.setColor(0x22000000);
            canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        }
        int n = labels.size();
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = selection + i;
            if (n == 0 || (!cycleEnable && (index < 0 || index >= n))) {
                continue;
            }
            index = fix(index);
            float y = centerY + i * itemHeight + offset;
            paint.setColor(i == 0 && offset == 0 ? Color.BLACK : Color.GRAY);
            String text = labels.get(index) + (i == 0 ? unit : "");
            canvas.drawText(text, getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int steps = Math.round((event.getY() - downY) / itemHeight);
                int old = selection;
                setSelection(selection - steps);
                if (selection != old && listener != null) {
                    listener.onItemSelected(this, selection, labels.get(selection));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
