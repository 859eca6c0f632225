/*
 * Content row of the log list. The super(1) call fixes its row type to 1 so a list can tell it
 * from date rows; it also holds the time text and description.
 */
package com.dorvilin.lavo.bean.info;

/**
 * 日志内容项：时间（HH:mm）与描述
 */
public class LogContent extends LogBean {
    private String time;
    private String content;

    public LogContent(String time, String content) {
        super(1);
        this.time = time;
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
