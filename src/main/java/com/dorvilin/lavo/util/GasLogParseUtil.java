/*
 * Turns gas log entries into one flat list for the UI. Each time an entry falls on a different
 * calendar day from the previous header, a LogDate header is added, and every entry then adds a
 * LogContent row with its HH:mm time and a status text. For example, entries at 04-01 10:00, 04-01
 * 12:00 and 04-02 09:00 give header, row, row, header, row.
 */
package com.dorvilin.lavo.util;

import com.dorvilin.lavo.bean.info.LogBean;
import com.dorvilin.lavo.bean.info.LogContent;
import com.dorvilin.lavo.bean.info.LogDate;
import com.dorvilin.lavo.bean.info.LogInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 类功能描述：对原始的燃气日志进行解析，将数据变为UI界面需要的格式
 * 
 */
public class GasLogParseUtil {
	static SimpleDateFormat dateTagFormat = new SimpleDateFormat("yyyy-MM-dd"); // 如：2016-04-01 //作为唯一标识符
	static SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日"); // 如果是今天，则格式为：今天
																			// 如果是其他时间，则格式为： 03月18日
	static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm"); // 小时，以及分钟
																		// 如：14:24

	/**
	 * 功能描述:解析燃气监测日志
	 * 
	 * @param loglist
	 *            原始日志列表
	 * @param deleteable
	 *            是否可删除
	 * @return 按日期分组的日期项与日志内容项
	 */
	public static List<LogBean> parseMagneticLog(List<LogInfo> loglist, boolean deleteable) {
		// 将List<LogInfo>转换为List<LogBean>
		List<LogBean> magneticLogList = new ArrayList<>();
		Date temp_time = null;
		LogDate temp_date = null;
		LogContent logContent = null;
		for (LogInfo logInfo : loglist) {
			// The first entry always opens a header, later ones only when their day differs from
			// the last header's day, so a day that reappears after another day gets a second
			// header.
			if (null == temp_time || !isSameDay(logInfo.getLogTime(), temp_time)) {
				// Today's header shows 今天 instead of the month and day, and the yyyy-MM-dd tag is
				// set either way.
				if (isSameDay(logInfo.getLogTime(), new Date(System.currentTimeMillis()))) {
					temp_date = new LogDate("今天", dateTagFormat.format(logInfo.getLogTime()), deleteable);
				} else {
					temp_date = new LogDate(dateFormat.format(logInfo.getLogTime()),
							dateTagFormat.format(logInfo.getLogTime()), deleteable);
				}
				magneticLogList.add(temp_date);
				temp_time = logInfo.getLogTime();
			}
			// Only the exact strings "true" and "false" map to normal or leak; anything else
			// becomes the unknown-status text.
			if (logInfo.getLogDesc().equals("true")) {
				logContent = new LogContent(timeFormat.format(logInfo.getLogTime()), "燃气正常");
			} else if (logInfo.getLogDesc().equals("false")) {
				logContent = new LogContent(timeFormat.format(logInfo.getLogTime()), "燃气泄漏");
			} else {
				logContent = new LogContent(timeFormat.format(logInfo.getLogTime()), "未知燃气状态");
			}
			magneticLogList.add(logContent);
		}
		return magneticLogList;
	}

	/**
	 * 功能描述:判断是不是同一天
	 * 
	 * @param day1
	 * @param day2
	 * @return true 同一天，否则返回false
	 */
	private static boolean isSameDay(java.util.Date day1, java.util.Date day2) {
		// Compares calendar dates in the default time zone, so 2016-04-01 23:59 and 2016-04-02
		// 00:01 differ, while any two times on 2016-04-01 match.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String ds1 = sdf.format(day1);
		String ds2 = sdf.format(day2);
		if (ds1.equals(ds2)) {
			return true;
		} else {
			return false;
		}
	}
}
