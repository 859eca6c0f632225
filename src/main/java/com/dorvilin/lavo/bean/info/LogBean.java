/*
 * Base row of a log list, where type tells a date row (0) from a content row (1). The no-arg
 * constructor leaves type at 0, which is a date row.
 */
package com.dorvilin.lavo.bean.info;

/**
 * 日志列表项基类，type 0 为日期项，1 为日志内容项
 */
public class LogBean {
    private int type;

    public LogBean() {
    }

    public LogBean(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "LogBean{" +
                "type=" + type +
                '}';
    }
}
