/*
 * Stand-in for the QQ SDK (com.tencent.tauth), which is not served. It plays the QQ app: a share
 * with a target url is taken and reported complete ({"ret": 0}) on the main thread after the
 * call returns; one without is reported as an error, as QQ does.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(params, listener);
    }

    private void answer(final Bundle params, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (params.getString("targetUrl") == null) {
                    listener.onError(new UiError(-6, "targetUrl is empty", null));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("ret", 0));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /**
     * Empty here, as answer already calls the listener; with the QQ SDK the share's result reaches
     * the listener through this activity result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
