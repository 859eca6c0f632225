/*
 * Groups one gateway's name, serial and login flag with the list of link rules under it. The class
 * declares no constructor, so every field starts null until a setter fills it. The list is stored
 * and returned as the same reference the caller passed in, so a change made through either side is
 * seen by both.
 */
package com.dorvilin.lavo.bean.result.link;

import java.util.List;

/**
 * @description: 网关下联动规则组合
 */

public class AllLinkResult {
    private String gwName;
    private String gwSerial;
    private String gwIsLogin;
    private List<LinkSimpleResult> links;

    public String getGwName() {
        return gwName;
    }

    public void setGwName(String gwName) {
        this.gwName = gwName;
    }

    public String getGwSerial() {
        return gwSerial;
    }

    public void setGwSerial(String gwSerial) {
        this.gwSerial = gwSerial;
    }

    public String getGwIsLogin() {
        return gwIsLogin;
    }

    public void setGwIsLogin(String gwIsLogin) {
        this.gwIsLogin = gwIsLogin;
    }

    public List<LinkSimpleResult> getLinks() {
        return links;
    }

    public void setLinks(List<LinkSimpleResult> links) {
        this.links = links;
    }

    @Override
    public String toString() {
        // The nested list prints through its own toString, and any field still unset prints as
        // null.
        return "AllLinkResult{" +
                "gwName='" + gwName + '\'' +
                ", gwSerial='" + gwSerial + '\'' +
                ", gwIsLogin='" + gwIsLogin + '\'' +
                ", links=" + links +
                '}';
    }
}
