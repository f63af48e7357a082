/*
 * Stand-in for the maker's com.android.common http library, which is not served:
 * the callbacks of one request, called on the main thread.
 */
package com.android.common.framework.http.client;

public class AsyncHttpResponseHandler {

    public void onSuccess(String content) {
    }

    public void onSuccess(int statusCode, String content) {
        onSuccess(content);
    }

    public void onFailure(Throwable error, String content) {
    }

    public void onFinish() {
    }
}
