/*
 * Process-wide singleton that is initialised from an activity before use. init reads the public
 * static String constants of a named config class, and the app's manifest meta-data, into two
 * DataMaps. The singleton also answers device questions (a stable device id, the fixed device type
 * and the current network type) using the application context saved by init. Before init both maps
 * are empty, getDeviceId returns null and getNetType reports "none".
 */
package com.lanrato.riversdk.core.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.UUID;

/** the SDK config constants, the manifest meta-data and the device facts */
public class SDKInformation {
    private static final String TAG = "SDKInformation";
    private static final String PREF_FILE = "RIVERSDK_DEVICE_PREF";
    private static final SDKInformation INSTANCE = new SDKInformation();

    private Context mContext;
    private DataMap sdkConfigMap = new DataMap();
    private DataMap metaDataBundle = new DataMap();

    public static SDKInformation getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String configClassName) {
        // Keeping the application context rather than the activity means the singleton does not
        // hold the activity after it ends.
        mContext = activity.getApplicationContext();
        // Both maps are rebuilt on each init, so values from an earlier config class do not
        // survive a later call.
        sdkConfigMap = new DataMap();
        try {
            // getFields returns public fields only, inherited ones included; non-static or
            // non-String fields are skipped, and a null constant is stored as null. If a field
            // read fails partway, the fields already copied stay in the map.
            for (Field field : Class.forName(configClassName).getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                    sdkConfigMap.putData(field.getName(), field.get(null));
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "read config " + configClassName + " failed: " + e);
        }
        metaDataBundle = new DataMap();
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    // Values keep their Bundle types; an integer meta-data value stays an Integer
                    // until DataMap converts it.
                    metaDataBundle.putData(key, metaData.get(key));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e(TAG, "read meta-data failed: " + e);
        }
    }

    public DataMap getSdkConfigMap() {
        return sdkConfigMap;
    }

    public DataMap getMetaDataBundle() {
        return metaDataBundle;
    }

    /** ANDROID_ID, or an id made once and kept on this device */
    public String getDeviceId() {
        if (mContext == null) {
            return null;
        }
        // An empty ANDROID_ID falls back to an id kept in the RIVERSDK_DEVICE_PREF preferences.
        // That id is created on first need as a random UUID with its dashes removed (32 hex
        // characters), so it stays stable until app data is cleared.
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringVerifyUtil.isEmpty(id)) {
            id = ApplicationPrefUtils.getString(mContext, PREF_FILE, "DEVICE_ID", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                ApplicationPrefUtils.setString(mContext, PREF_FILE, "DEVICE_ID", id);
            }
        }
        return id;
    }

    public String getDeviceType() {
        return "android";
    }

    public String getNetType() {
        ConnectivityManager cm = mContext == null ? null : (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected network other than Wi-Fi, such as Ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
