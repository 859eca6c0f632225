/*
 * Feedback submission reply. Its flag is named status rather than state, and it does not extend
 * Result, so code written against Result cannot take it.
 */
package com.dorvilin.lavo.bean.result;

//提交反馈结果
public class SkResult {
    private String status;
    private String reason;

    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "SkResult{" +
                "status='" + status + '\'' +
                ", reason='" + reason + '\'' +
                '}';
    }
}
