/*
 * Immutable entry for one device under a gateway. All five strings are fixed by the constructor
 * and exposed only through getters, so a changed device state needs a new instance; toString
 * prints every field for logging.
 */
package com.dorvilin.lavo.bean.info;

/**
 * 网关下的一个设备
 */
public class DeviceSimpleInfo {
    private String deviceType;
    private String uuid;
    private String status;
    private String content;
    private String name;

    /**
     * Arguments run deviceType, uuid, status, content, name; since all are strings, swapping two
     * of them still compiles.
     */
    public DeviceSimpleInfo(String deviceType, String uuid, String status, String content, String name) {
        this.deviceType = deviceType;
        this.uuid = uuid;
        this.status = status;
        this.content = content;
        this.name = name;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getUuid() {
        return uuid;
    }

    public String getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "DeviceSimpleInfo{" +
                "deviceType='" + deviceType + '\'' +
                ", uuid='" + uuid + '\'' +
                ", status='" + status + '\'' +
                ", content='" + content + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
