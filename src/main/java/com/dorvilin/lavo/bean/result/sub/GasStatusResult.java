/*
 * Gas alarm reply adding name, version and a text status to Result. This status is a separate
 * field from the inherited state.
 */
package com.dorvilin.lavo.bean.result.sub;

import com.dorvilin.lavo.bean.result.Result;

//燃气报警器状态：status 为 "success" 正常，"false" 泄漏
public class GasStatusResult extends Result {
    private String status;
    private String name;
    private String version;

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
