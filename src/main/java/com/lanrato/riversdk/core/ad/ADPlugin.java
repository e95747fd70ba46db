// Stand-in for the ad SDKs (not the real AdWords, Chartboost, InMobi): AppsFlyer and the install-info POST are real.
package com.lanrato.riversdk.core.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import org.json.JSONObject;

/**
 * ADPlugin.initAdSdk starts AppsFlyer on each call, then posts the install info to the server
 * until the server accepts it once.
 */
public class ADPlugin {
    private static final String TAG = "ADPlugin";
    private static final String PREF_FILE = "RIVERSDK_AD_PREF";
    /**
     * Set to true in private preferences only after the server answers result 1, so a failed or
     * rejected post is tried again on the next initAdSdk.
     */
    private static final String PREF_INSTALL_SENT = "INSTALL_INFO_SENT";
    /**
     * Created when the class loads; the class keeps no per-instance state, so one shared object is
     * enough.
     */
    private static final ADPlugin INSTANCE = new ADPlugin();

    public static ADPlugin getInstance() {
        return INSTANCE;
    }

    /** starts AppsFlyer with the config's APPFLYER_KEY, and posts the install info to installInfo.getString("url") once per install */
    public void initAdSdk(Activity activity, DataMap sdkConfig, Bundle installInfo) {
        // AppsFlyer starts on every call, before the once-only check, so tracking runs even after
        // the install info has been sent.
        AppsFlyerLib.getInstance().init(sdkConfig.getStringData("APPFLYER_KEY"), null, activity.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(activity.getApplication());
        final Context context = activity.getApplicationContext();
        if (ApplicationPrefUtils.getBoolean(context, PREF_FILE, PREF_INSTALL_SENT, false)) {
            return;
        }
        // The copy keeps the caller's bundle intact when "url" is removed; all remaining keys
        // become the POST parameters.
        Bundle params = new Bundle(installInfo);
        String url = params.getString("url");
        params.remove("url");
        DoRequestUtil.getInstance().doPostRequest(activity, url, new RequestEntity(params), new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "installInfo result:" + result);
                // optInt returns 0 when "result" is missing or not a number, which counts as not
                // sent.
                if (result.optInt("result") == 1) {
                    ApplicationPrefUtils.setBoolean(context, PREF_FILE, PREF_INSTALL_SENT, true);
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.w(TAG, "installInfo error:" + error);
            }
        });
    }
}
