/*
 * Login reply adding the user's name and image to Result's state and reason.
 */
package com.dorvilin.lavo.bean.result;

//登录结果
public class LoginResult extends Result {
    private String name;
    private String image;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
