/*
 * Gateway reply to a LAN search. serialNum has no setter, so it is filled reflectively or stays
 * null.
 */
package com.dorvilin.lavo.bean.info;

/**
 * 局域网搜索时网关的应答
 */
public class SearchResponse {
    private String serialNum;

    public String getSerialNum() {
        return serialNum;
    }
}
