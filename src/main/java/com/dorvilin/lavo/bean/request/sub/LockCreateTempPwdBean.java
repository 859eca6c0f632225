/*
 * Creates or resets a temporary lock password. name, start and end are strings bounding the
 * validity, the int mode selects the use count (ShareTempPwdPopupWindow shows 1 as single use),
 * and rsa is carried as given.
 */
package com.dorvilin.lavo.bean.request.sub;

import com.dorvilin.lavo.bean.request.GatewayDevice;

//创建/重置智能锁临时密码
public class LockCreateTempPwdBean extends GatewayDevice {
    private String name;
    private String start;
    private String end;
    private int mode;
    private String rsa;

    public LockCreateTempPwdBean(String phone, String password, String serial, String uuid, String name, String start, String end, int mode, String rsa) {
        super(phone, password, serial, uuid);
        this.name = name;
        this.start = start;
        this.end = end;
        this.mode = mode;
        this.rsa = rsa;
    }
}
