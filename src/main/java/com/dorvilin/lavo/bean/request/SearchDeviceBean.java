/*
 * Request object that adds tempuuid to the phone, password and serial that the four-argument
 * constructor passes to UserGatewayInfo.
 */
package com.dorvilin.lavo.bean.request;

public class SearchDeviceBean extends UserGatewayInfo {
    private String tempuuid;

    public String getTempuuid() {
        return tempuuid;
    }

    public void setTempuuid(String tempuuid) {
        this.tempuuid = tempuuid;
    }

    public SearchDeviceBean() {
    }

    public SearchDeviceBean(String phone, String password, String serial, String tempuuid) {
        super(phone, password, serial);
        this.tempuuid = tempuuid;
    }

    @Override
    public String toString() {
        // Prints tempuuid, then the superclass text.
        return "SearchDeviceBean{" +
                "tempuuid='" + tempuuid + '\'' +
                "} " + super.toString();
    }
}
