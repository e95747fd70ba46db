/*
 * Shares an image file through FacebookService and can attach a link to the configured app host
 * carrying the role and a signed time stamp. init has to run first to set the host and key;
 * without it no link is built. The callback gets 0 when the image file is missing, otherwise 1
 * after FacebookService.share returns.
 */
package com.lanrato.riversdk.core.facebook.share;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookService;
import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;

import java.io.File;

/**
 * Facebook图片分享，分享内容附带Facebook社交应用（FBSOCIAL_APP_HOST）的角色链接
 */
public class FacebookShare {
    public static final String TAG = "FacebookShare";

    private static final FacebookShare INSTANCE = new FacebookShare();

    /**
     * Both stay null until init runs; a null key is added to the signed text as "null" by string
     * concatenation.
     */
    private String mAppHost;
    private String mSecretKey;

    public interface ShareCallback {
        void onFinished(int code, String msg);
    }

    public static FacebookShare getInstance() {
        return INSTANCE;
    }

    /**
     * @param bundle FBSOCIAL_APP_HOST, SECRETKEY
     */
    public void init(Bundle bundle) {
        mAppHost = bundle.getString("FBSOCIAL_APP_HOST");
        mSecretKey = bundle.getString("SECRETKEY");
    }

    public void facebookShareWithImage(Activity activity, String id, String serverId, String roleId, String roleName, String filePath, ShareCallback callback) {
        LogHelper.i(TAG, "facebookShareWithImage id = " + id + " filePath = " + filePath);
        // A path that names a folder or nothing fails here, before any link is built.
        if (filePath == null || !new File(filePath).isFile()) {
            callback.onFinished(0, "share image not found");
            return;
        }
        String link = null;
        if (mAppHost != null) {
            String timeStamp = CommonUtils.getSystemTimeMillis();
            // The sign is the MD5 of id, serverId, roleId, the time stamp and the key joined with
            // no separators; roleName is sent in the link but not signed.
            link = Uri.parse(mAppHost).buildUpon()
                    .appendQueryParameter("id", id)
                    .appendQueryParameter("serverId", serverId)
                    .appendQueryParameter("roleId", roleId)
                    .appendQueryParameter("roleName", roleName)
                    .appendQueryParameter("timeStamp", timeStamp)
                    .appendQueryParameter("sign", MD5Util.getMd5(id + serverId + roleId + timeStamp + mSecretKey))
                    .build().toString();
        }
        FacebookService.share(filePath, link);
        // Code 1 is sent as soon as FacebookService.share returns, whatever that call did.
        callback.onFinished(1, "share success");
    }
}
