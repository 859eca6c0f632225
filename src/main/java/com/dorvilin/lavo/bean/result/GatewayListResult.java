/*
 * Result that adds a list of gateways to the state and reason passed to Result, built either empty
 * for setters or in one call.
 */
package com.dorvilin.lavo.bean.result;

import com.dorvilin.lavo.bean.info.GatewaySimpleInfo;

import java.util.List;

//获取网关列表
public class GatewayListResult extends Result {
    private List<GatewaySimpleInfo> gateways;

    public GatewayListResult() {
    }

    public GatewayListResult(String state, String reason, List<GatewaySimpleInfo> gateways) {
        super(state, reason);
        // The list is kept by reference, not copied; a null list stays null.
        this.gateways = gateways;
    }


    public List<GatewaySimpleInfo> getGateways() {
        return gateways;
    }

    public void setGateways(List<GatewaySimpleInfo> gateways) {
        this.gateways = gateways;
    }


    @Override
    public String toString() {
        return "GatewayListResult{" +
                "gateways=" + gateways +
                "} " + super.toString();
    }
}
