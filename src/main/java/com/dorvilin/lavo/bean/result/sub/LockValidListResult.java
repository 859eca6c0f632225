/*
 * Holds the result of a lock's validity-period password query: a count of such passwords, the list
 * of them, and a state and reason kept in its own fields rather than inherited.
 */
package com.dorvilin.lavo.bean.result.sub;

import com.dorvilin.lavo.viewbean.LockValidPwdInfo;

import java.util.List;

/**
 * Declares no constructor, so state, reason and valids start null and keynum starts at 0 until
 * set.
 */
public class LockValidListResult {
    /**
     * 返回码
     */
    private String state;
    /**
     * 返回信息
     */
    private String reason;
    /**
     * 有效期密码数量
     */
    private int keynum;
    /**
     * 有效期临时密码
     */
    private List<LockValidPwdInfo> valids;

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

    /**
     * keynum is an int here, whereas LockFingerListResult keeps its keynum as a String; nothing in
     * this class checks it against the size of valids.
     */
    public int getKeynum() {
        return keynum;
    }

    public void setKeynum(int keynum) {
        this.keynum = keynum;
    }

    public List<LockValidPwdInfo> getValids() {
        return valids;
    }

    public void setValids(List<LockValidPwdInfo> valids) {
        this.valids = valids;
    }

    @Override
    public String toString() {
        return "LockValidListResult{" +
                "state='" + state + '\'' +
                ", reason='" + reason + '\'' +
                ", keynum=" + keynum +
                ", valids=" + valids +
                '}';
    }
}
