/*
 * Process-wide singleton holding the current session: whether a user is logged in, the login
 * account, the user type and the server id. Nothing is persisted. Login code calls the setters,
 * LoginDao.saveRoleInfo sets the server id, and clearInfo puts every field back to false or null.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.core.login.model.UserType;

/** the session of the logged-in user, filled by the login code */
public class UserInformation {
    private static final UserInformation INSTANCE = new UserInformation();

    private boolean loginStatus;
    private String loginAccount;
    private UserType curUserType;
    private String serverId;

    public static UserInformation getInstance() {
        return INSTANCE;
    }

    /**
     * Has no effect; the fields start as false and null.
     */
    public void init(Context context) {
        // the session is kept in memory only; the login code fills it
    }

    /**
     * Resets all four fields inside one synchronized method.
     */
    public synchronized void clearInfo(Context context) {
        loginStatus = false;
        loginAccount = null;
        curUserType = null;
        serverId = null;
    }

    public boolean getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public UserType getCurUserType() {
        return curUserType;
    }

    public void setCurUserType(UserType curUserType) {
        this.curUserType = curUserType;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
