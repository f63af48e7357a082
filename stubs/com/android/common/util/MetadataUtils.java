/*
 * Stand-in for the maker's com.android.common utility library, which is not served:
 * reads the <meta name="..." content="..."> pairs of a page.
 */
package com.android.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetadataUtils {

    private static final Pattern META = Pattern.compile(
            "<meta\\s+name\\s*=\\s*\"([^\"]*)\"\\s+content\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** The page's metadata, or null for no page. The kind (1 an activity, 2 a post) does not change the reading. */
    public static Metadata praseHtml(String html, int kind) {
        if (html == null) {
            return null;
        }
        Metadata metadata = new Metadata();
        Matcher m = META.matcher(html);
        while (m.find()) {
            metadata.values.put(m.group(1), m.group(2));
        }
        return metadata;
    }

    public static class Metadata {
        private final Map<String, String> values = new HashMap<String, String>();

        public int size() {
            return values.size();
        }

        public String getString(String key, String defaultValue) {
            String value = values.get(key);
            return value == null ? defaultValue : value;
        }

        public int getInt(String key, int defaultValue) {
            try {
                return Integer.parseInt(values.get(key).trim());
            } catch (RuntimeException e) {
                return defaultValue;
            }
        }
    }
}
