/*
 * Lists the four apps shareToSocialApp can target; each package name is the intent target, and
 * each constant's name() appears in result messages.
 */
package com.lanrato.riversdk.core.share;

/**
 * 可分享的社交应用及其包名
 */
public enum SocialType {
    FACEBOOK("com.facebook.katana"),
    MESSENGER("com.facebook.orca"),
    LINE("jp.naver.line.android"),
    WHATSAPP("com.whatsapp");

    private final String packageName;

    SocialType(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
