/*
 * Rename request for one sub-device addressed by serial and uuid. Unlike its sibling requests, it
 * exposes the new name through a getter.
 */
package com.dorvilin.lavo.bean.request;

//修改子设备名称
public class ModifySubName extends GatewayDevice {
    private String name;

    public ModifySubName(String phone, String password, String serial, String uuid, String name) {
        super(phone, password, serial, uuid);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
