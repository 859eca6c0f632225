/*
 * Service that makes one gateway upgrade status request per start command and announces the result
 * with the same broadcast action and update_broad_status extra as GatewayUpgradeHelper.
 * onStartCommand stores the parameter and starts PollingThread. The thread calls
 * /gw/upgrade_status over HTTPS and hands a status code to myhandler, which broadcasts it and
 * stops the service on success or failure. Request errors also post a toast through myhandler.
 */
package com.dorvilin.lavo.util.gatewayUpdate;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.webapi.RequestTimeoutException;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

/**

file info : 升级网关请求服务
*/
@Deprecated
public class PollingService extends Service {
	/**
	 * Action passed together with this class to PollingUtils when starting or stopping the
	 * service.
	 */
	public static final String ACTION = "com.dorvilin.lavo.util.gatewayUpdate.PollingService";
	/**
	 * Overwritten by each start command, and read by PollingThread when it builds its request.
	 */
	private String mRequestParam;
	
	private static final int GATEWAY_DOWNLOADING = 1;
	private static final int GATEWAY_UPGRADING = 2;
	private static final int GATEWAY_SUCCESS = 3;
	private static final int GATEWAY_FAILED = 4;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The parameter arrives in the "request_statue" extra; each start command makes exactly
		// one request with it. A sticky restart brings no intent and so nothing to request.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		mRequestParam = intent.getStringExtra("request_statue");
		new PollingThread().start();
		// Returns Service's default start mode for these arguments.
		return super.onStartCommand(intent, flags, startId);
	}
	
	class PollingThread extends Thread {
		@Override
		public void run() {
			Result result;
			//请求接口
			try {
				// Unlike GatewayUpgradeHelper, this reads the status word from the state field
				// itself and checks for no separate success state.
				result = (Result) WebApiUtil.requestHttps(PollingService.this, "/gw/upgrade_status", WebApi.DEFULT_RESULT, mRequestParam);
				if (result != null) {
					// Example: state update gives GATEWAY_UPGRADING; any other word, or a null
					// result, gives GATEWAY_FAILED.
					if (result.getState().equals("download")) {
						myhandler.sendEmptyMessage(GATEWAY_DOWNLOADING);
					} else if (result.getState().equals("update")) {
						myhandler.sendEmptyMessage(GATEWAY_UPGRADING);
					} else if (result.getState().equals("update_success")) {
						myhandler.sendEmptyMessage(GATEWAY_SUCCESS);
					} else {
						myhandler.sendEmptyMessage(GATEWAY_FAILED);
					}
				} else {
					myhandler.sendEmptyMessage(GATEWAY_FAILED);
				}
			} catch (WebApiException e) {
				myhandler.sendEmptyMessage(GATEWAY_FAILED);
				e.printStackTrace();
				// This thread has no Looper: the toast is shown from the handler's thread.
				myhandler.post(new Runnable() {
					public void run() {
						Toast.makeText(PollingService.this, "程序出错", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (RequestTimeoutException e) {
				myhandler.sendEmptyMessage(GATEWAY_FAILED);
				myhandler.post(new Runnable() {
					public void run() {
						Toast.makeText(PollingService.this, R.string.request_time_out, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};
	
	/**
	 * Built on the main thread, where Android creates services, so broadcasts, toasts and stopSelf
	 * all run there.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			intent.setAction("com.dorvilin.lavo.service.util.gatewayUpdate.Update");
			switch (msg.what) {
			// Downloading and upgrading leave the service running without making a new request;
			// the next poll needs another start command.
			case GATEWAY_DOWNLOADING:
				intent.putExtra("update_broad_status", GATEWAY_DOWNLOADING);
				break;
			case GATEWAY_UPGRADING:
				intent.putExtra("update_broad_status", GATEWAY_UPGRADING);
				break;
			case GATEWAY_SUCCESS:
				intent.putExtra("update_broad_status", GATEWAY_SUCCESS);
				PollingService.this.stopSelf();
				break;
			case GATEWAY_FAILED:
				intent.putExtra("update_broad_status", GATEWAY_FAILED);
				PollingService.this.stopSelf();
				break;
			}
			sendBroadcast(intent);
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("Service:onDestroy");
	}
}
