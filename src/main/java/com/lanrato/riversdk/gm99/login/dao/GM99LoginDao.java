/*
 * Keeps login-related settings for this SDK variant in one named preference file. The base class's
 * bool and string accessors are overridden to use that file, and typed getters and setters are
 * built on them. A lazily created singleton serves every caller. Float-view function info is
 * stored as Gson JSON, with an empty string meaning none, and updateUserProfileInMemory decides
 * which login details are persisted.
 */
package com.lanrato.riversdk.gm99.login.dao;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.google.gson.Gson;

public class GM99LoginDao extends LoginDao {

    public static final String TAG = "GM99LoginDao";

    public static final String RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME = "RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME";


    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object, and
     * the lock is taken only while the instance is still null.
     */
    private static volatile GM99LoginDao instance = null;

    private GM99LoginDao() {
    }

    public static GM99LoginDao getInstance() {
        if (instance == null) {
            synchronized (GM99LoginDao.class) {
                if (instance == null) {
                    instance = new GM99LoginDao();
                }
            }
        }
        return instance;
    }

    /**
     * 是否记录登录账号
     */
    public boolean isRecord(Context context) {
        // Defaults to true, so accounts are remembered until this is turned off; privacy consent
        // below defaults to false.
        return getBool(context, "RECORD_RECORD_USER_INFO", true);
    }

    public void setIsRecord(Context context, boolean isRecord) {
        setBool(context, "RECORD_RECORD_USER_INFO", isRecord);
    }

    public boolean getPrivacyStatus(Context context) {
        return getBool(context, "PREF_IS_AGREE_PRIVACY", false);
    }

    public void setPrivacyStatus(Context context, boolean isAgree) {
        setBool(context, "PREF_IS_AGREE_PRIVACY", isAgree);
    }

    public void setWebFloatViewUrl(Context context, String webFloatViewUrl) {
        setString(context, "PREF_FLOAT_VIEW_URL", webFloatViewUrl);
    }

    public String getWebFloatViewUrl(Context context) {
        return getString(context, "PREF_FLOAT_VIEW_URL", "");
    }

    public void setFloatViewFunInfo(Context context, FunctionInfo functionInfo) {
        if (functionInfo != null) {
            Gson gson = new Gson();
            String funInfoJson = gson.toJson(functionInfo);
            setString(context, "PREF_FLOAT_VIEW_FUN_INFO", funInfoJson);
        } else {
            // Null is stored as an empty string, which getFloatViewFunInfo reads back as null.
            setString(context, "PREF_FLOAT_VIEW_FUN_INFO", "");
        }
    }

    public FunctionInfo getFloatViewFunInfo(Context context) {
        String funInfoJson = getString(context, "PREF_FLOAT_VIEW_FUN_INFO", "");
        FunctionInfo functionInfo = null;
        if (StringVerifyUtil.isEmpty(funInfoJson)) {
            return null;
        }

        // Malformed JSON is logged and yields null, the same result as when nothing is stored.
        try {
            Gson gson = new Gson();
            functionInfo = gson.fromJson(funInfoJson, FunctionInfo.class);
        } catch (Exception e) {
            LogHelper.e(TAG, "getFloatViewFunInfo error:" + e.toString());
        }
        return functionInfo;
    }

    /**
     * 更新登录用户信息，普通账号在允许记录时保存账号和密码
     */
    @Override
    public void updateUserProfileInMemory(Context context, String loginAccount, String loginPwd, UserType userType) {
        // The account and password are saved, and added to the account list, only for a
        // normal-type login where both values are non-empty and recording is on; other logins
        // leave the previously saved credentials in place.
        if (UserType.NORMAL_TYPE == userType && StringVerifyUtil.isNotEmpty(loginAccount)
                && StringVerifyUtil.isNotEmpty(loginPwd)
                && isRecord(context)) {
            setLastLoginAccount(context, loginAccount);
            setLastLoginPwd(context, loginPwd);
            addAccountInfo(context, loginAccount, loginPwd);
        }
        // The user type and the auto-login flag are set on every call, whether or not credentials
        // were saved.
        setUserType(context, userType);
        setAutoLoginFlag(context, true);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        // Every read and write in this class goes to this one file, which keeps these keys apart
        // from other preference files.
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME, key, value);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME, key, defaultValue);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME, key, defaultValue);
    }

    @Override
    public void setString(Context context, String key, String value) {
        ApplicationPrefUtils.setString(context, RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME, key, value);
    }
}
