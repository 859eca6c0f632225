/*
 * Blocking helpers that run a CallWebApi post on a one-thread pool, wait for the raw reply and
 * throw WebApiException on failure; requestForListReturn hands that reply to Gson for a
 * caller-supplied Type. Replies are not decrypted here.
 */
package com.dorvilin.lavo.webapi;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SkWebApiUtil {

	public  static String request(String method, String params) throws WebApiException{
		ExecutorService pool = Executors.newFixedThreadPool(1);
		Callable<String> call = new CallWebApi(method,params);
		Future<String> future = pool.submit(call);
		String resultString=null;
		try {
			// Interrupt or task failure is only printed, so resultString stays null and the check
			// below throws on it.
			resultString = future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		pool.shutdown();
		
		if(resultString==null||resultString.equals("Network Anomaly")){
			throw new WebApiException();
		}else{
		return resultString;
		}
	}
	
	public static <T> T requestForListReturn(String method,String params,Type listType) throws WebApiException{
		String getdata = request(method, params);
		Gson gson = new Gson();
		return gson.fromJson(getdata, listType);
	}
}
