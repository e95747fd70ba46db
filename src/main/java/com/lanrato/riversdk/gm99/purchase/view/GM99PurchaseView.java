/*
 * A purchase screen that shows a pulsing loading image and then runs a purchase through
 * GM99PurchasePresenterImpl, using the API key and PurchaseInfo from the launch bundle. Outcomes
 * go to the SDK-wide PURCHASE callback. A failure, or an error without params, reports the error
 * and finishes the activity. An error that carries params hides the view and hands off to the
 * presenter's resupply flow. A success reports the product id and finishes only on the last order.
 * The contact-service action opens a support chat page in a browser.
 */
package com.lanrato.riversdk.gm99.purchase.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.purchase.presenter.GM99PurchasePresenterImpl;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;

import java.util.HashMap;
import java.util.Map;

public class GM99PurchaseView extends PurchaseView {
    public static final String TAG = "GM99PurchaseView";

    public GM99PurchaseView(Activity activity, Bundle params) {
        super(activity, params);
        // The presenter is set in the constructor because purchase(), which runs from onCreate,
        // depends on it.
        mPresenter = new GM99PurchasePresenterImpl();
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // The layout and animation are set up before purchase() starts, so the loading state is
        // visible while requests run.
        initView(activity);
        purchase(activity);
    }


    private void initView(Activity activity) {
        int layoutId = ResourceUtils.getLayoutId(activity, "a1_sdk_activity_googlepay");
        inflate(activity, layoutId, this);

        int imageViewResId = ResourceUtils.getResourceId(activity, "pay_loading_image");
        ImageView loadingImg = findViewById(imageViewResId);

        AnimatorSet set = new AnimatorSet();

        // Fades alpha from 1 to 0, then reverses; with the 800 ms duration set on the AnimatorSet,
        // each fade-out-and-back cycle takes 1.6 s and repeats until the view is gone.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(loadingImg, "alpha", 1f, 0f);
        alphaAnim.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
        set.play(alphaAnim);

        set.setDuration(800);
        set.start();
    }

    private void purchase(Activity activity) {
        final SDKCallback purchaseCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);

        // Defaults to the empty string when the bundle has no GOOGLE_API_KEY, so startPurchase
        // never gets a null key from here.
        String googleApiKey = "";
        if(mBundle.containsKey("GOOGLE_API_KEY")) {
            googleApiKey = mBundle.getString("GOOGLE_API_KEY");
        }

        // Stays null when the bundle lacks PURCHASEINFO, and is passed to startPurchase as it is.
        PurchaseInfo purchaseInfo = null;
        if (mBundle.getSerializable("PURCHASEINFO") != null) {
            purchaseInfo = (PurchaseInfo) mBundle.getSerializable("PURCHASEINFO");
        }

        mPresenter.startPurchase(activity, googleApiKey, purchaseInfo, new PurchasePresenter.PurchaseCallback() {
            @Override
            public void onFailure(int resultCode, String msg) {
                // The formatted code-and-message text is only logged; errorCallback receives the
                // raw code and message.
                String message = "[ code = " + resultCode + " ] " + msg;
                LogHelper.w(TAG, "purchase onFailure msg = " + message);
                errorCallback(resultCode, msg, purchaseCallback);
                // The activity is finished only if CommonUtils still considers it valid, so the
                // handler does not finish an activity that is already gone.
                if (CommonUtils.isValidActivity(activity)) {
                    activity.finish();
                }
            }

            @Override
            public void onError(int resultCode, String msg, Map<String, Object> params) {
                // Non-null params come from the delivery step's error path. The view hides itself
                // and passes itself to doResupply, and the activity is deliberately left open.
                if (params != null) {
                    // 需要补单
                    hide();
                    mPresenter.doResupply(activity, params, GM99PurchaseView.this);
                } else {
                    String message = "[ code = " + resultCode + " ] " + msg;
                    LogHelper.w(TAG, "purchase onError msg = " + message);
                    errorCallback(resultCode, msg, purchaseCallback);
                    if (CommonUtils.isValidActivity(activity)) {
                        activity.finish();
                    }
                }
            }

            @Override
            public void onSuccess(Map<String, Object> params) {
                // When there is no registered callback or no params, nothing is reported and the
                // activity is not finished.
                if (purchaseCallback != null && params != null) {
                    // 可以根据ISLAST判断 是否是此次补单的最后一笔。
                    // 如果ISLAST为false，说明此后还有待补订单；如果ISLAST为true，说明已无未补定订单。
                    Object islastObj = params.get("ISLAST");
                    // A missing ISLAST counts as true, so a single purchase finishes the activity.
                    // A non-Boolean value would fail the cast with ClassCastException.
                    boolean isLast = true;
                    if (islastObj != null) {
                        isLast = (Boolean) islastObj;
                    }

                    Object productId = params.get("productId");
                    Map<String, String> resultmap = new HashMap<String, String>();
                    // A missing productId is reported as "" rather than null.
                    resultmap.put("productId", (productId == null ? "" : productId.toString()));
                    // Success is reported with result code 1 and a map holding only productId.
                    purchaseCallback.onResult(1, resultmap);

                    if (isLast && CommonUtils.isValidActivity(activity)) {
                        activity.finish();
                    }

                }
            }
        });
    }

    @Override
    public void onContactService() {
        super.onContactService();
        // 打开客服页面
        String url = GM99WebViewUtil.wrapperSessionRequestURL(mActivity, WebViewUtil.WebType.AUTOCHAT, null);
        GM99WebViewUtil.openBrowser(mActivity, url);
    }
}
