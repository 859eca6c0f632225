package com.dorvilin.lavo.activity.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorvilin.lavo.R;

/**
 * 通用提示对话框：标题、内容、左右两个按钮（左按钮文字为空时隐藏）
 */
public class NormalDialog extends Dialog {
    private TextView titleView;
    private TextView contentView;
    private Button leftButton;
    private Button rightButton;

    public NormalDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_normal);
        titleView = (TextView) findViewById(R.id.dialog_normal_title);
        contentView = (TextView) findViewById(R.id.dialog_normal_content);
        leftButton = (Button) findViewById(R.id.dialog_normal_left);
        rightButton = (Button) findViewById(R.id.dialog_normal_right);
    }

    public NormalDialog(Context context, String title, String content, String leftStr, String rightStr) {
        this(context);
        setTitle(title);
        setContent(content);
        setLeftStr(leftStr);
        setRightStr(rightStr);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setLeftStr(String leftStr) {
        leftButton.setText(leftStr);
        leftButton.setVisibility(leftStr == null || leftStr.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setRightStr(String rightStr) {
        rightButton.setText(rightStr);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
}
