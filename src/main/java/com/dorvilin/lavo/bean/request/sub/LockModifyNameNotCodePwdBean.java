/*
 * Renames a fingerprint or card entry by id. Unlike the other lock requests it does not extend
 * GatewayDevice: it is built empty and filled through setters, so any setter that is not called
 * leaves its field null. name is the only field that can be read back.
 */
package com.dorvilin.lavo.bean.request.sub;

//修改智能锁指纹/门卡描述
public class LockModifyNameNotCodePwdBean {
    private String phone;
    private String password;
    private String id;
    private String name;
    private String serial;

    public LockModifyNameNotCodePwdBean() {
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
