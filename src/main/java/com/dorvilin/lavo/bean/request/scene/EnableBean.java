/*
 * Enables or disables a scene or linkage by id. The enable flag is sent as a string together with
 * the user's phone and password.
 */
package com.dorvilin.lavo.bean.request.scene;

import com.dorvilin.lavo.bean.request.UserLoginInfo;

//使能或禁用场景、联动
public class EnableBean extends UserLoginInfo {
    private String id;
    private String enable;

    public EnableBean(String phone, String password, String id, String enable) {
        super(phone, password);
        this.id = id;
        this.enable = enable;
    }
}
