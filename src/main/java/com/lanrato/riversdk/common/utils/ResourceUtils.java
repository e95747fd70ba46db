/*
 * Looks up resource ids by name and type in the app's own package, so SDK code can find layouts,
 * strings, styles, colors and drawables without compile-time R references. It also builds a button
 * background that changes on press from two drawable names.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ResourceUtils {

    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource with that name and type exists; ToastUtil
        // checks for 0, and other callers have to check as well.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    /** normal and pressed states of two drawables given by name */
    public static Drawable addStateDrawable(Context context, String normalDrawableName, String pressedDrawableName) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first entry that
        // matches. The empty state set matches every state, so swapping the two entries would hide
        // the pressed image.
        drawable.addState(new int[]{android.R.attr.state_pressed},
                context.getResources().getDrawable(getDrawableId(context, pressedDrawableName)));
        drawable.addState(new int[]{},
                context.getResources().getDrawable(getDrawableId(context, normalDrawableName)));
        return drawable;
    }
}
