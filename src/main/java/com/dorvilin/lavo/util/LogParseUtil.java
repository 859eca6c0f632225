/*
 * Three parsers turn door-magnet, gas and scene logs into the same flat display list. A LogDate
 * header is added whenever the calendar day changes between consecutive records, followed by one
 * LogContent per record with its HH:mm time. Headers show the today label for records on the
 * device's current date and the month-day form otherwise. The loops read the list directly, so it
 * must not be null, and it must be grouped by day so that each day gets a single header.
 */
package com.dorvilin.lavo.util;

import com.dorvilin.lavo.bean.info.LogBean;
import com.dorvilin.lavo.bean.info.LogContent;
import com.dorvilin.lavo.bean.info.LogDate;
import com.dorvilin.lavo.bean.info.LogInfo;
import com.dorvilin.lavo.bean.result.scene.SceneLinkLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogParseUtil {
	
	static SimpleDateFormat dateTagFormat = new SimpleDateFormat("yyyy-MM-dd");
	static SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
	static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	/**
	 * 单行模式解析
	 */
	public static List<LogBean> parseMagneticLog(List<LogInfo> logs,boolean deleteable){
		List<LogBean> result=new ArrayList<LogBean>();
		Date tempTime=null;
		// A null list throws NullPointerException here; this parser does not check for null first.
		for (LogInfo log : logs) {
			if(tempTime==null || !isSameDay(log.getLogTime(), tempTime)){
				LogDate logDate;
				if(isSameDay(log.getLogTime(), new Date(System.currentTimeMillis()))){
					logDate=new LogDate("今天", dateTagFormat.format(log.getLogTime()),deleteable);
				}else{
					logDate=new LogDate(dateFormat.format(log.getLogTime()), dateTagFormat.format(log.getLogTime()),deleteable);
				}
				result.add(logDate);
				tempTime=log.getLogTime();
			}
			
			// Any description other than exactly "open" gives the closed text, and "lowpower" then
			// replaces it with the low-battery alarm. A null description throws.
			LogContent logContent = new LogContent(timeFormat.format(log.getLogTime()), log.getLogDesc().equals("open")?"门磁开启":"门磁关闭");
			if(log.getLogDesc().equals("lowpower")){
				logContent = new LogContent(timeFormat.format(log.getLogTime()), "低电量报警");
			}
			
			result.add(logContent);
		}
		return result;
	}
	
	/**
	 * 单行模式解析
	 */
	public static List<LogBean> parseGasLog(List<LogInfo> logs,boolean deleteable){
		List<LogBean> result=new ArrayList<LogBean>();
		Date tempTime=null;
		for (LogInfo log : logs) {
			if(tempTime==null || !isSameDay(log.getLogTime(), tempTime)){
				LogDate logDate;
				if(isSameDay(log.getLogTime(), new Date(System.currentTimeMillis()))){
					logDate=new LogDate("今天", dateTagFormat.format(log.getLogTime()),deleteable);
				}else{
					logDate=new LogDate(dateFormat.format(log.getLogTime()), dateTagFormat.format(log.getLogTime()),deleteable);
				}
				result.add(logDate);
				tempTime=log.getLogTime();
			}
			
			// Only the exact string "true" counts as normal; "TRUE", an empty string or anything
			// else shows the abnormal-gas text.
			LogContent logContent = new LogContent(timeFormat.format(log.getLogTime()), log.getLogDesc().equals("true")?"燃气正常":"燃气发现异常");
			
			result.add(logContent);
		}
		return result;
	}
	
	
	/**
	 * 解析场景日志
	 */
	public static List<LogBean> parseSceneLog(List<SceneLinkLog> logs){
		// Scene headers always pass false for deleteable, and each entry is the scene name
		// followed by the success suffix.
		List<LogBean> result=new ArrayList<LogBean>();
		Date tempTime = null;
		for (SceneLinkLog log : logs) {
			if(tempTime==null || !isSameDay(log.getDate(), tempTime)){
				LogDate logDate;
				if(isSameDay(log.getDate(), new Date(System.currentTimeMillis()))){
					logDate = new LogDate("今天", dateTagFormat.format(log.getDate()),false);
				}else{
					logDate = new LogDate(dateFormat.format(log.getDate()), dateTagFormat.format(log.getDate()),false);
				}
				result.add(logDate);
				tempTime=log.getDate();
			}
			
			LogContent logContent = new LogContent(timeFormat.format(log.getDate()), log.getName()+"执行成功");
			result.add(logContent);
		}
		return result;
	}
	
	/**
	 * Same-day test used by all three parsers. It compares yyyy-MM-dd strings in the default time
	 * zone.
	 */
	private static boolean isSameDay(Date day1, Date day2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String s1 = sdf.format(day1);
		String s2 = sdf.format(day2);
		return s1.equals(s2);
	}

}
