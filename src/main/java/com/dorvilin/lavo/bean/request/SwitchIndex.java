/*
 * Addresses one button of a switch by a string index counted from 1, so "1" is the first key.
 */
package com.dorvilin.lavo.bean.request;

//开关的某个按键（从 1 开始）
public class SwitchIndex extends GatewayDevice {
    private String button;

    public SwitchIndex(String phone, String password, String serial, String uuid, String button) {
        super(phone, password, serial, uuid);
        this.button = button;
    }
}
