/*
 * Thin wrapper over android.util.Log: it adds the RiverSDK_ prefix to each tag, so tag "ADPlugin"
 * logs as "RiverSDK_ADPlugin", and a null message is logged as "null".
 */
package com.lanrato.riversdk.common.log;

import android.util.Log;

public class LogHelper {
    private static final String PREFIX = "RiverSDK_";

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
