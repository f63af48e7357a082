/*
 * Builds the sign parameter that ShareUtil sends with its score request.
 */
package cn.com.syrerel.yimei.utils;

import java.util.Map;
import java.util.TreeMap;

public class OrderUtils {

    /**
     * Signs request parameters: the MD5 of "k1=v1&k2=v2...&key=<key>", with the names in
     * alphabetical order.
     */
    public static String signParamMap(String key, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts the names: {type=1, r=5} gives r=5&type=1&key=K. Values are not encoded,
        // and a null value appears as the text null.
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(key);
        return MD5.digest2Str(sb.toString());
    }
}
