/*
 * Mutable holder for one in-game Facebook friend. It has setters only, so its private fields can
 * be read only through reflection, for example by a JSON mapper that uses the field names.
 */
package com.lanrato.riversdk.core.facebook.social.model;

/**
 * Facebook游戏内好友，字段名即给游戏的JSON键
 */
public class Friend {
    private String token;
    private String name;
    private String picture;
    private String fbId;

    public void setToken(String token) {
        this.token = token;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }
}
