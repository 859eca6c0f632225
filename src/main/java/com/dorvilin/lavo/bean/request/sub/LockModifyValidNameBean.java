/*
 * Changes the description of the permanent password at an int index, adding index and name to the
 * GatewayDevice fields.
 */
package com.dorvilin.lavo.bean.request.sub;

import com.dorvilin.lavo.bean.request.GatewayDevice;

//修改智能锁永久密码描述
public class LockModifyValidNameBean extends GatewayDevice {
    private int index;
    private String name;

    public LockModifyValidNameBean(String phone, String password, String serial, String uuid, int index, String name) {
        super(phone, password, serial, uuid);
        this.index = index;
        this.name = name;
    }
}
