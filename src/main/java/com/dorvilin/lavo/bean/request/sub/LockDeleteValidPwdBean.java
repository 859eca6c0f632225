/*
 * Deletes the permanent lock password at an int index, sending the rsa string along with the
 * GatewayDevice fields.
 */
package com.dorvilin.lavo.bean.request.sub;

import com.dorvilin.lavo.bean.request.GatewayDevice;

//删除智能锁永久密码
public class LockDeleteValidPwdBean extends GatewayDevice {
    private int index;
    private String rsa;

    public LockDeleteValidPwdBean(String phone, String password, String serial, String uuid, int index, String rsa) {
        super(phone, password, serial, uuid);
        this.index = index;
        this.rsa = rsa;
    }
}
