/*
 * Rename request for a gateway; the new name rides alongside the phone, password and serial held
 * by UserGatewayInfo.
 */
package com.dorvilin.lavo.bean.request;

/**
 * 修改网关名称
 */
public class ModifyGatewayName extends UserGatewayInfo {
    private String name;

    public ModifyGatewayName(String phone, String password, String serial, String name) {
        super(phone, password, serial);
        this.name = name;
    }
}
