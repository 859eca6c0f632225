/*
 * Formaldehyde meter reply with the current reading and temperature as doubles, plus a list of
 * daily peaks. The numeric fields default to 0.0 when absent, which looks the same as a real zero
 * reading.
 */
package com.dorvilin.lavo.bean.result.sub;

import com.dorvilin.lavo.bean.result.Result;

import java.util.List;

//甲醛检测仪状态：当前值（mg/m³）、温度（℃）与历史最高值
public class HCHOStatusResult extends Result {
    private String name;
    private String version;
    private double now_value;
    private double now_temp;
    private List<TopValue> topValue;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public double getNow_value() {
        return now_value;
    }

    public double getNow_temp() {
        return now_temp;
    }

    public List<TopValue> getTopValue() {
        return topValue;
    }

    //某天的最高值
    public static class TopValue {
        /**
         * month and day identify the day without a year, and value stays a string, so callers must
         * parse it before comparing peaks.
         */
        public int month;
        public int day;
        public String value;
    }
}
