/*
 * Mutable row of a device selection list, holding a device's name, uuid, type code and status plus
 * the operation and parameter chosen for it. Every field starts null and is filled through
 * setters, so readers must handle null until the list code sets a value.
 */
package com.dorvilin.lavo.bean.info;

/**
 * 设备选择列表中的一项（type 为设备类型代码，operate/param 为当前已选操作）
 */
public class DeviceSelectorBean {
    private String name;
    private String uuid;
    private String type;
    private String status;
    /**
     * Together with param, describes the operation currently chosen for this device; both are null
     * when nothing has been chosen.
     */
    private String operate;
    private String param;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
}
