/*
 * Inflates a custom layout once at construction. On each show it writes the account into the
 * layout's text view and displays it as a short toast at the top centre.
 */
package com.lanrato.riversdk.core.login.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * 登录成功后的欢迎提示
 */
public class WelcomeToast {

    private Activity mActivity;
    private View mView;
    private TextView mTextView;

    public WelcomeToast(Activity activity, String layoutResName, String textViewIdResName) {
        mActivity = activity;
        // The layout and the view id are resolved by resource name at run time, so the names
        // passed in must exist in the app's resources; the view is inflated with no parent because
        // the toast holds it.
        mView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, layoutResName), null);
        mTextView = mView.findViewById(ResourceUtils.getResourceId(activity, textViewIdResName));
    }

    public void show(String account) {
        mTextView.setText(account);
        // A new Toast is made on the application context for each call, and every one reuses the
        // single inflated view.
        Toast toast = new Toast(mActivity.getApplicationContext());
        toast.setView(mView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
