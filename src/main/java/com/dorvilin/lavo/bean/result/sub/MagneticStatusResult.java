/*
 * Door sensor reply whose four fields are raw strings with no checks. Values are compared as text,
 * and missing ones stay null.
 */
package com.dorvilin.lavo.bean.result.sub;

import com.dorvilin.lavo.bean.result.Result;

//门磁状态：door_status 为 "open"/"close"，power 为 "low" 时电量低
public class MagneticStatusResult extends Result {
    private String name;
    private String version;
    private String door_status;
    private String power;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getDoor_status() {
        return door_status;
    }

    public String getPower() {
        return power;
    }
}
