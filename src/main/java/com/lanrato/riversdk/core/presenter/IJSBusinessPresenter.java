/*
 * Lists what a web page's JavaScript can ask the app to do: close the web view; open the FAQ, the
 * chat, the VIP chat or any URL in a browser; and run fbShare. fbShare reports back through
 * BusinessCallback with a function name and params for the page.
 */
package com.lanrato.riversdk.core.presenter;

import android.app.Activity;

/**
 * 网页js调用的业务处理
 */
public interface IJSBusinessPresenter {

    void closeWebView(Activity activity);

    void openFaqInBrowser(Activity activity);

    void openChatInBrowser(Activity activity, String gameId, String serverId);

    void openVIPChatInBrowser(Activity activity, String gameId, String serverId);

    void openBrowserWithURL(Activity activity, String url);

    void fbShare(Activity activity, String params, BusinessCallback callback);

    /**
     * 业务处理完成后回调网页的js方法
     */
    interface BusinessCallback {
        void onFinished(String functionName, String params);
    }
}
