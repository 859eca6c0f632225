/*
 * Turns a list of lock LogInfo records into a flat display list. Each time the calendar day
 * changes between consecutive records, a LogDate header goes in, and every record then adds one
 * LogContent with its HH:mm time and a message chosen from its description. Records keep their
 * input order. Headers are based only on the previous header's day, so the input must already be
 * grouped by day, or the same day gets a header more than once. The static formatters build the
 * header and entry text, while isSameDay decides when a new header is needed.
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
 *  
 * 锁列表解析log
 *
 */
public class LockLogParseUtil {

	/**
	 * Its yyyy-MM-dd pattern matches the key isSameDay compares, so a header's tag identifies
	 * exactly the day that grouped its entries.
	 */
	static SimpleDateFormat dateTagFormat = new SimpleDateFormat("yyyy-MM-dd");
	static SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
	static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * 单行模式解析
	 */
	public static List<LogBean> parseMagneticLog(List<LogInfo> logs,boolean deleteable) {
		// A null list gives an empty result rather than an exception. Two records on one day
		// followed by one on the next yield header, entry, entry, header, entry.
		List<LogBean> result = new ArrayList<LogBean>();
		Date tempTime = null;
		if (logs!=null) {
			for (LogInfo log : logs) {
				// tempTime holds the day of the last header written, so a new header is added only
				// when the day differs from that one.
				if (tempTime == null || !isSameDay(log.getLogTime(), tempTime)) {
					LogDate logDate;
					// Today's records get the fixed today label and all others get the month-day
					// form. Both keep the yyyy-MM-dd tag and the caller's deleteable flag.
					if (isSameDay(log.getLogTime(), new Date(System.currentTimeMillis()))) {
						logDate = new LogDate("今天", dateTagFormat.format(log.getLogTime()),deleteable);
					} else {
						logDate = new LogDate(dateFormat.format(log.getLogTime()), dateTagFormat.format(log.getLogTime()),deleteable);
					}
					result.add(logDate);
					tempTime = log.getLogTime();
				}

				LogContent logContent;

				// The branches are tested in order and the first match wins; the contains-style
				// checks use indexOf, so they match the keyword anywhere in the description.
				// getLogDesc must not be null, because equals and indexOf are called on it
				// directly.
				if(log.getLogDesc().equals("lowpower") ){
					logContent = new LogContent(timeFormat.format(log.getLogTime()), "低电量报警");
				}
                else if(log.getLogDesc().indexOf("deletevalid,")>-1 ){
                	// The text after "deletevalid," is the password number, so "deletevalid,3"
                	// shows 3 followed by the deleted suffix, and 255 is swapped for the temporary
                	// label.
                	String pwd_num = log.getLogDesc().substring(log.getLogDesc().indexOf("deletevalid,") + "deletevalid,".length());
					if("255".equals(pwd_num)){
						pwd_num = "临时";
					}
					logContent = new LogContent(timeFormat.format(log.getLogTime()), pwd_num+"密码删除成功");
				}
				else if(log.getLogDesc().indexOf("addvalid,")>-1 ){
					String pwd_num = log.getLogDesc().substring(log.getLogDesc().indexOf("addvalid,") + "addvalid,".length());
					if("255".equals(pwd_num)){
						pwd_num = "临时";
					}
					logContent = new LogContent(timeFormat.format(log.getLogTime()), pwd_num+"密码设置成功");
				}
				else if(log.getLogDesc().indexOf("changevalid,")>-1){
					String pwd_num = log.getLogDesc().substring(log.getLogDesc().indexOf("changevalid,") + "changevalid,".length());
					// Four cases: 0 is the administrator password, 255 is temporary and gets the
					// set-success text, and text that already carries the numbered-password word
					// is used unchanged. Anything else is treated as a bare number.
					if(pwd_num.equals("0")){
						logContent = new LogContent(timeFormat.format(log.getLogTime()), "管理者密码修改成功");
					}else if("255".equals(pwd_num)){
						pwd_num = "临时";
						logContent = new LogContent(timeFormat.format(log.getLogTime()), pwd_num+"密码设置成功");
					}else if(pwd_num.contains("号密码")){
						logContent = new LogContent(timeFormat.format(log.getLogTime()), pwd_num+"密码修改成功");
					}else{
						// Bare numbers are zero-padded to three digits, so "7" becomes "007" and
						// "12" becomes "012". Three or more characters are left as they are.
						if (pwd_num.length()== 1) {
							pwd_num = "00"+pwd_num;
						}else if (pwd_num.length()== 2) {
							pwd_num = "0"+pwd_num;
						}
						logContent = new LogContent(timeFormat.format(log.getLogTime()), pwd_num+"号密码修改成功");
					}
				}
				else if(log.getLogDesc().equals("localopen")){
					logContent = new LogContent(timeFormat.format(log.getLogTime()), "本地密码开锁成功");
				}
				else if(log.getLogDesc().indexOf("localopen,")>-1){
					String pwd_num = log.getLogDesc().substring(log.getLogDesc().indexOf("localopen,") + "localopen,".length());
					// For "localopen,255,2" the remainder "255,2" becomes "2" followed by the
					// temporary-password label, and the open-success suffix is then appended.
					if(pwd_num.contains("255,")){
						pwd_num = pwd_num.substring(pwd_num.indexOf(",")+1)+"临时密码";
					}
					logContent = new LogContent(timeFormat.format(log.getLogTime()), pwd_num+"开锁成功");
				}
				else if(log.getLogDesc().equals("localfail")){
					logContent = new LogContent(timeFormat.format(log.getLogTime()), "密码输入错误");
				}
				else if(log.getLogDesc().equals("remoteopen")){
					logContent = new LogContent(timeFormat.format(log.getLogTime()), "远程开锁成功");
				}else if(log.getLogDesc().indexOf("remoteopen,")>-1){
					// The text after "remoteopen," is put in front of the remote-open message.
					// Plain "remoteopen" with no comma was handled by the exact match above.
					String pwd_num = log.getLogDesc().substring(log.getLogDesc().indexOf("remoteopen,") + "remoteopen,".length());
					logContent = new LogContent(timeFormat.format(log.getLogTime()), pwd_num+"远程开锁成功");
				}
				else if(log.getLogDesc().equals("remotefail")){
					logContent = new LogContent(timeFormat.format(log.getLogTime()), "远程开锁失败");
				}
				else if(log.getLogDesc().equals("cardopen")){
					logContent = new LogContent(timeFormat.format(log.getLogTime()), "本地刷卡开锁成功");
				}
				else if(log.getLogDesc().equals("cardfail")){
					logContent = new LogContent(timeFormat.format(log.getLogTime()), "本地刷卡开锁失败");
				}
				else if(log.getLogDesc().indexOf("handopen")>-1){
					// If the remainder already contains the fingerprint word it only gets the open
					// suffix; otherwise the fingerprint-open suffix is appended.
					String pwd_num = log.getLogDesc().substring(log.getLogDesc().indexOf("handopen,") + "handopen,".length());
					if(pwd_num!=null && pwd_num.contains("指纹")){
						logContent = new LogContent(timeFormat.format(log.getLogTime()), pwd_num+"开锁成功");
					}else {
						logContent = new LogContent(timeFormat.format(log.getLogTime()), pwd_num+"指纹开锁成功");
					}
				}
				else if(log.getLogDesc().equals("handfail")){
					logContent = new LogContent(timeFormat.format(log.getLogTime()), "指纹验证失败");
				}
				else if(log.getLogDesc().equals("locking")){
					logContent = new LogContent(timeFormat.format(log.getLogTime()), "多次开锁失败被锁定");
				}
				else if(log.getLogDesc().equals("doorbroken")){
					logContent = new LogContent(timeFormat.format(log.getLogTime()), "门锁被撬");
				}
				else if(log.getLogDesc().equals("doublelock")){
					logContent = new LogContent(timeFormat.format(log.getLogTime()), "门锁反锁");
				}
				else if(log.getLogDesc().equals("doubleunlock")){
					logContent = new LogContent(timeFormat.format(log.getLogTime()), "门锁反锁解除");
				}
				else if(log.getLogDesc().equals("remoteon")){
					logContent = new LogContent(timeFormat.format(log.getLogTime()), "远程开锁使能打开");
				}
				else if(log.getLogDesc().equals("remoteoff")){
					logContent = new LogContent(timeFormat.format(log.getLogTime()), "远程开锁使能关闭");
				}
				else if(log.getLogDesc().equals("unlockready")){
					logContent = new LogContent(timeFormat.format(log.getLogTime()), "可以唤醒开锁");
				}
                else if(log.getLogDesc().equals("addtemplock")){
					logContent = new LogContent(timeFormat.format(log.getLogTime()), "设置临时密码成功");
				}
                else if(log.getLogDesc().indexOf("changefinger")>-1){
                	// The number after "changefinger," goes in front of the fingerprint-set
                	// message.
                	String pwd_num = log.getLogDesc().substring(log.getLogDesc().indexOf("changefinger,") + "changefinger,".length());
					logContent = new LogContent(timeFormat.format(log.getLogTime()), pwd_num+"号指纹设置成功");
				}
                else if(log.getLogDesc().indexOf("deletefinger")>-1){
                	String pwd_num = log.getLogDesc().substring(log.getLogDesc().indexOf("deletefinger,") + "deletefinger,".length());
                	// The literal "all" reports that every fingerprint was deleted; any other
                	// remainder is shown as a fingerprint number.
                	if(pwd_num.equals("all")){
                		logContent = new LogContent(timeFormat.format(log.getLogTime()), "全部指纹删除成功");
                	}else{
                		logContent = new LogContent(timeFormat.format(log.getLogTime()), pwd_num+"号指纹删除成功");
                	}
				}
                else if(log.getLogDesc().equals("doublelockfail")){
					logContent = new LogContent(timeFormat.format(log.getLogTime()), "门反锁");
				}
				else {
					// Any description no branch recognises, including an empty one, falls back to
					// the generic other-operation text.
					logContent = new LogContent(timeFormat.format(log.getLogTime()), "其他操作");
				}
				// Every record adds exactly one content entry, placed after the header written for
				// its day, if any.
				result.add(logContent);
			}
		}
		return result;
	}

	/**
	 * Compares two dates by formatting both as yyyy-MM-dd in the default time zone, using a new
	 * formatter on each call. So 23:59 and 00:01 the next morning count as different days.
	 */
	private static boolean isSameDay(Date day1, Date day2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String s1 = sdf.format(day1);
		String s2 = sdf.format(day2);
		return s1.equals(s2);
	}
}
