// Stand-in for the Umeng share SDK (not served by any registry): records each share and reports onResult on the main looper (no platform is reached).
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
	static final String TAG = "UmengShareStandIn";
	/** Every share, oldest first, as "PLATFORM|text|targetUrl|image". */
	public static final List<String> shares = new ArrayList<String>();

	private SHARE_MEDIA platform;
	private UMShareListener callback;
	private UMImage media;
	private String targetUrl;
	private String text;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public void share() {
		String share = platform + "|" + text + "|" + targetUrl + "|" + media;
		shares.add(share);
		Log.i(TAG, "share " + share);
		final UMShareListener listener = callback;
		final SHARE_MEDIA to = platform;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onResult(to);
				}
			});
		}
	}
}
