/*
 * Deletes one date's logs for a device, adding dateTag to the phone, password, serial and uuid
 * passed to GatewayDevice.
 */
package com.dorvilin.lavo.bean.request;

//按日期删除设备日志
public class DeleteLogBean extends GatewayDevice {
    private String dateTag;

    public DeleteLogBean(String phone, String password, String serial, String uuid, String dateTag) {
        super(phone, password, serial, uuid);
        this.dateTag = dateTag;
    }
}
