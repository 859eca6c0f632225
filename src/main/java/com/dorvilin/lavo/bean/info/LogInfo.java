/*
 * Plain mutable record for one detection log entry, filled by the five-argument constructor in
 * field order or by setters after the empty constructor; no value is checked.
 */
package com.dorvilin.lavo.bean.info;

import java.util.Date;

/**
 * 检测日志信息表
 */
public class LogInfo {
    /**日志ID*/
	private String logId;
    /**日志所属网关序列号*/
	private String logGwSerial;
    /**日志所属设备UUID*/
	private String logDevUuid;
    /**日志发生时间*/
	private Date logTime;
    /**日志描述*/
	private String logDesc;

    public LogInfo() {
    }

    /**
     * logId, logGwSerial, logDevUuid and logDesc are all Strings, so a swapped argument compiles
     * without warning.
     */
    public LogInfo(String logId, String logGwSerial, String logDevUuid, Date logTime, String logDesc) {
        this.logId = logId;
        this.logGwSerial = logGwSerial;
        this.logDevUuid = logDevUuid;
        this.logTime = logTime;
        this.logDesc = logDesc;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getLogGwSerial() {
        return logGwSerial;
    }

    public void setLogGwSerial(String logGwSerial) {
        this.logGwSerial = logGwSerial;
    }

    public String getLogDevUuid() {
        return logDevUuid;
    }

    public void setLogDevUuid(String logDevUuid) {
        this.logDevUuid = logDevUuid;
    }

    public Date getLogTime() {
        return logTime;
    }

    /**
     * Stores the Date reference as given, so later changes to that Date object also change this
     * entry.
     */
    public void setLogTime(Date logTime) {
        this.logTime = logTime;
    }

    public String getLogDesc() {
        return logDesc;
    }

    public void setLogDesc(String logDesc) {
        this.logDesc = logDesc;
    }

    @Override
    public String toString() {
        // logId and logTime print without quotes, and the other Strings print inside single
        // quotes; a null field prints as null.
        return "LogInfo{" +
                "logId=" + logId +
                ", logGwSerial='" + logGwSerial + '\'' +
                ", logDevUuid='" + logDevUuid + '\'' +
                ", logTime=" + logTime +
                ", logDesc='" + logDesc + '\'' +
                '}';
    }
}
