/*
 * Stand-in for the maker's com.android.common http library, which is not served: an
 * asynchronous HTTP client on okhttp. Each request runs on a pool thread; its callbacks run on
 * the main thread once the call has returned. A GET with CacheParams stores its answer in
 * CacheManager and, unless refresh is asked, answers from a fresh stored copy.
 */
package com.android.common.framework.http.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.common.framework.cache.CacheManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AsyncHttpClient {

    private static AsyncHttpClient instance;

    final OkHttpClient client = new OkHttpClient();
    private final ExecutorService pool;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AsyncHttpClient(ExecutorService pool) {
        this.pool = pool;
        setTimeout(20000);
    }

    public static synchronized AsyncHttpClient getHttpClientInstance() {
        if (instance == null) {
            instance = new AsyncHttpClient(Executors.newCachedThreadPool());
        }
        return instance;
    }

    public static AsyncHttpClient getHttpClientAndFixedThreadPool(int threads) {
        return new AsyncHttpClient(Executors.newFixedThreadPool(threads));
    }

    public void setTimeout(int millis) {
        client.setConnectTimeout(millis, TimeUnit.MILLISECONDS);
        client.setReadTimeout(millis, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(millis, TimeUnit.MILLISECONDS);
    }

    public void get(Context context, String url, CacheParams cacheParams, AsyncHttpResponseHandler handler) {
        get(context, url, null, null, cacheParams, handler);
    }

    public void get(Context context, String url, Map<String, String> headers, RequestParams params,
                    CacheParams cacheParams, final AsyncHttpResponseHandler handler) {
        String query = params == null ? "" : params.toQuery();
        final String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        final CacheParams cache = cacheParams;
        if (cache != null && !cache.refresh) {
            byte[] stored = CacheManager.getCache(fullUrl, cache.type, cache.expireSeconds);
            if (stored != null) {
                deliver(handler, 200, new String(stored, java.nio.charset.StandardCharsets.UTF_8), null);
                return;
            }
        }
        Request.Builder builder = new Request.Builder().url(fullUrl);
        addHeaders(builder, headers);
        execute(builder.build(), handler, cache, fullUrl);
    }

    public void post(String url, AsyncHttpResponseHandler handler) {
        post(null, url, null, null, null, handler);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        post(null, url, null, params, null, handler);
    }

    public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        post(context, url, null, params, null, handler);
    }

    public void post(String url, Map<String, String> headers, RequestParams params, String contentType,
                     AsyncHttpResponseHandler handler) {
        post(null, url, headers, params, contentType, handler);
    }

    public void post(Context context, String url, Map<String, String> headers, RequestParams params,
                     String contentType, AsyncHttpResponseHandler handler) {
        Request.Builder builder = new Request.Builder().url(url);
        addHeaders(builder, headers);
        try {
            builder.post((params == null ? new RequestParams() : params).toBody());
        } catch (IOException e) {
            deliver(handler, 0, null, e);
            return;
        }
        execute(builder.build(), handler, null, null);
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
    }

    private void execute(final Request request, final AsyncHttpResponseHandler handler, final CacheParams cache,
                         final String cacheKey) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = client.newCall(request).execute();
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        if (cache != null) {
                            CacheManager.putCache(cacheKey, cache.type, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                        }
                        deliver(handler, response.code(), body, null);
                    } else {
                        deliver(handler, response.code(), body, new IOException("HTTP " + response.code()));
                    }
                } catch (IOException e) {
                    deliver(handler, 0, null, e);
                }
            }
        });
    }

    private void deliver(final AsyncHttpResponseHandler handler, final int code, final String body, final Throwable error) {
        if (handler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    handler.onSuccess(code, body);
                } else {
                    handler.onFailure(error, body);
                }
                handler.onFinish();
            }
        });
    }
}
