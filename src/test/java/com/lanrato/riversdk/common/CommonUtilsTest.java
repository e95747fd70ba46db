/*
 * Plain JUnit checks of three SDK utilities: MD5Util digests compared with fixed lowercase hex
 * values, StringVerifyUtil's password and emptiness rules, and the repeat window of
 * CommonUtils.isFastClick.
 */
package com.lanrato.riversdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import org.junit.Test;

public class CommonUtilsTest {

    @Test
    public void md5_isLowerCaseHexOfTheUtf8Bytes() {
        // The cases cover ASCII text, the empty string and non-ASCII text, whose digest depends on
        // hashing the UTF-8 bytes.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getMd5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.getMd5(""));
        assertEquals("b4a678e8efb953fe703571b815c5acad", MD5Util.getMd5("\u4e2d\u00e9"));
    }

    @Test
    public void registerPasswords_mustBeGivenAndMatch() {
        assertTrue(StringVerifyUtil.isPasswdLegal("secret1", "secret1"));
        assertFalse(StringVerifyUtil.isPasswdLegal("secret1", "secret2"));
        // Equal passwords are still rejected when both are empty or both are null.
        assertFalse(StringVerifyUtil.isPasswdLegal("", ""));
        assertFalse(StringVerifyUtil.isPasswdLegal(null, null));
        assertTrue(StringVerifyUtil.isEmpty(null));
        assertFalse(StringVerifyUtil.isNotEmpty(""));
    }

    @Test
    public void fastClick_onlyTheRepeatWithinTheIntervalIsFast() throws InterruptedException {
        // The first call only sets the reference time, and its result is ignored. After 1100 ms
        // the next call is not fast, and the call made right after it is.
        CommonUtils.isFastClick();
        Thread.sleep(1100);
        assertFalse(CommonUtils.isFastClick());
        assertTrue(CommonUtils.isFastClick());
    }
}
