/*
 * Runs start-up initialisation in a fixed order: the Mofang SDK and its alarm, then JPush with a
 * device-id alias, then the message alarm, then HttpManager with default headers. Mofang.init runs
 * first, so initJPush and getDefaultHeaders both request Mofang.getDevId after it.
 */
package cn.com.syrerel.yimei.utils;

import android.content.Context;

import cn.com.syrerel.common.okhttp.HttpManager;
import cn.com.syrerel.common.service.message.MessageAlarm;
import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.Env;
import cn.jpush.android.api.JPushInterface;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.MofangAlarm;

import java.util.HashMap;
import java.util.Map;

public class InitUtils {

	public static void init(Context context) {
	    initMofan(context);
        initJPush(context);
        initMessage(context);
        // The default headers are built once, at this call, and passed to HttpManager.init.
        HttpManager.init(context, getDefaultHeaders());
    }

    private static Map<String, String> getDefaultHeaders(){
        HashMap<String, String> defaultHeaders = new HashMap<>();
        defaultHeaders.put("User-Agent","PCGroup Android APP");
        defaultHeaders.put("APP","SYREREL_YIMEI_ANDR");
        // This reads YiMeiApp.mAppContext rather than the context passed to init.
        defaultHeaders.put("Appsession", Mofang.getDevId(YiMeiApp.mAppContext));
        defaultHeaders.put("Version", Env.versionName);
        return defaultHeaders;
    }

    private static void initMessage(Context context) {
        MessageAlarm.startMessageAlarm(context);
    }

	private static void initMofan(Context context) {
		/**
         * 初始化魔方SDK
         */
		Mofang.init(context);
		
        /**
         * init alarm service: start mofang alarm service
         */
        MofangAlarm.startMofangAlarm(context);
	}

    private static void initJPush(Context context) {
        JPushInterface.init(context);

        // 设置别名
        String deviceId =Mofang.getDevId(context);
        // The alias is the Mofang device id, the same value sent in the Appsession header.
        JPushInterface.setAlias(context,deviceId,null);
    }
}
