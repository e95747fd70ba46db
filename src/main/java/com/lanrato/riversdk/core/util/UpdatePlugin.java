/*
 * Posts the game ids and the installed app version to a given URL. If the server reports an
 * update, it shows a dialog whose single button opens the returned download address. The network
 * callback runs later than the request, so the activity is checked again before the dialog is
 * shown.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import org.json.JSONObject;

/** asks the server whether a newer version of the app exists and offers its download page */
public class UpdatePlugin {
    private static final String TAG = "UpdatePlugin";

    public static void update(final Activity activity, String url, final String message, final String messageContent, final String buttonText) {
        DataMap config = SDKInformation.getInstance().getSdkConfigMap();
        Bundle bundle = new Bundle();
        // gameId and gameCode come from the SDK config entries PRODUCTID and GAMECODE.
        bundle.putString("gameId", config.getStringData("PRODUCTID"));
        bundle.putString("gameCode", config.getStringData("GAMECODE"));
        bundle.putString("packageName", activity.getPackageName());
        // If the package info lookup fails, the version fields are left out and the request is
        // still sent.
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            bundle.putString("versionCode", String.valueOf(info.versionCode));
            bundle.putString("versionName", info.versionName);
        } catch (Exception e) {
            LogHelper.w(TAG, "no package info: " + e);
        }
        bundle.putString("timeStamp", CommonUtils.getSystemTimeMillis());
        DoRequestUtil.getInstance().doPostRequest(activity, url, new RequestEntity(bundle), new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                LogHelper.i(TAG, "check_version result:" + result);
                // All four must hold: result 1, a data object, data.update 1, and a still valid
                // activity; anything else only logs.
                if (result.optInt("result") == 1 && data != null && data.optInt("update") == 1
                        && CommonUtils.isValidActivity(activity)) {
                    showUpdateDialog(activity, message, messageContent, buttonText, data.optString("url"));
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.w(TAG, "check_version error:" + error);
            }
        });
    }

    private static void showUpdateDialog(final Activity activity, String message, String messageContent, String buttonText, final String downloadUrl) {
        // The dialog cannot be cancelled and has one button, so Back does not close it; the button
        // opens the URL through whatever app handles ACTION_VIEW.
        new AlertDialog.Builder(activity)
                .setTitle(message)
                .setMessage(messageContent)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    }
                })
                .show();
    }
}
