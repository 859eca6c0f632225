/*
 * A row model for a device message list, with id, device name, device type, description text and
 * time, all held as strings. Two flags, delete_state and edit_state, track row state in the view
 * and both start false.
 */
package com.dorvilin.lavo.viewbean;

/**
 * Only text fields are kept, so the time is stored as given and no parsing or ordering happens
 * here.
 */
public class MessageInfo {
    private String id;
    private String device_name;
    private String device_type;
    private String message_desc;
    private String time;
    private boolean delete_state = false;
    private boolean edit_state = false;

    /**
     * The empty constructor leaves every string null, so callers fill the fields through the
     * setters.
     */
    public MessageInfo() {
    }

    /**
     * The shorter constructors leave the fields they do not take as null. This one leaves id and
     * device_name unset, and the four-argument one leaves device_name unset.
     */
    public MessageInfo(String device_type, String message_desc, String time) {
        this.device_type = device_type;
        this.message_desc = message_desc;
        this.time = time;
    }

    public MessageInfo(String id, String device_type, String message_desc, String time) {
        this.id = id;
        this.device_type = device_type;
        this.message_desc = message_desc;
        this.time = time;
    }

    public MessageInfo(String id, String device_name, String device_type, String message_desc, String time) {
        this.id = id;
        this.device_name = device_name;
        this.device_type = device_type;
        this.message_desc = message_desc;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getMessage_desc() {
        return message_desc;
    }

    public void setMessage_desc(String message_desc) {
        this.message_desc = message_desc;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isDelete_state() {
        return delete_state;
    }

    public void setDelete_state(boolean delete_state) {
        this.delete_state = delete_state;
    }

    public boolean isEdit_state() {
        return edit_state;
    }

    public void setEdit_state(boolean edit_state) {
        this.edit_state = edit_state;
    }

    /**
     * Every field is printed in declaration order, and null strings show up as null inside quotes.
     */
    @Override
    public String toString() {
        return "MessageInfo{" +
                "id='" + id + '\'' +
                ", device_name='" + device_name + '\'' +
                ", device_type='" + device_type + '\'' +
                ", message_desc='" + message_desc + '\'' +
                ", time='" + time + '\'' +
                ", delete_state=" + delete_state +
                ", edit_state=" + edit_state +
                '}';
    }
}
