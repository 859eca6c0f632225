/*
 * Paged user-log request: credentials plus page size and rows already read, both as strings. For
 * example, quantity "20" with offset "40" asks for the third page.
 */
package com.dorvilin.lavo.bean.info;

import com.dorvilin.lavo.bean.request.UserLoginInfo;

//分页获取用户日志：quantity 为每页条数，offset 为已读取条数
public class UserLogQuantityBean extends UserLoginInfo {
    private String quantity;
    private String offset;

    public UserLogQuantityBean(String phone, String password, String quantity, String offset) {
        super(phone, password);
        this.quantity = quantity;
        this.offset = offset;
    }
}
