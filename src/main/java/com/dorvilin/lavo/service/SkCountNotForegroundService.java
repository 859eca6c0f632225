/*
 * A background thread checks once a second whether this app's process is in the background or the
 * screen is off, counting consecutive such seconds and resetting to 0 whenever the app is in front
 * with the screen on. When the count reaches HAND_PWD_APP_TIME, it posts to onhandpwd_handler,
 * which runs on the main thread that created the service. That handler sets GesturePassword to
 * true in the SmartGateway preferences unless SmartGatewayStatus holds a restart value other than
 * "false", the value ondestroy_handler sets to "true".
 */
package com.dorvilin.lavo.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import java.util.List;

public class SkCountNotForegroundService extends Service {
	private static final int REOPEN_APP_TIME = 120;
	// app在后台或熄屏持续该秒数后，标记需要手势密码
	private static final int HAND_PWD_APP_TIME = 15;
	Thread reopen = null;
	SharedPreferences sp;
	Handler onhandpwd_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The preferences are re-read for each message, so a restart value written since
			// onCreate is seen here.
			sp = getSharedPreferences("SmartGatewayStatus", MODE_PRIVATE);
			System.out.println(sp.getString("restart", "false"));
			if ("false".equals(sp.getString("restart", "false"))) {
				SharedPreferences.Editor editor = getSharedPreferences("SmartGateway", MODE_PRIVATE).edit();
				if ((boolean) msg.obj) {
					editor.putBoolean("GesturePassword", true);
				} else {
					editor.putBoolean("GesturePassword", false);
				}
				editor.commit();
			}
		};
	};
	Handler ondestroy_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.out.println("--------------handler run");
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("restart", "true");
			editor.commit();
		};
	};

	@Override
	public void onCreate() {
		super.onCreate();
		sp = getSharedPreferences("SmartGatewayStatus", MODE_PRIVATE);
		if (null == reopen) {
			reopen = new ReopenCheckThread();
			reopen.start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * Finds this app's entry by process name. Importance values grow as a process becomes less
	 * important, so SERVICE (300) or above, e.g. BACKGROUND (400), counts as background, while
	 * FOREGROUND (100) or VISIBLE (200) does not. Returns false when no entry matches.
	 */
	public boolean isBackground(Context context) {
		boolean isBackground = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				// 本服务运行时，后台进程报告 SERVICE 或更低（缓存/后台）的重要性
				if (appProcess.importance >= RunningAppProcessInfo.IMPORTANCE_SERVICE) {
					isBackground = true;
				} else {
					isBackground = false;
				}
				break;
			}
		}
		return isBackground;
	}

	public boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	class ReopenCheckThread extends Thread {
		int count = 0;

		public void run() {
			super.run();
			while (true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (isBackground(getBaseContext())) {
					count = count + 1;
				} else {
					if (isScreenOn(getBaseContext())) {
						count = 0;
					} else {
						count = count + 1;
					}
				}
				// The equality test fires once per stretch: after 15 straight background or
				// screen-off seconds the message is sent, and seconds 16 onward send nothing until
				// a foreground, screen-on tick resets count to 0.
				if (count == HAND_PWD_APP_TIME) {
					Message msg = new Message();
					msg.obj = true;
					onhandpwd_handler.sendMessage(msg);
				}
			}
		}
	}
}
