/*
 * Holds a gateway version as four strings: name, code, info and an address. The class has no
 * parent and is filled either by the four-argument constructor or by snake_case setters after the
 * empty one. toString prints only these four fields.
 */
package com.dorvilin.lavo.bean.result;

public class GatewayVersion {
    private String gateway_version_name;
    /**
     * Kept as text, so this class neither parses it nor orders versions by it.
     */
    private String gateway_version_code;
    private String gateway_version_info;
    /**
     * Stored as a plain string with no format check; it is the only field with no counterpart in
     * APPVersion.
     */
    private String gateway_address;

    public GatewayVersion() {
    }

    /**
     * Arguments are assigned in parameter order; swapping name and code by mistake would still
     * compile, since all four are strings.
     */
    public GatewayVersion(String gateway_version_name, String gateway_version_code, String gateway_version_info, String gateway_address) {
        this.gateway_version_name = gateway_version_name;
        this.gateway_version_code = gateway_version_code;
        this.gateway_version_info = gateway_version_info;
        this.gateway_address = gateway_address;
    }

    public String getGateway_version_name() {
        return gateway_version_name;
    }

    public void setGateway_version_name(String gateway_version_name) {
        this.gateway_version_name = gateway_version_name;
    }

    public String getGateway_version_code() {
        return gateway_version_code;
    }

    public void setGateway_version_code(String gateway_version_code) {
        this.gateway_version_code = gateway_version_code;
    }

    public String getGateway_version_info() {
        return gateway_version_info;
    }

    public void setGateway_version_info(String gateway_version_info) {
        this.gateway_version_info = gateway_version_info;
    }

    public String getGateway_address() {
        return gateway_address;
    }

    public void setGateway_address(String gateway_address) {
        this.gateway_address = gateway_address;
    }

    @Override
    public String toString() {
        return "GatewayVersion{" +
                "gateway_version_name='" + gateway_version_name + '\'' +
                ", gateway_version_code='" + gateway_version_code + '\'' +
                ", gateway_version_info='" + gateway_version_info + '\'' +
                ", gateway_address='" + gateway_address + '\'' +
                '}';
    }
}
