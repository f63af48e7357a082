/*
 * Wraps a string so that one range of its characters is drawn in a given color.
 */
package cn.com.syrerel.yimei.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class SpannableUtils {

    /** The text with the characters from start to end drawn in color. */
    public static CharSequence setTextForeground(String text, int start, int end, int color) {
        SpannableString span = new SpannableString(text);
        // start is included and end is not, so start 2 and end 5 color the characters at 2, 3 and
        // 4.
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
