/*
 * Shows a list of image paths as thumbnails: each path is turned into a URL by
 * ImageUtils.getImageUrl with size "200", and each ImageView is given a height of a quarter of the
 * screen width. The row's tag holds the ImageView itself, while the ImageView's own tag remembers
 * the last URL loaded into it.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.network.ImageLoader2;

public class ImgAdapter extends BaseListAdapter<String> {
	private Context mContext;

	public ImgAdapter(Context mContext) {
		this.mContext = mContext;

		setLayoutInflater(LayoutInflater.from(mContext));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup paramViewGroup) {

		ImageView mImg;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_img, null);
			mImg = (ImageView) convertView.findViewById(R.id.item_img);

			convertView.setTag(mImg);
		} else {
			mImg = (ImageView) convertView.getTag();
		}
		FrameLayout.LayoutParams mParam;

		String url = ImageUtils.getImageUrl(KMApplication.getInstance(), data.get(position), "200");
		// When a recycled view already shows the same URL, the load is skipped.
		if (mImg.getTag() == null || !mImg.getTag().equals(url)) {
			mImg.setTag(url);
			ImageLoader2.loadWithPlaceholder(mContext, url, mImg, R.drawable.image_bg_n);
		} else {
			Logger.logDebug("ImgAdapter", "same view and same image,ignore.");
		}

		// The cast needs the image's parent in item_img to be a FrameLayout; e.g. a 1080 px wide
		// screen gives a height of 270 px.
		mParam = (FrameLayout.LayoutParams) mImg.getLayoutParams();
		mParam.height = mContext.getResources().getDisplayMetrics().widthPixels / 4;
		mImg.setLayoutParams(mParam);

		return convertView;
	}
}
