/*
 * Pairs a saved username with its password; LoginDao keeps a Gson-serialized list of these, most
 * recent first.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * 本地保存的账号信息
 */
public class UserInfo {

    private String username;
    private String pwd;

    public UserInfo(String username, String pwd) {
        this.username = username;
        this.pwd = pwd;
    }

    public String getUsername() {
        return username;
    }

    public String getPwd() {
        return pwd;
    }
}
