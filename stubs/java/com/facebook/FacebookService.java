// Stand-in for the Facebook SDK and Graph API (not the real Facebook service): one local account per device, no network.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class FacebookService {
    private static String appId;
    /** access token of the signed-in account, null when signed out */
    private static String token;

    /** friends of the account who play the game: inviteToken, name, picture, fbid (none unless a test adds them) */
    public static final List<Bundle> inGameFriends = new ArrayList<>();
    /** posts made through the share dialog: photoPath, link */
    public static final List<Bundle> posts = new ArrayList<>();

    public static synchronized void init(Context context, String facebookAppId) {
        appId = facebookAppId;
    }

    /** the login dialog: the device's account (kept in the app's preferences) signs in and a new access token is issued; null before init */
    public static synchronized Bundle logIn(Context context) {
        if (appId == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("facebook_standin", Context.MODE_PRIVATE);
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = String.valueOf(100000000000000L + new Random().nextInt(Integer.MAX_VALUE));
            prefs.edit().putString("userId", userId).apply();
        }
        token = UUID.randomUUID().toString();
        Bundle user = new Bundle();
        user.putString("id", userId);
        user.putString("token", token);
        return user;
    }

    public static synchronized void logOut() {
        token = null;
    }

    public static synchronized boolean isLoggedIn() {
        return token != null;
    }

    public static synchronized Bundle[] getInGameFriends() {
        return inGameFriends.toArray(new Bundle[0]);
    }

    /** the share dialog: the player posts the photo with the link */
    public static synchronized void share(String photoPath, String link) {
        Bundle post = new Bundle();
        post.putString("photoPath", photoPath);
        post.putString("link", link);
        posts.add(post);
    }
}
