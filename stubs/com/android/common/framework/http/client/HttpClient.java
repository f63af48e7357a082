/*
 * Stand-in for the maker's com.android.common http library, which is not served:
 * a blocking download on okhttp.
 */
package com.android.common.framework.http.client;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getHttpClientInstance() {
        return INSTANCE;
    }

    /** The body of a GET, read on the calling thread; an error status throws. */
    public InputStream download(String url, Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        Response response = AsyncHttpClient.getHttpClientInstance().client.newCall(builder.build()).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        return response.body().byteStream();
    }
}
