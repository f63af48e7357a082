/*
 * Reports counter events to the statistics endpoint with a fire-and-forget POST and only logs the
 * outcome. initURL writes the request URL into a static field, and incCounterAsyn then posts to
 * that field, so on each call the URL must be built before the post.
 */
package cn.com.syrerel.yimei.utils;

import android.net.Uri;
import android.util.Log;

import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.Count;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.util.AppUtils;
import com.velrelin.android.basic.MFStatInfo;

public class CountUtils {

    private static final String TAG = "CountUtils";

    /**
     * Rewritten by initURL on every counted call, so it holds the URL of the latest request.
     */
    private static String countURL;

    public static void incCounterAsyn(final int counterId,String url,String dev_id){
        // A zero or negative id is ignored, and nothing is sent.
        if(counterId > 0){
            initURL(counterId,url,dev_id);

            AsyncHttpClient httpClient = AsyncHttpClient.getHttpClientInstance();
            httpClient.post(countURL,new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, String content){
                    Log.v(TAG,"Send count request success: "+counterId);
                }

                @Override
                public void onFailure(Throwable error, String content){
                    Log.v(TAG, "error: " + error.getMessage());
                    Log.v(TAG, "content: " + content);
                    Log.v(TAG,"Send count request fail: "+counterId);

                }
            });
        }
    }

    private static void initURL(int cId,String ur_l,String devid){
        // If building the URL throws, the exception is only printed, and countURL keeps whatever
        // value it held before the call.
        try {
            // The url parameter is added only when it is non-null and non-empty. url and dev_id
            // are percent-encoded, while channel, appkey and app_ver are appended as they are.
            if(ur_l != null && !"".equals(ur_l)){
                countURL = Count.APP_COUNTER+"?channel="+cId+"&url="+Uri.encode(ur_l)+"&dev_id="+Uri.encode(devid)+"&appkey="+AppUtils.getAppKey(YiMeiApp.mAppContext)+
                        "&app_ver="+MFStatInfo.getString("app_ver","");
            }else{
                countURL = Count.APP_COUNTER+"?channel="+cId+"&dev_id="+Uri.encode(devid)+"&appkey="+AppUtils.getAppKey(YiMeiApp.mAppContext)+
                        "&app_ver="+MFStatInfo.getString("app_ver","");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
