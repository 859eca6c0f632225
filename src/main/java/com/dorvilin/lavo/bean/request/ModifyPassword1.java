/*
 * Holds a phone, a security code and a new password sent together as one request; the values come
 * from the three-argument constructor or from the setters.
 */
package com.dorvilin.lavo.bean.request;

/**
 * 忘记密码第一步
 */

public class ModifyPassword1 {

    private String phone;

    private String securitycode;

    private String new_password;

    public ModifyPassword1() {
    }

    /**
     * Takes the values in the order phone, security code, new password, and stores each as given
     * with no checking.
     */
    public ModifyPassword1(String phone, String securitycode, String new_password) {
        this.phone = phone;
        this.securitycode = securitycode;
        this.new_password = new_password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSecuritycode() {
        return securitycode;
    }

    @Override
    public String toString() {
        return "ModifyPassword1{" +
                "phone='" + phone + '\'' +
                ", securitycode='" + securitycode + '\'' +
                ", new_password='" + new_password + '\'' +
                '}';
    }

    public void setSecuritycode(String securitycode) {
        this.securitycode = securitycode;
    }

    public String getNew_password() {
        return new_password;
    }

    public void setNew_password(String new_password) {
        this.new_password = new_password;
    }
}
