/*
 * Callable that posts params as UTF-8 to HOST_PATH followed by the method path and returns the
 * reply text; the util classes run it on a worker pool.
 */
package com.dorvilin.lavo.webapi;

import android.util.Log;

import com.dorvilin.lavo.util.HttpUtils2;

import java.util.concurrent.Callable;

public class CallWebApi implements Callable<String>{

	private String path;
	private String params;
	
	public CallWebApi(String method, String params){
		this.params = params;
		this.path = WebApi.HOST_PATH + method;
	}
	
	@Override
	public String call() throws Exception {
		Log.d("TAG","------path="+path);
		return HttpUtils2.sendPostMessage(path,params, "utf-8");// 发送请求网络
		
	}

}
