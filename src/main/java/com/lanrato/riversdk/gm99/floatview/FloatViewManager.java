/*
 * Process-wide singleton that decides when the floating menu view is shown over the game activity
 * and drives it through the activity lifecycle. init() stores the activity, reads the
 * RiverSDK.ShowFloatView meta-data switch and loads cached function info; show() and onResume()
 * then call showFloatView, which either raises an overlay permission dialog or builds and shows
 * the FloatView on the UI thread. getFunctionList and download refresh or complete the function
 * info and may call show(). destroy() drops the view, the function info and the presenter and
 * clears the init flag, but the static activity stays set.
 */
package com.lanrato.riversdk.gm99.floatview;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.floatview.IManager;
import com.lanrato.riversdk.core.floatview.SDKWindowManager;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.gm99.floatview.download.DownloadManager;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;
import com.lanrato.riversdk.gm99.floatview.view.FloatView;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;

import java.util.concurrent.atomic.AtomicBoolean;

public class FloatViewManager extends IManager {

    public static final String TAG = "FloatViewManager";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile FloatViewManager instance = null;
    private static Activity mActivity;
    private static FloatViewPresenter mPresenter;
    private FloatView mFloatView;
    private FunctionInfo mFunctionInfo;
    /**
     * Starts true, is overwritten from meta-data in init and can be changed through
     * setIsShowFloatView; destroy does not reset it.
     */
    private AtomicBoolean mIsShowFloatView = new AtomicBoolean(true);
    /**
     * While true, isShow() returns false and the view is not shown; destroy does not reset it.
     */
    private AtomicBoolean mCloseUntilNextOpen = new AtomicBoolean(false);
    private AtomicBoolean mIsInit = new AtomicBoolean(false);
    /**
     * Stops a second permission dialog from opening: set when applyPermission runs and cleared by
     * either dialog button.
     */
    private boolean isApplying = false;

    private FloatViewManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static FloatViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatViewManager.class) {
                if (instance == null) {
                    instance = new FloatViewManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Activity activity) {
        LogHelper.i(TAG, "init");
        mActivity = activity;

        if (mPresenter == null) {
            mPresenter = new FloatViewPresenter();
        }

        // Falls back to true when the meta-data key is absent.
        boolean isShow = SDKInformation.getInstance().getMetaDataBundle().getBoolData("RiverSDK.ShowFloatView", true);

        if (mIsShowFloatView != null) {
            mIsShowFloatView.set(isShow);
        }

        // May yield null, in which case isShow() stays false until getFunctionList or download
        // supplies function info.
        mFunctionInfo = GM99LoginDao.getInstance().getFloatViewFunInfo(activity);

        if (mIsInit != null) {
            mIsInit.set(true);
        }
    }

    @Override
    public void show() {
        LogHelper.i(TAG, "show");
        if (UserInformation.getInstance().getLoginStatus()) {
            // When not yet initialised this call only initialises; the view appears on a later
            // show() or onResume().
            if (!isInit()) {
                mIsInit.set(true);
                init(mActivity);
            } else {
                showFloatView(mActivity, true);
            }
        }
    }

    /**
     * isLoginSuccess is true when called from show() and false from onResume(), so the permission
     * dialog is offered only on the show() path, not on every resume.
     */
    private void showFloatView(final Activity activity, boolean isLoginSuccess) {
        final boolean isShow = isShow();
        LogHelper.w(TAG, "showFloatView isShow = " + isShow);

        if (isShow && CommonUtils.isValidActivity(activity)) {
            boolean hasPermission = SDKWindowManager.getInstance(activity.getApplicationContext()).hasPermission(activity.getApplicationContext());
            if (!hasPermission) {
                if (isLoginSuccess && !isApplying) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyPermission(activity);
                        }
                    });
                }
            } else {
                // Creating and showing the view must happen on the UI thread, so both are posted
                // to the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // createFloatView builds the view only once; later calls reuse the same
                        // FloatView.
                        createFloatView(activity);
                        mFloatView.show();
                        mFloatView.setShowing(true);
                    }
                });
            }
        }
    }

    /**
     * 申请权限，当没有权限时提示用户点击同意按钮弹出系统的权限申请弹窗
     *
     * @param activity
     */
    private void applyPermission(final Activity activity) {
        // Set before the dialog is built so a showFloatView call while the dialog is open does not
        // open another.
        isApplying = true;
        String content = activity.getString(ResourceUtils.getStringId(activity.getApplicationContext(), "a1_sdk_floatview_apply_permission"));
        String cancelText = activity.getString(ResourceUtils.getStringId(activity.getApplicationContext(), "a1_sdk_cancel_text"));
        String confirmText = activity.getString(ResourceUtils.getStringId(activity.getApplicationContext(), "a1_sdk_confirm"));

        SDKWindowManager.getInstance(activity.getApplicationContext())
                .showApplyPermissionDialog(activity, content, cancelText, confirmText, new OnBtnClickListener() {
                    @Override
                    public void onConfirm() {
                        isApplying = false;

                        // Nothing here shows the view afterwards; a later show() or onResume()
                        // must run once the permission is held.
                        SDKWindowManager.getInstance(activity.getApplicationContext())
                                .doApplyPermission(activity.getApplicationContext());
                    }

                    @Override
                    public void onCancel() {
                        isApplying = false;
                    }
                });
    }

    private void createFloatView(Activity activity) {
        if (CommonUtils.isValidActivity(activity)) {
            // The view is built with the function info held at that moment; later changes to
            // mFunctionInfo do not rebuild it.
            if (mFloatView == null && mFunctionInfo != null) {
                mFloatView = new FloatView(activity, mFunctionInfo);
            }
        }
    }

    public void getFunctionList(Context context) {
        if (mPresenter != null) {
            mPresenter.getFunsList(context.getApplicationContext(), new ResultCallback<FunctionInfo>() {
                @Override
                public void onSuccess(int code, FunctionInfo floatViewInfo) {
                    // Example: the first success with no cached info stores it and calls show();
                    // later successes only replace the stored info, and an existing FloatView is
                    // not rebuilt.
                    if (mFunctionInfo == null) {
                        mFunctionInfo = floatViewInfo;
                        show();
                    }

                    mFunctionInfo = floatViewInfo;
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Failures and errors are only logged; the stored function info is left as it
                    // was.
                    LogHelper.w(TAG, "getFunctionList onFailure statusCode = " + code + " msg = " + msg);

                }

                @Override
                public void onError(int code, String msg) {
                    LogHelper.e(TAG, "getFunctionList onError msg = " + msg);
                }
            });
        }
    }

    private boolean isShow() {
        // Example: with sdk_state "0", or a function list that is null or empty, the view stays
        // hidden even when every flag allows it.
        boolean isShow = isShowFloatView()
                && !isCloseUntilNextOpen()
                && mFunctionInfo != null
                && !"0".equals(mFunctionInfo.getSdk_state())
                && mFunctionInfo.getFunction_lists() != null
                && mFunctionInfo.getFunction_lists().size() != 0;

        return isShow;
    }

    @Override
    public void hide() {
        LogHelper.i(TAG, "hide");
        // Does nothing when the view was never built or the activity is no longer valid; the view
        // is kept for a later show.
        if (mFloatView != null && CommonUtils.isValidActivity(mActivity)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFloatView.hide();
                    mFloatView.setShowing(false);
                }
            });
        }
    }

    /**
     * isShow decides whether show() runs once the download finishes; onFinished calls it whatever
     * isDownloadSuccess reports.
     */
    public void download(Activity activity, final boolean isShow) {
        if (mFunctionInfo != null) {
            DownloadManager.getInstance().download(activity.getApplicationContext(), mFunctionInfo, new DownloadManager.FinishCallback() {
                @Override
                public void onFinished() {
                    LogHelper.e(TAG, "download onFinished!");
                    LogHelper.e(TAG, "download mSuccessFlag=" + DownloadManager.getInstance().isDownloadSuccess());

                    if (isShow) {
                        show();
                    }
                }
            });
        }
    }

    public boolean isInit() {
        return mIsInit == null ? false : mIsInit.get();
    }

    /**
     * Same flow as show(), but passes false so a resume never raises the permission dialog.
     */
    public void onResume() {
        LogHelper.i(TAG, "onResume");
        if (UserInformation.getInstance().getLoginStatus()) {
            if (!isInit()) {
                mIsInit.set(true);
                init(mActivity);
            } else {
                showFloatView(mActivity, false);
            }
        }
    }

    /**
     * Hides without destroying, so the same FloatView is shown again on resume.
     */
    public void onStop() {
        hide();
    }

    @Override
    public void destroy() {
        LogHelper.i(TAG, "destroy");
        if (mFloatView != null) {
            mFloatView.hide();
            mFloatView.setShowing(false);
            mFloatView.destory();
        }
        // mRoleData is inherited from IManager; after this, isInit() is false, so the next show()
        // or onResume() re-runs init with the still-stored activity.
        mRoleData = null;
        mFloatView = null;
        mFunctionInfo = null;
        mPresenter = null;
        mIsInit.set(false);
    }

    public boolean isShowFloatView() {
        return mIsShowFloatView == null ? false : mIsShowFloatView.get();
    }

    public void setIsShowFloatView(boolean isShowFloatView) {
        if (mIsShowFloatView != null) {
            mIsShowFloatView.set(isShowFloatView);
        }
    }

    public boolean isCloseUntilNextOpen() {
        return mCloseUntilNextOpen == null ? false : mCloseUntilNextOpen.get();
    }

    public void setCloseUntilNextOpen(boolean closeUntilNextOpen) {
        if (mCloseUntilNextOpen != null) {
            mCloseUntilNextOpen.set(closeUntilNextOpen);
        }
    }

}
