/*
 * Keeps login state: the last account and password, the user type, the auto-login flag, a list of
 * saved accounts, and the last role and server. Every value goes through the four abstract string
 * and boolean accessors under a fixed key, so a subclass chooses the backing store. Saved accounts
 * are read, changed and written back as one Gson-serialized list. saveRoleInfo also writes the
 * server code into the in-memory UserInformation session.
 */
package com.lanrato.riversdk.core.login.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.ArrayList;

/**
 * 登录数据的本地存储，全部经由子类实现的四个读写方法
 */
public abstract class LoginDao {

    private static final String PREF_LAST_LOGIN_ACCOUNT = "PREF_LAST_LOGIN_ACCOUNT";
    private static final String PREF_LAST_LOGIN_PWD = "PREF_LAST_LOGIN_PWD";
    private static final String PREF_ACCOUNT_INFO_LIST = "PREF_ACCOUNT_INFO_LIST";
    private static final String PREF_USER_TYPE = "PREF_USER_TYPE";
    private static final String PREF_AUTO_LOGIN_FLAG = "PREF_AUTO_LOGIN_FLAG";
    private static final String PREF_ROLE_SERVER_CODE = "PREF_ROLE_SERVER_CODE";
    private static final String PREF_ROLE_ID = "PREF_ROLE_ID";
    private static final String PREF_ROLE_NAME = "PREF_ROLE_NAME";
    private static final String PREF_ROLE_LEVEL = "PREF_ROLE_LEVEL";

    /**
     * Subclasses supply the storage; every getter below passes its own default, so implementations
     * must return defaultValue when the key is absent.
     */
    public abstract void setBool(Context context, String key, boolean value);

    public abstract boolean getBool(Context context, String key, boolean defaultValue);

    public abstract String getString(Context context, String key, String defaultValue);

    public abstract void setString(Context context, String key, String value);

    /**
     * 登录成功后更新本地的用户信息
     */
    public abstract void updateUserProfileInMemory(Context context, String loginAccount, String loginPwd, UserType userType);

    public void setLastLoginAccount(Context context, String account) {
        setString(context, PREF_LAST_LOGIN_ACCOUNT, account);
    }

    public String getLastLoginAccount(Context context) {
        return getString(context, PREF_LAST_LOGIN_ACCOUNT, "");
    }

    public void setLastLoginPwd(Context context, String pwd) {
        setString(context, PREF_LAST_LOGIN_PWD, pwd);
    }

    public String getLastLoginPwd(Context context) {
        return getString(context, PREF_LAST_LOGIN_PWD, "");
    }

    public void setUserType(Context context, UserType userType) {
        // A null type is stored as "", which getUserType turns back into null because no constant
        // has an empty name.
        setString(context, PREF_USER_TYPE, userType == null ? "" : userType.name());
    }

    public UserType getUserType(Context context) {
        return UserType.toUserType(getString(context, PREF_USER_TYPE, ""));
    }

    public void setAutoLoginFlag(Context context, boolean autoLogin) {
        setBool(context, PREF_AUTO_LOGIN_FLAG, autoLogin);
    }

    public boolean getAutoLoginFlag(Context context) {
        return getBool(context, PREF_AUTO_LOGIN_FLAG, false);
    }

    /**
     * 所有保存过的账号，最近登录的在前
     */
    public ArrayList<UserInfo> getAllAccountInfo(Context context) {
        String json = getString(context, PREF_ACCOUNT_INFO_LIST, "");
        // Gson gives null for an empty string, which is the stored default when no list was ever
        // saved, so the next line falls back to an empty list.
        ArrayList<UserInfo> list = new Gson().fromJson(json, new TypeToken<ArrayList<UserInfo>>() {}.getType());
        return list == null ? new ArrayList<UserInfo>() : list;
    }

    /**
     * Removes any entry with the same username before inserting at index 0, so each account
     * appears once and the latest login comes first; with [b, a] stored, adding a gives [a, b]
     * with a's new password.
     */
    public void addAccountInfo(Context context, String account, String pwd) {
        ArrayList<UserInfo> list = getAllAccountInfo(context);
        removeAccount(list, account);
        list.add(0, new UserInfo(account, pwd));
        setString(context, PREF_ACCOUNT_INFO_LIST, new Gson().toJson(list));
    }

    public void deleteAccountInfo(Context context, String account) {
        ArrayList<UserInfo> list = getAllAccountInfo(context);
        removeAccount(list, account);
        setString(context, PREF_ACCOUNT_INFO_LIST, new Gson().toJson(list));
    }

    private void removeAccount(ArrayList<UserInfo> list, String account) {
        // Walking from the end keeps remove(i) from shifting entries not yet checked, so
        // consecutive matches are all removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getUsername().equals(account)) {
                list.remove(i);
            }
        }
    }

    /**
     * 保存最近进入的区服与角色信息，区服同时记入当前会话
     */
    public void saveRoleInfo(Context context, String serverCode, String roleId, String roleName, String roleLevel) {
        // The session server id is updated along with the stored values; role id, name and level
        // go to storage only.
        UserInformation.getInstance().setServerId(serverCode);
        setString(context, PREF_ROLE_SERVER_CODE, serverCode);
        setString(context, PREF_ROLE_ID, roleId);
        setString(context, PREF_ROLE_NAME, roleName);
        setString(context, PREF_ROLE_LEVEL, roleLevel);
    }
}
