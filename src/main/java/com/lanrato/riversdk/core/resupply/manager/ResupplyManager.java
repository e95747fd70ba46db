package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;

public class ResupplyManager {
    private static final String TAG = "ResupplyManager";
    private static final ResupplyManager INSTANCE = new ResupplyManager();

    public static ResupplyManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        LogHelper.i(TAG, "init");
    }

    public void showReInGameResupplyDialog(Activity activity) {
        LogHelper.i(TAG, "showReInGameResupplyDialog");
    }
}
