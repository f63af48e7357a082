/*
 * An emptiness check for any CharSequence that accepts null; whitespace counts as content.
 */
package cn.com.syrerel.yimei.utils;

public class TextUtils {

    /** True for null or "". */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
