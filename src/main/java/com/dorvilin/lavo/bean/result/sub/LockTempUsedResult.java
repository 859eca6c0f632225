/*
 * Current temporary lock password reply with id, name, end text and mode on top of Result.
 * ShareTempPwdPopupWindow reads mode 1 as single use and any other value as unlimited.
 */
package com.dorvilin.lavo.bean.result.sub;

import com.dorvilin.lavo.bean.result.Result;

/**
 * @description: 门锁当前临时密码
 */

public class LockTempUsedResult extends Result {
    private String id;
    private String name;
    private String end;
    private int mode;

    public String getId() {
        return id;
    }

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
