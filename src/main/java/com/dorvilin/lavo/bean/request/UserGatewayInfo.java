/*
 * Credentials plus a gateway serial, the base for gateway-scoped requests. The no-arg constructor
 * leaves every field null, and toString prints the serial before the parent's text.
 */
package com.dorvilin.lavo.bean.request;

//用户和网关信息
public class UserGatewayInfo extends UserLoginInfo {
    private String serial;

    public UserGatewayInfo() {
    }

    public UserGatewayInfo(String phone, String password, String serial) {
        super(phone, password);
        this.serial = serial;
    }

    @Override
    public String toString() {
        return "UserGatewayInfo{" +
                "serial='" + serial + '\'' +
                "} " + super.toString();
    }
}
