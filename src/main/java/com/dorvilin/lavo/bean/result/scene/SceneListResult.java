/*
 * Scene list reply grouped by gateway, with allScenes holding one AllScenesResult per group, or
 * null when absent.
 */
package com.dorvilin.lavo.bean.result.scene;

import com.dorvilin.lavo.bean.result.Result;

import java.util.List;

/**
 * @description: 场景列表查询结果（按网关分组）
 */

public class SceneListResult extends Result {
    private List<AllScenesResult> allScenes;

    public List<AllScenesResult> getAllScenes() {
        return allScenes;
    }
}
