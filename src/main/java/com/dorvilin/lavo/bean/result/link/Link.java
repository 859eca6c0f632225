/*
 * Models one link rule on a gateway: a source device, named by type code, uuid and event, whose
 * event triggers an event on a target device, plus display names and a free param string. A rule
 * is usually built empty by the no-arg constructor, filled through setters and checked with
 * isCompleted. The two event-name methods turn type and event codes into Chinese labels.
 * clearSrcAndTgt resets both ends but keeps the rule's own identity fields, and state and reason
 * reach Result through the full constructor.
 */
package com.dorvilin.lavo.bean.result.link;

import com.dorvilin.lavo.bean.result.Result;

/**
 * @description: 联动规则实体
 */

public class Link extends Result {
    private String id;
    private String name;
    private String serial;
    private String gwName;
    private String enable;
    private String srcType;
    private String srcUuid;
    private String srcEvent;
    private String tgtType;
    private String tgtUuid;
    private String tgtEvent;
    private String srcName;
    private String tgtName;
    private String param;

    /**
     * Presets eight text fields to empty strings so isCompleted and the event-name lookups can
     * call equals on them; id, gwName, enable, srcType, tgtType and param stay null.
     */
    public Link() {
        this.name = "";
        this.serial = "";
        this.srcUuid = "";
        this.srcEvent = "";
        this.tgtUuid = "";
        this.tgtEvent = "";
        this.srcName = "";
        this.tgtName = "";
    }

    /**
     * Copies every argument as given with no defaults, so a null passed in stays null.
     */
    public Link(String state, String reason, String id, String name, String serial, String gwName, String enable, String srcType, String srcUuid, String srcEvent, String tgtType, String tgtUuid, String tgtEvent, String srcName, String tgtName, String param) {
        super(state, reason);
        this.id = id;
        this.name = name;
        this.serial = serial;
        this.gwName = gwName;
        this.enable = enable;
        this.srcType = srcType;
        this.srcUuid = srcUuid;
        this.srcEvent = srcEvent;
        this.tgtType = tgtType;
        this.tgtUuid = tgtUuid;
        this.tgtEvent = tgtEvent;
        this.srcName = srcName;
        this.tgtName = tgtName;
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

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getGwName() {
        return gwName;
    }

    public void setGwName(String gwName) {
        this.gwName = gwName;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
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

    public String getSrcName() {
        return srcName;
    }

    public void setSrcName(String srcName) {
        this.srcName = srcName;
    }

    public String getTgtName() {
        return tgtName;
    }

    public void setTgtName(String tgtName) {
        this.tgtName = tgtName;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    @Override
    public String toString() {
        // Appends Result's own toString after the closing brace, so the inherited part follows the
        // link fields.
        return "Link{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", serial='" + serial + '\'' +
                ", gwName='" + gwName + '\'' +
                ", enable='" + enable + '\'' +
                ", srcType='" + srcType + '\'' +
                ", srcUuid='" + srcUuid + '\'' +
                ", srcEvent='" + srcEvent + '\'' +
                ", tgtType='" + tgtType + '\'' +
                ", tgtUuid='" + tgtUuid + '\'' +
                ", tgtEvent='" + tgtEvent + '\'' +
                ", srcName='" + srcName + '\'' +
                ", tgtName='" + tgtName + '\'' +
                ", param='" + param + '\'' +
                "} " + super.toString();
    }

    /**
     * 检查当前联动是否填写完整
     */
    public boolean isCompleted(){
        // A rule counts as complete only when name, serial, source uuid, source type, target uuid
        // and target event are all non-empty; srcEvent and tgtType are not checked. equals is
        // called on each checked field, so each must be non-null. srcType has no default in the
        // no-arg constructor and stays null until a setter or clearSrcAndTgt fills it. Example:
        // after clearSrcAndTgt, srcUuid is "", so the result is false.
        return !name.equals("") && !serial.equals("") && !srcUuid.equals("") && !srcType.equals("") && !tgtUuid.equals("") && !tgtEvent.equals("");
    }

    /**
     * 获取当前联动信号源触发事件的中文表示
     */
    public String getSrcEventName() {
        // Returns empty for a null srcType, then tests each type-and-event pair in order and
        // returns the first matching label. srcEvent is read only once srcType equals one of the
        // codes 1, 2, 3 or 5. Example: srcType "2" with srcEvent "off" fails the first three tests
        // and yields "门磁闭合", while type "1" with "off" falls through to empty.
        return srcType == null ? "" :
                srcType.equals("1") && srcEvent.equals("on") ? "门锁打开" :
                        srcType.equals("2") && srcEvent.equals("on") ? "门磁打开" :
                                srcType.equals("2") && srcEvent.equals("off") ? "门磁闭合" :
                                        srcType.equals("3") && srcEvent.equals("on") ? "开关开" :
                                                srcType.equals("3") && srcEvent.equals("off") ? "开关关" :
                                                        srcType.equals("5") && srcEvent.equals("alarmon") ? "燃气泄漏" :
                                                                "";
    }

    /**
     * 获取当前联动目标触发事件的中文表示
     */
    public String getTgtEventName() {
        // Same chained lookup for the target side: a null tgtType gives empty, and codes 0 and 3
        // map their listed events to labels. Any other pair, such as tgtType "3" with "alarmon",
        // gives empty.
        return tgtType == null ? "" :
                tgtType.equals("0") && tgtEvent.equals("closebreathLed") ? "关闭呼吸灯" :
                        tgtType.equals("0") && tgtEvent.equals("openbreathLed") ? "打开呼吸灯" :
                                tgtType.equals("0") && tgtEvent.equals("alarmon") ? "开启报警" :
                                        tgtType.equals("0") && tgtEvent.equals("alarmoff") ? "关闭报警" :
                                                tgtType.equals("3") && tgtEvent.equals("on") ? "开关开" :
                                                        tgtType.equals("3") && tgtEvent.equals("off") ? "开关关" :
                                                                "";
    }

    /**
     * 清除联动信号源、目标相关信息
     */
    public void clearSrcAndTgt(){
        // Sets all eight source and target fields, including both type codes, to empty strings
        // rather than null, so later isCompleted and name lookups do not hit null on them. Name,
        // serial, id, gwName, enable and param are kept.
        this.srcEvent = "";
        this.srcType = "";
        this.srcUuid = "";
        this.srcName = "";
        this.tgtEvent = "";
        this.tgtType = "";
        this.tgtUuid = "";
        this.tgtName = "";
    }
}
