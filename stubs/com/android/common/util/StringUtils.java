/*
 * Stand-in for the maker's com.android.common utility library, which is not served: string helpers.
 */
package com.android.common.util;

public class StringUtils {

    /** Splits the string into pieces of p characters joined by separator: ("123456", 2, "/") gives "12/34/56". */
    public static String divisionByP(String str, int p, String separator) {
        if (str == null || p <= 0) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i += p) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(str, i, Math.min(str.length(), i + p));
        }
        return sb.toString();
    }

    /** Turns half-width characters into full-width ones, so that a TextView wraps mixed text evenly. */
    public static String ToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] > 32 && c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /** "2.1.0" gives "210". */
    public static String getNoPointStr(String str) {
        return str == null ? "" : str.replace(".", "");
    }

    public static String replaceFromHTMLToCode(String str) {
        if (str == null) {
            return null;
        }
        return str.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&nbsp;", " ").replace("&amp;", "&");
    }

    /** Drops control characters, which can't be shown or stored. */
    public static String replaceIllegalChars(String str) {
        if (str == null) {
            return null;
        }
        return str.replaceAll("[\\x00-\\x1f\\x7f]", "");
    }

    /** A name as it can be shown: control characters dropped and HTML entities decoded. */
    public static String replaceSpecialchar(String str) {
        return replaceFromHTMLToCode(replaceIllegalChars(str));
    }
}
