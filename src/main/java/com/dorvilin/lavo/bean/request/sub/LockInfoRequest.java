/*
 * Queries a lock's status and logs. It adds no fields to GatewayDevice and only gives the request
 * its own type.
 */
package com.dorvilin.lavo.bean.request.sub;

import com.dorvilin.lavo.bean.request.GatewayDevice;

//智能锁状态及日志查询
public class LockInfoRequest extends GatewayDevice {

    public LockInfoRequest(String phone, String password, String serial, String uuid) {
        super(phone, password, serial, uuid);
    }
}
