/*
 * Starts asynchronous HTTP requests through the HttpManager singleton and turns JSON replies into
 * either one object of a given class or a Json2List of it. Shorter overloads chain down, one
 * default at a time, to a full overload that builds an OKHttpResponseHandler, so results reach the
 * callback on the calling thread when that thread has a Looper. A reply is parsed and its status
 * checked. A non-negative status leads to mapping and onSuccess. A negative status, an empty reply
 * or bad JSON goes to onFailure(String), and transport errors go to onFailure(Context, Throwable).
 */
package cn.com.syrerel.yimei.json.okhttp;

import android.content.Context;

import cn.com.syrerel.common.okhttp.HttpManager;
import cn.com.syrerel.yimei.json.JSONHelper;
import cn.com.syrerel.yimei.json.Json2List;
import cn.com.syrerel.yimei.utils.OkhttpUtils;
import cn.com.syrerel.yimei.utils.TextUtils;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * des:json解析为对象或列表
 */

public class OkHttpJsonToObjectUtils {

    /**
     * Shortest form: it passes an empty tag, which then picks up CACHE_FIRST, GET and null header
     * and body maps through the chain below.
     */
    public static <T> void RequestT(final Context context, String url, final Class<T> clazz, final OkHttpCallBack okHttpCallBack) {
        RequestT(context, url, clazz, "", okHttpCallBack);
    }

    /**
     * Keeps the caller's request type and fills in an empty tag, so it skips the cache-first
     * default of the next overload.
     */
    public static <T> void RequestT(final Context context, String url, final Class<T> clazz, final HttpManager.RequestType requestType, final OkHttpCallBack okHttpCallBack) {
        RequestT(context, url, clazz, requestType, "", okHttpCallBack);
    }

    public static <T> void RequestT(final Context context, String url, final Class<T> clazz, final String tag, final OkHttpCallBack okHttpCallBack) {
        RequestT(context, url, clazz, HttpManager.RequestType.CACHE_FIRST, tag, okHttpCallBack);//优先缓存
    }

    public static <T> void RequestT(final Context context, String url, final Class<T> clazz, final HttpManager.RequestType requestType, final String tag, final OkHttpCallBack okHttpCallBack) {
        RequestT(context, url, clazz, requestType, HttpManager.RequestMode.GET, tag, okHttpCallBack);
    }

    /**
     * Sends no extra headers or body: both maps are passed as null.
     */
    public static <T> void RequestT(final Context context, String url, final Class<T> clazz, final HttpManager.RequestType requestType, HttpManager.RequestMode requestMode, final String tag, final OkHttpCallBack okHttpCallBack) {
        RequestT(context, url, clazz, requestType, requestMode, tag, null, null, okHttpCallBack);
    }

    public static <T> void RequestT(final Context context, String url, final Class<T> clazz, final HttpManager.RequestType requestType, HttpManager.RequestMode requestMode, final String tag, Map<String, String> headersMap, Map<String, String> bodyMap, final OkHttpCallBack okhttpCallBack) {
        try {
            // The handler is created here, on the calling thread, so its Looper check decides
            // where onSuccess and onException later run.
            HttpManager.RequestCallBack requestCallBack = new OKHttpResponseHandler(context) {
                @Override
                public void onSuccess(HttpManager.PCResponse response) {
                    // A null response or empty body text counts as a server fault and yields the
                    // fixed server-error message.
                    if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.getResponse());
                            // optInt returns 0 when status is missing or not numeric, so such
                            // replies are treated as success; for example {"data":1} reaches the
                            // mapping step with status 0.
                            int status = jsonObject.optInt("status");
                            if (status >= 0) {
                                // The object is re-serialised to text and handed to JSONHelper,
                                // which maps the whole reply, not a sub-field, onto clazz.
                                T obj = JSONHelper.getObject(jsonObject.toString(), clazz);
                                if (null != okhttpCallBack) {
                                        // When mapping returns null, or no callback was given, the
                                        // reply is dropped and neither success nor failure is
                                        // reported.
                                        if (obj != null) {
                                            // obj has the type variable T, whose erasure is
                                            // Object, so on the raw callback only
                                            // onSuccess(Object) applies and onSuccess(Json2List)
                                            // is never chosen here.
                                            okhttpCallBack.onSuccess(obj);
                                    }
                                }
                            } else {
                                // A negative status, for example -1, forwards the reply's msg
                                // text; optString gives an empty string when msg is absent.
                                String msgString = jsonObject.optString("msg");
                                okhttpCallBack.onFailure(msgString);
                            }
                        } catch (JSONException e) {
                            // Thrown when the body is not a JSON object, such as a bare array or
                            // an HTML page; the caller gets a fixed format-error message.
                            okhttpCallBack.onFailure("json数据格式错误");
                        }
                    } else {
                        okhttpCallBack.onFailure("服务器异常");
                    }
                }

                @Override
                public void onException(Exception error) {
                    // Transport errors skip parsing; the default onFailure(Context, Throwable)
                    // passes them to OkhttpUtils.exceptionHandler unless the callback overrides
                    // it.
                    okhttpCallBack.onFailure(context,error);
                }
            };
            HttpManager httpManager = HttpManager.getInstance();
            // The request is queued with the chosen cache type, method, tag and maps; the handler
            // above receives the outcome.
            httpManager.asyncRequest(url, requestCallBack, requestType
                    , requestMode, tag, headersMap, bodyMap);
        } catch (IOException e) {
            // If asyncRequest throws IOException it is only printed, and the callback receives
            // neither success nor failure for this call.
            e.printStackTrace();
        }
    }

    /**
     * RequestTList mirrors RequestT overload for overload, with the same defaults: empty tag,
     * CACHE_FIRST, GET and null maps.
     */
    public static <T> void RequestTList(final Context context, String url, final Class<T> clazz, final OkHttpCallBack okHttpCallBack) {
        RequestTList(context, url, clazz, "", okHttpCallBack);
    }

    public static <T> void RequestTList(final Context context, String url, final Class<T> clazz, final HttpManager.RequestType requestType, final OkHttpCallBack okHttpCallBack) {
        RequestTList(context, url, clazz, requestType, "", okHttpCallBack);
    }

    public static <T> void RequestTList(final Context context, String url, final Class<T> clazz, final String tag, final OkHttpCallBack okHttpCallBack) {
        RequestTList(context, url, clazz, HttpManager.RequestType.CACHE_FIRST, tag, okHttpCallBack);//优先缓存
    }

    public static <T> void RequestTList(final Context context, String url, final Class<T> clazz, final HttpManager.RequestType requestType, final String tag, final OkHttpCallBack okHttpCallBack) {
        RequestTList(context, url, clazz, requestType, HttpManager.RequestMode.GET, tag, okHttpCallBack);
    }

    public static <T> void RequestTList(final Context context, String url, final Class<T> clazz, final HttpManager.RequestType requestType, HttpManager.RequestMode requestMode, final String tag, final OkHttpCallBack okHttpCallBack) {
        RequestTList(context, url, clazz, requestType, requestMode, tag, null, null, okHttpCallBack);
    }

    /**
     * Same flow as the full RequestT; only the mapping step differs, building a Json2List instead
     * of a single object.
     */
    public static <T> void RequestTList(final Context context, String url, final Class<T> clazz, final HttpManager.RequestType requestType, final HttpManager.RequestMode requestMode , final String tag, Map<String, String> headersMap, Map<String, String> bodyMap, final OkHttpCallBack okhttpCallBack) {
        try {
            HttpManager.RequestCallBack requestCallBack = new OKHttpResponseHandler(context) {
                @Override
                public void onSuccess(HttpManager.PCResponse response) {
                    if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.getResponse());
                            int status = jsonObject.optInt("status");
                            if (status >= 0) {
                                // Json2List.fromJson receives the whole reply text, with clazz as
                                // the element type.
                                Json2List<T> obj = Json2List.fromJson(jsonObject.toString(), clazz);
                                if (null != okhttpCallBack) {
                                    if (obj != null) {
                                        // A Json2List argument matches both onSuccess overloads,
                                        // and Java picks the more specific onSuccess(Json2List),
                                        // so list results arrive there rather than in
                                        // onSuccess(T).
                                        okhttpCallBack.onSuccess(obj);
                                    }
                                }
                            } else {
                                String msgString = jsonObject.optString("msg");
                                okhttpCallBack.onFailure(msgString);
                            }
                        } catch (JSONException e) {
                            okhttpCallBack.onFailure("json数据格式错误");
                        }
                    } else {
                        okhttpCallBack.onFailure("服务器异常");
                    }
                }

                @Override
                public void onException(Exception error) {
                    okhttpCallBack.onFailure(context,error);
                }
            };
            HttpManager httpManager = HttpManager.getInstance();
            httpManager.asyncRequest(url, requestCallBack, requestType
                    , requestMode, tag, headersMap, bodyMap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every method has an empty or default body, so a subclass overrides just the single-object or
     * list success method it expects, plus any failure handling.
     */
    public abstract static class OkHttpCallBack<T> {

        public void onSuccess(T object) {
        }

        ;

        public void onSuccess(Json2List<T> tList) {
        }

        ;

        public void onFailure(String str) {
        }

        ;

        /**
         * Default for transport errors; overriding it replaces the shared OkhttpUtils handling for
         * that request.
         */
        public void onFailure(Context context, Throwable error) {
            OkhttpUtils.exceptionHandler(context, error);
        }

    }

}
