/*
 * Converts objects to and from JSON with one shared Gson. jsonToList has no element type, so it
 * gives Gson's defaults, such as maps for objects and doubles for numbers.
 */
package com.dorvilin.lavo.util;

import com.google.gson.Gson;

import java.util.List;

public class JsonUtil {
    private static final Gson gson = new Gson();

    public static String objectToJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static List jsonToList(String json) {
        return gson.fromJson(json, List.class);
    }
}
