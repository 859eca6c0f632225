/*
 * Lists a lock's fingerprints and cards by uuid alone. It carries no gateway serial and extends
 * UserLoginInfo directly.
 */
package com.dorvilin.lavo.bean.request.sub;

import com.dorvilin.lavo.bean.request.UserLoginInfo;

//智能锁指纹/门卡列表查询
public class LockPwdListBean extends UserLoginInfo {
    private String uuid;

    public LockPwdListBean(String phone, String password, String uuid) {
        super(phone, password);
        this.uuid = uuid;
    }
}
