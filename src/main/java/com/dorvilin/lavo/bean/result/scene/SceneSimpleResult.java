/*
 * One scene list item whose type is "manually" or "automatic" and whose start time is plain text.
 * Only enable has a setter, so the list can update it in place after a toggle.
 */
package com.dorvilin.lavo.bean.result.scene;

/**
 * @description: 场景列表中的一项（type: manually/automatic）
 */

public class SceneSimpleResult {
    private String id;
    private String name;
    private String type;
    private String starttime;
    private String enable;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
