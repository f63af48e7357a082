/*
 * Checks account texts against whole-string patterns; null always fails.
 */
package cn.com.syrerel.yimei.utils;

public class RegularVerificationUtil {

    public static boolean isEmail(String text) {
        // matches needs the whole text to fit: a name, an @, then at least two dot-separated
        // parts, so text with no dot after the @ fails.
        return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** A QQ number: 5 to 11 digits, not starting with 0. */
    public static boolean isQQ(String text) {
        return text != null && text.matches("[1-9]\\d{4,10}");
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhone(String text) {
        return text != null && text.matches("1\\d{10}");
    }
}
