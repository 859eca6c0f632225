/*
 * Holds the detailed status of one lock core as reported: identity, version, safety status,
 * battery level, supported unlock methods, remote-unlock state, public key and tag. All of these
 * are strings, alongside an int power value and the inherited Result fields. The full constructor
 * fills most fields at once, and setters fill the rest.
 */
package com.dorvilin.lavo.bean.result.sub;

import com.dorvilin.lavo.bean.result.Result;

/**
 * @description: 门锁详细信息查询实体
 */

public class LockStatusResult extends Result {
    /**
     * 锁芯uuid
     */
    private String uuid;
    /**
     * 锁芯名称
     */
    private String name;
    /**
     * 锁芯版本号
     */
    private String version;
    /**
     * 锁芯安全状态
     */
    private String safe_status;
    /**
     * 锁芯电池电量
     */
    private String power;
    /**
     * 锁芯是否支持密码开锁
     */
    private String sup_code;
    /**
     * 锁芯是否支持指纹开锁
     */
    private String sup_fp;
    /**
     * 锁芯附卡状态
     */
    private String sup_card;
    /**
     * 锁芯远程开关状态
     */
    private String remote_unlock;
    /**
     * 锁芯公钥
     */
    private String pub_key;
    /**
     * 锁芯tag
     */
    private String tag;

    /**
     * An integer form of the battery level kept apart from the power string. Nothing in this class
     * converts one into the other, so both must be set separately, and this field stays 0 until
     * setPowerValue is called.
     */
    private int powerValue;

    /**
     * Leaves every string field null and powerValue at 0.
     */
    public LockStatusResult() {
    }

    /**
     * Takes state and reason for Result plus eight lock fields. sup_code, sup_fp and sup_card are
     * not parameters, so they stay null, and powerValue stays 0, until their setters run.
     */
    public LockStatusResult(String state, String reason, String uuid, String name, String version, String safe_status, String power, String remote_unlock, String pub_key, String tag) {
        super(state, reason);
        this.uuid = uuid;
        this.name = name;
        this.version = version;
        this.safe_status = safe_status;
        this.power = power;
        this.remote_unlock = remote_unlock;
        this.pub_key = pub_key;
        this.tag = tag;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Accessor names keep the snake_case of their fields, as in getSafe_status and
     * getRemote_unlock.
     */
    public String getSafe_status() {
        return safe_status;
    }

    public void setSafe_status(String safe_status) {
        this.safe_status = safe_status;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getSup_code() {
        return sup_code;
    }

    public void setSup_code(String sup_code) {
        this.sup_code = sup_code;
    }

    public String getSup_fp() {
        return sup_fp;
    }

    public void setSup_fp(String sup_fp) {
        this.sup_fp = sup_fp;
    }

    public String getSup_card() {
        return sup_card;
    }

    public void setSup_card(String sup_card) {
        this.sup_card = sup_card;
    }

    public String getRemote_unlock() {
        return remote_unlock;
    }

    public void setRemote_unlock(String remote_unlock) {
        this.remote_unlock = remote_unlock;
    }

    public String getPub_key() {
        return pub_key;
    }

    public void setPub_key(String pub_key) {
        this.pub_key = pub_key;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPowerValue() {
        return powerValue;
    }

    /**
     * The caller supplies the number as it is; no range is enforced here.
     */
    public void setPowerValue(int powerValue) {
        this.powerValue = powerValue;
    }

    @Override
    public String toString() {
        // Lists every field, including powerValue, then appends the inherited part.
        return "LockStatusResult{" +
                "uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", version='" + version + '\'' +
                ", safe_status='" + safe_status + '\'' +
                ", power='" + power + '\'' +
                ", sup_code='" + sup_code + '\'' +
                ", sup_fp='" + sup_fp + '\'' +
                ", sup_card='" + sup_card + '\'' +
                ", remote_unlock='" + remote_unlock + '\'' +
                ", pub_key='" + pub_key + '\'' +
                ", tag='" + tag + '\'' +
                ", powerValue=" + powerValue +
                "} " + super.toString();
    }
}
