/*
 * Carries one action value, readable only through getAction.
 */
package com.dorvilin.lavo.util.jpush.type;

/**
 * 自定义消息的附加字段
 */
public class MessageExtra {
    private String action;

    public String getAction() {
        return action;
    }
}
