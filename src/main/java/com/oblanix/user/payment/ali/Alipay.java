package com.oblanix.user.payment.ali;

import android.content.Context;

import com.oblanix.user.payment.PaymentHelper;
import com.oblanix.user.payment.alipay.AlipayPayment;

/**
 * Legacy entry used by Payment; pays through AlipayPayment.
 */
public class Alipay {

    private AlipayPayment payment;

    public Alipay(Context context) {
        payment = new AlipayPayment("Alipay", context);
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
