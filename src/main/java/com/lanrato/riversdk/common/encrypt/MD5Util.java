/*
 * Hashes a string to MD5 for the "sign" values built by the Facebook share and social classes; a
 * null input is hashed as the text "null", because String.valueOf turns null into that string.
 */
package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /** 32 lower-case hex digits of the MD5 of the UTF-8 bytes */
    public static String getMd5(String src) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(src).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns each byte into 0–255, so negative bytes are not
                // sign-extended, and %02x pads to two digits, so byte 0x0a gives "0a" and the
                // result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The Java platform requires every runtime to provide MD5, so this path should not be
            // reached; the unchecked exception spares callers a try block.
            throw new IllegalStateException(e);
        }
    }
}
