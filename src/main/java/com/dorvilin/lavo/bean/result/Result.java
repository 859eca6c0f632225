/*
 * Common reply base holding a state and a reason string that subclasses extend with their own
 * fields. The no-arg constructor leaves both null until they are filled.
 */
package com.dorvilin.lavo.bean.result;

//通用返回结果
public class Result {
    private String state;
    private String reason;

    public Result() {
    }

    public Result(String state, String reason) {
        this.state = state;
        this.reason = reason;
    }

    public String getState() {
        return state;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "Result{" +
                "state='" + state + '\'' +
                ", reason='" + reason + '\'' +
                '}';
    }
}
