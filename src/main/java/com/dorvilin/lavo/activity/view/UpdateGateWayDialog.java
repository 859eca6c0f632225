/*
 * Wraps a title-less Dialog showing the gateway upgrade layout, whose image and title switchStatus
 * swaps to the install state.
 */
package com.dorvilin.lavo.activity.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvilin.lavo.R;

public class UpdateGateWayDialog {
    Dialog dialog;
    ImageView imageView;
    TextView titleInfo;
    Activity context;

    public UpdateGateWayDialog(Activity context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        dialog = new Dialog(this.context);
        // The no-title feature is requested before setContentView, because Android requires window
        // features to be set before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
        dialog.setContentView(R.layout.dialog_gw_upgrade);
        imageView = (ImageView) dialog.findViewById(R.id.joker_gw_upgrade_gifimage);
        titleInfo = (TextView) dialog.findViewById(R.id.joker_gw_upgrade_title);

    }

    public void show() {
        // show always resets both cancel flags to false, so setCancelable or
        // setCanceledOnTouchOutside only take effect when called after show.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * 设置返回键是否能够取消
     */
    public void setCancelable(boolean flag) {
        dialog.setCancelable(flag);
    }

    /**
     * 设置点击外部是否可以取消弹窗
     */
    public void setCanceledOnTouchOutside(boolean flag) {
        dialog.setCanceledOnTouchOutside(flag);
    }

    /**
     * 切换到安装状态
     */
    public void switchStatus() {
        // The views were looked up once in initViews, so this only changes their content and does
        // not show the dialog again.
        titleInfo.setText(R.string.str_gw_install);
        imageView.setImageResource(R.drawable.animat_rocket_color);
    }
}
