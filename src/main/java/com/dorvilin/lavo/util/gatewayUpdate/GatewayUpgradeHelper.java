/*
 * Polls the gateway's upgrade status and sends each answer out as a broadcast with action
 * com.dorvilin.lavo.service.util.gatewayUpdate.Update and an int extra update_broad_status.
 * requestGatewayStatus posts the request runnable to handler, either at once or after 3000 ms. The
 * runnable starts a fresh PollingThread, which calls /gw/upgrade_status with the stored parameter
 * and passes one status code to myhandler, which builds and sends the broadcast. Each call makes
 * only one request, so further polls happen only when a caller calls requestGatewayStatus again.
 */
package com.dorvilin.lavo.util.gatewayUpdate;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

public class GatewayUpgradeHelper {
	private Context mContext;
	private String mRequestParam;
	/**
	 * Set when a poll sees update_success. The next poll that does not answer success then reports
	 * GATEWAY_SUCCESS_IDLE instead of GATEWAY_FAILED and clears the flag. The flag lives on the
	 * helper because each poll runs on its own thread.
	 */
	private boolean isSuccess = false;
	
	/**
	 * Status codes sent as the broadcast extra; receivers compare them against the same numbers,
	 * as UpdateGatewayManager does with its own copies.
	 */
	private static final int GATEWAY_DOWNLOADING = 1;
	private static final int GATEWAY_UPGRADING = 2;
	private static final int GATEWAY_SUCCESS = 3;
	private static final int GATEWAY_FAILED = 4;
	private static final int GATEWAY_SUCCESS_IDLE = 5;
	
	public GatewayUpgradeHelper(Context context, String requestParam) {
		mContext = context;
		mRequestParam = requestParam;
	}
	
	public void requestGatewayStatus(boolean isFirst) {
		if (!isFirst) {
			handler.postDelayed(request, 3000);
		} else {
			handler.post(request);
		}
	}
	
	/**
	 * Built with the no-argument constructor, so its runnables run on the Looper of the thread
	 * that builds the helper, while the network call runs on PollingThread.
	 */
	Handler handler = new Handler();
	Runnable request = new Runnable() {
		@Override
		public void run() {
			new PollingThread().start();
		}
	};
	
	class PollingThread extends Thread {
		@Override
		public void run() {
			Result result;
			//请求接口
			try {
				result = WebApiUtil.request("/gw/upgrade_status", WebApi.DEFULT_RESULT, mRequestParam);
				// Example: state success with reason update gives GATEWAY_UPGRADING; any reason
				// string other than the three listed gives GATEWAY_FAILED.
				if (result != null && result.getState().equals("success")) {
					if (result.getReason().equals("download")) {
						myhandler.sendEmptyMessage(GATEWAY_DOWNLOADING);
					} else if (result.getReason().equals("update")) {
						myhandler.sendEmptyMessage(GATEWAY_UPGRADING);
					} else if (result.getReason().equals("update_success")) {
						isSuccess = true;
						myhandler.sendEmptyMessage(GATEWAY_SUCCESS);
					} else {
						myhandler.sendEmptyMessage(GATEWAY_FAILED);
					}
				} else {
					// A non-success answer right after update_success is taken as the gateway
					// having finished and gone idle.
					if (isSuccess) {
						isSuccess = false;
						myhandler.sendEmptyMessage(GATEWAY_SUCCESS_IDLE);
					} else {
						myhandler.sendEmptyMessage(GATEWAY_FAILED);
					}
				}
			} catch (WebApiException e) {
				myhandler.sendEmptyMessage(GATEWAY_FAILED);
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Also bound to the constructing thread's Looper, so the broadcasts go out from there; each
	 * message code is copied unchanged into the extra.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			intent.setAction("com.dorvilin.lavo.service.util.gatewayUpdate.Update");
			switch (msg.what) {
			case GATEWAY_DOWNLOADING:
				intent.putExtra("update_broad_status", GATEWAY_DOWNLOADING);
				break;
			case GATEWAY_UPGRADING:
				intent.putExtra("update_broad_status", GATEWAY_UPGRADING);
				break;
			case GATEWAY_SUCCESS:
				intent.putExtra("update_broad_status", GATEWAY_SUCCESS);
				break;
			case GATEWAY_FAILED:
				intent.putExtra("update_broad_status", GATEWAY_FAILED);
				break;
			case GATEWAY_SUCCESS_IDLE:
				intent.putExtra("update_broad_status", GATEWAY_SUCCESS_IDLE);
				break;
			}
			mContext.sendBroadcast(intent);
			super.handleMessage(msg);
		}
	};
}
