/*
 * Wraps one OkHttp 2 client, shared through static fields, behind a singleton that builds GET,
 * form POST and multipart upload requests. Each request gets global and per-call headers plus an
 * optional cancel tag, and runs synchronously or asynchronously under one of four cache
 * strategies. Responses come back as PCResponse objects, with gzip bodies inflated by hand when
 * the header says so. A synchronized list records each URL that has had a successful response, and
 * the cache-first strategy reads it to decide whether to also hit the network. init or
 * Builder.build must run before any request, because the client and that list are assigned only in
 * the constructor.
 */
package cn.com.syrerel.common.okhttp;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

/**
 * OkHttp管理类
 */
public class HttpManager {
    /**
     * Set only by init; Builder.build returns its instance without storing it here, so getInstance
     * returns null unless init has run.
     */
    private static HttpManager okHttpManager;

    /**
     * Static and replaced on every constructor call, so all instances and cancelRequest use
     * whichever client was built last.
     */
    private static OkHttpClient client;
    /**
     * Assigned in init before the constructor runs, because the constructor passes this static
     * field to SessionManager.init.
     */
    private static Context context;

    private long cacheTime;
    private File cacheDir;
    private Cache cache;

    /**
     * Global headers added to every request that goes through addHeaders. They are read when each
     * request is built, so setPartHeaders affects later requests, and a Builder without headers
     * resets them to null.
     */
    private static Map<String, String> partHeaders;

    /**
     * URLs that have had a successful response since the list was created or last cleared, matched
     * by exact string; cache-first requests use membership to skip the network refresh.
     */
    private static ArrayList<String> urls;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType IMAGE_JPG = MediaType.parse("image/pjpeg");
    /**
     * Media type given to the file part of multipart uploads.
     */
    private static final MediaType FILE = MediaType.parse("multipart/form-data; charset=utf-8");
    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");


    private static final String OKHTTP_CACHE = "okCache";
    /**
     * 10 * 1024 * 1024 is 10,485,760 bytes, the disk cache limit used by init and by Builder.build
     * when no positive size is given.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;// 10M
    /**
     * The constructor applies the three timeouts in TimeUnit.SECONDS, so init gives 10 s to
     * connect and 30 s each to read and write.
     */
    private static final long CONNECT_TIMEOUT = 10;
    private static final long READ_TIMEOUT = 30;
    private static final long WRITE_TIMEOUT = 30;
    private static final long CACHE_TIME = 60 * 60 * 24 * 365;// 给缓存的time

    private static final String URL_ERROR_NOT_INIT = "URL is not valid";
    private static final String WARNING_RE_INIT_CONFIG = "Try to initialize OkHttpUtil which had already been initialized before";
    /**
     * Charset for the hand-inflated gzip text and for URL-encoding GET parameters.
     */
    private static final String CHARSET_NAME = "UTF-8";


    /**
     * 网络访问方式
     */
    public static enum RequestMode {
        /**
         * GET sends no body; POST sends the form built from bodyMap.
         */
        GET, POST
    }

    /**
     * Response回调接口
     */
    public interface RequestCallBack {
        void onFailure(Exception e);

        /**
         * Responses from asyncRequestForInputStream carry a null string and only the input stream;
         * the other paths give the decoded body text.
         */
        void onResponse(PCResponse response);
    }

    /**
     * 使用默认配置初始化
     *
     * @param context
     */
    public static void init(Context context, Map<String, String> headers) {
        // The static context must be set before the constructor, which reads it.
        HttpManager.partHeaders = headers;
        HttpManager.context = context;
        File file = createCacheDir(context);
        // The client below is given this disk cache, stored in the chosen directory with the 10 MB
        // limit.
        Cache cache = new Cache(file, CACHE_SIZE);
        okHttpManager = new HttpManager(file, cache, headers, CONNECT_TIMEOUT, READ_TIMEOUT, WRITE_TIMEOUT, CACHE_TIME);

    }

    /**
     * 获取本单列
     *
     * @return
     */
    public static HttpManager getInstance() {
        return okHttpManager;
    }

    /**
     * Package-private, so instances come from init or Builder; each call rebuilds the static
     * client and URL list, dropping every recorded URL.
     */
    HttpManager(File cacheDir, Cache cache, Map<String, String> partHeaders,
                long connectTimeout, long readTimeout, long writeTimeout,
                long cacheTime) {
        SessionManager.init(context);
        this.cacheDir = cacheDir;
        this.cache = cache;
        HttpManager.partHeaders = partHeaders;
        this.cacheTime = cacheTime;
        client = new OkHttpClient();
        client.setConnectTimeout(connectTimeout, TimeUnit.SECONDS);
        client.setReadTimeout(readTimeout, TimeUnit.SECONDS);
        client.setWriteTimeout(writeTimeout, TimeUnit.SECONDS);
        // Lets OkHttp retry after a connection failure before onFailure is reported.
        client.setRetryOnConnectionFailure(true);
        client.setCache(cache);
        // Only add, contains and clear are synchronized, which covers the calls this class makes
        // from OkHttp's callback threads; other list methods, including iteration of the list
        // returned by getUrls, take no lock.
        urls = new ArrayList<String>() {
            @Override
            public synchronized boolean add(String s) {
                return super.add(s);
            }

            @Override
            public synchronized boolean contains(Object o) {
                return super.contains(o);
            }

            @Override
            public synchronized void clear() {
                super.clear();
            }
        };
    }

    /**
     * 默认网络请求（先读缓存 只适用于不会改变的数据）
     *
     * @param url
     * @param callback
     * @param tag
     * @throws IOException
     */
    public void asyncRequest(String url, final RequestCallBack callback, String tag) throws IOException {
        // Cache-first GET with no extra headers or body; the callback can fire twice, once with
        // cached data and again with newer network data.
        asyncRequest(url, callback, RequestType.CACHE_FIRST, RequestMode.GET, tag, null, null);
    }

    /**
     * 网络请求（GET方式）
     *
     * @param url
     * @param callback
     * @param requestType
     * @throws IOException
     */
    public void asyncRequest(String url, final RequestCallBack callback, RequestType requestType, String tag) throws IOException {
        // GET with the chosen strategy; per-call headers and body are null.
        asyncRequest(url, callback, requestType, RequestMode.GET, tag, null, null);
    }

    /**
     * 网络请求
     *
     * @param url
     * @param callback
     * @param requestType
     * @param type
     * @throws IOException
     */
    public void asyncRequest(final String url, final RequestCallBack callback, final RequestType requestType,
                             RequestMode type, String tag, Map<String, String> headersMap, Map<String, String> bodyMap) throws IOException {
        //初始化生成request
        Request.Builder requestBuilder = initRequest(type, url, tag, headersMap, bodyMap);

        //okhttp回调接口
        Callback rawCallBack = new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A response without a body becomes a NullPointerException passed to onFailure
                // instead of reaching checkResponse.
                if (response != null && response.body() != null) {
                    // checkResponse reads and closes the body; an IOException it throws is not
                    // caught here and never reaches callback.onFailure.
                    callback.onResponse(checkResponse(response));
                } else {
                    callback.onFailure(new NullPointerException("Response is null"));
                }
            }
        };
        // Each strategy receives the same builder and sets its own cache control on it before
        // building.
        switch (requestType) {
            case CACHE_FIRST:
                enqueueNetworkCacheFirst(url, rawCallBack, requestBuilder);//先读取缓存
                break;
            case NETWORK_FIRST:
                enqueueNetwork(url, rawCallBack, requestBuilder);//优先使用网络，同时缓存数据
                break;
            case FORCE_CACHE:
                enqueueForceCache(url, rawCallBack, requestBuilder);//仅读取缓存
                break;
            case FORCE_NETWORK:
                enqueueForceNetwork(url, rawCallBack, requestBuilder);//仅读取网络
                break;
            // RequestType has exactly these four constants, so default is reached by no non-null
            // value; a null requestType throws NullPointerException at the switch.
            default:
                break;
        }
    }

    /**
     * Bypasses the cache and hands the caller the raw body stream without reading or closing it,
     * so the caller has to consume and close it.
     */
    public void asyncRequestForInputStream(String url, final RequestCallBack callBack,
                                           RequestMode requestMode,
                                           String tag,
                                           Map<String, String> headersMap, Map<String, String> bodyMap) throws IOException {
        Request.Builder request = initRequest(requestMode, url, tag, headersMap, bodyMap);
        enqueueForceNetwork(url, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callBack.onFailure(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Headers and status code are passed through for any status, including errors.
                callBack.onResponse(new PCResponse(null, response.headers().toMultimap(), response.code(), response.body().byteStream()));
            }
        }, request);
    }

    /**
     * 异步文件提交
     *
     * @param name     表单name
     * @param filename 文件名
     * @param url      提交链接
     * @param file     上传的文件
     */
    public void asyncRequestWithFile(String name, String filename, String url, final RequestCallBack callback, File file, String tag, Map<String, String> headersMap, Map<String, String> bodyMap) throws IOException {
        Request.Builder bind = new Request.Builder();
        // Builds a one-part multipart form whose part carries the whole file under the given field
        // name and file name.
        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addPart(Headers.of("Content-Disposition",
                        "form-data; name=\"" + name + "\"; filename=\"" + filename + "\""),
                        RequestBody.create(FILE, file))
                .build();
        bind.url(url);
        // Tag and headers are added as for any other request before the multipart body is set as
        // POST.
        addHeaders(bind, tag, headersMap);
        bind.post(requestBody);

        // Uploads always bypass the cache.
        enqueueForceNetwork(url, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Every response, including error statuses, goes through checkResponse, so the
                // caller has to check getCode.
                callback.onResponse(checkResponse(response));
            }
        }, bind);
    }


    /**
     * 同步GET请求
     *
     * @param url
     * @return
     * @throws IOException
     */
    public PCResponse syncRequest(String url, RequestType requestType, String tag) throws IOException {
        // Blocks the calling thread until the response or an IOException arrives.
        return syncRequest(url, requestType, RequestMode.GET, tag, null, null);
    }

    /**
     * 同步请求
     *
     * @param url
     * @return
     * @throws IOException
     */
    public PCResponse syncRequest(String url, RequestType requestType,
                                  RequestMode type, String tag, Map<String,
            String> headersMap, Map<String, String> bodyMap) throws IOException {
        PCResponse response;
        Request.Builder requestBuilder = initRequest(type, url, tag, headersMap, bodyMap);
        // CACHE_FIRST has no synchronous branch and falls to default, returning null without
        // sending anything.
        switch (requestType) {
            case NETWORK_FIRST:
                Response netResponse = executeNetwork(url, requestBuilder);
                // A null result means a missing body; IOExceptions from the call propagate to the
                // caller.
                if (netResponse != null && netResponse.body() != null) {
                    response = checkResponse(netResponse);
                } else {
                    response = null;
                }
                break;
            case FORCE_CACHE:
                // OkHttp reports a forced-cache miss as a 504 response rather than an exception,
                // so that response reaches checkResponse here and callers should check getCode.
                Response cacheResponse = executeForcerCache(url, requestBuilder);
                if (cacheResponse != null && cacheResponse.body() != null) {
                    response = checkResponse(cacheResponse);
                } else {
                    response = null;
                }
                break;
            case FORCE_NETWORK:
                Response forceNetWorkResponse = executeForceNetwork(url, requestBuilder);
                if (forceNetWorkResponse != null && forceNetWorkResponse.body() != null) {
                    response = checkResponse(forceNetWorkResponse);
                } else {
                    response = null;
                }
                break;
            default:
                response = null;
                break;
        }
        return response;
    }

    /**
     * 提供自定义回调接口，用于取出最新数据
     *
     * @param url
     * @param callback
     * @param requestBuilder
     * @throws IOException
     */
    private void enqueueNetworkCacheFirst(final String url, final Callback callback,
                                          final Request.Builder requestBuilder) throws IOException {
        // hasCache looks at OkHttp's disk cache and hasRequested at this session's URL list; both
        // compare the exact url string.
        if (hasCache(url)) {
            if (hasRequested(url)) {
                // Cached and already refreshed once: answer from the cache only, with no network
                // call.
                enqueueForceCache(url, callback, requestBuilder);
            } else {
                // Cached but not yet refreshed: deliver the cached copy, then fetch from the
                // network and deliver again only if a new network response arrives. The copy made
                // by newBuilder keeps FORCE_CACHE off the original builder, so the later network
                // call is not also limited to the cache.
                enqueueForceCache(url, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // If the cache read fails, the network result becomes the only answer.
                        enqueueNetworkCompareCache(url, callback, requestBuilder);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // Exceptions from the caller's handling of the cached copy are printed and
                        // swallowed so the network refresh below still runs.
                        try {
                            callback.onResponse(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Example: a cached response followed by a failed network call gives the
                        // caller onResponse, then onFailure.
                        enqueueNetworkCompareCache(url, callback, requestBuilder);
                    }
                }, requestBuilder.build().newBuilder());
            }
        } else {
            // The tag, headers and POST body held in requestBuilder are sent on this path, so
            // cancelRequest(tag) can reach it.
            enqueueNetwork(url, callback, requestBuilder);
        }
    }

    /**
     * 执行网络请求，同时通过url缓存判断是否刷新界面
     *
     * @param url
     * @param callback
     * @param requestBuilder
     */
    private void enqueueNetworkCompareCache(final String url, final Callback callback, Request.Builder requestBuilder) {
        // The fallback builder carries only the url, with no tag, headers or body, so
        // cancelRequest cannot reach that call; the other strategy methods use the same fallback.
        if (requestBuilder == null) {
            requestBuilder = new Request.Builder();
            requestBuilder.url(url);
        }
        // No cache control is set, so OkHttp's normal cache rules decide whether the server is
        // contacted.
        Request request = requestBuilder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure(request, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Delivered only when the call succeeded and a network response exists that is not
                // equal to the cached one; otherwise, including for error statuses, neither
                // callback method runs for this call.
                if (response.isSuccessful() && response.networkResponse() != null
                        && !response.networkResponse().equals(response.cacheResponse())) {
                    callback.onResponse(response);
                    // Recorded only after a delivered network response, so a later cache-first
                    // call for this URL reads the cache alone.
                    if (!hasRequested(url)) {
                        urls.add(url);
                    }
                }
            }
        });
    }


    /**
     * 默认从网络读取，通过hasRequest判断是否有本地缓存
     *
     * @param url
     * @param requestBuilder
     * @throws IOException
     */
    private void enqueueNetwork(final String url, final Callback callback, Request.Builder requestBuilder) throws IOException {
        if (requestBuilder == null) {
            requestBuilder = new Request.Builder();
            requestBuilder.url(url);
        }
        // No cache control here either, so OkHttp may still answer from a fresh cached entry.
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure(request, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Recorded before the callback runs, and the callback gets every response,
                // successful or not.
                if (response.isSuccessful() && !hasRequested(url)) {
                    urls.add(url);
                }
                callback.onResponse(response);
            }
        });
    }

    /**
     * 强制不进行缓存
     *
     * @param url
     * @param requestBuilder
     * @throws IOException
     */
    private void enqueueForceNetwork(final String url, final Callback callback, Request.Builder requestBuilder) throws IOException {
        if (requestBuilder == null) {
            requestBuilder = new Request.Builder();
            requestBuilder.url(url);
        }
        // FORCE_NETWORK is set on the builder passed in, so the caller's builder is changed too.
        requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
        final Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure(request, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A successful network result marks the URL as requested, so a later cache-first
                // call for it skips the refresh.
                if (response.isSuccessful() && !hasRequested(url)) {
                    urls.add(url);
                }
                callback.onResponse(response);
            }
        });
    }


    /**
     * 仅仅读取本地缓存
     *
     * @param url
     * @param requestBuilder
     * @throws IOException
     */
    private void enqueueForceCache(final String url, final Callback callback, Request.Builder requestBuilder) throws IOException {
        if (requestBuilder == null) {
            requestBuilder = new Request.Builder();
            requestBuilder.url(url);
        }
        // FORCE_CACHE forbids the network; a miss comes back as an unsuccessful response, which
        // does not mark the URL.
        requestBuilder.cacheControl(CacheControl.FORCE_CACHE);
        final Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure(request, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A successful cache hit marks the URL even though no network request was made.
                if (response.isSuccessful() && !hasRequested(url)) {
                    urls.add(url);
                }
                callback.onResponse(response);
            }
        });
    }


    /**
     * 同步网络方式
     *
     * @param url
     * @param requestBuilder
     * @return
     * @throws IOException
     */
    private Response executeNetwork(String url, Request.Builder requestBuilder) throws IOException {
        if (requestBuilder == null) {
            requestBuilder = new Request.Builder();
            requestBuilder.url(url);
        }
        Request request = requestBuilder.build();
        Response response = client.newCall(request).execute();
        // Same bookkeeping as enqueueNetwork, but on the calling thread after execute returns.
        if (response.isSuccessful() && !hasRequested(url)) {
            urls.add(url);
        }
        return response;
    }

    /**
     * 强制不进行缓存
     *
     * @param url
     * @param requestBuilder
     * @return
     * @throws IOException
     */
    private Response executeForceNetwork(String url, Request.Builder requestBuilder) throws IOException {
        if (requestBuilder == null) {
            requestBuilder = new Request.Builder();
            requestBuilder.url(url);
        }
        // Same cache bypass as enqueueForceNetwork, run synchronously.
        requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
        Request request = requestBuilder.build();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful() && !hasRequested(url)) {
            urls.add(url);
        }
        return response;
    }

    /**
     * 仅仅读取本地缓存
     *
     * @param url
     * @param requestBuilder
     * @return
     * @throws IOException
     */
    private Response executeForcerCache(String url, Request.Builder requestBuilder) throws IOException {
        if (requestBuilder == null) {
            requestBuilder = new Request.Builder();
            requestBuilder.url(url);
        }
        // Same cache-only rule as enqueueForceCache; execute returns either the cached entry or
        // the miss response without touching the network.
        requestBuilder.cacheControl(CacheControl.FORCE_CACHE);
        Request request = requestBuilder.build();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful() && !hasRequested(url)) {
            urls.add(url);
        }
        return response;
    }

    /**
     * 建立Request.Builder
     *
     * @param type
     * @param url
     * @param tag
     * @param headersMap
     * @param bodyMap
     * @return
     */
    private Request.Builder initRequest(RequestMode type, String url, String tag, Map<String, String> headersMap, Map<String, String> bodyMap) {
        RequestBody requestBody;
        Request.Builder bind = new Request.Builder();
        // Compared with equals, so a null type throws NullPointerException here.
        if (type.equals(RequestMode.GET)) {
            // bodyMap is ignored for GET.
            bind.url(url);
            addHeaders(bind, tag, headersMap);
        } else if (type.equals(RequestMode.POST)) {
            FormEncodingBuilder builder = new FormEncodingBuilder();
            if (bodyMap != null) {
                // Fields are form-encoded in the map's iteration order.
                for (Iterator<Map.Entry<String, String>> itr = bodyMap.entrySet().iterator(); itr.hasNext(); ) {
                    Map.Entry<String, String> entry = itr.next();
                    builder.add(entry.getKey(), entry.getValue());
                }
            } else {
                // With no body map the form still gets one pair whose name and value are empty.
                builder.add("", "");
            }
            requestBody = builder.build();
            bind.url(url);
            addHeaders(bind, tag, headersMap);
            bind.post(requestBody);

        }
        // Neither branch sets cache control; the strategy methods add it later.
        return bind;
    }

    /**
     * 判断是否存在本地缓存
     *
     * @param url
     * @return
     * @throws IOException
     */
    public boolean hasCache(String url) throws IOException {
        // Scans every URL in OkHttp's disk cache, so cost grows with the number of entries; only
        // an exact string match counts.
        Iterator<String> list = client.getCache().urls();
        boolean hasCache = false;
        while (list.hasNext()) {
            String cacheUrl = list.next();
            if (url.equals(cacheUrl)) {
                hasCache = true;
                break;
            }
        }
        return hasCache;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /**
     * 判断是否已经有网络请求
     *
     * @param url
     * @return
     */
    public boolean hasRequested(String url) {
        // Records live only in memory; they are lost when the constructor runs again or clearUrls
        // is called.
        return urls.contains(url);
    }

    public ArrayList<String> getUrls() {
        // Returns the live shared list rather than a copy, so changes made through it affect
        // cache-first decisions.
        return urls;
    }

    /**
     * 建立默认缓存路径
     *
     * @param context
     * @return
     */
    public static File createCacheDir(Context context) {
        // The path is the app cache directory plus okCache; the mkdirs result is not checked.
        String cachePath = context.getCacheDir().getAbsolutePath() + File.separatorChar + OKHTTP_CACHE;
        File cache = new File(cachePath);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    /**
     * 删除缓存之后清除urls当中存储的链接
     */
    public void clearUrls() {
        // After this, the next cache-first request for each URL reads the cache and then refreshes
        // from the network again.
        urls.clear();
    }

    /**
     * URL编码
     *
     * @param url
     * @return
     */
    public static String encode(String url) {
        String newUrl = url;
        if (url != null) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String query = uri.getQuery();
                if (!TextUtils.isEmpty(query)) {
                    newUrl = url.replace(query, Uri.encode(query, "=&"));
                }
            }
        }
        return newUrl;
    }

    /**
     * 建造者
     */
    public static class Builder {
        private Map<String, String> partHeaders;
        /**
         * Defaults match the init timeouts and are applied in seconds by the constructor.
         */
        private int connectTimeout = 10;
        private int readTimeout = 30;
        private int writeTimeout = 30;
        /**
         * Passed to the constructor, which stores it in cacheTime.
         */
        private int cacheTime = 60 * 60 * 24 * 365;

        /**
         * Stays 0 unless setCacheDirFile is called; build replaces any value of 0 or less with
         * CACHE_SIZE.
         */
        private long cacheSize;

        private File cacheDir;
        private Cache cache;

        private Context context = null;

        public Builder(Context context) {
            if (context != null) {
                // Keeps the application context, so the builder does not hold on to the context
                // passed in.
                this.context = context.getApplicationContext();
            } else
                throw new IllegalArgumentException("Context must not be null.");
        }

        public Builder setheaders(HashMap<String, String> headers) {
            // Becomes the global headers when build runs; leaving it unset makes them null.
            this.partHeaders = headers;
            return this;
        }

        public Builder setTimeOut(int connectTime, int readTime, int writeTime) {
            connectTimeout = connectTime;
            readTimeout = readTime;
            writeTimeout = writeTime;
            return this;
        }

        /**
         * A size of 0 or less falls back to CACHE_SIZE in build.
         */
        public Builder setCacheDirFile(File cacheDir, int cacheSize) {
            this.cacheDir = cacheDir;
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setCacheTime(int cacheTime) {
            this.cacheTime = cacheTime;
            return this;
        }

        /**
         * Returns a new instance without storing it for getInstance; its constructor still
         * replaces the shared client and URL list.
         */
        public HttpManager build() {
            if (cacheDir == null) {
                cacheDir = createCacheDir(context);
            }
            if (cacheSize <= 0) {
                cacheSize = CACHE_SIZE;
            }
            cache = new Cache(cacheDir, cacheSize);
            return new HttpManager(cacheDir, cache, partHeaders, connectTimeout, readTimeout, writeTimeout, cacheTime);
        }
    }


    /**
     * header() replaces an earlier value with the same name, so per-call headers, added last,
     * override global ones; a global "User-Agent: A" and a per-call "User-Agent: B" send only B.
     */
    private void addHeaders(Request.Builder bind, String tag, Map<String, String> headersMap) {
        if (!TextUtils.isEmpty(tag)) {
            // This tag is what cancelRequest matches; a null or empty tag leaves the request
            // untagged.
            bind.tag(tag);
        }
        if (partHeaders != null && partHeaders.size() > 0) {
            for (Map.Entry<String, String> header : partHeaders.entrySet()) {
                bind.header(header.getKey(), header.getValue());
            }
        }
        if (headersMap != null && headersMap.size() > 0) {
            for (Map.Entry<String, String> header : headersMap.entrySet()) {
                bind.header(header.getKey(), header.getValue());
            }
        }
    }

    private boolean checkUrl(String url) {
        // Returns true when the url is empty or does not start with "http"; "https" URLs also
        // start with "http", so they give false.
        return TextUtils.isEmpty(url) || !url.startsWith("http");
    }

    private static String formatParams(List<BasicNameValuePair> params) {
        // Encodes names and values as application/x-www-form-urlencoded in UTF-8 and joins the
        // pairs with &.
        return (URLEncodedUtils.format(params, CHARSET_NAME));
    }

    public static String attachHttpGetParams(String url, Map<String, String> headlerMap) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        for (Iterator<Map.Entry<String, String>> itr = headlerMap.entrySet().iterator(); itr.hasNext(); ) {
            Map.Entry<String, String> entry = itr.next();
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return url + "?" + formatParams(params);
    }

    private static PCResponse checkResponse(Response response) throws IOException {
        String result;
        // The default "" keeps a missing header from giving null; only the exact value "gzip"
        // takes the inflating branch.
        if (response.header("Content-Encoding", "").equals("gzip")) {
            // Inflates in 4 KB chunks into a growable buffer, then decodes the whole result as
            // UTF-8 whatever charset the response declares.
            ByteArrayBuffer bt = new ByteArrayBuffer(4 * 1024);
            GZIPInputStream gis = new GZIPInputStream(response.body().byteStream());
            byte[] tmp = new byte[4 * 1024];
            int l;
            while ((l = gis.read(tmp)) != -1) {
                bt.append(tmp, 0, l);
            }
            result = new String(bt.toByteArray(), CHARSET_NAME);
            // After the gzip stream is drained, string() reads what remains and closes the body.
            response.body().string();
        } else {
            // Without gzip, OkHttp's string() decodes with the response's charset and closes the
            // body.
            result = response.body().string();
        }
        // The body is consumed at this point, so PCResponse carries the text instead of the body.
        return new PCResponse(result, response.headers().toMultimap(), response.code());
    }

    public static void cancelRequest(String tag) {
        // Cancels queued and running calls whose tag equals this string, on the client built last.
        client.cancel(tag);
    }

    public static Map<String, String> getPartHeaders() {
        // Returns the live map, so changes to it appear in later requests.
        return partHeaders;
    }

    public static void setPartHeaders(Map<String, String> partHeaders) {
        HttpManager.partHeaders = partHeaders;
    }

    public static enum RequestType {
        /**
         * CACHE_FIRST is handled only by asyncRequest; syncRequest returns null for it.
         */
        CACHE_FIRST, NETWORK_FIRST, FORCE_CACHE, FORCE_NETWORK
    }


    /**
     * 响应数据封装
     */
    public static class PCResponse {

        /**
         * Decoded body text; null for stream responses.
         */
        private String response;
        private Map<String, List<String>> headers;
        private int code;
        /**
         * Set only by the four-argument constructor or the setter.
         */
        private InputStream inputStream;

        public PCResponse(String response, Map<String, List<String>> headers, int code) {
            this.response = response;
            this.headers = headers;
            this.code = code;
        }

        public PCResponse(String response, Map<String, List<String>> headers, int code, InputStream inputStream) {
            this.response = response;
            this.headers = headers;
            this.code = code;
            this.inputStream = inputStream;
        }

        public InputStream getInputStream() {
            return inputStream;
        }

        public void setInputStream(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        public String getResponse() {
            return response;
        }

        public void setResponse(String response) {
            this.response = response;
        }

        public Map<String, List<String>> getHeaders() {
            return headers;
        }

        public void setHeaders(Map<String, List<String>> headers) {
            this.headers = headers;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            // The string includes the whole body text.
            return "PCResponse{" +
                    "response='" + response + '\'' +
                    ", headers=" + headers +
                    ", code=" + code +
                    ", inputStream=" + inputStream +
                    '}';
        }
    }

}
