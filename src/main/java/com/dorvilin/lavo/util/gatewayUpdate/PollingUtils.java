/*
 * Starts and stops a repeating alarm that launches a service with a given action, passing param as
 * the request_statue extra. Both methods build the PendingIntent from the same class, action and
 * request code 0. Extras are not part of PendingIntent matching, so stop finds the alarm that
 * start set.
 */
package com.dorvilin.lavo.util.gatewayUpdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 定时启动/停止轮询服务
 */
public class PollingUtils {

	public static void startPollingService(Context context, int seconds, Class<?> cls, String action, String param) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		intent.putExtra("request_statue", param);
		// FLAG_UPDATE_CURRENT puts the new param into an existing matching PendingIntent, and
		// setting an alarm again with it replaces the earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake a sleeping device. The first run is due at once, and the
		// long multiply keeps large second counts from overflowing int.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
				seconds * 1000L, pendingIntent);
	}

	public static void stopPollingService(Context context, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(pendingIntent);
	}
}
