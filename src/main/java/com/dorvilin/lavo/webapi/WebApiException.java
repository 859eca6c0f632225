package com.dorvilin.lavo.webapi;

/**
 * 网络异常
 *
 */
public class WebApiException extends Exception {

}
