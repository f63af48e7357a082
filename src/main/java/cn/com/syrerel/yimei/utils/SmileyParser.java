/*
 * Pairs each code text from default_smiley_texts with the icon id at the same index from Env, and
 * builds one alternation regex from the quoted codes. replace covers each match with an ImageSpan
 * of its icon. The static helpers work on the same code list: one counts length with each code as
 * one character, and the other flags characters outside the ranges the app can draw.
 */
package cn.com.syrerel.yimei.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;

/**
 * Turns the app's emoji codes, such as [微笑], into their icons.
 */
public class SmileyParser {

    private final Context context;
    private final Map<String, Integer> icons = new HashMap<String, Integer>();
    private final Pattern pattern;

    public SmileyParser(Context context) {
        this.context = context;
        String[] names = context.getResources().getStringArray(R.array.default_smiley_texts);
        int[] ids = Env.getExpression2XIcon();
        StringBuilder regex = new StringBuilder();
        // Stops at the shorter of the two arrays, so extra names or extra ids are ignored.
        for (int i = 0; i < names.length && i < ids.length; i++) {
            icons.put(names[i], ids[i]);
            if (regex.length() > 0) {
                regex.append('|');
            }
            // Quoted because the codes contain brackets, which are regex metacharacters.
            regex.append(Pattern.quote(names[i]));
        }
        pattern = Pattern.compile(regex.toString());
    }

    public CharSequence replace(CharSequence text) {
        if (text == null) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher m = pattern.matcher(text);
        // 20dp converted to pixels: at density 3 the icon is 60 by 60.
        int size = (int) (context.getResources().getDisplayMetrics().density * 20);
        while (m.find()) {
            // m.group() is always a key of icons, because the pattern holds only those names.
            android.graphics.drawable.Drawable d = context.getResources().getDrawable(icons.get(m.group()));
            d.setBounds(0, 0, size, size);
            // EXCLUSIVE_EXCLUSIVE keeps text typed right before or after an icon out of its span.
            builder.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /** The length of the text with each emoji code counted as one character. */
    public static int countLengthWithEmoji(Context context, String text) {
        if (text == null) {
            return 0;
        }
        int length = text.length();
        for (String name : context.getResources().getStringArray(R.array.default_smiley_texts)) {
            int from = 0;
            int at;
            while ((at = text.indexOf(name, from)) >= 0) {
                // A 4-character code found twice reduces the count by 6: "ab[微笑]" has 6 characters
                // and counts as 3.
                length -= name.length() - 1;
                // The search resumes after the match, so one occurrence is never counted twice.
                from = at + name.length();
            }
        }
        return length;
    }

    /** True for a character of a system emoji, which the app can't show: half of a surrogate pair or outside the basic ranges. */
    public static boolean isContainEmoji(char c) {
        // Surrogate halves from 0xD800 to 0xDFFF fall outside these ranges and count as emoji. So
        // do control characters other than NUL, tab, LF and CR, and 0xFFFE and 0xFFFF.
        return !(c == 0x0 || c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD));
    }
}
