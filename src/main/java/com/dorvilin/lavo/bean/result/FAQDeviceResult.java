/*
 * One FAQ entry of title and content. It does not extend Result, so it carries no state or reason
 * and is read only through getters.
 */
package com.dorvilin.lavo.bean.result;

//常见问题条目
public class FAQDeviceResult {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "FAQDeviceResult{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
