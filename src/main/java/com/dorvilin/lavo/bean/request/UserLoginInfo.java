/*
 * Phone and password pair that UserGatewayInfo, EnableBean, LockPwdListBean and
 * UserLogQuantityBean extend. The no-arg constructor leaves both fields null.
 */
package com.dorvilin.lavo.bean.request;

//用户登录信息
public class UserLoginInfo {
    private String phone;
    private String password;

    public UserLoginInfo() {
    }

    public UserLoginInfo(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }

    @Override
    public String toString() {
        return "UserLoginInfo{" +
                "phone='" + phone + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
