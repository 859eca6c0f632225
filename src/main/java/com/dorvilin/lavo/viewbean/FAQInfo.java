/*
 * Holds an FAQ category's title and description. Only the title has a getter, while toString
 * prints both quoted, as in FAQInfo{title='a', desc='b'}.
 */
package com.dorvilin.lavo.viewbean;

/**
 * 常见问题分类
 */
public class FAQInfo {
    private String title;
    private String desc;

    public FAQInfo(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "FAQInfo{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
