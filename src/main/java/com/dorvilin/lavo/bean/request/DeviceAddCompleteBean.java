/*
 * Carries a phone, a password and a tempuuid together as one request object; the only constructor
 * takes all three, so there is no empty instance to fill in later.
 */
package com.dorvilin.lavo.bean.request;

public class DeviceAddCompleteBean {
    private String phone;
    private String password;
    private String tempuuid;

    public DeviceAddCompleteBean(String phone, String password, String tempuuid) {
        this.phone = phone;
        this.password = password;
        this.tempuuid = tempuuid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTempuuid() {
        return tempuuid;
    }

    public void setTempuuid(String tempuuid) {
        this.tempuuid = tempuuid;
    }

    @Override
    public String toString() {
        return "DeviceAddCompleteBean{" +
                "phone='" + phone + '\'' +
                ", password='" + password + '\'' +
                ", tempuuid='" + tempuuid + '\'' +
                '}';
    }
}
