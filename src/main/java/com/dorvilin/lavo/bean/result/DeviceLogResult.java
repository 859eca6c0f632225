/*
 * Device log reply, either today's or one page, ordered newest first. logs is null when the reply
 * has no list.
 */
package com.dorvilin.lavo.bean.result;

import com.dorvilin.lavo.bean.info.LogInfo;

import java.util.List;

//设备日志（今天或分页），按时间从新到旧
public class DeviceLogResult extends Result {
    private List<LogInfo> logs;

    public DeviceLogResult() {
    }

    public List<LogInfo> getLogs() {
        return logs;
    }
}
