/*
 * Checks whether the app may draw over other apps, and sends the user to the system screen where
 * that permission is granted.
 */
package com.lanrato.riversdk.common.permissions.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class FloatWindowPermissionsUtils {

    /** whether the app may draw over other apps */
    public static boolean checkPermission(Context context, String packageName) {
        // Before Android 6.0 (API 23) the overlay permission is granted at install and there is no
        // runtime check, so true is returned; packageName is not read by this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /** opens the overlay permission screen of the package */
    public static void applyPermission(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
        // NEW_TASK is required when the context is not an Activity, such as an application
        // context; without it startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
