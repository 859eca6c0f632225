/*
 * Carries a scene-side gateway's id, name and login flag as strings, with the same three
 * constructor forms as LinkGatewayResult: empty, id and name, or all three.
 */
package com.dorvilin.lavo.bean.result.scene;

/**
 * @description: 网关实体
 */

public class SkSceneGatewayResult {
    /**
     * Both argument constructors set id and gwName; the no-arg form leaves all three fields null.
     */
    private String id;
    private String gwName;
    private String gwIsLogin;


    public SkSceneGatewayResult() {
    }

    /**
     * Leaves gwIsLogin null; setGwIsLogin fills it later if needed.
     */
    public SkSceneGatewayResult(String id, String gwName) {
        this.id = id;
        this.gwName = gwName;
    }

    public SkSceneGatewayResult(String id, String gwName, String gwIsLogin) {
        this.id = id;
        this.gwName = gwName;
        this.gwIsLogin = gwIsLogin;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGwName() {
        return gwName;
    }

    public void setGwName(String gwName) {
        this.gwName = gwName;
    }

    public String getGwIsLogin() {
        return gwIsLogin;
    }

    public void setGwIsLogin(String gwIsLogin) {
        this.gwIsLogin = gwIsLogin;
    }

    @Override
    public String toString() {
        return "SkSceneGatewayResult{" +
                "id='" + id + '\'' +
                ", gwName='" + gwName + '\'' +
                ", gwIsLogin='" + gwIsLogin + '\'' +
                '}';
    }
}
