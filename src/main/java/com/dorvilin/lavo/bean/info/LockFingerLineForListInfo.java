/*
 * Adds a label name to the fingerprint record, built either from the name alone or from the full
 * set of fingerprint fields.
 */
package com.dorvilin.lavo.bean.info;

public class LockFingerLineForListInfo extends LockFingerLineInfo {
    private String labelName;   //label

    public LockFingerLineForListInfo() {
    }

    public LockFingerLineForListInfo(String labelName) {
        this.labelName = labelName;
    }

    public LockFingerLineForListInfo(int fpId, String subLockUuid, int fpIndex, int fpBlock, String fpName, int labelId) {
        // fpId is turned into text, so 12 becomes "12". labelId goes to the parent constructor,
        // which keeps it in no field, and labelName stays null.
        super(String.valueOf(fpId), subLockUuid, fpIndex, fpBlock, fpName, labelId);
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    @Override
    public String toString() {
        return "LockFingerLineForListInfo{" +
                "labelName='" + labelName + '\'' +
                "} " + super.toString();
    }
}
