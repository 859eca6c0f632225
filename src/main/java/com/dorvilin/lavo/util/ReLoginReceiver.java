/*
 * Logs the user back in when a broadcast arrives. A background thread reads the stored phone and
 * password from the "SmartGateway" preferences, decrypts the password locally, wraps both as
 * AES-encrypted JSON and posts them to "/user/login". The outcome is passed as a message code to a
 * Handler. On success only the returned image is saved. On a failed request or a "fail" state, the
 * handler opens LoginActivity through WebApiUtil.mContext and aborts the broadcast.
 */
package com.dorvilin.lavo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.dorvilin.lavo.activity.LoginActivity;
import com.dorvilin.lavo.bean.result.LoginResult;
import com.dorvilin.lavo.webapi.RequestTimeoutException;
import com.dorvilin.lavo.webapi.WebApi;
import com.dorvilin.lavo.webapi.WebApiException;
import com.dorvilin.lavo.webapi.WebApiUtil;

import java.util.HashMap;
import java.util.Map;

public class ReLoginReceiver extends BroadcastReceiver {
	
	SharedPreferences sharedPreferences;
	private final int HAD_LOGIN_INFO = 1;
	private final int NO_LOGIN_INFO = 2;
	private final int LOGIN_FAILED_INFO = 3;

	@Override
	public void onReceive(final Context context, Intent intent) {
		// The preferences are set before the thread starts, because the worker reads them through
		// this field.
		sharedPreferences = context.getSharedPreferences("SmartGateway", Context.MODE_PRIVATE);
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Missing credentials default to empty strings and are still sent, which leads to
				// a "fail" state or a failed request.
				String phone = sharedPreferences.getString("phone", "");
				String passwordEn = sharedPreferences.getString("password", "");
				Map<String, String> paramMap = new HashMap<String, String>();
		    	paramMap.put("phone", phone);
		    	paramMap.put("password", AESEncryptor.decryptLocal(passwordEn));
		    	String paramJson = JsonUtil.objectToJson(paramMap);
		    	String paramAES = AESEncryptor.encrypt(paramJson);
		    	
		    	Message msg = new Message();
		    	try {
					// A null result is a failed login and state "fail" means the server refused
					// the credentials. Any other state counts as success and stores the returned
					// image.
					LoginResult resultBean = (LoginResult) WebApiUtil.requestHttps(context, "/user/login", WebApi.LOGIN_RESULT, paramAES); 
					if(resultBean == null){
		    			msg.what = LOGIN_FAILED_INFO;
		    		}else if(resultBean.getState().equals("fail")){
		    			msg.what = NO_LOGIN_INFO;
		    		}else{
		    			SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("image", resultBean.getImage());
						editor.commit();
		    			msg.what = HAD_LOGIN_INFO;
		    		}
				} catch (WebApiException e) {
					msg.what = LOGIN_FAILED_INFO;
					e.printStackTrace();
				} catch (RequestTimeoutException e) {
					msg.what = LOGIN_FAILED_INFO;
					e.printStackTrace();
				}
				
				// The result goes through the Handler so that starting the activity runs on the
				// Looper of the thread that created this receiver, not on the worker.
				myhandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Only the two failure codes act; HAD_LOGIN_INFO matches no case and is ignored.
	 */
	Handler myhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NO_LOGIN_INFO:
			case LOGIN_FAILED_INFO:
				Context mContext = WebApiUtil.mContext;
				// Without a stored context nothing opens and the broadcast is not aborted.
				if(mContext == null)
					return;
				Intent intentToLogin = new Intent(mContext,
						LoginActivity.class);
				mContext.startActivity(intentToLogin);
				// abortBroadcast only has an effect when the broadcast was sent as an ordered
				// broadcast.
				abortBroadcast();
				break;
			
			}
		}			
	};
}
