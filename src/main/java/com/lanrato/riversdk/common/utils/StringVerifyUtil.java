package com.lanrato.riversdk.common.utils;

public class StringVerifyUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** the password and its confirmation must be given and the same */
    public static boolean isPasswdLegal(String pwd, String confirmPwd) {
        return isNotEmpty(pwd) && pwd.equals(confirmPwd);
    }
}
