package com.oblanix.user.payment.weixin;

import android.content.Context;

import com.oblanix.user.payment.PaymentHelper;

/**
 * Legacy entry used by Payment; pays through WeixinPayment.
 */
public class WeixinPay {

    private WeixinPayment payment;

    public WeixinPay(Context context) {
        payment = new WeixinPayment("WeixinPay", context);
    }

    public void setIsFromWeb(boolean fromWeb) {
        payment.setUseApp(fromWeb);
    }

    public void payInvoke(String notifyUrl, String payId, String fee) {
        // The result is reported through PaymentHelper, which needs the trade number.
        PaymentHelper.setTradeNo(payId);
        payment.pay(notifyUrl, payId, fee);
    }
}
