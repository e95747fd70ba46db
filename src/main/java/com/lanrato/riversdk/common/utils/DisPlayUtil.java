/*
 * Converts dp to pixels and reads the screen size and status-bar height of an activity's display.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DisPlayUtil {

    /** dp to px */
    public static int toDp(Context context, int dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 2.75 is 27.5, plus 0.5, which casts to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int[] getRealScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes system decorations such as the navigation bar, while getMetrics
        // below gives only the area left to the app, so the two heights can differ.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getStatusHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The framework's status_bar_height dimen is looked up by name in the "android" package; 0
        // is returned when the identifier is not found.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
