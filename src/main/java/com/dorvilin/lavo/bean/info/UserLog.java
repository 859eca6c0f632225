/*
 * Plain holder for one log entry: an id, a gateway name, a numeric device type, the time kept as a
 * string and a description, plus delete and edit flags that start false.
 */
package com.dorvilin.lavo.bean.info;

public class UserLog {

    private String logId; //log id
    private String logGWName; //log网关名称
    private int logDeviceType; //log设备类型
    private String logTime; //log时间
    private String logDesc; //log描述
    /**
     * Neither constructor sets these two flags; they change only through their setters.
     */
    private boolean delete_state = false; //删除标记
    private boolean edit_state = false; //编辑标记


    public UserLog() {
    }

    /**
     * Fills the five log fields in the order given; logTime is stored as passed, with no parsing
     * or checking.
     */
    public UserLog(String logId, String logGWName, int logDeviceType, String logTime, String logDesc) {
        this.logId = logId;
        this.logGWName = logGWName;
        this.logDeviceType = logDeviceType;
        this.logTime = logTime;
        this.logDesc = logDesc;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getLogGWName() {
        return logGWName;
    }

    public void setLogGWName(String logGWName) {
        this.logGWName = logGWName;
    }

    public int getLogDeviceType() {
        return logDeviceType;
    }

    public void setLogDeviceType(int logDeviceType) {
        this.logDeviceType = logDeviceType;
    }

    public String getLogTime() {
        return logTime;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public String getLogDesc() {
        return logDesc;
    }

    public void setLogDesc(String logDesc) {
        this.logDesc = logDesc;
    }

    public boolean isDelete_state() {
        return delete_state;
    }

    public void setDelete_state(boolean delete_state) {
        this.delete_state = delete_state;
    }

    public boolean isEdit_state() {
        return edit_state;
    }

    public void setEdit_state(boolean edit_state) {
        this.edit_state = edit_state;
    }

    @Override
    public String toString() {
        // Prints the five log fields under the label LogInfo; the delete and edit flags are not
        // included.
        return "LogInfo{" +
                "logId=" + logId +
                ", logGWName='" + logGWName + '\'' +
                ", logDeviceType='" + logDeviceType + '\'' +
                ", logTime=" + logTime +
                ", logDesc='" + logDesc + '\'' +
                '}';
    }
}
