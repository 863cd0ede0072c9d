// Stand-in for the Umeng share SDK (not served by any registry): records each authorization and completes it on the main looper (no platform is reached).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UMShareAPI {
	private static final UMShareAPI INSTANCE = new UMShareAPI();
	/** The platforms authorized, oldest first. */
	public static final List<SHARE_MEDIA> authorizations = new ArrayList<SHARE_MEDIA>();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		authorizations.add(platform);
		Log.i(ShareAction.TAG, "doOauthVerify " + platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, 0, new HashMap<String, String>());
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
