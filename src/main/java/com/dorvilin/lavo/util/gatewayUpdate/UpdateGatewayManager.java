/*
 * Checks whether newer gateway firmware exists and, if the user agrees, starts the upgrade and
 * follows it until it ends. checkGateWayVersion fetches the newest version and, when its name
 * differs from the one given, shows the update prompt and prepares the failure and status dialogs.
 * Confirming sends /gw/update_gateway; on success it registers upgradeReceiver for the status
 * broadcast and starts a GatewayUpgradeHelper. Each broadcast becomes a message for handler, which
 * either asks the helper for another poll or ends the upgrade by showing the result and
 * unregistering the receiver.
 */
package com.dorvilin.lavo.util.gatewayUpdate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dorvilin.lavo.R;
import com.dorvilin.lavo.activity.view.NormalDialog;
import com.dorvilin.lavo.activity.view.UpdateGateWayDialog;
import com.dorvilin.lavo.bean.request.UserGatewayInfo;
import com.dorvilin.lavo.bean.result.GatewayVersion;
import com.dorvilin.lavo.bean.result.OperateResult;
import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.dorvilin.lavo.webapi.RequestTimeoutException;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

/**

file info : 升级网关管理器
*/
public class UpdateGatewayManager {
	private Activity mActivity;
	private UpdateGateWayDialog statusDialog;
	private NormalDialog updateDialog;
	private NormalDialog mFailedDialog;
	private String mNewVerName;
	private String mSerialName;
	private GatewayUpgradeHelper mUpgradeHelper;
	private IUpdateSuccess mOnUpdateSuccess;
	
	/**
	 * Progress flags, reset by initStatus before each upgrade. isUpdate makes the status dialog
	 * switch only once, isSuccess records that update_success was seen, and isFailed limits the
	 * failure handling to a single run.
	 */
	private boolean isUpdate = false;
	private boolean isSuccess = false;
	private boolean isFailed = false;
	
	/**
	 * These must match the codes GatewayUpgradeHelper broadcasts, because the receiver passes them
	 * straight on as message codes.
	 */
	private static final int GATEWAY_DOWNLOADING = 1;
	private static final int GATEWAY_UPGRADING = 2;
	private static final int GATEWAY_SUCCESS = 3;
	private static final int GATEWAY_FAILED = 4;
	private static final int GATEWAY_SUCCESS_IDLE = 5;
	
	public UpdateGatewayManager(Activity activity, String serialName, IUpdateSuccess callback) {
		mActivity = activity;
		mSerialName = serialName;
		mOnUpdateSuccess = callback;
	}
	
	/**
	 * Makes the version request synchronously on the calling thread. It returns true only when the
	 * server gives a non-null version name that differs from oldVerName. A null result gives
	 * false, and a WebApiException gives false plus a toast. Example: old 1.0.2 and server 1.0.3
	 * give true and show the update dialog; equal names give false and create no dialogs.
	 */
	public boolean checkGateWayVersion(String oldVerName) {
		boolean hasNewGatewayVersion = false;
		try {
			GatewayVersion gatewayVersion = WebApiUtil.request("/app/newest_version_gateway", WebApi.NEWEST_VERSION_GATEWAY_RESULT, "");
			if (gatewayVersion == null) {
				return hasNewGatewayVersion;
			}
			mNewVerName = gatewayVersion.getGateway_version_name();
			String gatewayUpdateVerInfo = gatewayVersion.getGateway_version_info();
			
			if (mNewVerName != null && !mNewVerName.equals(oldVerName)) {
				hasNewGatewayVersion = true;
				updateDialog = new NormalDialog(mActivity, "固件版本更新提醒: " + mNewVerName, gatewayUpdateVerInfo, "取消", "立即更新");
				updateDialog.setLeftClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateDialog.dismiss();
					}
				});
				updateDialog.setRightClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateDialog.dismiss();
						// Stored credentials default to the string null, so a missing phone or
						// password ends the click quietly, without a request.
						SharedPreferences sp = mActivity.getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
						String phone = sp.getString("phone", "null");
						String pwd = sp.getString("password", "null");
						if (phone.equals("null") || pwd.equals("null")) {
							return;
						}
						String password = AESEncryptor.decryptLocal(pwd);
						try {
							String requestParamJson = JsonUtil.objectToJson(new UserGatewayInfo(phone, password, mSerialName));
							// 加密
							String requestParam = AESEncryptor.encrypt(requestParamJson);
							// A blocking HTTPS call made inside the click listener, on the thread
							// that delivers the click.
							final OperateResult result = (OperateResult) WebApiUtil.requestHttps(mActivity, "/gw/update_gateway", WebApi.OPERATE_RESULT, requestParam);
							if (result != null) {
								if (result.getState().equals("success")) {
									//显示状态更新对话框
									initStatus();
									IntentFilter filter = new IntentFilter();
									filter.addAction("com.dorvilin.lavo.service.util.gatewayUpdate.Update");
									mActivity.registerReceiver(upgradeReceiver, filter);
									// statusDialog is assigned further down in
									// checkGateWayVersion, before that method returns.
									statusDialog.show();
									
									/**
									 * 开启网关升级状态轮询
									 */
									String statusParamJson = JsonUtil.objectToJson(new UserGatewayInfo(phone, password, mSerialName));
									// 加密
									String statusParam = AESEncryptor.encrypt(statusParamJson);
									// The status request carries the same phone, password and
									// serial as the update request, encrypted again; the first
									// poll is posted without delay.
									mUpgradeHelper = new GatewayUpgradeHelper(mActivity, statusParam);
									mUpgradeHelper.requestGatewayStatus(true);
									Toast.makeText(mActivity, "开始升级", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mActivity, result.getReason(), Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_SHORT).show();
							}
						} catch (WebApiException e) {
							e.printStackTrace();
							Toast.makeText(mActivity, mActivity.getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
						} catch (RequestTimeoutException e) {
							Toast.makeText(mActivity, mActivity.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
						}
					}
				});
				updateDialog.show();
				
				mFailedDialog = new NormalDialog(mActivity, "升级失败",
						"可能导致升级失败的原因有：\n" + "1.下载文件失败\n" + "2.文件校验失败\n" + "3.升级过程失败", "", "确定");
				mFailedDialog.setRightClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mFailedDialog.dismiss();
					}
				});
				
				statusDialog = new UpdateGateWayDialog(mActivity);
			}
		} catch (WebApiException e) {
			e.printStackTrace();
			Toast.makeText(mActivity, R.string.error_network_unknowex, Toast.LENGTH_SHORT).show();
		}
		return hasNewGatewayVersion;
	}
	
	/**
	 * Null until checkGateWayVersion has received a version from the server.
	 */
	public String getVerName() {
		return mNewVerName;
	}
	
	@Deprecated
	private void startRequestUpdateStatus(String paramJson) {
		PollingUtils.startPollingService(mActivity, 14, PollingService.class, PollingService.ACTION, paramJson);
	}
	
	@Deprecated
	private void stopRequestUpdateStatus() {
		PollingUtils.stopPollingService(mActivity, PollingService.class, PollingService.ACTION);
	}
	
	private void initStatus() {
		isUpdate = false;
		isSuccess = false;
		isFailed = false;
	}
	
	/**
	 * Drives the polling loop. Downloading, upgrading and success each ask for another poll after
	 * 3000 ms, while failed and success-idle end the loop and request nothing more. Example: the
	 * answers download, update, update_success and then a non-success answer give codes 1, 2, 3
	 * and 5, ending with the success toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 显示状态更新
			switch (msg.what) {
			case GATEWAY_DOWNLOADING:
				mUpgradeHelper.requestGatewayStatus(false);
				break;
			case GATEWAY_UPGRADING:
				// The dialog switches only on the first upgrading status; later ones just poll
				// again.
				if (!isUpdate) {
					statusDialog.switchStatus();
				}
				isUpdate = true;
				mUpgradeHelper.requestGatewayStatus(false);
				break;
			case GATEWAY_SUCCESS:
				isSuccess = true;
				mUpgradeHelper.requestGatewayStatus(false);
				break;
			
			case GATEWAY_FAILED:
				// A second failed status does nothing, since unregisterReceiver throws
				// IllegalArgumentException for a receiver that is no longer registered.
				if (!isFailed) {
					if (statusDialog != null) {
						statusDialog.dismiss();
					}
					mFailedDialog.show();
					// Polling has ended: the receiver registered for this upgrade goes.
					mActivity.unregisterReceiver(upgradeReceiver);
 				}
				isFailed = true;
				break;
			case GATEWAY_SUCCESS_IDLE:
				// The status dialog is closed only if update_success was seen during this upgrade.
				if (isSuccess) {
					if (statusDialog != null) {
						statusDialog.dismiss();
					}
				}
				// The callback is optional, and a null one is skipped.
				if (mOnUpdateSuccess != null) {
					mOnUpdateSuccess.onUpdateSuccess();
				}
				Toast.makeText(mActivity, R.string.success_gateway_update, Toast.LENGTH_SHORT).show();
				mActivity.unregisterReceiver(upgradeReceiver);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra is treated as GATEWAY_FAILED.
			int status = intent.getIntExtra("update_broad_status", GATEWAY_FAILED);
			handler.sendEmptyMessage(status);
		}
	};
	
	public interface IUpdateSuccess {
		void onUpdateSuccess();
	}
}
