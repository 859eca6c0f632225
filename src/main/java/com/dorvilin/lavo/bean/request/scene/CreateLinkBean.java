/*
 * Carries a request to add a link between a source and a target. It adds a serial, a name, the
 * source and target type, uuid and event, and a free-form param to the phone and password held by
 * UserLoginInfo. The object is either filled through setters after the no-argument constructor or
 * built in one step through the full constructor. toString renders every field and then appends
 * the parent's own text.
 */
package com.dorvilin.lavo.bean.request.scene;

import com.dorvilin.lavo.bean.request.UserLoginInfo;

//添加智能联动
public class CreateLinkBean extends UserLoginInfo {
    private String serial;
    private String name;
    private String srcType;
    private String srcUuid;
    private String srcEvent;
    private String tgtType;
    private String tgtUuid;
    private String tgtEvent;
    /**
     * Free-form extra value sent with the link; nothing here parses or checks it.
     */
    private String param;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    /**
     * Leaves every link field null until its setter runs.
     */
    public CreateLinkBean() {
    }

    /**
     * Takes the two login values first and hands them to the parent constructor, then stores the
     * link fields in parameter order; no argument is checked, so a null simply stays null.
     */
    public CreateLinkBean(String phone, String password, String serial, String name, String srcType,
                          String srcUuid, String srcEvent, String tgtType, String tgtUuid, String tgtEvent,String param) {
        super(phone, password);
        this.serial = serial;
        this.name = name;
        this.srcType = srcType;
        this.srcUuid = srcUuid;
        this.srcEvent = srcEvent;
        this.tgtType = tgtType;
        this.tgtUuid = tgtUuid;
        this.tgtEvent = tgtEvent;
        this.param=param;
    }


    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSrcType() {
        return srcType;
    }

    public void setSrcType(String srcType) {
        this.srcType = srcType;
    }

    public String getSrcUuid() {
        return srcUuid;
    }

    public void setSrcUuid(String srcUuid) {
        this.srcUuid = srcUuid;
    }

    public String getSrcEvent() {
        return srcEvent;
    }

    public void setSrcEvent(String srcEvent) {
        this.srcEvent = srcEvent;
    }

    public String getTgtType() {
        return tgtType;
    }

    public void setTgtType(String tgtType) {
        this.tgtType = tgtType;
    }

    public String getTgtUuid() {
        return tgtUuid;
    }

    public void setTgtUuid(String tgtUuid) {
        this.tgtUuid = tgtUuid;
    }

    public String getTgtEvent() {
        return tgtEvent;
    }

    public void setTgtEvent(String tgtEvent) {
        this.tgtEvent = tgtEvent;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, and the parent's toString is appended after the
        // closing brace.
        return "CreateLinkBean{" +
                "serial='" + serial + '\'' +
                ", name='" + name + '\'' +
                ", srcType='" + srcType + '\'' +
                ", srcUuid='" + srcUuid + '\'' +
                ", srcEvent='" + srcEvent + '\'' +
                ", tgtType='" + tgtType + '\'' +
                ", tgtUuid='" + tgtUuid + '\'' +
                ", tgtEvent='" + tgtEvent + '\'' +
                ", param='" + param + '\'' +
                "} " + super.toString();
    }
}
