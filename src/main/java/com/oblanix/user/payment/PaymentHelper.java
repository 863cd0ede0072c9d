/*
 * Starts payments and reports their outcome for several channels, all through static methods and
 * one shared field. Web channels go through startPayment, which builds a query URL and opens
 * WebPayActivity. SDK channels go through startChannelPayment, or through startAltChannelPayment,
 * which first switches the WeixinPayment or AlipayPayment object into app mode. Each pay method
 * first stores paymentId in the static tradeNo. notifyPaymentResult must come after one of them,
 * because it reads tradeNo to choose the success or failure callback on KMApplication before it
 * broadcasts the result code.
 */
package com.oblanix.user.payment;

import android.content.Context;
import android.content.Intent;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.Logger;
import com.oblanix.user.payment.alipay.AlipayPayment;
import com.oblanix.user.payment.weixin.WeixinPayment;
import com.oblanix.user.ui.activity.WebPayActivity;

public class PaymentHelper {

    /**
     * Channel values for startChannelPayment and startAltChannelPayment; startPayment does not
     * test them.
     */
    public static final int WEIXIN_PAY = 1;
    public static final int ALIPAY_PAY = 2;
    public static final int CHANNEL_ALL = 0xff;

    /**
     * An errCode equal to this value skips the failure callback in notifyPaymentResult, but the
     * broadcast is still sent.
     */
    public static final int RESULT_CODE_NOTIFY = 102;

    /**
     * These are distinct powers of two (1, 2, 4, 8, 16), one bit each, all inside CHANNEL_ALL's
     * 0xff. startPayment compares channel with ==, though, so a combined value such as 4|8 = 12
     * matches no branch.
     */
    public static final int WEIXIN_TYPE = 1;
    public static final int ALIPAY_TYPE = 2;
    public static final int PAYPAL = 4;
    public static final int UNIONPAY = 8;
    public static final int PAYDOLLAR = 0x10;

    /**
     * Shared by every pay method and by notifyPaymentResult. The last payment started overwrites
     * it, and nothing clears it after a result is reported.
     */
    public static String tradeNo;

    /**
     * Dispatches only PAYPAL, UNIONPAY and PAYDOLLAR. Any other channel, WEIXIN_PAY included,
     * returns without doing anything or setting tradeNo.
     */
    public static void startPayment(Context ctx, int channel, String baseURL,
                                    String paymentId, String amount, String curreny) {

        if (channel == PAYPAL) {
            payWithPaypal(ctx, baseURL, paymentId, amount, curreny);
        } else if (channel == UNIONPAY) {
            payWithUnionPay(ctx, baseURL, paymentId, amount, curreny);
        } else if (channel == PAYDOLLAR) {
            payWithPayDollar(ctx, baseURL, paymentId, amount, curreny);
        }

    }

    /**
     * json is passed on as the Weixin prepay id or as the Alipay order info; a channel other than
     * 1 or 2 does nothing.
     */
    public static void startChannelPayment(String baseURL, Context ctx,
                                           int channel, String json, String paymentId, String paymentIP) {
        if (channel == WEIXIN_PAY) {

            payWithWeixin(baseURL, ctx, channel, json, paymentId, paymentIP);

        } else if (channel == ALIPAY_PAY) {

            payWithAlipay(baseURL, ctx, channel, json, paymentId, paymentIP);
        }
    }

    /**
     * Same dispatch as startChannelPayment, but through the App variants, which call
     * setUseApp(true) before pay.
     */
    public static void startAltChannelPayment(String baseURL, Context ctx,
                                              int channel, String json, String paymentId, String paymentIP) {
        if (channel == WEIXIN_PAY) {

            payWithWeixinApp(baseURL, ctx, channel, json, paymentId, paymentIP);

        } else if (channel == ALIPAY_PAY) {

            payWithAlipayApp(baseURL, ctx, channel, json, paymentId, paymentIP);
        }
    }

    public static void payWithPaypal(Context ctx, String baseURL,
                                     String paymentId, String amount, String currency) {
        setTradeNo(paymentId);

        // Parts are appended as given. With id "P1", amount "10.00" and currency "HKD", this gives
        // baseURL + "?payment_id=P1&amount=10.00&currency=HKD". Because "?" is always added,
        // baseURL must not already carry a query.
        String url = baseURL + "?payment_id=" + paymentId + "&amount=" + amount
                + "&currency=" + currency;
        PaymentHelper.openPayWebPage(ctx, url, KMApplication.getInstance()
                .getToken(), "Paypal");

    }

    /**
     * Same URL shape and rules as payWithPaypal; only the page title differs.
     */
    public static void payWithPayDollar(Context ctx, String baseURL,
                                        String paymentId, String amount, String currency) {
        setTradeNo(paymentId);

        String url = baseURL + "?payment_id=" + paymentId + "&amount=" + amount
                + "&currency=" + currency;
        PaymentHelper.openPayWebPage(ctx, url, KMApplication.getInstance()
                .getToken(), "PayDollar");

    }

    public static void payWithUnionPay(Context ctx, String baseURL,
                                       String paymentId, String amount, String currency) {

        setTradeNo(paymentId);
        String url = baseURL + "?payment_id=" + paymentId + "&amount=" + amount
                + "&currency=" + currency;
        // Unlike the other two web channels, the title comes from a string resource rather than
        // fixed text.
        PaymentHelper.openPayWebPage(ctx, url, KMApplication.getInstance()
                .getToken(), ctx.getString(R.string.unionpay_payment));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the application.
     * SINGLE_TOP reuses a WebPayActivity already at the top of the stack instead of stacking a
     * second one.
     */
    public static void openPayWebPage(Context context, String url,
                                      String token, String title) {

        Intent intent = new Intent(context, WebPayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("token", token);
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void payWithWeixin(String baseURL, Context ctx,
                                     int channel, String prepay_id, String paymentId,
                                     String paymentIP) {
        // The payment id itself becomes the trade number that notifyPaymentResult later passes to
        // the callbacks.
        String token = paymentId;
        Logger.logDebug("weixinpay trade no:" + token);
        setTradeNo(token);
        WeixinPayment weixinPayment = new WeixinPayment(baseURL, ctx);
        weixinPayment.pay(prepay_id, paymentId, paymentIP);
    }

    public static void payWithWeixinApp(String baseURL, Context ctx,
                                        int channel, String prepay_id, String paymentId,
                                        String paymentIP) {
        String token = paymentId;
        Logger.logDebug("weixinpay trade no:" + token);
        setTradeNo(token);
        WeixinPayment weixinPayment = new WeixinPayment(baseURL, ctx);
        // App mode is the only difference from payWithWeixin.
        weixinPayment.setUseApp(true);
        weixinPayment.pay(prepay_id, paymentId, paymentIP);
    }

    public static void payWithAlipay(String baseURL, Context ctx, int channel,
                                     String orderInfo, String paymentId, String paymentIP) {
        String token = paymentId;
        Logger.logDebug("alipay trade no:" + token);
        setTradeNo(token);

        AlipayPayment alipayPayment = new AlipayPayment(baseURL, ctx);
        alipayPayment.pay(orderInfo, paymentId, paymentIP);
    }

    public static void payWithAlipayApp(String baseURL, Context ctx,
                                        int channel, String orderInfo, String paymentId, String paymentIP) {
        String token = paymentId;
        Logger.logDebug("alipay trade no:" + token);
        setTradeNo(token);

        AlipayPayment alipayPayment = new AlipayPayment(baseURL, ctx);
        // App mode is the only difference from payWithAlipay.
        alipayPayment.setUseApp(true);
        alipayPayment.pay(orderInfo, paymentId, paymentIP);
    }

    public static void setTradeNo(String no) {
        tradeNo = no;
    }

    public static String getTradeNo() {
        return tradeNo;
    }

    /**
     * Turns a channel's result code into a KMApplication callback and a broadcast. The application
     * context must be a KMApplication, or the cast throws.
     */
    public static void notifyPaymentResult(String baseURL, Context ctx,
                                           int errCode, int channelType) {

        // Read once for the checks. When it is null or empty, no callback runs, though the
        // broadcast is still sent.
        final String out_trade_no = getTradeNo();

        // 1 means the payment succeeded
        if (errCode == 1) {

            if (out_trade_no != null && out_trade_no.length() > 0) {
                // Only WEIXIN_TYPE and ALIPAY_TYPE have success callbacks, so a success reported
                // with PAYPAL (4) leads to the broadcast alone.
                if (channelType == WEIXIN_TYPE) {
                    ((KMApplication) (ctx.getApplicationContext()))
                            .weixinCallBack(baseURL, ctx, getTradeNo());

                } else if (channelType == ALIPAY_TYPE) {
                    ((KMApplication) (ctx.getApplicationContext()))
                            .aliPayCallBack(baseURL, ctx, getTradeNo());
                }
            }
        } else {
            // Any code other than 1 and RESULT_CODE_NOTIFY counts as a failure for every channel
            // type: errCode 0 calls paymentFail, while errCode 102 calls nothing.
            if (errCode != RESULT_CODE_NOTIFY) {
                if (out_trade_no != null && out_trade_no.length() > 0) {
                    ((KMApplication) (ctx.getApplicationContext()))
                            .paymentFail(baseURL, ctx, getTradeNo());

                }
            }
        }

        // Sent in every case, after any callback, with errCode under "paystate", so receivers of
        // this action see successes, failures and 102 alike.
        Intent intent = new Intent("com.oblanix.user.PAYMENTRESULT");
        intent.putExtra("paystate", errCode);
        ctx.sendBroadcast(intent);

    }

}
