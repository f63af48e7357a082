/*
 * Sends a POST for a delete or quick-collect operation as soon as an instance is constructed, and
 * hands the result to a HandleDeleteOperation callback. Both constructors build form parameters
 * and add the login session as a Cookie header when one exists. They then post through the shared
 * AsyncHttpClient instance. The object keeps no state of its own and is used only for this side
 * effect.
 */
package cn.com.syrerel.yimei.utils;

import android.content.Context;

import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Urls;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class DeleteOperationUtil {

    /**
     * Posts contentID and type to the url the caller supplies, with dependId always 0. On success
     * the callback receives the server status code and the body.
     */
    public DeleteOperationUtil(Context context, String url, String contentID, int type, final HandleDeleteOperation handleDeleteOperation){

        Map<String, String> clientHeaderMap = null;
        RequestParams params = null;
        AsyncHttpClient httpClient = null;

        params = new RequestParams();
        params.put("contentID",contentID);
        params.put("type", String.valueOf(type));
        params.put("dependId", String.valueOf(0));


        clientHeaderMap = new HashMap<String, String>();
        String session = AccountUtils.getLoginAccount(context).getSessionId();
        // The Cookie header is added only when the session id is non-null and non-empty, so a
        // logged-out account posts with no cookie at all.
        if (session != null && session.length() > 0) {
            clientHeaderMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + session);
        }
        httpClient = AsyncHttpClient.getHttpClientInstance();
        httpClient.post(context, url, clientHeaderMap, params,
                null, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {

                        super.onSuccess(statusCode, content);

                        handleDeleteOperation.onSuccess(statusCode,content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);

                        handleDeleteOperation.onFailure(error, content);

                    }
                });
    }

    /**
     * Posts typeID, type and operation to Urls.QUICK_COLLECTED rather than to a caller-supplied
     * url.
     */
    public DeleteOperationUtil(Context context, String typeID, int type, int operation, final HandleDeleteOperation handleDeleteOperation){
        Map<String, String> clientHeaderMap = null;
        RequestParams params = null;
        AsyncHttpClient httpClient = null;

        params = new RequestParams();
        params.put("typeID",typeID);
        params.put("type", String.valueOf(type));
        params.put("operation", String.valueOf(operation));

        clientHeaderMap = new HashMap<String, String>();
        String session = AccountUtils.getLoginAccount(context).getSessionId();
        if (session != null && session.length() > 0) {
            clientHeaderMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + session);
        }
        httpClient = AsyncHttpClient.getHttpClientInstance();
        httpClient.post(context, Urls.QUICK_COLLECTED, clientHeaderMap, params,
                null, new AsyncHttpResponseHandler() {

                    // This handler overrides the onSuccess overload that carries no status code,
                    // so the callback always receives 0 as the code here.
                    @Override
                    public void onSuccess(String content) {

                        super.onSuccess(content);

                        handleDeleteOperation.onSuccess(0,content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);

                        handleDeleteOperation.onFailure(error, content);

                    }
                });

    }

    /**
     * The callback contract shared by both constructors. onSuccess gets a status code (always 0
     * from the quick-collect constructor) and the raw body. onFailure gets the error and any body.
     */
    public interface HandleDeleteOperation{
        public void onSuccess(int code,String responseMsg);
        public void onFailure(Throwable error, String content);
    }


}
