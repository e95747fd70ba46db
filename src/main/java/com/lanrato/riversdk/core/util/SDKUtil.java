// Stand-in for the ad parameter upload (not the real ad services): the parameters go to the log.
package com.lanrato.riversdk.core.util;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKInformation;

public class SDKUtil {
    private static final String TAG = "SDKUtil";

    /** writes the ad and attribution parameters to the log (the ad services are stand-ins) */
    public static void uploadADParams(Context context, String type) {
        DataMap config = SDKInformation.getInstance().getSdkConfigMap();
        LogHelper.i(TAG, "uploadADParams type=" + type + " device=" + SDKInformation.getInstance().getDeviceId()
                + " APPFLYER_KEY=" + config.getStringData("APPFLYER_KEY")
                + " ADWORDS_APP_ID=" + config.getStringData("ADWORDS_APP_ID")
                + " CHARTBOOST_APP_ID=" + config.getStringData("CHARTBOOST_APP_ID")
                + " INMOBI_APP_ID=" + config.getStringData("INMOBI_APP_ID"));
    }
}
