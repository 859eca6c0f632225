/*
 * Result that lists the users tied to a gateway together with a separate bind_user_name, on top of
 * Result's state and reason.
 */
package com.dorvilin.lavo.bean.result;

import com.dorvilin.lavo.bean.info.UserSimpleInfo;

import java.util.List;

//查看网关关联用户
public class GatewayUsersResult extends Result {
    /**
     * Single name kept apart from the users list; nothing here checks that it also appears in that
     * list.
     */
    private String bind_user_name;
    private List<UserSimpleInfo> users;

    public GatewayUsersResult() {
    }

    /**
     * State and reason go to the parent constructor; the name and list are stored as passed, the
     * list by reference.
     */
    public GatewayUsersResult(String state, String reason, String bind_user_name, List<UserSimpleInfo> users) {
        super(state, reason);
        this.bind_user_name = bind_user_name;
        this.users = users;
    }

    public String getBind_user_name() {
        return bind_user_name;
    }

    public void setBind_user_name(String bind_user_name) {
        this.bind_user_name = bind_user_name;
    }

    public List<UserSimpleInfo> getUsers() {
        return users;
    }

    public void setUsers(List<UserSimpleInfo> users) {
        this.users = users;
    }

    @Override
    public String toString() {
        return "GatewayUsersResult{" +
                "bind_user_name='" + bind_user_name + '\'' +
                ", users=" + users +
                "} " + super.toString();
    }
}
