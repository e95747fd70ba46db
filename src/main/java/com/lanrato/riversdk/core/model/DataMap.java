/*
 * Wraps a string-keyed map of loose values and reads them back as strings or booleans, converting
 * whatever type was stored.
 */
package com.lanrato.riversdk.core.model;

import java.util.HashMap;
import java.util.Map;

/** values read from the SDK config class or the manifest meta-data */
public class DataMap {
    private final Map<String, Object> data = new HashMap<>();

    public void putData(String key, Object value) {
        data.put(key, value);
    }

    public String getStringData(String key) {
        Object value = data.get(key);
        // Non-string values come back through String.valueOf, so an Integer 5 reads as "5"; a
        // missing key gives null.
        return value == null ? null : String.valueOf(value);
    }

    public boolean getBoolData(String key, boolean defaultValue) {
        Object value = data.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Non-Boolean values are parsed, so "true" in any case gives true, while "1" or "yes" give
        // false; only an absent or null value uses defaultValue.
        return value == null ? defaultValue : Boolean.parseBoolean(String.valueOf(value));
    }
}
