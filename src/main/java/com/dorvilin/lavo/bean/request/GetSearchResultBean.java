/*
 * Request object built on UserLoginInfo, which receives phone and password; serial and tempuuid
 * are held here in this class.
 */
package com.dorvilin.lavo.bean.request;

public class GetSearchResultBean extends UserLoginInfo{
    private String serial;
    private String tempuuid;

    public GetSearchResultBean() {
    }

    public GetSearchResultBean(String phone, String password, String serial, String tempuuid) {
        super(phone, password);
        this.serial = serial;
        this.tempuuid = tempuuid;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getTempuuid() {
        return tempuuid;
    }

    public void setTempuuid(String tempuuid) {
        this.tempuuid = tempuuid;
    }

    @Override
    public String toString() {
        // Prints tempuuid and then the superclass text; serial is not included.
        return "GetSearchResultBean{" +
                "tempuuid='" + tempuuid + '\'' +
                "} " + super.toString();
    }
}
