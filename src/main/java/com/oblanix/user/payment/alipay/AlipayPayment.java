/*
 * pay builds the order string and runs the blocking SDK call on a new thread. It then posts the
 * mapped state to PaymentHelper.notifyPaymentResult through a main-looper Handler, so each pay
 * call uses its own thread.
 */
package com.oblanix.user.payment.alipay;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.oblanix.user.common.Logger;
import com.oblanix.user.payment.PaymentHelper;

import java.util.Map;

/**
 * Alipay for one payment. PayTask blocks, so it runs on its own thread; its answer is reported on
 * the main thread: "9000" paid (paystate 1), "8000" still processing (102), anything else,
 * a cancel included, failed (2).
 */
public class AlipayPayment {

    private String tag;
    private Context context;
    private boolean useApp;

    public AlipayPayment(String tag, Context context) {
        this.tag = tag;
        this.context = context;
    }

    public void setUseApp(boolean useApp) {
        this.useApp = useApp;
    }

    public void pay(String notifyUrl, String paymentId, String amount) {
        Logger.logDebug("alipay " + paymentId + " app:" + useApp);
        // Only the notify URL is percent-encoded. Id 42, amount 9.90 and notify a/b give
        // out_trade_no=42&total_amount=9.90&notify_url=a%2Fb.
        final String orderInfo = "out_trade_no=" + paymentId + "&total_amount=" + amount
                + "&notify_url=" + Uri.encode(notifyUrl);
        // Bound to the main looper, so the result callback runs on the UI thread whichever thread
        // called pay.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // context must be an Activity, or this cast throws. payV2 blocks until the user
                // finishes or leaves the cashier.
                Map<String, String> result = new PayTask((Activity) context).payV2(orderInfo, true);
                final String status = result.get("resultStatus");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing resultStatus is null, matches neither string and so counts as
                        // failed.
                        int state = "9000".equals(status) ? 1
                                : "8000".equals(status) ? PaymentHelper.RESULT_CODE_NOTIFY : 2;
                        PaymentHelper.notifyPaymentResult(tag, context, state, PaymentHelper.ALIPAY_TYPE);
                    }
                });
            }
        }).start();
    }
}
