/*
 * Downloads the upgrade APK from WebApi.HOST_PATH plus /app/download_apk into Update.apk at the
 * external storage root, showing progress in a status-bar notification and in broadcasts.
 * onStartCommand builds the notification fields and then starts updateRunnable on a new thread.
 * That thread only sends messages to updateHandler on the main thread, which alone touches the
 * notification, so the fields must exist before the thread starts. On completion the handler
 * installs the file only if its signature matches this app's, then stops the service.
 */
package com.dorvilin.lavo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * 下载升级包（状态栏提示下载进度）
 * 
 */
public class UpgradeService extends Service {
	// 文件存储
	private static final String savePath = Environment
			.getExternalStorageDirectory().getPath();
	private static final String saveFileName = savePath + "/Update.apk";
	// 下载状态
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAILED = 3;
	private int titleId = 0;
	// 通知栏
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	// 通知栏跳转Intent
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	private int downloaded = 0;

	/**
	 * 下载状态更新
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				int pro = msg.arg1;
				// The same percentage arrives once per 1024-byte chunk, about ten times per
				// percent for a 1 MB file. The notification is re-posted on each such message at a
				// multiple of 5, while the broadcast below goes out only when pro exceeds the last
				// broadcast value.
				if (pro % 5 == 0) {
					// 更新状态栏
					updateNotification.setLatestEventInfo(
							UpgradeService.this, "正在下载", pro + "%",
							updatePendingIntent);
					updateNotificationManager.notify(0, updateNotification);
				}
				if (downloaded < pro) {
					downloaded = pro;
					// 发送进度信息
					Intent intent = new Intent();
					intent.putExtra("pro", pro);
					intent.setAction("com.dorvilin.lavo.service.Upgrade");
					sendBroadcast(intent);
				}
				break;
			case DOWN_FAILED:
				updateNotification.setLatestEventInfo(UpgradeService.this,
						"下载失败", downloaded + "%", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				// 通知进度框下载失败
				Intent failed = new Intent("com.dorvilin.lavo.service.Upgrade");
				// -1 tells listeners of the Upgrade broadcast that the download failed, apart from
				// any 0 to 100 progress value.
				failed.putExtra("pro", -1);
				sendBroadcast(failed);
				stopSelf();
				break;
			case DOWN_OVER:
				updateNotification.setLatestEventInfo(UpgradeService.this,
						"下载完成", "100%", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				// 安装升级包
				installApk();
				stopSelf();
			default:
				break;
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent starts no download and leaves the notification fields unset.
		if (intent != null) {
			titleId = intent.getIntExtra("titleId", 0);
			// 创建通知
			updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			updateNotification = new Notification();
			updateIntent = new Intent(this, WelcomeActivity.class);
			updatePendingIntent = PendingIntent.getActivity(this, 0,
					updateIntent, 0);
			updateNotification.icon = R.mipmap.icon_app;
			updateNotification.tickerText = "开始下载";
			updateNotification.setLatestEventInfo(this, "智能网关", "0%",
					updatePendingIntent);
			updateNotificationManager.notify(0, updateNotification);
			// 开启一个新的子线程进行升级包下载
			new Thread(new updateRunnable()).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// 安装下载好的apk
	protected void installApk() {
		File file = new File(saveFileName);
		// A missing file returns silently, and a file whose signature does not match is deleted
		// instead of installed.
		if (!file.exists()) {
			return;
		}
		if (!hasSameSignature(file)) {
			file.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no task of its own to
		// start the installer activity in.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(new File(saveFileName)),
				"application/vnd.android.package-archive");
		startActivity(i);
		// The process is killed right after handing the APK to the installer activity, which runs
		// in its own task.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// 升级包须与当前应用使用相同的签名
	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
				PackageManager.GET_SIGNATURES);
		// An archive that cannot be parsed, or one without signatures, is rejected.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Both the package name and the full signature arrays must match; Arrays.equals
			// compares element by element, so the count and order of signatures matter too.
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 为true时停止下载
	private boolean interceptFlag = false;

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	class updateRunnable implements Runnable {
		Message message;

		@Override
		public void run() {
			try {
				URL url = new URL(
						com.dorvilin.lavo.webapi.WebApi.HOST_PATH + "/app/download_apk");
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.connect();
				// The total size drives the percentage as count * 100 / length, e.g. 512000 of
				// 1024000 bytes gives 50.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				File ApkFile = new File(saveFileName);
				FileOutputStream fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				do {
					int numread = is.read(buf);
					count += numread;
					// The progress message is sent before the end-of-stream check, so the final
					// read of -1 also sends one, computed from count minus one (99 for a complete
					// file). Since downloaded only grows, that message broadcasts nothing.
					Message message = updateHandler.obtainMessage();
					message.what = DOWN_UPDATE;
					message.arg1 = (int) (((float) count / length) * 100);
					// 更新进度
					updateHandler.sendMessage(message);
					if (numread <= 0) {
						Thread.sleep(100);
						// 下载完成通知
						updateHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// interceptFlag为true时停止下载
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				updateHandler.sendEmptyMessage(DOWN_FAILED);
			} catch (IOException e) {
				e.printStackTrace();
				updateHandler.sendEmptyMessage(DOWN_FAILED);
			} catch (Exception e) {
				e.printStackTrace();
				updateHandler.sendEmptyMessage(DOWN_FAILED);
			}
		}
	}
}
