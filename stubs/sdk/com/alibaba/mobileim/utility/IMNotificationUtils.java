// Stand-in for the Alibaba IM SDK (not served by any registry): shows toasts.
package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.widget.Toast;

public class IMNotificationUtils {
	private static final IMNotificationUtils INSTANCE = new IMNotificationUtils();

	public static IMNotificationUtils getInstance() {
		return INSTANCE;
	}

	public void showToast(Activity activity, String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
