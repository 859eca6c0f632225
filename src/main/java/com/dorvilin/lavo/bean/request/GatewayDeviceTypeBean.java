/*
 * Device deletion request that adds the device type number, as a string, to the phone, password,
 * serial and uuid given to GatewayDevice.
 */
package com.dorvilin.lavo.bean.request;

/**
 * 删除设备：type 为 DeviceType 中的设备类型编号
 */
public class GatewayDeviceTypeBean extends GatewayDevice {
    private String type;

    public GatewayDeviceTypeBean(String phone, String password, String serial, String uuid, String type) {
        super(phone, password, serial, uuid);
        this.type = type;
    }
}
