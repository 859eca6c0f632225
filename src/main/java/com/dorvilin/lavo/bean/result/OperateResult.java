/*
 * Gateway operation reply carrying a code and its description on top of Result's state and reason;
 * toString prints both layers.
 */
package com.dorvilin.lavo.bean.result;

//网关操作结果
public class OperateResult extends Result {
    private String code;
    private String desc;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "OperateResult{" +
                "code='" + code + '\'' +
                ", desc='" + desc + '\'' +
                "} " + super.toString();
    }
}
