/*
 * Holds a lock's label list alongside the inherited Result fields; the list stays null until
 * setLabels is called.
 */
package com.dorvilin.lavo.bean.result.sub;

import com.dorvilin.lavo.bean.info.LockLabelInfo;
import com.dorvilin.lavo.bean.result.Result;

import java.util.List;

/**
 * @description: 门锁标签列表
 */

public class LockLabelListResult extends Result {
    private List<LockLabelInfo> labels;

    public List<LockLabelInfo> getLabels() {
        return labels;
    }

    public void setLabels(List<LockLabelInfo> labels) {
        this.labels = labels;
    }

    @Override
    public String toString() {
        // Prints the labels, then the inherited part.
        return "LockLabelListResult{" +
                "labels=" + labels +
                "} " + super.toString();
    }
}
