/*
 * Copies a Bundle into an insertion-ordered string map that DoRequestUtil encodes as form fields.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** form fields of one POST */
public class RequestEntity implements Serializable {
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public RequestEntity(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Each value becomes text through String.valueOf, so an int 3 is sent as "3"; a
                // null value becomes an empty field.
                params.put(key, value == null ? "" : String.valueOf(value));
            }
        }
    }

    /**
     * Returns the map itself; changes made through it alter the fields that will be posted.
     */
    public Map<String, String> getParams() {
        return params;
    }
}
