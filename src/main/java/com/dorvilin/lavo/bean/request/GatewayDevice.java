/*
 * Request object that adds a uuid to the phone, password and serial, which the four-argument
 * constructor passes to UserGatewayInfo.
 */
package com.dorvilin.lavo.bean.request;

public class GatewayDevice extends UserGatewayInfo {
    private String uuid;

    public GatewayDevice() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public GatewayDevice(String phone, String password, String serial, String uuid) {
        super(phone, password, serial);
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Labels itself DeleteDevice, then appends the superclass text.
        return "DeleteDevice{" +
                "uuid='" + uuid + '\'' +
                "} " + super.toString();
    }
}
