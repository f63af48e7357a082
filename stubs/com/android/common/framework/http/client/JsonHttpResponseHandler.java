/*
 * Stand-in for the maker's com.android.common http library, which is not served:
 * a handler that reads the answer as one JSON object.
 */
package com.android.common.framework.http.client;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

    public void onSuccess(int statusCode, JSONObject response) {
    }

    @Override
    public void onSuccess(int statusCode, String content) {
        JSONObject json;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            onFailure(e, content);
            return;
        }
        onSuccess(statusCode, json);
    }
}
