/*
 * Converts between JSON text and Java objects with Gson, making a new Gson on each call. getList
 * tolerates bad input by logging and returning whatever it could parse, while getObject passes
 * Gson's result, or its exception, straight back to the caller.
 */
package cn.com.syrerel.yimei.json;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {
	private static final String TAG = "JSONHelper";

	/**
	 * Never returns null: unparseable text yields an empty list, and an array element that is not
	 * a JSON object is logged and skipped, e.g. [{"a":1},5,{"a":2}] gives two entries.
	 */
	public static <T> ArrayList<T> getList(String JSONString, Class<T> classOfT) {
		ArrayList<T> data = new ArrayList<T>();

		JSONArray array = null;
		try {
			array = new JSONArray(JSONString);
		} catch (JSONException e) {
			Log.e(TAG,"Error in getList - " + e);
		}

		if ((null != array) && (array.length() > 0)) {
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject object = array.getJSONObject(i);
					T entity = gson.fromJson(object.toString(), classOfT);
					data.add(entity);
				} catch (JSONException e) {
					Log.e(TAG,"Error in getList - " + e);
				}
			}
		}

		return data;
	}

	public static <T> T getObject(String JSONString, Class<T> classOfT) {
		Gson gson = new Gson();
		T entity = gson.fromJson(JSONString, classOfT);

		return entity;
	}

	public static String getStringFromObject(Object src){
		Gson gson = new Gson();
		String result = gson.toJson(src);
		return result;
	}
}
