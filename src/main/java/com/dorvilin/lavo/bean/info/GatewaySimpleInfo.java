/*
 * Read-only gateway list entry with no constructor arguments and no setters, so its private fields
 * can only be filled reflectively, for example by a JSON mapper. Missing strings stay null and the
 * two counts stay 0.
 */
package com.dorvilin.lavo.bean.info;

/**
 * 网关列表中的一项
 */
public class GatewaySimpleInfo {
    private String serial;
    private String name;
    private String status;
    private String type;
    private int subNumber;
    private int shareNumber;
    private String bindPhone;

    public String getSerial() {
        return serial;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public int getSubNumber() {
        return subNumber;
    }

    public int getShareNumber() {
        return shareNumber;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    /**
     * Leaves out subNumber, shareNumber and bindPhone.
     */
    @Override
    public String toString() {
        return "GatewaySimpleInfo{" +
                "serial='" + serial + '\'' +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
