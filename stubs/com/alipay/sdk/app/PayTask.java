/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app), which is not served. It plays the Alipay
 * app: no money moves here, so every payment is answered unpaid (resultStatus 4000), unless a
 * test has called answerPaidForTest(true).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static boolean paid;

    /** For tests only: makes the next payments succeed. */
    public static void answerPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    public PayTask(Activity activity) {
    }

    /** Pays the order; blocks, so it runs off the main thread. */
    public String pay(String orderInfo, boolean showLoading) {
        // showLoading is ignored and no checkout screen opens, unlike the Alipay SDK.
        return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
                : "resultStatus={4000};memo={支付未完成};result={}";
    }
}
