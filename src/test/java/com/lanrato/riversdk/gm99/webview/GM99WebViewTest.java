/*
 * Robolectric tests cover the GM99 pages reached through PluginUser: the user centre, shown in
 * WebViewActivity with its toolbar, and the online chat and other pages opened in the browser.
 * Browser pages go through a login URL whose forward parameter carries the target. The tests also
 * cover the sdkCtrl JavaScript bridge and WebViewUtil.parseMap2URL. setUp starts SdkServerStandIn
 * and inits the SDK through PluginAgent on a plain activity, as a game's start does; tests log in
 * by setting UserInformation before opening pages. URLs are checked by parsing query parameters
 * and recomputing the MD5 token from login name, time stamp and PASSPORTKEY.
 */
package com.lanrato.riversdk.gm99.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.facebook.FacebookService;
import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import sdkplugin.framework.protocol.PluginAgent;
import sdkplugin.framework.protocol.PluginIAP;
import sdkplugin.framework.protocol.PluginShare;
import sdkplugin.framework.protocol.PluginUser;
import standin.SdkServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class GM99WebViewTest {

    private Activity game;
    /**
     * The user plugin whose enterPlatformCenter and enterPlatformForum the tests call, as the game
     * would.
     */
    private PluginUser user;

    /** the game's start: the plugin agent inits the SDK */
    @Before
    public void setUp() throws Exception {
        SdkServerStandIn.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        user = new PluginUser();
        new PluginAgent(user, new PluginIAP(), new PluginShare())
                .initSDK("", "", "", "", "", game, true, false, new HashMap<String, String>());
    }

    private void login() {
        // The account name and server id set here show up in page URLs as loginName and serverId,
        // and the name is the first part of the signed token.
        UserInformation.getInstance().setLoginStatus(true);
        UserInformation.getInstance().setLoginAccount("tester");
        UserInformation.getInstance().setServerId("s7");
    }

    private static String config(String key) {
        // Reads a value from the SDK's config map, such as PRODUCTID, GAMECODE or PASSPORTKEY, so
        // expected URLs are built from the same values the SDK was initialised with.
        return SDKInformation.getInstance().getSdkConfigMap().getStringData(key);
    }

    private static SDKWebView webViewOf(Activity activity) {
        // Relies on the page layout: the SDKWebView is the first child of the first view under the
        // content frame; a change there breaks this cast.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (SDKWebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private static void click(Activity activity, String id) {
        // Ids are looked up by resource name, e.g. "iv_close".
        activity.findViewById(ResourceUtils.getResourceId(activity, id)).performClick();
    }

    /** what the game's user-centre callback logged */
    private static String userCenterEvents() {
        // Gathers messages logged under tag "gm99" that start with "UserCenter ", in log order,
        // printed as a list such as "[UserCenter onViewShow, UserCenter onViewDismiss]".
        return ShadowLog.getLogsForTag("gm99").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("UserCenter ")).collect(Collectors.toList()).toString();
    }

    @Test
    public void userCenter_needsLogin_thenShowsPageWithToolBarAndTellsTheGame() {
        // Before login, asking for the user centre shows the login toast and starts nothing;
        // idling the main looper lets the toast be shown.
        user.enterPlatformCenter(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(game.getString(ResourceUtils.getStringId(game, "a1_toast_login_info")), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        login();
        user.enterPlatformCenter(null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("URL");
        // The URL is the passport host and user-centre path followed by a query; its token is the
        // MD5 of login name, time stamp and PASSPORTKEY concatenated, e.g. "tester" + timeStamp +
        // key, so the test recomputes it from the parsed timeStamp.
        assertTrue(url, url.startsWith(GM99URLConstant.PASSPORT_HOST + GM99URLConstant.USER_CENTER + "?"));
        Uri uri = Uri.parse(url);
        assertEquals("tester", uri.getQueryParameter("loginName"));
        assertEquals("s7", uri.getQueryParameter("serverId"));
        assertEquals(config("PRODUCTID"), uri.getQueryParameter("gameId"));
        assertEquals(MD5Util.getMd5("tester" + uri.getQueryParameter("timeStamp") + config("PASSPORTKEY")), uri.getQueryParameter("token"));

        // Building the activity from the started intent loads that URL, registers GM99JSMethod as
        // "sdkCtrl" and makes the game's user-centre callback log onViewShow.
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebViewActivity page = controller.get();
        SDKWebView webView = webViewOf(page);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertTrue(shadow.getJavascriptInterface("sdkCtrl") instanceof GM99JSMethod);
        assertEquals("[UserCenter onViewShow]", userCenterEvents());

        // Two history entries give the back and forward buttons history to move through; each
        // toolbar button must reach the WebView exactly once.
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory(GM99URLConstant.PASSPORT_HOST + "next");
        click(page, "iv_goback");
        assertEquals(1, shadow.getGoBackInvocations());
        click(page, "iv_gofoward");
        assertEquals(1, shadow.getGoForwardInvocations());
        click(page, "iv_reload");
        assertEquals(1, shadow.getReloadInvocations());
        // Close finishes the page, and after the activity is destroyed the log also holds
        // onViewDismiss.
        click(page, "iv_close");
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("[UserCenter onViewShow, UserCenter onViewDismiss]", userCenterEvents());
    }

    @Test
    public void onlineChat_opensBrowserWithSessionUrl() {
        login();
        // Online chat opens the browser, not WebViewActivity: the path is the login directory
        // signed with the same token, and the forward parameter holds the chat URL built from
        // GAMECODE, carrying that token again as mtoken and the server id.
        user.enterPlatformForum(null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri uri = intent.getData();
        assertEquals("/" + GM99URLConstant.DIRLOGIN, uri.getPath());
        String token = MD5Util.getMd5("tester" + uri.getQueryParameter("timeStamp") + config("PASSPORTKEY"));
        assertEquals(token, uri.getQueryParameter("token"));
        Uri forward = Uri.parse(uri.getQueryParameter("forward"));
        assertTrue(forward.toString(), forward.toString().startsWith(
                GM99URLConstant.REQUEST_CHAT_URL + config("GAMECODE") + GM99URLConstant.REQUEST_CHAT_TOKEN + "?"));
        assertEquals(token, forward.getQueryParameter("mtoken"));
        assertEquals("s7", forward.getQueryParameter("serverId"));
    }

    private static Uri forwardOf(Intent browser) {
        // The browser URL's forward parameter, parsed as a URL of its own.
        return Uri.parse(browser.getData().getQueryParameter("forward"));
    }

    @Test
    public void jsBridge_eachMethodReachesItsResult() throws Exception {
        login();
        user.enterPlatformCenter(null);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowWebView shadow = shadowOf(webViewOf(page));
        // Calls the bridge object directly, as page JavaScript would through sdkCtrl; each call
        // below starts an activity from the page.
        GM99JSMethod sdkCtrl = (GM99JSMethod) shadow.getJavascriptInterface("sdkCtrl");

        // An arbitrary URL is opened as given; FAQ, chat and VIP chat go through the login URL
        // with their target in forward, and VIP chat carries type 4.
        sdkCtrl.openBrowserWithURL("https://www.vendor.example/news");
        assertEquals("https://www.vendor.example/news", shadowOf(page).getNextStartedActivity().getDataString());
        sdkCtrl.openFaqInBrowser();
        assertTrue(forwardOf(shadowOf(page).getNextStartedActivity()).toString()
                .startsWith(GM99URLConstant.SERVICE_HOST + GM99URLConstant.FAQ_ACTION + "?"));
        sdkCtrl.openChatInBrowser("35", "s7");
        assertTrue(forwardOf(shadowOf(page).getNextStartedActivity()).toString().startsWith(GM99URLConstant.REQUEST_CHAT_URL));
        sdkCtrl.openVIPChatInBrowser("35", "s7");
        Uri vip = forwardOf(shadowOf(page).getNextStartedActivity());
        assertTrue(vip.toString().startsWith(GM99URLConstant.MSUPPORT_HOST + GM99URLConstant.CUSTOMER_URL + "?"));
        assertEquals("4", vip.getQueryParameter("type"));

        // Direct calls bypass the bridge, so the annotation is checked by reflection: without
        // @JavascriptInterface page JavaScript could not call fbShare.
        assertTrue(GM99JSMethod.class.getMethod("fbShare", String.class).isAnnotationPresent(JavascriptInterface.class));
        // the first share after login posts the signed role link
        File image = new File(game.getCacheDir(), "shot.png");
        // An empty file is enough as the screenshot path.
        new FileOutputStream(image).close();
        // The JSON names the callback; the result comes back by evaluating onShared with a JSON
        // string whose code is 1, and the posted link carries roleId and a sign.
        sdkCtrl.fbShare("{\"callback\":\"onShared\",\"id\":\"1\",\"serverId\":\"s7\",\"roleId\":\"r1\",\"roleName\":\"hero\",\"filePath\":\"" + image.getPath() + "\"}");
        String js = shadow.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("onShared(\"{\\\"code\\\":1,"));
        Uri link = Uri.parse(FacebookService.posts.get(FacebookService.posts.size() - 1).getString("link"));
        assertEquals("r1", link.getQueryParameter("roleId"));
        assertNotNull(link.getQueryParameter("sign"));

        sdkCtrl.closeWebview();
        assertTrue(page.isFinishing());
    }

    @Test
    public void parseMap2URL_startsOrExtendsTheQuery() {
        // LinkedHashMap keeps the expected parameter order.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("name", "a b&c");
        params.put("empty", null);
        // Values are percent-encoded with a space as %20 and & as %26, and a null value becomes an
        // empty one. "?" starts the query unless the URL already has one, in which case "&"
        // extends it.
        assertEquals("https://h.vendor.example/p?name=a%20b%26c&empty=", WebViewUtil.parseMap2URL("https://h.vendor.example/p", params));
        assertEquals("https://h.vendor.example/p?x=1&name=a%20b%26c&empty=", WebViewUtil.parseMap2URL("https://h.vendor.example/p?x=1", params));
    }
}
