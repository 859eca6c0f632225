/*
 * Carries a request to change an existing link or scene. It has the same source, target and param
 * fields as the create request, but is keyed by an id instead of a serial, on top of the phone and
 * password held by UserLoginInfo. It is either built empty and filled by setters or built in one
 * call through the full constructor. toString lists every field and then the parent's text.
 */
package com.dorvilin.lavo.bean.request.scene;

import com.dorvilin.lavo.bean.request.UserLoginInfo;

//修改情景模式和智能联动
public class ModifyLinkBean extends UserLoginInfo {
    /**
     * Identifies the record being changed; nothing here checks that it is set.
     */
    private String id;
    private String name;
    private String srcType;
    private String srcUuid;
    private String srcEvent;
    private String tgtType;
    private String tgtUuid;
    private String tgtEvent;

    public ModifyLinkBean() {
    }

    /**
     * Declared after the constructor but initialised like every other field, so it is null until
     * set.
     */
    private String param;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    /**
     * Parameter order matches CreateLinkBean's, with id in the slot of serial, so a caller
     * switching from one class to the other must pass the id there; phone and password go to the
     * parent constructor.
     */
    public ModifyLinkBean(String phone, String password, String id, String name, String srcType,
                          String srcUuid, String srcEvent, String tgtType, String tgtUuid, String tgtEvent,
                          String param) {
        super(phone, password);
        this.id = id;
        this.name = name;
        this.srcType = srcType;
        this.srcUuid = srcUuid;
        this.srcEvent = srcEvent;
        this.tgtType = tgtType;
        this.tgtUuid = tgtUuid;
        this.tgtEvent = tgtEvent;
        this.param = param;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
        // Output follows the field order and appends the parent's toString after the brace.
        return "ModifyLinkBean{" +
                "id='" + id + '\'' +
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
