/*
 * Flattens org.json trees into HashMaps and ArrayLists whose leaves are Strings; json2Map,
 * json2List and convert call one another to do this. Null-tolerant getters then read typed values
 * out of those maps through getValue.
 */
package com.jalrodex.myaudience.util.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON into plain maps and lists, and reads values back from such maps.
 */
public class ModelUtils {

    /**
     * Converts a JSON object, recursively: objects become HashMaps, arrays become ArrayLists, and
     * every scalar becomes a String (JSON null becomes ""). Null gives an empty map.
     */
    public static Map<String, Object> json2Map(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt does not throw, and each value is converted recursively before it is stored.
            map.put(key, convert(json.opt(key)));
        }
        return map;
    }

    private static List<Object> json2List(JSONArray array) {
        List<Object> list = new ArrayList<Object>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(convert(array.opt(i)));
        }
        return list;
    }

    /**
     * For example {"a":1,"b":[true,null],"c":{"d":2.5}} becomes {a="1", b=["true", ""],
     * c={d="2.5"}}.
     */
    private static Object convert(Object value) {
        if (value instanceof JSONObject) {
            return json2Map((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return json2List((JSONArray) value);
        }
        // The null checks come after the container checks. Null also covers a missing key or
        // index, since opt returns null then.
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        return String.valueOf(value);
    }

    /**
     * The value as a String; "" for a null map, a missing key or a null value.
     */
    public static String getStringValue(Map<String, Object> map, String key) {
        Object value = getValue(map, key);
        if (value == null) {
            return "";
        }
        // Nested maps and lists come back in their toString form here.
        return value instanceof String ? (String) value : String.valueOf(value);
    }

    /**
     * The nested map stored under the key (the same instance, not a copy); null when absent or not
     * a map.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMapValue(Map<String, Object> map, String key) {
        Object value = getValue(map, key);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /**
     * The list stored under the key (the same, mutable instance); null when absent or not a list.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getListMapValue(Map<String, Object> map, String key) {
        Object value = getValue(map, key);
        // Only the List type is checked, not its elements.
        return value instanceof List ? (List<Map<String, Object>>) value : null;
    }

    /**
     * The value as an int (a Number, or a String holding an integer); defaultValue otherwise.
     */
    public static int getIntValue(Map<String, Object> map, String key, int defaultValue) {
        Object value = getValue(map, key);
        if (value instanceof Number) {
            // A Number is truncated by intValue, so 4.9 gives 4.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Values from json2Map are Strings, so this branch is the usual one: " 42 " gives
                // 42, while "4.5" or "" fall back to defaultValue.
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * map.get(key), or null for a null map.
     */
    public static Object getValue(Map<String, Object> map, String key) {
        return map == null ? null : map.get(key);
    }
}
