/*
 * Deletes a temporary lock password by its string id. The rsa string goes with it, while phone,
 * password, serial and uuid go to GatewayDevice.
 */
package com.dorvilin.lavo.bean.request.sub;

import com.dorvilin.lavo.bean.request.GatewayDevice;

//删除智能锁临时密码
public class LockDeleteTempPwdBean extends GatewayDevice {
    private String id;
    private String rsa;

    public LockDeleteTempPwdBean(String phone, String password, String serial, String uuid, String id, String rsa) {
        super(phone, password, serial, uuid);
        this.id = id;
        this.rsa = rsa;
    }
}
