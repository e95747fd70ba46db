/*
 * Manages floating views drawn in their own system windows above other content, through one shared
 * instance that holds the application context and its WindowManager. Callers build window
 * parameters with getLayoutParams, then pass the view and those parameters to addView,
 * updateLayout and removeView. Before showing a floating view, hasPermission tells whether overlay
 * permission is held; if not, showApplyPermissionDialog asks the user and doApplyPermission opens
 * the system settings screen.
 */
package com.lanrato.riversdk.core.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.permissions.floatwindow.FloatWindowPermissionsUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.floatview.view.ApplyPermissionDialog;

public class SDKWindowManager {

    /**
     * Created at most once, inside the class lock in getInstance.
     */
    private static SDKWindowManager mWindowManagerImpl = null;

    public static final String TAG = SDKWindowManager.class.getSimpleName();

    private WindowManager windowManager = null;

    /**
     * Set only on the first getInstance call; contexts passed on later calls are ignored.
     */
    private static Context mContext;

    private SDKWindowManager() {
        // Fills windowManager now, since addView, updateLayout and removeView read the field
        // directly rather than through this getter.
        getWindowManager();
    }

    public static SDKWindowManager getInstance(Context context) {
        if (mWindowManagerImpl == null) {
            synchronized (SDKWindowManager.class) {
                if (mWindowManagerImpl == null) {
                    // The application context is kept instead of the caller's, so the shared
                    // instance does not hold on to an Activity.
                    mContext = context.getApplicationContext();
                    mWindowManagerImpl = new SDKWindowManager();
                }
            }
        }
        return mWindowManagerImpl;
    }

    private WindowManager getWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public LayoutParams getLayoutParams(int width, int height) {
        return getLayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
    }

    public LayoutParams getLayoutParams(int width, int height, int gravity) {
        LayoutParams wmLayoutParams = new LayoutParams();
        // Window type depends on API level: 26 and up uses TYPE_APPLICATION_OVERLAY, 25 uses
        // TYPE_PHONE, 18 to 24 use TYPE_TOAST, and below 18 TYPE_PHONE; for example a device on
        // API 24 gets TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0及8.0以上
                wmLayoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {//7.1
                wmLayoutParams.type = LayoutParams.TYPE_PHONE;
            } else {//7.0及7.0以下
                wmLayoutParams.type = LayoutParams.TYPE_TOAST;
            }
        } else {
            wmLayoutParams.type = LayoutParams.TYPE_PHONE;
        }
        wmLayoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE lets key input go to the window beneath, and FLAG_LAYOUT_NO_LIMITS
        // lets the window be placed partly off screen.
        wmLayoutParams.flags = LayoutParams.FLAG_FULLSCREEN
                | LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_NOT_FOCUSABLE
        ;

        wmLayoutParams.alpha = 1.0f;
        wmLayoutParams.gravity = gravity;

        wmLayoutParams.width = width;
        wmLayoutParams.height = height;

        // The window starts at the gravity corner; callers move it by changing x and y and calling
        // updateLayout.
        wmLayoutParams.x = 0;
        wmLayoutParams.y = 0;
        wmLayoutParams.setTitle(String.valueOf(android.R.attr.type));
        return wmLayoutParams;
    }

    public void addView(View view, LayoutParams windowParams) {
        try {
            // Null arguments make this a no-op, and any exception from the window manager is
            // logged and dropped, so a failed add is silent to the caller.
            if (view != null && windowParams != null && windowManager != null) {
                windowManager.addView(view, windowParams);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "addView error : " + e.getMessage());
        }
    }

    /**
     * 更新窗口
     *
     * @param view
     * @param windowParams
     */
    public void updateLayout(View view, LayoutParams windowParams) {
        if (view != null && windowParams != null) {
            try {
                windowManager.updateViewLayout(view, windowParams);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "updateLayout error : " + e.getMessage());
                //更新失败时先添加view到窗口，再更新
                windowManager.addView(view, windowParams);
                windowManager.updateViewLayout(view, windowParams);
            }
        }
    }

    /**
     * check whether permission granted
     *
     * @param context
     * @return Whether permission granted
     */
    public  boolean hasPermission(Context context) {
        boolean hasPermission = false;
        // Below API 25 the permission is treated as granted without checking; from 25 up an
        // exception during the check leaves the result false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                hasPermission = FloatWindowPermissionsUtils.checkPermission(context, context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG,"hasPermission error:"+e);
            }
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * 申请权限对话框
     *  @param activity
     * @param content
     * @param cancelText
     * @param comfirmText
     * @param clickListener
     */
    public void showApplyPermissionDialog(Activity activity,String content,String cancelText,String comfirmText,OnBtnClickListener clickListener) {
        ApplyPermissionDialog.Builder builder = new ApplyPermissionDialog.Builder();
        builder.setCancelText(cancelText)
                .setComfirmText(comfirmText)
                .setContent(content)
                .setOnBtnClickListener(clickListener)
                .build(activity)
                .show();
    }

    /**
     * 跳到权限设置界面
     */
    public void doApplyPermission (Context context){
        try {
            FloatWindowPermissionsUtils.applyPermission(context,context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除窗口
     *
     * @param view
     */
    public void removeView(View view) {
        // Unlike addView, exceptions from removeView are not caught here.
        if (view != null && windowManager != null) {
            windowManager.removeView(view);
        }
    }
}
