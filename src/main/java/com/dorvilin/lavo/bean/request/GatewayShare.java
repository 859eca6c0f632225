/*
 * Request object that adds share_phone to the phone, password and serial passed up to
 * UserGatewayInfo.
 */
package com.dorvilin.lavo.bean.request;

public class GatewayShare extends UserGatewayInfo {
    private String share_phone;

    public GatewayShare() {
    }

    public GatewayShare(String phone, String password, String serial, String share_phone) {
        super(phone, password, serial);
        this.share_phone = share_phone;
    }

    public String getShare_phone() {
        return share_phone;
    }

    public void setShare_phone(String share_phone) {
        this.share_phone = share_phone;
    }

    @Override
    public String toString() {
        // Labels itself DeleteGatewayShare and appends the superclass text after its own field.
        return "DeleteGatewayShare{" +
                "share_phone='" + share_phone + '\'' +
                "} " + super.toString();
    }
}
