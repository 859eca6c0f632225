/*
 * Blocking request helpers: each call runs one post on its own one-thread pool while the caller
 * waits, then maps the reply onto a chosen result class through JsonUtil. The HTTP path decrypts
 * replies and, when the server answers with the re-login text, signals a main-thread handler that
 * broadcasts com.dorvilin.lavo.RELOGIN through the Context set by init. Failed or sentinel replies
 * become WebApiException.
 */
package com.dorvilin.lavo.webapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorvilin.lavo.util.AESEncryptor;
import com.dorvilin.lavo.util.JsonUtil;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class WebApiUtil {

	/**
	 * Bound to the main looper at class load, so handleMessage runs on the UI thread whichever
	 * thread calls request.
	 */
	private static ReLoginHandler mHandler = new ReLoginHandler(Looper.getMainLooper());//使用主线程的Looper
	public static Context mContext;  
	public static Context mOldContext; //上一次已经处理过过期的Activity, 防止多次弹出MessageBox  
	 
	/**
	 * 判断输入的字符串是否是合法的json
	 */
	public static boolean isGoodJson(String json) {
		boolean flag = false;
		if (json != null) {
			try {
				JsonParser parser = new JsonParser();
				parser.parse(json);
				flag = true;
			} catch (JsonParseException e) {
				Log.e("TAG", "bad json: " + json);
			}
		}
		return flag;
	}
	
	/**
	 * 初始化webapi,必须在使用前调用!
	 * @param context 上下文
	 */
	public static void init(Context context){
	    mContext = context;
	    // Clearing mOldContext re-arms the one-time re-login broadcast, even if the same Context
	    // is passed again.
	    mOldContext = null;  
	}
	
	/**
	 * 不使用webapi时，使用这个函数注销以防内存泄露
	 */
	public static void deInit(){
	    mContext = null;
	    mOldContext = null;  
	}
	
	public  static <T> T request(String method,Class<?> resultClass, String params) throws WebApiException{
		ExecutorService pool = Executors.newFixedThreadPool(1);//创建线程池
		Callable<String> call = new CallWebApi(method,params);
		Future<String> future = pool.submit(call);//异步提交任务
		String resultString =null;
		try {
			// An interrupt or task failure is only printed; resultString stays null and the check
			// below turns it into WebApiException.
			resultString = future.get();//阻塞直到任务返回结果
			if(resultString!=null){
			    resultString = AESEncryptor.decryptLocal(resultString);   //解密
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		pool.shutdown();//pool停止接收新任务，原来的任务继续执行
		Log.d("TAG","----------resultString="+resultString);
		if(resultString==null||resultString.equals("Network Anomaly")||"Network timeout".equals(resultString)){//服务器断开连接时执行
			throw new WebApiException();
		}else{
			//没有权限，重新登录尝试
			if(resultString.contains("没有权限，重新登录尝试")){
				//这个时候需要去重新登录
				Message msg = new Message();
				msg.obj = "O(∩_∩)O";
				// Posting does not end this method: the reply is still parsed and returned, and
				// the broadcast happens later on the main thread.
				mHandler.sendMessage(msg);//向主线程中发送消息
			}
			if(isGoodJson(resultString)){//判断字符串是否是json
				return (T) JsonUtil.jsonToBean(resultString, resultClass);
			}else{
				return null;
			}
		}
	}
	 /**
     * 在主线程中接收子线程发送的消息，并发送重新登录广播
     */
	 private static class ReLoginHandler extends Handler{
		 private ReLoginHandler(Looper looper) {
			super(looper);
		}

		@Override
		    public void handleMessage(Message msg) {//主线程中执行
		        super.handleMessage(msg); 
		 
		        Log.d("TAG", "----在主线程中,收到子线程发来消息:"+msg.obj+"  mContext="+mContext);
		        if (mContext != null) {  
		        	// Reference check gives one broadcast per Context: three expired replies while
		        	// mContext is unchanged send one broadcast; init, with the same or another
		        	// Context, lets the next one through.
		        	if(mOldContext != mContext){
		        		 //重新登录
		        		 mOldContext = mContext;
		        		 Intent intent = new Intent();
		        		 intent.setAction("com.dorvilin.lavo.RELOGIN");
		        		 mContext.sendBroadcast(intent);
		        	}
		        }  
		    }
	 }
	 
	 /**
	  * https post 提交
	  */
	 public static Object requestHttps(Context context,String method , Class<?> resultClass, String params) throws WebApiException, RequestTimeoutException{
		// Same blocking pattern as request, but the reply is not decrypted or scanned for the
		// re-login text, only Network Anomaly counts as failure, and the text goes to JsonUtil
		// without isGoodJson.
		ExecutorService pool = Executors.newFixedThreadPool(1);//创建线程池
		Callable<String> call = new CallWebApiHttps(context,method,params);
		Future<String> future = pool.submit(call);//异步提交任务
		String resultString =null;
		try {
			resultString = future.get();//阻塞直到任务返回结果
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		pool.shutdown();//pool停止接收新任务，原来的任务继续执行
		if(resultString==null||resultString.equals("Network Anomaly")){//服务器断开连接时执行
			throw new WebApiException();
		}else{
			 Log.d("TAG","----------resultString="+resultString);
			 return JsonUtil.jsonToBean(resultString, resultClass);
		}
	}
}
