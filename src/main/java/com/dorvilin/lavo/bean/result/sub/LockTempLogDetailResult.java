/*
 * A past temporary lock password with name, end time as text and an int mode.
 */
package com.dorvilin.lavo.bean.result.sub;

/**
 * @description: 门锁临时密码记录
 */

public class LockTempLogDetailResult {
    private String name;
    private String end;
    private int mode;

    public String getName() {
        return name;
    }

    public String getEnd() {
        return end;
    }

    public int getMode() {
        return mode;
    }
}
