/*
 * Lists the kinds of logged-in user, stored and restored by constant name.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * 登录用户类型
 */
public enum UserType {
    NORMAL_TYPE,
    ANYNOMOUS_TYPE,
    FACEBOOK_TYPE;

    /**
     * 由登录结果中的userType字符串得到用户类型，无法识别时返回null
     */
    public static UserType toUserType(String type) {
        // Matching is exact and case-sensitive, so "normal_type", "" or null all yield null.
        for (UserType userType : values()) {
            if (userType.name().equals(type)) {
                return userType;
            }
        }
        return null;
    }
}
