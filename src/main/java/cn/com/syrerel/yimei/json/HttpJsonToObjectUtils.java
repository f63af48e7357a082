/*
 * Wraps the shared AsyncHttpClient so that a GET or POST response is parsed into a Json2Object or
 * Json2List wrapper and handed to an HttpToObjectHelper callback. The shorter RequestT and
 * RequestTList overloads each forward to the next, filling in a null cookie and then null request
 * parameters, so only the longest form does the work. For GET requests the JSON "status" field
 * picks the route: zero or above parses and calls onSuccess(statusCode, …), below zero calls
 * onFailure with the "msg" text, and a transport error calls the three-argument onFailure. POST
 * responses skip the status check.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 将请求后的json对象转化为指定类型的Obejct 或 List<类型>
 */
public class HttpJsonToObjectUtils {


    public static <T> void RequestT(Context context, String action, final Class<T> annotationClass, CacheParams cacheParams, final HttpToObjectHelper handler) {
        RequestT(context, action, annotationClass, null, cacheParams, handler);
    }

    public static <T> void RequestT(Context context, String action, final Class<T> annotationClass, String requestCookie, CacheParams cacheParams, final HttpToObjectHelper handler) {
        RequestT(context, action, annotationClass, requestCookie, null, cacheParams, handler);
    }


    /**
     * Only a non-empty cookie adds a header, sent as COMMON_SESSION_ID=value; null or an empty
     * string sends no Cookie header at all. The params and cacheParams go to the client unchanged.
     */
    public static <T> void RequestT(final Context context, String action, final Class<T> annotationClass, final String requestCookie,
                                    final RequestParams params, final CacheParams cacheParams, final HttpToObjectHelper handler) {
        Map<String, String> map = new HashMap<>();
        if (requestCookie != null && requestCookie.length() > 0) {
            map.put("Cookie", Config.COMMON_SESSION_ID + "=" + requestCookie);
        }
        AsyncHttpClient.getHttpClientInstance().get(context, action, map, params, cacheParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                if (jsonObject != null) {
                    // optInt yields 0 when "status" is missing or not a number, so a body without
                    // it takes the success path; {"status":-1,"msg":"bad"} instead reaches
                    // onFailure(context, "bad"), while a null body calls neither callback.
                    if (jsonObject.optInt("status") >= 0) {
                        Json2Object<T> object = Json2Object.fromJson(jsonObject.toString(), annotationClass);
                        // If fromJson gives null the request ends quietly: neither a success nor a
                        // failure callback fires.
                        if (object != null) {
                            if (handler != null) {
                                handler.onSuccess(statusCode, object);
                            }
                        }
                    } else {
                        if (null != handler) {
                            // optString returns an empty string when "msg" is absent, so the
                            // handler can receive "" as its message.
                            handler.onFailure(context, jsonObject.optString("msg"));
                        }

                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (null != handler) {
                    handler.onFailure(context, error, content);
                }

            }


        });
    }


    public static <T> void RequestTList(Context context, String action, final Class<T> annotationClass, CacheParams cacheParams, final HttpToObjectHelper handler) {
        RequestTList(context, action, annotationClass, null, cacheParams, handler);
    }


    public static <T> void RequestTList(Context context, String action, final Class<T> annotationClass, String requestCookie, CacheParams cacheParams, final HttpToObjectHelper handler) {
        RequestTList(context, action, annotationClass, requestCookie, null, cacheParams, handler);
    }

    public static <T> void RequestTList(final Context context, String action, final Class<T> annotationClass, String requestCookie,
                                        final RequestParams params, final CacheParams cacheParams, final HttpToObjectHelper handler) {

        Map<String, String> map = new HashMap<>();
        if (requestCookie != null && requestCookie.length() > 0) {
            map.put("Cookie", Config.COMMON_SESSION_ID + "=" + requestCookie);
        }
        AsyncHttpClient.getHttpClientInstance().get(context, action, map, params, cacheParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                if (jsonObject != null) {
                    if (jsonObject.optInt("status") >= 0) {

                        // Same flow as RequestT, but the whole body becomes a Json2List delivered
                        // through onSuccess(int, Json2List), so a helper must override that
                        // overload to see list results.
                        Json2List<T> object = Json2List.fromJson(jsonObject.toString(), annotationClass);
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
                if (null != handler) {
                    handler.onFailure(context, error, content);
                }

            }


        });
    }


    public static <T> void RequestPostT(final Context context, String action, final Class<T> annotationClass, final Map<String, String> clientHeaderMap,
                                        final RequestParams requestParams, final HttpToObjectHelper handler) {
        // Posts with no cache parameters through a plain-text handler, so the body arrives as a
        // string and no "status" field is examined before parsing.
        AsyncHttpClient.getHttpClientInstance().post(context, action, clientHeaderMap, requestParams, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // A null or empty body ends the call with no callback of either kind.
                if (null != content && !"".equals(content)) {
                    Json2Object<T> tResponse = Json2Object.fromJson(content, annotationClass);
                    if (tResponse != null && handler != null) {
                        // 如果返回 status<0 则是错误信息
                        handler.onSuccess(tResponse);

                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (null != handler) {
                    handler.onFailure(context, error, content);
                }
            }
        });
    }

    /**
     * Every hook is a no-op except the three-argument onFailure, which forwards the error to
     * AsyncDownloadUtils.exceptionHandler. RequestT calls onSuccess(int, Json2Object),
     * RequestTList calls onSuccess(int, Json2List) and RequestPostT calls onSuccess(Json2Object),
     * so a subclass overrides the one matching its request. The methods above take it as a raw
     * type, so T is not checked against annotationClass when compiling.
     */
    public static abstract class HttpToObjectHelper<T> {


        public void onSuccess(Json2Object<T> object) {
        }

        public void onSuccess(int statusCode, Json2Object<T> object) {
        }
        @Deprecated
        public void onSuccess(Json2List<T> list) {
        }
        public void onSuccess(int statusCode,Json2List<T> list) {
        }


        public void onFailure(Context context, String errorMessage) {
        }

        /**
         * Overriding this without calling super drops the default exception handling for transport
         * errors.
         */
        public void onFailure(Context context, Throwable error, String errorMessage) {
            AsyncDownloadUtils.exceptionHandler(context, error);
        }
    }
}
