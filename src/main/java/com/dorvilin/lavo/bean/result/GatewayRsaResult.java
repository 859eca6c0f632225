/*
 * Result carrying one rsa string; having no declared constructor, it gets Java's default one, so
 * rsa stays null until setRsa runs.
 */
package com.dorvilin.lavo.bean.result;

//获取网关公钥
public class GatewayRsaResult extends Result {
    private String rsa;

    public String getRsa() {
        return rsa;
    }

    public void setRsa(String rsa) {
        this.rsa = rsa;
    }

    @Override
    public String toString() {
        return "GatewayRsaResult{" +
                "rsa='" + rsa + '\'' +
                "} " + super.toString();
    }
}
