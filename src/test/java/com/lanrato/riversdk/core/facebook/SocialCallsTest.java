/*
 * Calls GM99SDKApi entry points the way a caller would and checks the answers: guest and Facebook
 * login, FAQ and web float pages, Facebook share, the social center, in-game friends, social app
 * invites and deep links. Results come back through recorder or through started intents. setUp
 * builds a plain activity and loads SDKInformation from SDKConfig. It also clears user info,
 * initializes Facebook, logs out, and empties FacebookService's friends and posts, so every test
 * starts signed out. Only the login and FAQ tests start SdkServerStandIn. waitFor(n) idles the
 * main looper until n results have arrived.
 */
package com.lanrato.riversdk.core.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.facebook.FacebookService;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.gm99.GM99SDKApi;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.SdkServerStandIn;

/** the SDK calls no plugin reaches yet, made on GM99SDKApi as a caller would */
@RunWith(RobolectricTestRunner.class)
public class SocialCallsTest {

    private Activity game;
    private GM99SDKApi api;
    /**
     * codes and results are parallel lists: index i holds the code and the params of the i-th
     * callback, in arrival order.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<Map<String, String>> results = new ArrayList<>();
    private final SDKCallback recorder = new SDKCallback() {
        @Override
        public void onResult(int code, Map<String, String> params) {
            codes.add(code);
            results.add(params);
        }
    };

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKInformation.getInstance().init(game, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().clearInfo(game);
        FacebookWrapper.getInstance().initFacebookSDK(game);
        FacebookWrapper.getInstance().facebookLogout();
        FacebookService.inGameFriends.clear();
        FacebookService.posts.clear();
        api = new GM99SDKApi();
    }

    private void waitFor(int results) throws Exception {
        // The limit is 400 rounds of 25 ms, about ten seconds. assertEquals then also fails when
        // more callbacks arrived than expected.
        for (int i = 0; i < 400 && codes.size() < results; i++) {
            Thread.sleep(25);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(results, codes.size());
    }

    @Test
    public void guestAndFacebookLogin_answerTheCaller_welcomeAndFloatList_finishTheLoginScreen() throws Exception {
        SdkServerStandIn.start();
        api.sqSDKInit(game, (code, params) -> { });
        api.sqSDKGuestLogin(game, recorder);
        waitFor(1);
        // In these tests code 1 means success, and the other cases assert anything but 1.
        assertEquals(1, (int) codes.get(0));
        assertEquals(UserType.ANYNOMOUS_TYPE.name(), results.get(0).get("userType"));
        // Guest logins get an account name starting with "MVFN".
        assertTrue(UserInformation.getInstance().getLoginAccount().startsWith("MVFN"));
        // The welcome toast uses a custom view, so it has a non-null view instead of plain text.
        assertTrue(ShadowToast.getLatestToast().getView() != null);
        assertTrue(SdkServerStandIn.requests.contains("/river_sdk/execute"));

        api.sqSDKPresentLoginView(game, recorder);
        // sqSDKPresentLoginView starts SDKLoginActivity. The test builds that screen from the
        // started intent and passes it as the caller of the Facebook login.
        Activity screen = Robolectric.buildActivity(SDKLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertFalse(screen.isFinishing());
        api.sqSDKFacebookLogin(screen, recorder);
        waitFor(2);
        assertEquals(1, (int) codes.get(1));
        assertEquals(UserType.FACEBOOK_TYPE.name(), results.get(1).get("userType"));
        // A successful Facebook login finishes the login screen it was called from.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void faqAndWebFloatView_needLogin_thenOpenTheirPages() throws Exception {
        SdkServerStandIn.start();
        SdkServerStandIn.reset();
        // When signed out, the FAQ call only shows the login toast and opens no page.
        api.sqSDKPresentFAQView(game, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(game.getString(ResourceUtils.getStringId(game, "a1_toast_login_info")), ShadowToast.getTextOfLatestToast());
        UserInformation.getInstance().setLoginStatus(true);
        UserInformation.getInstance().setLoginAccount("tester");
        SdkServerStandIn.accounts.put("tester", new java.util.HashMap<String, String>());
        GM99LoginDao.getInstance().setWebFloatViewUrl(game, "");
        // With an empty float URL saved, opening the web float view starts no activity.
        api.sqSDKOpenWebFloatView(game, "7", "r1", "Hero");
        assertNull(shadowOf(game).getNextStartedActivity());

        api.sqSDKPresentFAQView(game, null);
        Intent faq = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        // The FAQ opens through an ACTION_VIEW intent whose "forward" query parameter holds the
        // FAQ address. Only its part before "?" is compared with SERVICE_HOST + FAQ_ACTION.
        assertEquals(GM99URLConstant.SERVICE_HOST + GM99URLConstant.FAQ_ACTION, faq.getData().getQueryParameter("forward").split("\\?")[0]);

        // Once a float URL is saved, the page opens in WebViewActivity. The URL extra keeps the
        // path and adds roleId as a query parameter.
        GM99LoginDao.getInstance().setWebFloatViewUrl(game, SdkServerStandIn.BASE + "/float");
        api.sqSDKOpenWebFloatView(game, "7", "r1", "Hero");
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        Uri url = Uri.parse(page.getStringExtra("URL"));
        assertEquals("/float", url.getPath());
        assertEquals("r1", url.getQueryParameter("roleId"));
        // The open_window event reaches the server asynchronously, so the loop idles up to about
        // ten seconds for the first event.
        for (int i = 0; i < 400 && SdkServerStandIn.events.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals("open_window", SdkServerStandIn.events.get(0).get("event"));
    }

    @Test
    public void facebookShare_postsTheImageWithTheRoleLink_orAnswersAMissingImage() throws Exception {
        File image = new File(game.getCacheDir(), "shot.png");
        // This creates a zero-byte file. "none.png" is never created, so the second share has no
        // image.
        new FileOutputStream(image).close();
        api.sqSDKFacebookShare(game, "s1", "7", "r1", "Hero", image.getPath(), recorder);
        api.sqSDKFacebookShare(game, "s1", "7", "r1", "Hero", new File(game.getCacheDir(), "none.png").getPath(), recorder);

        // The codes are read without waiting, so both share calls answer through recorder before
        // they return.
        assertEquals(1, (int) codes.get(0));
        assertNotEquals(1, (int) codes.get(1));
        assertEquals(1, FacebookService.posts.size());
        assertEquals(image.getPath(), FacebookService.posts.get(0).getString("photoPath"));
        // The posted link carries the roleId passed to the share call.
        Uri link = Uri.parse(FacebookService.posts.get(0).getString("link"));
        assertEquals("fbapps.example", link.getHost());
        assertEquals("r1", link.getQueryParameter("roleId"));
    }

    @Test
    public void socialCenter_needsLogin_thenOpensTheSocialAppPageAsTheFacebookUser() {
        // When signed out, the social center starts nothing.
        api.sqSDKPresentFacebookSocialCenter(game, "7", "r1", "Hero");
        assertNull(shadowOf(game).getNextStartedActivity());

        UserInformation.getInstance().setLoginStatus(true);
        api.sqSDKPresentFacebookSocialCenter(game, "7", "r1", "Hero");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(FacebookSocialActivity.class.getName(), intent.getComponent().getClassName());
        Activity social = Robolectric.buildActivity(FacebookSocialActivity.class, intent).setup().get();
        // The social page's WebView is the first child of the content view, and its last loaded
        // URL is checked.
        WebView page = (WebView) ((android.view.ViewGroup) social.findViewById(android.R.id.content)).getChildAt(0);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("fbapps.example", url.getHost());
        assertEquals("r1", url.getQueryParameter("roleId"));
        assertTrue(FacebookService.isLoggedIn());
        // Opening the page signs in to Facebook even though setUp signed out, and it passes a
        // 36-character fbToken.
        assertEquals(36, url.getQueryParameter("fbToken").length());
    }

    @Test
    public void inGameFriends_failWhenSignedOut_listEmpty_orFriendsAsJson() throws Exception {
        api.sqSDKFBInGameFriendInfo(game, recorder);
        // When signed out, the friends call answers FB_ERROR_NOT_LOGIN.
        assertEquals(FacebookWrapper.FB_ERROR_NOT_LOGIN, (int) codes.get(0));

        // The login callbacks do nothing. The next friends call reads the signed-in state on its
        // own.
        FacebookWrapper.getInstance().facebookLogin(game, new FacebookWrapper.FBCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
            }

            @Override
            public void onCancel() {
            }
        });
        api.sqSDKFBInGameFriendInfo(game, recorder);
        assertEquals(1, (int) codes.get(1));
        // With no friends, the call still succeeds but sets no "fb_friends_info".
        assertNull(results.get(1).get("fb_friends_info"));

        Bundle friend = new Bundle();
        friend.putString("inviteToken", "t1");
        friend.putString("name", "Ann");
        friend.putString("picture", "p.png");
        friend.putString("fbid", "42");
        FacebookService.inGameFriends.add(friend);
        api.sqSDKFBInGameFriendInfo(game, recorder);
        assertEquals(1, (int) codes.get(2));
        // Friends come back as a JSON array string. The Bundle keys are renamed on the way:
        // inviteToken becomes token and fbid becomes fbId.
        JSONObject json = new JSONArray(results.get(2).get("fb_friends_info")).getJSONObject(0);
        assertEquals("t1", json.getString("token"));
        assertEquals("Ann", json.getString("name"));
        assertEquals("42", json.getString("fbId"));
    }

    @Test
    public void inviteFromSocialApp_sendsThroughTheChosenApp_orAnswersNotInstalled() {
        // No installed app resolves the LINE package yet, so the invite fails and starts no
        // intent.
        api.sqSDKInviteFromSocialAPP(game, "Join", "Play with me", "http://127.0.0.1/i", SocialType.LINE, recorder);
        assertNotEquals(1, (int) codes.get(0));
        assertNull(shadowOf(game).getNextStartedActivity());

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(SocialType.LINE.getPackageName());
        android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = SocialType.LINE.getPackageName();
        app.activityInfo.name = "Share";
        // Registers an activity for a text/plain ACTION_SEND aimed at the LINE package, so the
        // second invite finds the app.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(send, app);
        api.sqSDKInviteFromSocialAPP(game, "Join", "Play with me", "http://127.0.0.1/i", SocialType.LINE, recorder);
        assertEquals(1, (int) codes.get(1));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals(SocialType.LINE.getPackageName(), started.getPackage());
        // The shared text is the message, a space, and the link. The title "Join" is not part of
        // EXTRA_TEXT.
        assertEquals("Play with me http://127.0.0.1/i", started.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deepLink_answersTheLinkTheAppWasOpenedWith_orTheErrorPath() {
        // The game activity was started without data, so there is no deep link and the code is not
        // 1.
        api.sqSDKGetDeepLinkData(game, recorder);
        assertNotEquals(1, (int) codes.get(0));

        Activity opened = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("fzzj://invite?code=ab12"))).setup().get();
        // The whole link comes back under "deepLink", and its code query parameter is also
        // returned on its own under "code".
        api.sqSDKGetDeepLinkData(opened, recorder);
        assertEquals(1, (int) codes.get(1));
        assertEquals("fzzj://invite?code=ab12", results.get(1).get("deepLink"));
        assertEquals("ab12", results.get(1).get("code"));
    }
}
