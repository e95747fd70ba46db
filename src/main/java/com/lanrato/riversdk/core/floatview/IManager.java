package com.lanrato.riversdk.core.floatview;

import android.app.Activity;

import com.lanrato.riversdk.core.model.RoleData;

/**
 * Base of the float view managers: holds the role reported by the game and the life cycle they run.
 */
public abstract class IManager {

    protected RoleData mRoleData;

    public void setRoleData(RoleData roleData) {
        mRoleData = roleData;
    }

    public RoleData getRoleData() {
        return mRoleData;
    }

    public abstract void init(Activity activity);

    public abstract void show();

    public abstract void hide();

    public abstract void destroy();
}
