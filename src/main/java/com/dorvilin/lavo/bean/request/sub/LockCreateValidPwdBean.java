/*
 * Creates or resets the permanent lock password at an int index, adding a description name and the
 * rsa string to the GatewayDevice fields.
 */
package com.dorvilin.lavo.bean.request.sub;

import com.dorvilin.lavo.bean.request.GatewayDevice;

//创建/重置智能锁永久密码
public class LockCreateValidPwdBean extends GatewayDevice {
    private int index;
    private String name;
    private String rsa;

    public LockCreateValidPwdBean(String phone, String password, String serial, String uuid, int index, String name, String rsa) {
        super(phone, password, serial, uuid);
        this.index = index;
        this.name = name;
        this.rsa = rsa;
    }
}
