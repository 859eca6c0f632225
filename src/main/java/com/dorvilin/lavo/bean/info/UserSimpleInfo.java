/*
 * Read-only shared user of a gateway. The underscore-named fields have no setters, so they are
 * filled reflectively.
 */
package com.dorvilin.lavo.bean.info;

/**
 * 网关的一个分享用户
 */
public class UserSimpleInfo {
    private String user_name;
    private String user_phone;
    private String user_image;

    public String getUser_name() {
        return user_name;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getUser_image() {
        return user_image;
    }
}
