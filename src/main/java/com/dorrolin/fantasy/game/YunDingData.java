/*
 * Static hooks for initialising with an app id and key, setting user info and reporting login,
 * logout and registration events; each method body is empty, so calls have no effect and the
 * channel query always returns an empty string.
 */
package com.dorrolin.fantasy.game;

import android.content.Context;

import java.util.Map;

public class YunDingData {
    private static String TAG = "YunDingData";

    public static void YunDingInitSDk(Context context, int appid, String appkey, int channeltype) {
    }

    public static void YunDingSetUserInfo(Map<String, String> info) {
    }

    public static void YunDingUpdateUserInfo(Context context, String eventType, Map<String, String> info) {
    }

    public static void YunDingUserLoginEvent(Context context) {
    }

    public static void YunDingUserLogoutEvent(Context context) {
    }

    public static void YunDingUseRegEvent(Context context) {
    }

    public static String YunDingGetChannel() {
        return "";
    }
}
