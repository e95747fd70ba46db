/*
 * Single reply the SDK gives the game: a result code and a map of string details.
 */
package com.lanrato.riversdk.core.callback;

import java.util.Map;

/** code 1 means success */
public interface SDKCallback {
    void onResult(int code, Map<String, String> params);
}
