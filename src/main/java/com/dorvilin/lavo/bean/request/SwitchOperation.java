/*
 * Switch button request whose operation string is either a control command such as
 * button=2&operate=off or a JSON array of timing strings, depending on which call sends it.
 */
package com.dorvilin.lavo.bean.request;

/**
 * 开关按键操作："button=N&operate=on|off"（控制），或定时字符串的 JSON 数组（设置定时）
 */
public class SwitchOperation extends SwitchIndex {
    private String operation;

    public SwitchOperation(String phone, String password, String serial, String uuid, String button, String operation) {
        super(phone, password, serial, uuid, button);
        this.operation = operation;
    }
}
