/*
 * Registration payload of phone, password, display name, verification code and image. All five are
 * set once in the constructor and never read inside this class.
 */
package com.dorvilin.lavo.bean.request;

//注册信息
public class Register {
    private String phone;
    private String password;
    private String name;
    private String securitycode;
    private String image;

    public Register(String phone, String password, String name, String securitycode, String image) {
        this.phone = phone;
        this.password = password;
        this.name = name;
        this.securitycode = securitycode;
        this.image = image;
    }
}
