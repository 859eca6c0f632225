/*
 * Titleless waiting dialog showing the dialog_waiting layout. It is not cancelable, so callers
 * must dismiss it themselves.
 */
package com.dorvilin.lavo.activity.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.dorvilin.lavo.R;

/**
 * 等待对话框（转圈）
 */
public class WaitingDialog extends Dialog {

    public WaitingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_waiting);
        setCancelable(false);
    }
}
