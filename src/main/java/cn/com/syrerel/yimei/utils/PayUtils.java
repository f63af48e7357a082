/*
 * Reports a payment result to the server. commitRayResult reads the order fields from a Bundle,
 * generateParameters builds the signed form parameters, and the result is posted to
 * Urls.SUBMIT_PAY_RESULT with the session cookie. The response handler only calls its base class,
 * so the caller learns nothing about the outcome.
 */
package cn.com.syrerel.yimei.utils;

import android.content.Context;
import android.os.Bundle;

import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Urls;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayUtils {

    /**
     * 向服务器提交支付结果
     * @param context
     * @param bundle
     **/
    public static void commitRayResult(Context context, Bundle bundle) {
        RequestParams params = generateParameters(bundle);
        Map<String, String> clientHeaderMap = new HashMap<String, String>();
        // The Cookie header is always added here, with no check that the session id is non-empty.
        clientHeaderMap.put("Cookie", Config.COMMON_SESSION_ID + "="
                + AccountUtils.getLoginAccount(context).getSessionId());

        AsyncHttpClient httpClient = AsyncHttpClient.getHttpClientInstance();
        httpClient.post(context, Urls.SUBMIT_PAY_RESULT, clientHeaderMap, params, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);

                if (null != content && !"".equals(content)) {
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });

    }

    /**
     * 产生上传参数
     *
     * @param bundle
     * @return
     */
    private static RequestParams generateParameters(Bundle bundle) {
        // The Bundle is expected to carry these five string keys.
        String orderNO = bundle.getString("orderNO");
        String payTime = bundle.getString("payTime");
        String payStatus = bundle.getString("payStatus");
        String payMessage = bundle.getString("payMessage");
        String payType = bundle.getString("payType");

        // r is the current time in milliseconds and goes into both the signed map and the posted
        // params, so each submission produces a different signature.
        long r = System.currentTimeMillis();
        String sign;

        Map<String, String> parameters = new HashMap<String, String>();
        RequestParams params = new RequestParams();
        try {
            parameters.put("orderNO", orderNO);
            parameters.put("payTime", payTime);
            parameters.put("payStatus", payStatus);
            // payMessage is URL-encoded as GBK before signing, and the same encoded value is
            // posted, so the signature covers the encoded text. For example, "ok" stays "ok" and a
            // space becomes "+".
            parameters.put("payMessage", URLEncoder.encode(payMessage, "gbk"));
            parameters.put("payType", payType);
            parameters.put("r", String.valueOf(r));

            // The signature is computed over the six-entry map with a constant key, before sign
            // itself is added to the posted params.
            sign = OrderUtils.signParamMap("YOUR_SIGN_KEY", parameters);

            params.put("orderNO", orderNO);
            params.put("payTime", payTime);
            params.put("payStatus", payStatus);
            params.put("payType", payType);
            params.put("payMessage", URLEncoder.encode(payMessage, "gbk"));
            params.put("r", String.valueOf(r));
            params.put("sign", sign);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }
}
