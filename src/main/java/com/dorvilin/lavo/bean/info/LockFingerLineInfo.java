/*
 * Holds one fingerprint stored on a lock as a plain mutable record. Two constructors fill either
 * all fields or only the index and name.
 */
package com.dorvilin.lavo.bean.info;

/**
 * 门锁指纹信息
 */
public class LockFingerLineInfo {
    /**指纹id*/
	private String fpId;
    /**子门锁UUID*/
	private String subLockUuid;
    /**指纹在锁上的索引*/
	private int fpIndex;
    /**指纹块*/
	private int fpBlock;
    /**指纹名称*/
	private String fpName;

    public LockFingerLineInfo() {
    }

    /**
     * Sets only the index and name: fpId and subLockUuid stay null, fpBlock stays 0, and labelId
     * is not stored.
     */
    public LockFingerLineInfo(int index,String name,int labelId) {
        this.fpIndex = index;
        this.fpName = name;
    }

    /**
     * labelId is accepted but assigned to no field, so it cannot be read back from this object.
     */
    public LockFingerLineInfo(String fpId, String subLockUuid, int fpIndex, int fpBlock, String fpName, int labelId) {
        this.fpId = fpId;
        this.subLockUuid = subLockUuid;
        this.fpIndex = fpIndex;
        this.fpBlock = fpBlock;
        this.fpName = fpName;
    }

    public String getFpId() {
        return fpId;
    }

    public void setFpId(String fpId) {
        this.fpId = fpId;
    }

    public String getSubLockUuid() {
        return subLockUuid;
    }

    public void setSubLockUuid(String subLockUuid) {
        this.subLockUuid = subLockUuid;
    }

    public int getFpIndex() {
        return fpIndex;
    }

    public void setFpIndex(int fpIndex) {
        this.fpIndex = fpIndex;
    }

    public int getFpBlock() {
        return fpBlock;
    }

    public void setFpBlock(int fpBlock) {
        this.fpBlock = fpBlock;
    }

    public String getFpName() {
        return fpName;
    }

    public void setFpName(String fpName) {
        this.fpName = fpName;
    }

    @Override
    public String toString() {
        // fpId is printed unquoted although it is a String, while subLockUuid and fpName are
        // quoted.
        return "LockFingerLineInfo{" +
                "fpId=" + fpId +
                ", subLockUuid='" + subLockUuid + '\'' +
                ", fpIndex=" + fpIndex +
                ", fpBlock=" + fpBlock +
                ", fpName='" + fpName + '\'' +
                '}';
    }
}
