/*
 * A scene gateway entry for a list view: it adds a check_state selection flag to the fields passed
 * to SkSceneGatewayResult. toString prints the flag and then the parent's text.
 */
package com.dorvilin.lavo.viewbean;

import com.dorvilin.lavo.bean.result.scene.SkSceneGatewayResult;

public class SkSceneGatewayInfo extends SkSceneGatewayResult {

    /**
     * Starts with the constructor value and changes only through setCheck_state.
     */
    private boolean check_state;

    public SkSceneGatewayInfo(String id, String gwName, String gwIsLogin, boolean check_state) {
        super(id, gwName, gwIsLogin);
        this.check_state = check_state;
    }

    public boolean isCheck_state() {
        return check_state;
    }

    public void setCheck_state(boolean check_state) {
        this.check_state = check_state;
    }

    @Override
    public String toString() {
        return "SkSceneGatewayInfo{" +
                "check_state=" + check_state +
                "} " + super.toString();
    }
}
