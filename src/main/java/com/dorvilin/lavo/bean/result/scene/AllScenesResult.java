/*
 * Groups one gateway's serial, name and login flag with the list of scenes under it. There is no
 * constructor, so every field starts null and is set through setters. The scene list is kept and
 * returned as the same reference the caller passed in, not as a copy.
 */
package com.dorvilin.lavo.bean.result.scene;

import java.util.List;

/**
 * @description: 网关下场景组合
 */

public class AllScenesResult {
    private String gwSerial;
    private String gwName;
    private String gwIsLogin;
    private List<SceneSimpleResult> scenes;

    public String getGwSerial() {
        return gwSerial;
    }

    public void setGwSerial(String gwSerial) {
        this.gwSerial = gwSerial;
    }

    public String getGwName() {
        return gwName;
    }

    public void setGwName(String gwName) {
        this.gwName = gwName;
    }

    public String getGwIsLogin() {
        return gwIsLogin;
    }

    public void setGwIsLogin(String gwIsLogin) {
        this.gwIsLogin = gwIsLogin;
    }

    public List<SceneSimpleResult> getScenes() {
        return scenes;
    }

    public void setScenes(List<SceneSimpleResult> scenes) {
        this.scenes = scenes;
    }

    @Override
    public String toString() {
        // The list prints through its own toString, and a null list shows as null.
        return "AllScenesResult{" +
                "gwSerial='" + gwSerial + '\'' +
                ", gwName='" + gwName + '\'' +
                ", gwIsLogin='" + gwIsLogin + '\'' +
                ", scenes=" + scenes +
                '}';
    }
}
