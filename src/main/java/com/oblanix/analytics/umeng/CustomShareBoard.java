/*
 * Implements a bottom popup share board built on the Umeng social library. The caller first stores
 * an image, text and target URL with setShareContent, then calls popUp. A button tap picks a
 * platform. WEIXIN, WEIXIN_CIRCLE and SINA first go through doOauthVerify and share only when it
 * completes. The qq button shares straight to SMS. Every share outcome and every failed or
 * cancelled authorization dismisses the board.
 */
package com.oblanix.analytics.umeng;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.oblanix.user.R;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.bbtim.ImAddPop;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Map;

public class CustomShareBoard extends PopupWindow implements OnClickListener {

	private String content;
	private String targetUrl;
	private UMImage shareImage;
	private Activity mActivity;

	/**
	 * Anchors to the decor view at the bottom of the screen. The y offset is added in
	 * MyshowAtLocation.
	 */
	public void popUp() {
		MyshowAtLocation(mActivity, mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public CustomShareBoard(Activity activity) {
		super(activity);
		mActivity = activity;
		initView(activity);
	}

	private void initView(Context context) {
		final View contentView = LayoutInflater.from(context).inflate(R.layout.custom_board, null);

		contentView.findViewById(R.id.wechat).setOnClickListener(this);
		contentView.findViewById(R.id.wechat_circle).setOnClickListener(this);
		contentView.findViewById(R.id.qq).setOnClickListener(this);
		contentView.findViewById(R.id.sina).setOnClickListener(this);

		this.setContentView(contentView);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		// Gives the popup a non-null background, which PopupWindow needs on older Android versions
		// to dismiss on an outside touch or the back key.
		setBackgroundDrawable(new BitmapDrawable());

		setTouchable(true);
		this.setAnimationStyle(R.style.anim_menu_bottombar);
	}

	public void setShareContent(int imageResId, String imageUrl, String text, String targetUrl) {
		// A non-empty URL takes priority over the resource id, and a resource id of 0 means no
		// image. With both missing, shareImage becomes null.
		if (!TextUtils.isEmpty(imageUrl)) {
			shareImage = new UMImage(mActivity, imageUrl);
		} else if (imageResId != 0) {
			shareImage = new UMImage(mActivity, imageResId);
		} else {
			shareImage = null;
		}
		content = text;
		this.targetUrl = targetUrl;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wechat:
			getPermition(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.wechat_circle:
			getPermition(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.sina:
			getPermition(SHARE_MEDIA.SINA);
			break;
		case R.id.qq:
			// This is the only button that skips getPermition, so it shares at once with no
			// authorization step.
			performShare(SHARE_MEDIA.SMS);
			break;
		}
	}

	private void getPermition(final SHARE_MEDIA path) {
		UMShareAPI.get(mActivity).doOauthVerify(mActivity, path, new UMAuthListener() {

			@Override
			public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
				// Shares to the platform that the callback reports, which is the one passed to
				// doOauthVerify.
				performShare(share_media);
			}

			@Override
			public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
				ToastUtils.showMessageOnce(mActivity, throwable.getMessage());
				dismiss();
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media, int i) {
				dismiss();
			}
		});
	}

	private void performShare(final SHARE_MEDIA path) {
		ShareAction shareAction = new ShareAction(mActivity).setPlatform(path).setCallback(new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				// SMS results get no success toast, but the board is still dismissed.
				if (platform != SHARE_MEDIA.SMS) {
					ToastUtils.showMessageOnce(mActivity, mActivity.getString(R.string.share_success));
				}
				dismiss();
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				ToastUtils.showMessageOnce(mActivity, t.getLocalizedMessage());
				dismiss();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				dismiss();
			}

		});

		// SMS gets no image and SINA gets no target URL. Every platform receives the text.
		if (path != SHARE_MEDIA.SMS) {
			shareAction.withMedia(shareImage);
		}
		if (path != SHARE_MEDIA.SINA)
			shareAction.withTargetUrl(targetUrl);

		shareAction.withText(content).share();
	}

	public void MyshowAtLocation(Activity ac, View parent, int gravity, int x, int y) {

		// With Gravity.BOTTOM a positive y moves the window up. For example, a virtual button
		// height of 96 px gives y 96, which lifts the board above the navigation bar.
		int btnHeight = ImAddPop.getVrtualBtnHeight(ac);
		super.showAtLocation(parent, gravity, x, y + btnHeight);
	}

}
