package com.dorvilin.lavo.webapi;

/**
 * 请求超时异常
 *
 */
public class RequestTimeoutException extends Exception{
	 
}
