/*
 * Switch status reply with a name, version and a list of Key entries, one per button. Each Key
 * holds the button's name, on/off status, timing flag and timing detail. status and timing have
 * setters, so the screen can update a key locally after a request without refetching.
 */
package com.dorvilin.lavo.bean.result.sub;

import com.dorvilin.lavo.bean.result.Result;

import java.util.List;

//开关状态：每个按键的名称、开关状态、定时状态与定时详情
public class SwitchResult extends Result {
    private String name;
    private String version;
    private List<Key> keys;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public List<Key> getKeys() {
        return keys;
    }

    public static class Key {
        private String name;
        private String status;
        /**
         * Kept as text like status, and changed locally through setTiming.
         */
        private String timing;
        /** 定时字符串的 JSON 数组，或 null */
        private String detail;

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTiming() {
            return timing;
        }

        public void setTiming(String timing) {
            this.timing = timing;
        }

        public String getDetail() {
            return detail;
        }
    }
}
