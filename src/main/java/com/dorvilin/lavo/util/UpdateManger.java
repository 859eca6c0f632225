/*
 * Runs the in-app upgrade. checkUpdateInfo shows the version name and release notes, and
 * confirming opens a progress dialog, registers a receiver for UpgradeService progress broadcasts
 * and starts that service. Each new progress value updates the bar and text, and 100 sends
 * DOWN_OVER to the handler, which tries to install Update.apk from external storage. Installation
 * goes ahead only when the file exists and its package name and signatures match the installed
 * app; the process is then killed. The listeners and receiver use the dialog fields, so
 * checkUpdateInfo must be called before anything else.
 */
package com.dorvilin.lavo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.service.UpgradeService;

import java.io.File;
import java.util.Arrays;

public class UpdateManger {
	private Activity context;

	private NormalDialog updateDialog;

	private ProgressBar progressBar;

	private TextView progressText;

	private Dialog downloadDialog;

	private Thread downloadThread;
	private boolean interceptFlag = false;
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	/**
	 * Last progress shown. It starts at 0, so a first broadcast of 0 does not refresh the views.
	 */
	private int progress;
	public static final int APP = 1;
	private final String name;
	private final String content;

	/**
	 * Read once when the class loads; installApk looks for the package only at this fixed path.
	 */
	private static final String savePath = Environment.getExternalStorageDirectory().getPath();
	private static final String saveFileName = savePath + "/Update.apk";

	/**
	 * Only the activity, name and content are kept; name goes into the dialog title and content
	 * into its body.
	 */
	public UpdateManger(Activity context, View parent, int type, String name, String content) {
		this.context = context;
		this.name = name;
		this.content = content;
	}

	public void checkUpdateInfo() {
		// Notes are split on '&' into lines and the final newline is removed, so "a&b" becomes
		// "a\nb". Empty content gives an empty body, and null content throws.
		String[] contents = content.split("&");
		StringBuffer sb = new StringBuffer();
		for (String c : contents) {
			sb.append(c + "\n");
		}
		sb.deleteCharAt(sb.length() - 1);
		String contentStr = sb.toString();

		updateDialog = new NormalDialog(context, "新版本提醒:" + name, contentStr, "取消",
				"立即更新");
		updateDialog.setLeftClickListener(leftClickApp);
		updateDialog.setRightClickListener(rightClickApp);
		updateDialog.show();
	}

	private View.OnClickListener leftClickApp = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			updateDialog.dismiss();
		}
	};

	private View.OnClickListener rightClickApp = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog is shown before the receiver is registered, so progressBar and
			// progressText exist when the first broadcast arrives.
			showDownloadDialog();

			// progress updates arrive as broadcasts from UpgradeService
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.dorvilin.lavo.service.Upgrade");
			context.registerReceiver(upgradeReceiver, filter);

			Intent intent = new Intent(context, UpgradeService.class);
			context.startService(intent);

			updateDialog.dismiss();
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by upgradeReceiver once progress reaches 100.
			case DOWN_OVER:
				installApk();
				// Still here when the file is missing or signed otherwise: the dialog closes.
				downloadDialog.dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	protected void showDownloadDialog() {

		Dialog dialog = new Dialog(context);
		downloadDialog = dialog;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_update_progress);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		this.progressBar = (ProgressBar) dialog.findViewById(R.id.dialog_update_progress);
		this.progressText = (TextView) dialog.findViewById(R.id.dialog_update_progress_text);

		Window dialogWindow = dialog.getWindow();

		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager m = context.getWindowManager();
		Display d = m.getDefaultDisplay();
		int width = d.getWidth();
		// width / 100 is integer division done first, so a 1080-pixel display gives 10 * 83.3 =
		// 833 pixels.
		layoutParams.width = (int) (width / 100 * 83.3);

		dialogWindow.setAttributes(layoutParams);
		dialog.show();

	}

	protected void installApk() {

		File apkFile = new File(saveFileName);
		// A missing file or a mismatched archive returns quietly, and the handler then only closes
		// the dialog.
		if (!apkFile.exists()) {
			return;
		}
		if (!isSignedLikeInstalledApp(saveFileName)) {
			return;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(new File(saveFileName)), "application/vnd.android.package-archive");
		context.startActivity(i);
		// The app's own process is killed right after the installer is started.
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	/**
	 * Returns false when the archive cannot be read, has another package name or has no
	 * signatures. Otherwise Arrays.equals compares the two signature arrays element by element and
	 * in order.
	 */
	private boolean isSignedLikeInstalledApp(String archivePath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
		if (archive == null || !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra reads as 0.
			int pro = intent.getIntExtra("pro", 0);
			// -1 is UpgradeService's word for a failed download: the dialog closes.
			if (pro < 0) {
				downloadDialog.dismiss();
				return;
			}
			// Repeated values are skipped, so a run of 100s sends DOWN_OVER only once.
			if (progress != pro) {
				progress = pro;
				progressBar.setProgress(progress);
				progressText.setText("" + progress);
				// 下载完成，安装升级包
				if (progress == 100) {
					handler.sendEmptyMessage(DOWN_OVER);
				}
			}
		}
	};
}
