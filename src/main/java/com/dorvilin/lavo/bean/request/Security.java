/*
 * Verification-code request carrying only the phone number.
 */
package com.dorvilin.lavo.bean.request;

//获取验证码
public class Security {
    private String phone;

    public Security(String phone) {
        this.phone = phone;
    }
}
