/*
 * Starts a WeChat payment for one order and routes WeChat's answer. wxPay reads the order from the
 * clicked view's tag, asks the server to create a WeChat order with signed parameters, copies the
 * returned fields into req and sends it through msgApi. The constructor registers this object as
 * the pay listener of the shared WXService, so the answer arrives in wxPayCallBack. That callback
 * re-enables the button, reports the result to the server, posts bus messages and opens
 * PayResultActivity. view, context and the order fields are kept between the two halves, so wxPay
 * must run before a callback can use them.
 */
package cn.com.syrerel.yimei.module.order;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;
import cn.com.syrerel.yimei.utils.OrderUtils;
import cn.com.syrerel.yimei.utils.PayUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;
import cn.com.syrerel.yimei.wxapi.WXService;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.IntentUtils;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPay implements WXService.WXPayListener {

    private float prize;
    private int order_count;
    private String subject = "";
    private String phone = "";
    private String contacts = "";
    private String password = "";
    private int activitiesID = 0;
    private String imgUrl = "";
    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String packageValue;
    private String sign;
    private String pay_price;
    private String timeStamp;
    private int needScore = 0;
    private int canUseScore = 0;
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI msgApi = null;
    private PayReq req;
    private String orderID = "";
    private String orderNO = "";
    /**
     * Button that started the payment; it stays disabled while the order is created and WeChat
     * answers, and is kept so the callback can enable it again.
     */
    private View view;
    private Context context;
    private WXService wxService;
    /**
     * Time the request was handed to WeChat, sent later with the result report.
     */
    private String payTime = "";

    /**
     * context is cast to Activity in wxPayCallBack, so it has to be an Activity.
     */
    public WxPay(Context context) {
        this.context = context;
        // 用第三方app微信通信的openapi接口，通过WXAPIFactory 工厂获取IWXAPI的实例
        msgApi = WXAPIFactory.createWXAPI(context, null);
        // PayReq :微信支付请求参数类
        req = new PayReq();

        // 将该app注册到微信中创建时获取的当前应用的appid
        msgApi.registerApp(MFSnsConfig.CONSUMER_WEIXIN_APPID);
        // The shared WXService delivers WeChat's response to this instance through wxPayCallBack.
        wxService = WXService.getWXInstance();
        wxService.setWxPayListener(this);

    }


    public void wxPay(View v) {
        view = v;
        // Disabling blocks a second tap from creating a second WeChat order while one is pending.
        view.setEnabled(false);
        boolean isPaySupported = WXService.getWXAPI(YiMeiApp.mAppContext).isWXAppInstalled();
        if (!isPaySupported) {
            ToastUtils.show(YiMeiApp.mAppContext, "您尚未安装微信或微信版本太低");
            view.setEnabled(true);
            return;
        }

        // initData must run before generateParameters, because the signature covers orderNO read
        // from the tag.
        initData(v);
        RequestParams params = generateParameters();
        Map<String, String> clientHeaderMap = new HashMap<String, String>();
        clientHeaderMap.put("Cookie", Config.COMMON_SESSION_ID
                + "=" + AccountUtils.getLoginAccount(context).getSessionId());
        AsyncHttpClient.getHttpClientInstance().post(context, Urls.CREATE_WECHAT_ORDER,
                clientHeaderMap, params, null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        // Only a status of 0 carries the payment fields; any other status shows
                        // the server's msg and re-enables the button.
                        if (content != null && !"".equals(content)) {
                            try {
                                JSONObject jsonObj = new JSONObject(content);
                                if (jsonObj.optInt("status") == 0) {
                                    appId = jsonObj.optString("appid");
                                    partnerId = jsonObj.optString("partnerid");
                                    prepayId = jsonObj.optString("prepayid");
                                    nonceStr = jsonObj.optString("noncestr");
                                    packageValue = jsonObj.optString("package");
                                    sign = jsonObj.optString("sign");
                                    timeStamp = jsonObj.optString("timestamp");
                                    /**
                                     *  PayReq :微信支付请求参数类
                                     *  参数有appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign
                                     */
                                    req.appId = appId;
                                    req.partnerId = partnerId;
                                    req.prepayId = prepayId;
                                    req.nonceStr = nonceStr;
                                    req.packageValue = packageValue;
                                    req.sign = sign;
                                    req.timeStamp = timeStamp;
                                    sendPayReq();
                                } else {
                                    ToastUtils.show(YiMeiApp.mAppContext, jsonObj.optString("msg"));
                                    view.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                view.setEnabled(true);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        view.setEnabled(true);
                        AsyncDownloadUtils.exceptionHandler(YiMeiApp.mAppContext, error);
                    }
                });
    }

    /*
     *  调用微信支付的方法
     */
    private void sendPayReq() {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss");
        // Fourteen digits, year down to second, taken just before sendReq.
        payTime = sdfDate.format(new Date());
        msgApi.sendReq(req);
    }

    private void initData(View v) {
        // The caller stores the order Bundle as the view's tag under the view's own id.
        Bundle bundle = (Bundle) v.getTag(v.getId());
        if (bundle != null) {
            orderID = bundle.getString("orderID");
            orderNO = bundle.getString("orderNO");
            password = bundle.getString("password");
            subject = bundle.getString("order_subject");
            order_count = bundle.getInt("order_count");
            // order_prize arrives as a string; Float.valueOf throws if it is null or not numeric.
            prize = Float.valueOf(bundle.getString("order_prize"));
            needScore = bundle.getInt("order_needscore");
            canUseScore = bundle.getInt("order_canusescore");
            phone = bundle.getString("order_phone");
            contacts = bundle.getString("contacts");
            activitiesID = bundle.getInt("activitiesID");
            imgUrl = bundle.getString("imgUrl");
            // Amount after the usable score is taken off, e.g. prize 100.0 with canUseScore 20
            // gives "80.0".
            float aloscore = prize - canUseScore;
            pay_price = String.valueOf(aloscore);
        }
    }

    /**
     * Same signing scheme as the password lookup in PayResultActivity, but over orderNO.
     */
    private RequestParams generateParameters() {
        RequestParams params = null;
        long r = System.currentTimeMillis();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("orderNO", "" + orderNO);
        paramMap.put("r", String.valueOf(r));
        String sign = OrderUtils.signParamMap("SIGN_KEY_PLACEHOLDER", paramMap);
        params = new RequestParams();
        params.put("orderNO", "" + orderNO);
        params.put("r", String.valueOf(r));
        params.put("sign", sign);
        return params;
    }

    @Override
    public void wxPayCallBack(BaseResp resp) {
        // 5: 微信支付的回调类型
        if (resp.getType() == 5) {
            view.setEnabled(true);
            String payStatus;
            String payMessage;
            //通过回调方法的回调参数resp.errCode判断支付结果
            // 0成功     -1一般错误   -2取消
            if (resp.errCode == 0) {
                payStatus = "0";
                payMessage = "支付成功";
                //微信支付成功后会从回调方法中回调
                Message message = Message.obtain();
                message.what = 17;
                BusProvider.getEventBusInstance().post(message);
            } else if (resp.errCode == -2) {
                payStatus = "-2";
                payMessage = "取消支付";
            } else {
                payStatus = "-1";
                payMessage = "支付失败";
            }
            // 提交支付结果
            Bundle resultBundle = new Bundle();
            resultBundle.putString("orderNO", orderNO);
            resultBundle.putString("payTime", payTime);
            resultBundle.putString("payStatus", payStatus);
            resultBundle.putString("payType", "2");
            resultBundle.putString("payMessage", payMessage);
            PayUtils.commitRayResult(context, resultBundle);
            //通过回调方法的回调参数resp.errCode判断支付结果
            Bundle bundle = new Bundle();
            bundle.putString("orderID", orderID);
            bundle.putString("orderNO", orderNO);
            bundle.putInt("order_count", order_count);
            bundle.putString("order_subject", subject);
            bundle.putString("order_phone", phone);
            bundle.putString("contacts", contacts);
            bundle.putString("password", password);
            bundle.putInt("activitiesID", activitiesID);
            bundle.putString("imgUrl", imgUrl);
            // pay_price carries the full prize, not the score-reduced value from initData.
            bundle.putString("pay_price", "" + prize);
            bundle.putInt("order_canusescore", canUseScore);
            if (resp.errCode == 0) {
                //微信支付成功后会从回调方法中回调
                Message message = new Message();
                message.what = 1;
                BusProvider.getEventBusInstance().post(message);
                message = Message.obtain();
                message.what = 17;
                BusProvider.getEventBusInstance().post(message);
                message = Message.obtain();
                message.what = 257;
                BusProvider.getEventBusInstance().post(message);

                // isNeedMoney true makes PayResultActivity poll for the password. The paying
                // Activity is then finished with RESULT_OK, so back does not return to payment and
                // the order form under it closes too.
                bundle.putBoolean("isNeedMoney", true);
                bundle.putBoolean("isSuccess", true);
                IntentUtils.startActivityForResult((Activity) context, PayResultActivity.class, bundle, 0);
                ToastUtils.show(context, "支付成功");
                ((Activity) context).setResult(Activity.RESULT_OK);
                ((Activity) context).finish();
            } else if (resp.errCode == -2) {
                // A cancel only shows a toast and keeps the user on the paying screen with the
                // button enabled.
                ToastUtils.show(context, "取消支付");
            } else {
                // A failure opens the result page without finishing this Activity, so its continue
                // button returns here to pay again.
                ToastUtils.show(context, "支付失败");
                bundle.putBoolean("isNeedMoney", false);
                bundle.putBoolean("isSuccess", false);
                IntentUtils.startActivity((Activity) context, PayResultActivity.class, bundle);
            }

        }

    }
}
