/*
 * Maps a request error to a toast through ToastUtils. Network-level failures (unknown host, socket
 * errors, timeouts) show the network-exception message, and NullPointerException shows the
 * data-failure message. JSON errors and all other errors show the load-failure message.
 */
package cn.com.syrerel.yimei.utils;

import android.content.Context;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class OkhttpUtils {

    /**
     * 异常处理
     * @param context
     * @param error
     */
    public static void exceptionHandler(Context context, Throwable error) {

        // instanceof also matches subclasses, and the first match wins; for example,
        // java.net.ConnectException is a SocketException, so it gets the network toast.
        if(error instanceof JSONException){
            ToastUtils.showLoadFailure(context);
        }else if(error instanceof NullPointerException){
            ToastUtils.getDataFailure(context);
        }else if(error instanceof UnknownHostException){
            ToastUtils.showNetworkException(context);
        }else if(error instanceof SocketException ){
            ToastUtils.showNetworkException(context);
        }else if(error instanceof SocketTimeoutException) {
            ToastUtils.showNetworkException(context);
        }else if(error instanceof ConnectTimeoutException) {
            ToastUtils.showNetworkException(context);
        }else {
            ToastUtils.showLoadFailure(context);
        }
    }
}
