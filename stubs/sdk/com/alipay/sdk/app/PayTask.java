// Stand-in for the Alipay SDK (not served by any registry): nothing is paid; payV2 answers resultStatus 6001 (user cancelled) and records the order.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTask {
	/** Every orderInfo given to payV2, oldest first. */
	public static final List<String> orders = new ArrayList<String>();

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		orders.add(orderInfo);
		Log.i("AlipayStandIn", "payV2: payment not completed");
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		result.put("memo", "payment not completed");
		result.put("result", "");
		return result;
	}
}
