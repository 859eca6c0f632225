/*
 * Splits on & and then on = into a HashMap, where a repeated key keeps its last value.
 */
package com.dorvilin.lavo.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 类功能描述：将 key1=value1&key2=value2 形式的字符串解析为Map
 */
public class KeyValue2MapUtil {

    public static Map<String,String> getMap(String string){
        Map<String, String> map = new HashMap<>();
        String[] key_values = string.split("&");
        for (String key_value: key_values) {
            // split drops trailing empty strings, so "k=" and "k" both map k to "", and "a=b=c"
            // keeps only b.
            String[] tmp = key_value.split("=");
            // 没有值的键（如 "key="）按空字符串处理
            map.put(tmp[0], tmp.length > 1 ? tmp[1] : "");
        }
        return map;
    }
}
