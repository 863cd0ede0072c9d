/*
 * Wraps a CustomShareBoard built for one Activity. share loads the content into that board and
 * then shows it.
 */
package com.oblanix.analytics;

import android.app.Activity;
import android.content.Intent;

import com.oblanix.analytics.umeng.CustomShareBoard;
import com.umeng.socialize.UMShareAPI;

public class ShareHelper {
	private CustomShareBoard mShareBoard;
	private Activity mActivity;

	public ShareHelper(Activity a) {
		mActivity = a;
		mShareBoard = new CustomShareBoard(a);
	}

	public void share(Activity activity, int imageRalIdResId, String imageRalId, String text, String targetUrl) {
		mShareBoard.setShareContent(imageRalIdResId, imageRalId, text, targetUrl);
		mShareBoard.popUp();
	}

	/**
	 * The hosting Activity must forward its onActivityResult here so that UMShareAPI receives
	 * results from the authorization and share screens that the board launches.
	 */
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		UMShareAPI.get(mActivity).onActivityResult(requestCode, resultCode, data);
	}
}
