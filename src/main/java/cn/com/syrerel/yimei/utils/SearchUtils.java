/*
 * Stores up to MAX keywords as one JSON array text in a private preferences file. An update reads
 * the list, moves the key to the front, trims the list and writes it back.
 */
package cn.com.syrerel.yimei.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history: the last keywords searched, newest first.
 */
public class SearchUtils {

    private static final String PREFS = "search_history";
    private static final int MAX = 10;

    public static void updateHistoryData(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        List<String> history = getHistoryData(context);
        // Removing the key first keeps each keyword only once: searching "b" in [a, b, c] gives
        // [b, a, c].
        history.remove(key);
        history.add(0, key);
        // Trims the oldest entries from the end, so an eleventh entry drops the list back to ten.
        while (history.size() > MAX) {
            history.remove(history.size() - 1);
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("keys", new JSONArray(history).toString()).commit();
    }

    public static List<String> getHistoryData(Context context) {
        List<String> history = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("keys", "[]"));
            for (int i = 0; i < array.length(); i++) {
                history.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return history;
    }
}
