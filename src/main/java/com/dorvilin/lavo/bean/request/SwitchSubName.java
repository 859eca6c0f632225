/*
 * Rename request for one switch button (channel), adding the new name to the button index held by
 * SwitchIndex.
 */
package com.dorvilin.lavo.bean.request;

//修改开关某个按键（通道）的名称
public class SwitchSubName extends SwitchIndex {
    private String name;

    public SwitchSubName(String phone, String password, String serial, String uuid, String button, String name) {
        super(phone, password, serial, uuid, button);
        this.name = name;
    }
}
