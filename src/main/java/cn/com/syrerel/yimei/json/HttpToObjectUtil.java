/*
 * Runs the same request flow as HttpJsonToObjectUtils, but turns responses into plain T values or
 * an ArrayList<T> through JSONHelper (Gson) instead of wrapper types. RequestT parses the whole
 * body into one T, RequestTList parses only the "data" array and reports it through onSuccess(int,
 * List<T>), and RequestTPost posts and parses the body without looking at "status". For GET
 * requests a negative "status" goes to onFailure(context, msg) and transport errors go to the
 * three-argument onFailure.
 */
package cn.com.syrerel.yimei.json;

import android.content.Context;

import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.CacheParams;
import com.android.common.framework.http.client.JsonHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 将请求后的json对象转化为指定类型的Obejct 或 List<类型>
 */
public class HttpToObjectUtil {

    public static <T> void RequestT(Context context, String action, final Class<T> annotationClass, CacheParams cacheParams, final HttpToObjectHelper handler) {
        RequestT(context, action, annotationClass, null, cacheParams, handler);
    }

    public static <T> void RequestT(Context context, String action, final Class<T> annotationClass, String requestCookie, CacheParams cacheParams, final HttpToObjectHelper handler) {
        RequestT(context, action, annotationClass, requestCookie, null, cacheParams, handler);
    }

    /**
     * The object is built from the entire response, including status and msg, so T must declare
     * fields matching the top-level keys; Gson skips keys with no matching field, and a null T
     * means no callback.
     */
    public static <T> void RequestT(final Context context, String action, final Class<T> annotationClass, final String requestCookie,
                                    final RequestParams params, final CacheParams cacheParams, final HttpToObjectHelper handler) {
        Map<String, String> map = new HashMap<>();
        // A cookie is sent only when non-empty, as COMMON_SESSION_ID=value; a null or empty cookie
        // adds no header.
        if (requestCookie != null && requestCookie.length() > 0) {
            map.put("Cookie", Config.COMMON_SESSION_ID + "=" + requestCookie);
        }
        AsyncHttpClient.getHttpClientInstance().get(context, action, map, params, cacheParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                if (jsonObject != null) {
                    if (jsonObject.optInt("status") >= 0) {

                        T object = JSONHelper.getObject(jsonObject.toString(), annotationClass);
                        if (object != null) {
                            if (handler != null) {
                                handler.onSuccess(statusCode, object);
                            }
                        }
                    } else {
                        if (null != handler)
                            handler.onFailure(context, jsonObject.optString("msg"));

                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (null != handler)
                    handler.onFailure(context, error, content);
            }


        });
    }


    public static <T> void RequestTList(Context context, String action, final Class<T> annotationClass, CacheParams cacheParams, final HttpToObjectHelper handler) {
        RequestTList(context, action, annotationClass, null, cacheParams, handler);
    }

    /**
     * Unlike RequestT there is no overload taking RequestParams: the request goes out with null
     * parameters, so any query has to be in action already.
     */
    public static <T> void RequestTList(Context context, String action, final Class<T> annotationClass, String requestCookie, CacheParams cacheParams, final HttpToObjectHelper handler) {


        Map<String, String> map = new HashMap<>();
        if (requestCookie != null && requestCookie.length() > 0) {
            map.put("Cookie", Config.COMMON_SESSION_ID + "=" + requestCookie);
        }
        AsyncHttpClient.getHttpClientInstance().get(context, action, map, null, cacheParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                if (jsonObject != null) {
                    if (jsonObject.optInt("status") >= 0) {

                        // Only the "data" value is parsed. If it is missing, optString gives "",
                        // JSONHelper logs the parse error and returns an empty list, and the size
                        // check then suppresses the callback; an empty array ends the same way, so
                        // neither case reaches the helper.
                        ArrayList<T> list = JSONHelper.getList(jsonObject.optString("data"), annotationClass);
                        if (list != null && list.size() > 0) {
                            if (handler != null) {
                                handler.onSuccess(statusCode, list);
                            }
                        }
                    } else {
                        if (null != handler)
                            handler.onFailure(context, jsonObject.optString("msg"));

                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (null != handler)
                    handler.onFailure(context, error, content);
            }


        });
    }


    /**
     * Posts without cache parameters; as the comment below notes, a negative status still reaches
     * onSuccess(T), so the caller must read the status from the parsed object itself.
     */
    public static <T> void RequestTPost(final Context context, String action, final Class<T> annotationClass, final Map<String, String> clientHeaderMap,
                                        final RequestParams requestParams, final HttpToObjectHelper handler) {
        AsyncHttpClient.getHttpClientInstance().post(context, action, clientHeaderMap, requestParams, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // A null or empty body ends the call with no callback.
                if (null != content && !"".equals(content)) {
                    T tResponse = JSONHelper.getObject(content, annotationClass);
                    if (tResponse != null && handler != null) {
                        // 如果返回 status<0 则是错误信息
                        handler.onSuccess(tResponse);

                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (null != handler )
                    handler.onFailure(context, error, content);
            }
        });
    }

    /**
     * Every hook is a no-op except the three-argument onFailure, which hands the error to
     * AsyncDownloadUtils.exceptionHandler. RequestT calls onSuccess(int, T), RequestTList calls
     * onSuccess(int, List<T>) and RequestTPost calls onSuccess(T), so a subclass overrides the
     * overload matching its request.
     */
    public static abstract class HttpToObjectHelper<T> {


        public void onSuccess(T t) {
        }

        public void onSuccess(int statusCode, T t) {
        }

        /**
         * Called only with a non-empty list, because RequestTList checks the size first.
         */
        public void onSuccess(int statusCode, List<T> t) {
        }

        public void onFailure(Context context, String errorMessage) {
        }

        public void onFailure(Context context, Throwable error, String errorMessage) {
            AsyncDownloadUtils.exceptionHandler(context, error);
        }
    }
}
