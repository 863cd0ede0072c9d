// Stand-in for the Baidu map SDK (not served by any registry): no Baidu map app is ever present; the web variant hands the destination to the device's own map app as a geo: intent.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class BaiduMapNavigation {
	private static final String TAG = "BaiduNaviStandIn";

	public static void openBaiduMapNavi(NaviParaOption option, Context context) throws BaiduMapAppNotSupportNaviException {
		throw new BaiduMapAppNotSupportNaviException("no Baidu map app");
	}

	public static void openWebBaiduMapNavi(NaviParaOption option, Context context) {
		String point = option.endPoint.latitude + "," + option.endPoint.longitude;
		String label = option.endName == null ? "" : "(" + option.endName + ")";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point + Uri.encode(label)));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		Log.i(TAG, "navigate to " + intent.getData());
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no map app: " + e);
		}
	}
}
