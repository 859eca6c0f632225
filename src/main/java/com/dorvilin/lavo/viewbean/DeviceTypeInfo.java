/*
 * Holds one device-type name, set once by the constructor.
 */
package com.dorvilin.lavo.viewbean;

/**
 * 设备类型列表中的一项
 */
public class DeviceTypeInfo {
    private String name;

    public DeviceTypeInfo(String name) {
        this.name = name;
    }
}
