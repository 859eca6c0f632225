/*
 * Result that adds a list of UserLog entries to Result's state and reason; the list is kept by
 * reference and stays null after the empty constructor until setLogs runs.
 */
package com.dorvilin.lavo.bean.result;

import com.dorvilin.lavo.bean.info.UserLog;

import java.util.List;

//获取用户日志
public class UserLogResult extends Result {
    private List<UserLog> logs;

    public UserLogResult() {
    }

    public UserLogResult(String state, String reason, List<UserLog> logs) {
        super(state, reason);
        this.logs = logs;
    }

    public List<UserLog> getLogs() {
        return logs;
    }

    public void setLogs(List<UserLog> logs) {
        this.logs = logs;
    }

    @Override
    public String toString() {
        // Logs print through the list's toString, then the parent's text.
        return "UserLogResult{" +
                "logs=" + logs +
                "} " + super.toString();
    }
}
