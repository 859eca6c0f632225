/*
 * Holds six notification fields behind getters only. Nothing here sets them, so they stay null or
 * 0 unless filled by field name, as Gson's reflection does.
 */
package com.dorvilin.lavo.util.jpush.type;

/**
 * 通知的附加字段
 */
public class NotificationExtra {
    private String status;
    private String content;
    private String bindPhone;
    private int deviceType;
    private String serial;
    private String uuid;

    public String getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getSerial() {
        return serial;
    }

    public String getUUID() {
        return uuid;
    }
}
