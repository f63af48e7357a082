/*
 * Wraps a shared asynchronous HTTP client so callers can fetch a URL either as plain text or as a
 * parsed JSON object, optionally sending a session cookie. Results come back through one of two
 * small callback classes. Each request method passes success straight to the caller's handler. On
 * failure it first stores the request's Context in the handler class's static context field, then
 * calls onFailure, whose default turns the exception into a toast through exceptionHandler. When
 * the handler is null, the response is silently dropped.
 */
package cn.com.syrerel.yimei.utils;

import android.content.Context;

import cn.com.syrerel.yimei.config.Config;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.CacheParams;
import com.android.common.framework.http.client.JsonHttpResponseHandler;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncDownloadUtils {


    /**
     * Callback for text responses; subclasses must implement onSuccess and may override onFailure
     * to replace the default toast.
     */
    public static abstract class AsyncHttpHandler {

        /**
         * 定义android context对象
         */
        public static Context context;

        public  abstract void onSuccess(int statusCode, String content);

        /**
         * The default failure path depends on context having been set by the request method just
         * before this call.
         */
        public void onFailure(Throwable e, String response) {
            exceptionHandler(context, e);
        }
    }

    /**
     * Same contract as AsyncHttpHandler, except that success delivers the body already parsed into
     * a JSONObject by the client's JSON response handler.
     */
    public static abstract class JsonHttpHandler {

        /**
         * 定义android context对象
         */
        public static Context context;

        public abstract void onSuccess(int statusCode, JSONObject response);

        public void onFailure(Throwable error, String content) {
            exceptionHandler(context, error);
        }

    }

    /**
     * Plain GET with no extra headers; cacheParams is passed through unchanged to the client.
     */
    public static void getString(final Context context, String url,
                                 CacheParams cacheParams,
                                 final AsyncHttpHandler handler) {

        AsyncHttpClient httpClient = AsyncHttpClient.getHttpClientInstance();
        httpClient.get(context, url,  cacheParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {

                if (handler != null) {

                    handler.onSuccess(statusCode, content);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {

                if (handler != null) {
                    // Must come before onFailure, because the default onFailure reads this static
                    // field to show its toast.
                    handler.context = context;
                    handler.onFailure(error, content);
                }
            }
        });
    }

    /**
     * Session variant: a non-null, non-empty sessionId becomes a Cookie header, and otherwise the
     * request goes out with an empty header map.
     */
    public static void getString(final Context context, String url,
                                 final String sessionId,
                                 CacheParams cacheParams,
                                 final AsyncHttpHandler handler) {


        Map<String, String> headers = new HashMap<String,String>();
        // Send the session id as a cookie header with this request
        if (sessionId != null && sessionId.length() > 0) {

            // For sessionId "abc" the header value is Config.COMMON_SESSION_ID followed by "=abc".
            headers.put("Cookie", Config.COMMON_SESSION_ID+"="+sessionId);
        }

        AsyncHttpClient httpClient = AsyncHttpClient.getHttpClientInstance();
        httpClient.get(context, url, headers, null, cacheParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {

                if (handler != null) {

                    handler.onSuccess(statusCode, content);
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {

                if (handler != null) {
                    handler.context = context;
                    handler.onFailure(error, content);
                }

            }
        });
    }

    /**
     * JSON counterpart of the first getString, with the same null-handler and failure rules.
     */
    public static void getJson(final Context context, String url,
                               CacheParams cacheParams,
                               final JsonHttpHandler handler) {

        AsyncHttpClient httpClient = AsyncHttpClient.getHttpClientInstance();
        httpClient.get(context, url, cacheParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                if (handler != null) {

                    handler.onSuccess(statusCode, response);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {

                if (handler != null) {
                    handler. context = context;
                    handler.onFailure(error, content);
                }
            }
        });
    }

    /**
     * JSON counterpart of the session variant of getString; it builds the Cookie header the same
     * way.
     */
    public static void getJson(final Context context, String url,
                               final String sessionId,
                               CacheParams cacheParams,
                               final JsonHttpHandler handler) {


        Map<String, String> headers = new HashMap<String,String>();
        // Send the session id as a cookie header with this request
        if (sessionId != null && sessionId.length() > 0) {

            headers.put("Cookie", Config.COMMON_SESSION_ID+"="+sessionId);
        }

        AsyncHttpClient httpClient = AsyncHttpClient.getHttpClientInstance();
        httpClient.get(context, url, headers, null, cacheParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                if (handler != null) {

                    handler.onSuccess(statusCode, response);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {

                if (handler != null) {
                    handler. context = context;
                    handler.onFailure(error, content);
                }
            }
        });
    }

    /**
     * 异常处理
     * @param context
     * @param e
     */
    public static void exceptionHandler(Context context, Throwable e) {
        // Chooses a toast by exception type, testing in order so the first matching branch wins.
        // JSON parse errors and any unlisted exception show the load-failure toast, and a
        // NullPointerException shows the data-failure toast. Unknown host, socket errors and both
        // kinds of timeout all show the network-exception toast.
        if (e instanceof JSONException) {

            ToastUtils.showLoadFailure(context);
        } else if (e instanceof NullPointerException) {

            ToastUtils.getDataFailure(context);
        } else if (e instanceof UnknownHostException) {

            ToastUtils.showNetworkException(context);
        } else if (e instanceof SocketException) {

            // Also catches subclasses of SocketException, such as a refused connection.
            ToastUtils.showNetworkException(context);
        } else if (e instanceof SocketTimeoutException) { //网络不稳定

            ToastUtils.showNetworkException(context);
        } else if (e instanceof ConnectTimeoutException) {

            // ConnectTimeoutException comes from Apache HttpClient and signals a timeout while
            // opening the connection.
            ToastUtils.showNetworkException(context);
        }  else {

            ToastUtils.showLoadFailure(context);
        }
    }
}
