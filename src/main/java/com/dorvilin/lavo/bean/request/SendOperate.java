/*
 * Command for one device: operate and param describe the action and deviceType travels with them,
 * on top of the fields passed to GatewayDevice.
 */
package com.dorvilin.lavo.bean.request;

//单个设备的操作命令
public class SendOperate extends GatewayDevice {
    private String operate;
    private String param;
    private String deviceType;

    public SendOperate(String phone, String password, String serial, String uuid, String operate, String param, String deviceType) {
        super(phone, password, serial, uuid);
        this.operate = operate;
        this.param = param;
        this.deviceType = deviceType;
    }
}
