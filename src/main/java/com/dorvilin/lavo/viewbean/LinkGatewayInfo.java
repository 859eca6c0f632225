/*
 * A gateway entry for a list view: it adds a check_state selection flag to the gateway result
 * fields passed up to the parent. toString prints the flag and then the parent's text.
 */
package com.dorvilin.lavo.viewbean;

import com.dorvilin.lavo.bean.result.link.LinkGatewayResult;

public class LinkGatewayInfo extends LinkGatewayResult {
    /**
     * Set at construction and changed through the setter; the parent class does not read it.
     */
    private boolean check_state;

    public LinkGatewayInfo(String id, String gwName, String gwIsLogin, boolean check_state) {
        super(id, gwName, gwIsLogin);
        this.check_state = check_state;
    }

    public boolean isCheck_state() {
        return check_state;
    }

    public void setCheck_state(boolean check_state) {
        this.check_state = check_state;
    }

    @Override
    public String toString() {
        return "LinkGatewayInfo{" +
                "check_state=" + check_state +
                "} " + super.toString();
    }
}
