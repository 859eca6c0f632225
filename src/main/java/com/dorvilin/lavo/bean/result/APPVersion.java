/*
 * Holds an app version as three strings: name, code and info. They are set either through the full
 * constructor or through snake_case setters after the empty one; the class has no parent and
 * toString prints only its own three fields.
 */
package com.dorvilin.lavo.bean.result;

public class APPVersion {
    private String app_version_name;
    /**
     * Kept as text, so nothing here parses it or compares it numerically.
     */
    private String app_version_code;
    private String app_version_info;

    public APPVersion() {
    }

    /**
     * Arguments are stored as given, with no null or format check.
     */
    public APPVersion(String app_version_name, String app_version_code, String app_version_info) {
        this.app_version_name = app_version_name;
        this.app_version_code = app_version_code;
        this.app_version_info = app_version_info;
    }


    public String getApp_version_name() {
        return app_version_name;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public String getApp_version_code() {
        return app_version_code;
    }

    public void setApp_version_code(String app_version_code) {
        this.app_version_code = app_version_code;
    }

    public String getApp_version_info() {
        return app_version_info;
    }

    public void setApp_version_info(String app_version_info) {
        this.app_version_info = app_version_info;
    }

    @Override
    public String toString() {
        return "APPVersion{" +
                "app_version_name='" + app_version_name + '\'' +
                ", app_version_code='" + app_version_code + '\'' +
                ", app_version_info='" + app_version_info + '\'' +
                '}';
    }
}
