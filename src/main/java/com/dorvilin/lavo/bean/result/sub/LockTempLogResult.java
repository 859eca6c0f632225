/*
 * Holds the result of a temporary-record query for a lock: the list of temporary-record details,
 * plus a state and reason kept in its own fields because it does not extend Result.
 */
package com.dorvilin.lavo.bean.result.sub;

import java.util.List;

/**
 * @description: 门锁临时记录查询实体
 */

public class LockTempLogResult {
    private String state;

    private String reason;

    private List<LockTempLogDetailResult> temps;

    /**
     * Leaves state, reason and temps null for setter-based filling.
     */
    public LockTempLogResult() {
    }

    public LockTempLogResult(String state, String reason, List<LockTempLogDetailResult> temps) {
        this.state = state;
        this.reason = reason;
        this.temps = temps;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public List<LockTempLogDetailResult> getTemps() {
        return temps;
    }

    public void setTemps(List<LockTempLogDetailResult> temps) {
        this.temps = temps;
    }

    @Override
    public String toString() {
        // Unlike the Result subclasses, prints state and reason itself inside the braces.
        return "LockTempLogResult{" +
                "state='" + state + '\'' +
                ", reason='" + reason + '\'' +
                ", temps=" + temps +
                '}';
    }
}
