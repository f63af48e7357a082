/*
 * The single shared handler for WeChat SDK events. getWXAPI builds a registered API object on each
 * call. setWxPayListener chooses which screen hears payment answers, and onResp delivers every
 * response to that screen. Only one listener is held at a time, so the latest call wins; with no
 * listener set, responses are dropped.
 */
package cn.com.syrerel.yimei.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;

/**
 * The app's link to WeChat: its API, its sign-in, and the payment answers that
 * WXPayEntryActivity hands over, passed on to the screen paying.
 */
public class WXService implements IWXAPIEventHandler {

    public interface WXPayListener {
        void wxPayCallBack(BaseResp resp);
    }

    /**
     * Created eagerly; the pay listener lives on this one instance.
     */
    private static final WXService INSTANCE = new WXService();
    private WXPayListener wxPayListener;

    public static WXService getWXInstance() {
        return INSTANCE;
    }

    public static IWXAPI getWXAPI(Context context) {
        // A new API object on each call, registered under the same app id before it is returned.
        IWXAPI api = WXAPIFactory.createWXAPI(context, MFSnsConfig.CONSUMER_WEIXIN_APPID);
        api.registerApp(MFSnsConfig.CONSUMER_WEIXIN_APPID);
        return api;
    }

    public static MFSnsSSOLogin getSsoAuth() {
        // A new login helper on each call; nothing is kept here.
        return new MFSnsSSOLogin();
    }

    /**
     * Replaces any earlier listener, and passing null stops delivery.
     */
    public void setWxPayListener(WXPayListener listener) {
        this.wxPayListener = listener;
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (wxPayListener != null) {
            wxPayListener.wxPayCallBack(resp);
        }
    }
}
