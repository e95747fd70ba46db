/*
 * Small helpers: the current time as a decimal string for request time stamps, a one-second tap
 * debounce shared by all callers, an activity liveness test, and a named folder under the app
 * cache directory.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;

import java.io.File;

public class CommonUtils {
    private static final long FAST_CLICK_INTERVAL = 1000;
    private static long lastClickTime;

    public static String getSystemTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** true when called again within FAST_CLICK_INTERVAL ms */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Example: taps at 5000 ms and 5800 ms give false, then true. The time is stored even on a
        // fast tap, so taps kept 900 ms apart all stay fast; the first call ever compares with 0
        // and gives false.
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    public static boolean isValidActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static File getInternalCacheDirectory(Context context, String dirName) {
        File dir = new File(context.getCacheDir(), dirName);
        // Returns null only when the folder is missing and cannot be created; an existing folder
        // is returned as it is.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
