/*
 * Paged device-log request with count rows per page after offset rows already read. For example,
 * count "10" with offset "0" fetches the first ten; both are sent as strings.
 */
package com.dorvilin.lavo.bean.request;

//分页获取设备日志：count 为每页条数，offset 为已读取条数
public class DeviceLogQuantityBean extends GatewayDevice {
    private String count;
    private String offset;

    public DeviceLogQuantityBean(String phone, String password, String serial, String uuid, String count, String offset) {
        super(phone, password, serial, uuid);
        this.count = count;
        this.offset = offset;
    }
}
