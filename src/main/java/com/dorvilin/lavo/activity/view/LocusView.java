package com.dorvilin.lavo.activity.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvilin.lavo.util.MD5Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码控件：手指依次划过的点（0-8）连成密码
 */
public class LocusView extends View {

    public interface OnCompleteListener {
        /** 抬起手指时回调，password为划过的点序号，没有划过任何点时为"" */
        void onComplete(String password);
    }

    private static final String KEY = "Gesture locus";
    private final float[][] points = new float[9][2];
    private final List<Integer> selected = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float moveX, moveY;
    private boolean drawing;
    private boolean error;
    private boolean enable = true;
    private OnCompleteListener listener;
    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            clearPassword();
        }
    };

    public LocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cell = Math.min(w, h) / 3f;
        radius = cell / 4;
        for (int i = 0; i < 9; i++) {
            points[i][0] = (i % 3 + 0.5f) * cell;
            points[i][1] = (i / 3 + 0.5f) * cell;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            return true;
        }
        moveX = event.getX();
        moveY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clearTask);
                selected.clear();
                error = false;
                drawing = true;
                // 按下的点也要记录，继续按移动处理
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < 9; i++) {
                    float dx = moveX - points[i][0], dy = moveY - points[i][1];
                    if (dx * dx + dy * dy <= radius * radius && !selected.contains(i)) {
                        selected.add(i);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                StringBuilder password = new StringBuilder();
                for (int i : selected) {
                    password.append(i);
                }
                if (listener != null) {
                    listener.onComplete(password.toString());
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = error ? 0xFFFA4343 : 0xFF1E88E5;
        paint.setColor(color);
        for (int k = 1; k < selected.size(); k++) {
            float[] a = points[selected.get(k - 1)], b = points[selected.get(k)];
            canvas.drawLine(a[0], a[1], b[0], b[1], paint);
        }
        if (drawing && !selected.isEmpty()) {
            float[] a = points[selected.get(selected.size() - 1)];
            canvas.drawLine(a[0], a[1], moveX, moveY, paint);
        }
        for (int i = 0; i < 9; i++) {
            boolean on = selected.contains(i);
            paint.setColor(on ? color : 0xFFB0BEC5);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(points[i][0], points[i][1], radius, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(points[i][0], points[i][1], on ? radius / 3 : radius / 6, paint);
        }
    }

    public void clearPassword() {
        removeCallbacks(clearTask);
        selected.clear();
        error = false;
        invalidate();
    }

    /** 显示错误轨迹，ms毫秒后清除 */
    public void markError(int ms) {
        error = true;
        invalidate();
        removeCallbacks(clearTask);
        postDelayed(clearTask, ms);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean verifyPassword(String password) {
        return MD5Util.MD5(password).equals(prefs().getString(KEY, ""));
    }

    /** 保存新的手势密码 */
    public void resetPassWord(String password) {
        prefs().edit().putString(KEY, MD5Util.MD5(password)).commit();
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
    }
}
