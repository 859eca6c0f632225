/*
 * Log row for a scene or linkage run, with its name and time as a Date; both are read-only.
 */
package com.dorvilin.lavo.bean.result.scene;

import java.util.Date;

/**
 * @description: 场景、联动日志
 */

public class SceneLinkLog {
    private String name;
    private Date date;

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }
}
