/*
 * Linkage list reply grouped by gateway, with allLinks holding one AllLinkResult per group, or
 * null when absent.
 */
package com.dorvilin.lavo.bean.result.link;

import com.dorvilin.lavo.bean.result.Result;

import java.util.List;

/**
 * @description: 联动列表查询结果（按网关分组）
 */

public class LinkListResult extends Result {
    private List<AllLinkResult> allLinks;

    public List<AllLinkResult> getAllLinks() {
        return allLinks;
    }
}
