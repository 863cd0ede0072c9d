// Stand-in for the WeChat open SDK (not served by any registry): no WeChat app is reached, so sendReq answers false and nothing is paid; requests are recorded.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** Every PayReq sent, oldest first. */
	public static final List<PayReq> sentRequests = new ArrayList<PayReq>();

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i("WeChatStandIn", "registerApp " + id);
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				sentRequests.add(req);
				Log.i("WeChatStandIn", "sendReq prepayId=" + req.prepayId + ": not sent, payment not completed");
				return false;
			}
		};
	}
}
