/*
 * Hashes text into the hex form that OrderUtils uses for its signs.
 */
package cn.com.syrerel.yimei.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /** The MD5 of the UTF-8 text, as 32 lowercase hex digits. */
    public static String digest2Str(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger drops leading zero bytes, and %032x pads the result back to 32 digits.
            // Signum 1 keeps a first byte above 0x7f positive.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every Java platform, so neither exception is expected;
            // they are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
