/*
 * Callable that posts params as UTF-8 to HOST_PATH_HTTPS followed by the method path through
 * HttpsUtils, which also receives the stored Context, and returns the reply;
 * WebApiUtil.requestHttps runs it on a worker pool.
 */
package com.dorvilin.lavo.webapi;

import android.content.Context;
import android.util.Log;

import com.dorvilin.lavo.util.HttpsUtils;

import java.util.concurrent.Callable;

public class CallWebApiHttps implements Callable<String>{

	private String path;
	private String params;
	private Context context;
	
	public CallWebApiHttps(Context context,String method, String params){
		this.context = context;
		this.path = WebApi.HOST_PATH_HTTPS + method;
		this.params = params;
	}
	
	@Override
	public String call() throws Exception {
		Log.d("TAG","------path="+path);
		return HttpsUtils.sendPostMessage(context ,path,params, "utf-8");// 发送请求网络
		
	}

}
