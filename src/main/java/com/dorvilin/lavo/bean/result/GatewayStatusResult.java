/*
 * Result that wraps a single GatewayStatus object next to the state and reason held by Result; the
 * empty constructor leaves gateway null, and the three-argument one sets all three at once.
 */
package com.dorvilin.lavo.bean.result;

import com.dorvilin.lavo.bean.info.GatewayStatus;

public class GatewayStatusResult extends Result {
    private GatewayStatus gateway;

    public GatewayStatusResult() {
    }

    public GatewayStatusResult(String state, String reason, GatewayStatus gateway) {
        super(state, reason);
        this.gateway = gateway;
    }

    public GatewayStatus getGateway() {
        return gateway;
    }

    public void setGateway(GatewayStatus gateway) {
        this.gateway = gateway;
    }

    @Override
    public String toString() {
        return "GatewayStatusResult{" +
                "gateway=" + gateway +
                "} " + super.toString();
    }
}
