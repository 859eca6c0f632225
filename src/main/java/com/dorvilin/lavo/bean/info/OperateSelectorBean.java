/*
 * Immutable option in an operation picker. It pairs operate and param values, named like
 * SendOperate's fields, with two display strings; all four are fixed at construction.
 */
package com.dorvilin.lavo.bean.info;

/**
 * 操作选择列表中的一项
 */
public class OperateSelectorBean {
    private String operate;
    private String param;
    private String name;
    private String showName;

    public OperateSelectorBean(String operate, String param, String name, String showName) {
        this.operate = operate;
        this.param = param;
        this.name = name;
        this.showName = showName;
    }

    public String getOperate() {
        return operate;
    }

    public String getParam() {
        return param;
    }

    public String getName() {
        return name;
    }

    public String getShowName() {
        return showName;
    }
}
