/*
 * Holds one gateway's status as a plain mutable record. It is filled either through the full
 * constructor or through the no-argument constructor followed by setters, and no method checks or
 * converts a value.
 */
package com.dorvilin.lavo.bean.info;

import java.util.Date;

/**
 * 网关状态信息表
 */
public class GatewayStatus {
    /**序列号*/
	private String gwSerial;
    /**软件版本号*/
	private String gwSwVer;
    /**协议版本号*/
	private String gwProtVer;
    /**MAC地址*/
	private String gwMac;
    /**连接状态*/
	private String gwIsLogin;
    /**绑定到指定手机的号码*/
	private String gwBindPhone;
    /**绑定时间*/
	private Date gwBindTime;
    /**网关名称*/
	private String gwName;
    /**
     * Like gwBindTime, this stores the Date reference as given rather than a copy, so later
     * changes to that Date object show through here.
     */
    private Date gwLiveTime;
    /**网关id*/
	private String gwGuuid;
	private String gwHttps;
    private String gwAccessMode;

    /**
     * Leaves every field null, for filling through setters.
     */
    public GatewayStatus() {
	}
	
	/**
	 * The arguments follow field order; ten of the twelve are Strings, so swapping two of them,
	 * for example gwIsLogin and gwBindPhone, still compiles and silently stores values in the
	 * wrong fields.
	 */
	public GatewayStatus(String gwSerial, String gwSwVer, String gwProtVer,
			String gwMac, String gwIsLogin, String gwBindPhone, Date gwBindTime, String gwName,
			Date gwLiveTime, String gwGuuid, String gwHttps, String gwAccessMode) {
		this.gwSerial = gwSerial;
		this.gwSwVer = gwSwVer;
		this.gwProtVer = gwProtVer;
		this.gwMac = gwMac;
		this.gwIsLogin = gwIsLogin;
        this.gwBindPhone = gwBindPhone;
		this.gwBindTime = gwBindTime;
		this.gwName = gwName;
		this.gwLiveTime = gwLiveTime;
		this.gwGuuid = gwGuuid;
		this.gwHttps = gwHttps;
        this.gwAccessMode = gwAccessMode;
	}

	public String getGwSerial() {
		return gwSerial;
	}

	public void setGwSerial(String gwSerial) {
		this.gwSerial = gwSerial;
	}

	public String getGwSwVer() {
		return gwSwVer;
	}

	public void setGwSwVer(String gwSwVer) {
		this.gwSwVer = gwSwVer;
	}

	public String getGwProtVer() {
		return gwProtVer;
	}

	public void setGwProtVer(String gwProtVer) {
		this.gwProtVer = gwProtVer;
	}

	public String getGwMac() {
		return gwMac;
	}

	public void setGwMac(String gwMac) {
		this.gwMac = gwMac;
	}

	public String getGwIsLogin() {
		return gwIsLogin;
	}

	/**
	 * The connection state is stored as a String with no check of its content.
	 */
	public void setGwIsLogin(String gwIsLogin) {
		this.gwIsLogin = gwIsLogin;
	}

    public String getGwBindPhone() {
        return gwBindPhone;
    }

    public void setGwBindPhone(String gwBindPhone) {
        this.gwBindPhone = gwBindPhone;
    }

    public Date getGwBindTime() {
		return gwBindTime;
	}

	public void setGwBindTime(Date gwBindTime) {
		this.gwBindTime = gwBindTime;
	}

	public String getGwName() {
		return gwName;
	}

	public void setGwName(String gwName) {
		this.gwName = gwName;
	}

	public Date getGwLiveTime() {
		return gwLiveTime;
	}

	public void setGwLiveTime(Date gwLiveTime) {
		this.gwLiveTime = gwLiveTime;
	}

	public String getGwGuuid() {
		return gwGuuid;
	}

	public void setGwGuuid(String gwGuuid) {
		this.gwGuuid = gwGuuid;
	}

	public String getGwHttps() {
		return gwHttps;
	}

	public void setGwHttps(String gwHttps) {
		this.gwHttps = gwHttps;
	}

    public String getGwAccessMode() {
        return gwAccessMode;
    }

    public void setGwAccessMode(String gwAccessMode) {
        this.gwAccessMode = gwAccessMode;
    }

    @Override
	public String toString() {
		// String fields are printed inside single quotes, while the two Date fields are printed
		// without quotes through Date.toString. A null field prints as null, for example
		// gwName='null'.
		return "GatewayStatus{" + "gwSerial='" + gwSerial + '\'' + ", gwSwVer='" + gwSwVer
				+ '\'' + ", gwProtVer='" + gwProtVer + '\'' + ", gwMac='" + gwMac + '\''
				+ ", gwIsLogin='" + gwIsLogin + '\'' + ", gwBindPhone='" + gwBindPhone + '\''
				+ ", gwBindTime=" + gwBindTime + ", gwName='" + gwName + '\'' + ", gwLiveTime="
				+ gwLiveTime + ", gwGuuid='" + gwGuuid + '\'' + ", gwHttps='" + gwHttps + '\'' + ", gwAccessMode='" + gwAccessMode + '\'' + '}';
	}
}
