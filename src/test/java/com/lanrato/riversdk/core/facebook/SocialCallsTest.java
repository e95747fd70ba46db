package com.lanrato.riversdk.core.facebook;

import static org.junit.Assert.assertEquals;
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
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.gm99.GM99SDKApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** the SDK calls no plugin reaches yet (issue 12), made on GM99SDKApi as a caller would */
@RunWith(RobolectricTestRunner.class)
public class SocialCallsTest {

    private Activity game;
    private GM99SDKApi api;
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

    @Test
    public void facebookShare_postsTheImageWithTheRoleLink_orAnswersAMissingImage() throws Exception {
        File image = new File(game.getCacheDir(), "shot.png");
        new FileOutputStream(image).close();
        api.sqSDKFacebookShare(game, "s1", "7", "r1", "Hero", image.getPath(), recorder);
        api.sqSDKFacebookShare(game, "s1", "7", "r1", "Hero", new File(game.getCacheDir(), "none.png").getPath(), recorder);

        assertEquals(1, (int) codes.get(0));
        assertNotEquals(1, (int) codes.get(1));
        assertEquals(1, FacebookService.posts.size());
        assertEquals(image.getPath(), FacebookService.posts.get(0).getString("photoPath"));
        Uri link = Uri.parse(FacebookService.posts.get(0).getString("link"));
        assertEquals("fbapps.example", link.getHost());
        assertEquals("r1", link.getQueryParameter("roleId"));
    }

    @Test
    public void socialCenter_needsLogin_thenOpensTheSocialAppPageAsTheFacebookUser() {
        api.sqSDKPresentFacebookSocialCenter(game, "7", "r1", "Hero");
        assertNull(shadowOf(game).getNextStartedActivity());

        UserInformation.getInstance().setLoginStatus(true);
        api.sqSDKPresentFacebookSocialCenter(game, "7", "r1", "Hero");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(FacebookSocialActivity.class.getName(), intent.getComponent().getClassName());
        Activity social = Robolectric.buildActivity(FacebookSocialActivity.class, intent).setup().get();
        WebView page = (WebView) ((android.view.ViewGroup) social.findViewById(android.R.id.content)).getChildAt(0);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("fbapps.example", url.getHost());
        assertEquals("r1", url.getQueryParameter("roleId"));
        assertTrue(FacebookService.isLoggedIn());
        assertEquals(36, url.getQueryParameter("fbToken").length());
    }

    @Test
    public void inGameFriends_failWhenSignedOut_listEmpty_orFriendsAsJson() throws Exception {
        api.sqSDKFBInGameFriendInfo(game, recorder);
        assertEquals(FacebookWrapper.FB_ERROR_NOT_LOGIN, (int) codes.get(0));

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
        assertNull(results.get(1).get("fb_friends_info"));

        Bundle friend = new Bundle();
        friend.putString("inviteToken", "t1");
        friend.putString("name", "Ann");
        friend.putString("picture", "p.png");
        friend.putString("fbid", "42");
        FacebookService.inGameFriends.add(friend);
        api.sqSDKFBInGameFriendInfo(game, recorder);
        assertEquals(1, (int) codes.get(2));
        JSONObject json = new JSONArray(results.get(2).get("fb_friends_info")).getJSONObject(0);
        assertEquals("t1", json.getString("token"));
        assertEquals("Ann", json.getString("name"));
        assertEquals("42", json.getString("fbId"));
    }

    @Test
    public void inviteFromSocialApp_sendsThroughTheChosenApp_orAnswersNotInstalled() {
        api.sqSDKInviteFromSocialAPP(game, "Join", "Play with me", "http://127.0.0.1/i", SocialType.LINE, recorder);
        assertNotEquals(1, (int) codes.get(0));
        assertNull(shadowOf(game).getNextStartedActivity());

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(SocialType.LINE.getPackageName());
        android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = SocialType.LINE.getPackageName();
        app.activityInfo.name = "Share";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(send, app);
        api.sqSDKInviteFromSocialAPP(game, "Join", "Play with me", "http://127.0.0.1/i", SocialType.LINE, recorder);
        assertEquals(1, (int) codes.get(1));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals(SocialType.LINE.getPackageName(), started.getPackage());
        assertEquals("Play with me http://127.0.0.1/i", started.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deepLink_answersTheLinkTheAppWasOpenedWith_orTheErrorPath() {
        api.sqSDKGetDeepLinkData(game, recorder);
        assertNotEquals(1, (int) codes.get(0));

        Activity opened = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("fzzj://invite?code=ab12"))).setup().get();
        api.sqSDKGetDeepLinkData(opened, recorder);
        assertEquals(1, (int) codes.get(1));
        assertEquals("fzzj://invite?code=ab12", results.get(1).get("deepLink"));
        assertEquals("ab12", results.get(1).get("code"));
    }
}
