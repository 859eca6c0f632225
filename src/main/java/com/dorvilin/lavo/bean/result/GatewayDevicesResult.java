/*
 * Result that adds the devices listed under one gateway and an isLastVersion flag to the state and
 * reason kept by Result.
 */
package com.dorvilin.lavo.bean.result;

import com.dorvilin.lavo.bean.info.DeviceSimpleInfo;

import java.util.List;

//获取指定网关下的设备信息
public class GatewayDevicesResult extends Result {
    /**
     * Held as a string; the three-argument constructor leaves it null.
     */
    private String isLastVersion;
    private List<DeviceSimpleInfo> devices;

    public GatewayDevicesResult() {
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * are seen through getDevices.
     */
    public GatewayDevicesResult(String state, String reason, List<DeviceSimpleInfo> devices) {
        super(state, reason);
        this.devices = devices;
    }

    public GatewayDevicesResult(String state, String reason, String isLastVersion, List<DeviceSimpleInfo> devices) {
        super(state, reason);
        this.isLastVersion = isLastVersion;
        this.devices = devices;
    }

    public List<DeviceSimpleInfo> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceSimpleInfo> devices) {
        this.devices = devices;
    }

    public String getIsLastVersion() {
        return isLastVersion;
    }

    public void setIsLastVersion(String isLastVersion) {
        this.isLastVersion = isLastVersion;
    }


    @Override
    public String toString() {
        // Devices print through the list's own toString, then the parent's text follows.
        return "GatewayDevicesResult{" +
                "isLastVersion='" + isLastVersion + '\'' +
                ", devices=" + devices +
                "} " + super.toString();
    }
}
