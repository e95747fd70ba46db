/*
 * Hosts a login screen whose view class is named in the launching intent. onCreate builds that
 * view by reflection, sets it as the content, and then forwards each lifecycle event and activity
 * result to it with this activity as the argument. If the view cannot be built, the activity logs
 * the error and finishes at once.
 */
package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.view.IView;

/**
 * 登录界面的宿主Activity：按LOGIN_VIEW_PATH创建登录IView并转发生命周期
 */
public class SDKLoginActivity extends Activity {

    public static final String TAG = "SDKLoginActivity";

    public static final String LOGIN_VIEW_PATH = "LOGIN_VIEW_PATH";

    private IView mLoginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle extras = getIntent().getExtras();
        try {
            // The named class needs a public constructor taking (Activity, Bundle) and receives
            // the whole extras bundle; missing extras, an unknown class name, a missing
            // constructor or a failed cast all land in the catch below.
            mLoginView = (IView) Class.forName(extras.getString(LOGIN_VIEW_PATH))
                    .getConstructor(Activity.class, Bundle.class).newInstance(this, extras);
        } catch (Exception e) {
            LogHelper.e(TAG, "create login view error:" + e.toString());
            // Finishing inside onCreate makes Android go straight to onDestroy without onStart,
            // onResume or the other callbacks, so only onDestroy can see mLoginView null, hence
            // its check below.
            finish();
            return;
        }
        // Passing mLoginView to setContentView requires IView to be a View type; the view is
        // attached before its own onCreate runs.
        setContentView(mLoginView);
        mLoginView.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLoginView.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mLoginView.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLoginView.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLoginView.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLoginView.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoginView != null) {
            mLoginView.onDestroy(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mLoginView.onActivityResult(this, requestCode, resultCode, data);
    }
}
