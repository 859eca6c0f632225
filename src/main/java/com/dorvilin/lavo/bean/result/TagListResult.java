/*
 * Reply listing push tags as plain strings. tags is null when absent, and toString prints the list
 * before Result's fields.
 */
package com.dorvilin.lavo.bean.result;

import java.util.List;

//获取推送标签
public class TagListResult extends Result {
    private List<String> tags;

    public List<String> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        return "TagListResult{" +
                "tags=" + tags +
                "} " + super.toString();
    }
}
