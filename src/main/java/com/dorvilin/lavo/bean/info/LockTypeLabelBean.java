/*
 * Groups a lock's fingerprints or cards under one label with a count. The count is the only
 * mutable field, so grouping code can raise it in place.
 */
package com.dorvilin.lavo.bean.info;

/**
 * @description: 门锁指纹/门卡按备注分组
 */

public class LockTypeLabelBean {
    private String subLockUuid;
    private String labelName;
    private int count;

    public LockTypeLabelBean(String subLockUuid, String labelName, int count) {
        this.subLockUuid = subLockUuid;
        this.labelName = labelName;
        this.count = count;
    }

    public String getLabelName() {
        return labelName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
