package com.oblanix.user.payment.weixin;

import android.content.Context;

import com.oblanix.user.common.Logger;
import com.oblanix.user.payment.PaymentHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat Pay for one payment. A request WeChat does not take is reported at once as failed
 * (paystate 2); a taken request is answered by WeChat to the app's WXPayEntryActivity.
 */
public class WeixinPayment {

    private String tag;
    private Context context;
    private boolean useApp;

    public WeixinPayment(String tag, Context context) {
        this.tag = tag;
        this.context = context;
    }

    public void setUseApp(boolean useApp) {
        this.useApp = useApp;
    }

    public void pay(String notifyUrl, String paymentId, String amount) {
        Logger.logDebug("weixinpay " + paymentId + " amount:" + amount + " notify:" + notifyUrl + " app:" + useApp);
        // The merchant keys (app id, signature) are not in this build; the server's payment id
        // stands for the prepay id.
        PayReq req = new PayReq();
        req.prepayId = paymentId;
        req.packageValue = "Sign=WXPay";
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        if (!api.sendReq(req)) {
            PaymentHelper.notifyPaymentResult(tag, context, 2, PaymentHelper.WEIXIN_TYPE);
        }
    }
}
