/*
 * One scene action, holding a device type, uuid, operation, parameter and name, with sentinel
 * defaults for the unset state and a lookup of display labels for known type and operation pairs.
 */
package com.dorvilin.lavo.bean.info;

public class SceneDetail {
    /**
     * -1 and "no" mark a detail that is not yet filled; isEmpty and getEvent test for them.
     */
    private int deviceType = -1;
    private String uuid = "no";
    private String operate;//操作
    private String param;
    private String name;//设备名称

    public SceneDetail() {
    }

    public SceneDetail(int deviceType, String uuid, String operate, String param, String name) {
        this.deviceType = deviceType;
        this.uuid = uuid;
        this.operate = operate;
        this.param = param;
        this.name = name;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEmpty() {
        // A fresh object gives true, because operate is null. uuid must not be null here, since
        // equals is called on it.
        return operate == null || uuid.equals("no");
    }

    public String getEvent() {
        // Checks type -1 first, then the four known pairs in turn, and otherwise returns an empty
        // string. For example, type 3 with off fails the on test and returns 开关关. operate is only
        // dereferenced for types 3 and 0, where it must be non-null.
        return deviceType == -1 ? "" : (deviceType == 3 && operate.equals("on") ? "开关开"
                : (deviceType == 3 && operate.equals("off") ? "开关关"
                : (deviceType == 0 && operate.equals("closebreathLed") ? "关闭呼吸灯"
                : (deviceType == 0 && operate.equals("openbreathLed") ? "打开呼吸灯" : ""))));
    }

    @Override
    public String toString() {
        return "SceneDetail{" +
                "deviceType='" + deviceType + '\'' +
                ", uuid='" + uuid + '\'' +
                ", operate='" + operate + '\'' +
                ", param='" + param + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
