/*
 * Exposes bridge methods that page JavaScript in the SDK WebView can call, and each hands the
 * request to a GM99JSPresenter together with the hosting activity. @JavascriptInterface methods
 * are called off the UI thread, so the open and close methods post their work to the activity's UI
 * thread. They do nothing when there is no activity. fbShare instead calls the presenter directly
 * and returns its result to the page through the inherited invokeJSMethod.
 */
package com.lanrato.riversdk.gm99.webview;

import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.presenter.IJSBusinessPresenter;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.gm99.presenter.GM99JSPresenter;

public class GM99JSMethod extends SDKJSMethod {

    public static final String TAG = GM99JSMethod.class.getSimpleName();

    /**
     * One presenter per bridge instance, created with the object and shared by all calls.
     */
    private GM99JSPresenter mPresenter = new GM99JSPresenter();

    /**
     * 退出webView
     */
    @JavascriptInterface
    public void closeWebview() {
        if (getActivity() != null && mPresenter != null){
            // getActivity() is read again inside the Runnable when it runs on the UI thread,
            // rather than captured at call time.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mPresenter.closeWebView(getActivity());
                }
            });
        }
    }

    /**
     * 浏览器中打开FAQ
     */
    @JavascriptInterface
    public void openFaqInBrowser() {
        if (getActivity() != null && mPresenter != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.openFaqInBrowser(getActivity());
                }
            });
        }
    }

    /**
     * 在浏览器中打开智能客服
     * @param gameId
     * @param serverId
     */
    @JavascriptInterface
    public void openChatInBrowser(final String gameId, final String serverId) {
        // The parameters are final so the posted Runnable can capture them, and they are forwarded
        // unchanged.
        if (getActivity() != null && mPresenter != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.openChatInBrowser(getActivity(), gameId, serverId);
                }
            });
        }
    }

    /**
     * 在浏览器中打开vip客服
     */
    @JavascriptInterface
    public void openVIPChatInBrowser(final String gameId, final String serverId) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.openVIPChatInBrowser(getActivity(), gameId, serverId);
                }
            });
        }
    }

    /**
     * 浏览器中打开url
     * @param url 打开的url
     */
    @JavascriptInterface
    public void openBrowserWithURL(final String url) {
        if (getActivity() != null && mPresenter != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.openBrowserWithURL(getActivity(), url);
                }
            });
        }
    }

    @JavascriptInterface
    public void fbShare(String params){
        LogHelper.i(TAG, "fbShare params = " + params);
        // The callback hands back a JavaScript function name and its argument. invokeJSMethod uses
        // them to call back into the page once the presenter finishes.
        mPresenter.fbShare(getActivity(), params, new IJSBusinessPresenter.BusinessCallback() {
            @Override
            public void onFinished(String functionName, String params) {
                invokeJSMethod(functionName, params);
            }
        });
    }
}
