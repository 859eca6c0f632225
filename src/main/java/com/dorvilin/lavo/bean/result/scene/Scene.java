/*
 * Full scene record that is also a Result, so one object can carry a reply's state and reason.
 * Text fields start as empty strings, enable starts as "true" and details as an empty list, so a
 * freshly built scene has no nulls there. Only id starts null, and it has no setter.
 */
package com.dorvilin.lavo.bean.result.scene;

import com.dorvilin.lavo.bean.info.SceneDetail;
import com.dorvilin.lavo.bean.result.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 场景实体（type: manually/automatic，starttime: yyyy-MM-dd HH:mm:ss）
 */

public class Scene extends Result {
    private String id;
    private String name = "";
    private String serial = "";
    private String gwName = "";
    private String type = "";
    private String starttime = "";
    /**
     * Text default, so a new scene counts as enabled when compared against "true".
     */
    private String enable = "true";
    private List<SceneDetail> details = new ArrayList<>();

    public String getId() {
        return id;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEnable() {
        return enable;
    }

    /**
     * Returns the list object itself, so callers add or remove details in place; there is no
     * setter to swap it.
     */
    public List<SceneDetail> getDetails() {
        return details;
    }
}
