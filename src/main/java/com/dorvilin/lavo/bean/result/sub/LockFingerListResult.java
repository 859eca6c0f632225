/*
 * Holds a lock's fingerprint list plus a keynum string, alongside the inherited Result fields, all
 * filled through setters.
 */
package com.dorvilin.lavo.bean.result.sub;

import com.dorvilin.lavo.bean.info.LockFingerLineInfo;
import com.dorvilin.lavo.bean.result.Result;

import java.util.List;

/**
 * @description: 门锁指纹列表
 */

public class LockFingerListResult extends Result {
    private String keynum;
    /**
     * Declared without private, so classes in this package can read and write it directly as well
     * as through the accessors.
     */
    List<LockFingerLineInfo> fingerprints;

    public String getKeynum() {
        return keynum;
    }

    public void setKeynum(String keynum) {
        this.keynum = keynum;
    }

    public List<LockFingerLineInfo> getFingerprints() {
        return fingerprints;
    }

    public void setFingerprints(List<LockFingerLineInfo> fingerprints) {
        this.fingerprints = fingerprints;
    }

    @Override
    public String toString() {
        // keynum is left out of this output; only the fingerprint list and the inherited part are
        // printed.
        return "LockFingerListResult{" +
                "fingerprints=" + fingerprints +
                "} " + super.toString();
    }
}
