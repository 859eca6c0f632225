/*
 * Wraps a list of scene and link log entries together with the state and reason passed on to
 * Result.
 */
package com.dorvilin.lavo.bean.result.scene;

import com.dorvilin.lavo.bean.result.Result;

import java.util.List;

/**
 * @description: 场景联动日志查询结果
 */

public class SceneLinkLogResult extends Result {
    private List<SceneLinkLog> logs;

    /**
     * Leaves logs null; callers fill it through setLogs.
     */
    public SceneLinkLogResult() {
    }

    public SceneLinkLogResult(String state, String reason, List<SceneLinkLog> logs) {
        super(state, reason);
        this.logs = logs;
    }

    public List<SceneLinkLog> getLogs() {
        return logs;
    }

    public void setLogs(List<SceneLinkLog> logs) {
        this.logs = logs;
    }

    @Override
    public String toString() {
        // Prints the log list first, then the inherited part.
        return "SceneLinkLogResult{" +
                "logs=" + logs +
                "} " + super.toString();
    }
}
