/*
 * Runs the Alipay SDK's blocking pay call on a background thread, then returns to the main thread.
 * There it re-enables the button, reports the outcome through PayUtils and routes the user. A
 * cancel only shows a toast, while success and failure both open PayResultActivity. The context
 * must be an Activity, because both the SDK call and the screen changes cast it.
 */
package cn.com.syrerel.yimei.module.order;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.android.common.util.IntentUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.utils.PayUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

/**
 * Pays one order with Alipay, then reports the result and opens PayResultActivity, as WxPay does
 * for WeChat. The order Bundle travels as the paying view's tag, keyed by the view's id.
 */
public class AliPay {

    private final Context context;

    public AliPay(Context context) {
        this.context = context;
    }

    public void ailpay(final View v) {
        // The button stays disabled until the result arrives, so a second tap can't start a second
        // payment for the same order.
        v.setEnabled(false);
        // Precondition: the Bundle must already be set on this view with setTag(id, bundle), using
        // the view's own id as the key.
        final Bundle order = (Bundle) v.getTag(v.getId());
        final String orderInfo = "out_trade_no=\"" + order.getString("orderNO") + "\"&subject=\""
                + order.getString("order_subject") + "\"&total_fee=\"" + order.getString("order_prize") + "\"";
        // Taken at the tap, not when Alipay answers: a four-digit year followed by month, day,
        // hour, minute and second, all two digits, with no separators.
        final String payTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the user leaves the Alipay screen, which is why it runs
                // off the main thread.
                final String result = new PayTask((Activity) context).pay(orderInfo, true);
                // Views may only be touched on the main thread, so the result is posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                        onResult(order, payTime, result);
                    }
                });
            }
        }).start();
    }

    private void onResult(Bundle order, String payTime, String result) {
        // The SDK answers a text that contains resultStatus={code}. Only 9000 counts as success
        // and only 6001 as a cancel; every other code counts as a failure.
        boolean success = result.contains("resultStatus={9000}");
        boolean cancelled = result.contains("resultStatus={6001}");
        Bundle report = new Bundle();
        report.putString("orderNO", order.getString("orderNO"));
        report.putString("payTime", payTime);
        // The status sent to the server is 0 for success, -2 for a cancel and -1 for a failure;
        // payType is always 1 in this class.
        report.putString("payStatus", success ? "0" : cancelled ? "-2" : "-1");
        report.putString("payType", "1");
        report.putString("payMessage", success ? "支付成功" : cancelled ? "取消支付" : "支付失败");
        // The report is sent for every outcome, cancels included, before any screen change.
        PayUtils.commitRayResult(context, report);
        // A cancel stays on the current screen and opens no result page.
        if (cancelled) {
            ToastUtils.show(context, "取消支付");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("orderID", order.getString("orderID"));
        bundle.putString("orderNO", order.getString("orderNO"));
        bundle.putInt("order_count", order.getInt("order_count"));
        bundle.putString("order_subject", order.getString("order_subject"));
        bundle.putString("order_phone", order.getString("order_phone"));
        bundle.putString("contacts", order.getString("contacts"));
        bundle.putString("password", order.getString("password"));
        bundle.putInt("activitiesID", order.getInt("activitiesID"));
        bundle.putString("imgUrl", order.getString("imgUrl"));
        bundle.putString("pay_price", order.getString("order_prize"));
        bundle.putInt("order_canusescore", order.getInt("order_canusescore"));
        // isNeedMoney and isSuccess both carry the same success flag.
        bundle.putBoolean("isNeedMoney", success);
        bundle.putBoolean("isSuccess", success);
        if (success) {
            Message message = Message.obtain();
            // Posts message 17 on the app's event bus before leaving the screen.
            message.what = 17;
            BusProvider.getEventBusInstance().post(message);
            ToastUtils.show(context, "支付成功");
            // On success the paying screen is finished after the result screen starts, so back
            // doesn't return to it. On failure the paying screen stays open under the result
            // screen.
            IntentUtils.startActivityForResult((Activity) context, PayResultActivity.class, bundle, 0);
            ((Activity) context).finish();
        } else {
            ToastUtils.show(context, "支付失败");
            IntentUtils.startActivity((Activity) context, PayResultActivity.class, bundle);
        }
    }
}
