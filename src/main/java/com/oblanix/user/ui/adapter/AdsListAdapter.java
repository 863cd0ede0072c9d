/*
 * Shows banners as rows with an image, a title and a content line, reusing rows through a view
 * holder kept in each view's tag. The constructor sets the inherited inflater from the given
 * context before any row is built.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.common.Logger;
import com.oblanix.user.network.Entity.Banner;
import com.oblanix.user.network.ImageLoader2;

public class AdsListAdapter extends BaseListAdapter<Banner> {
	private Context context;
	public AdsListAdapter(Context context) {
		super();
		this.context = context;
		// Without this the inherited inflater would not be set for getView.
		this.setLayoutInflater(LayoutInflater.from(context));
	}

	private class AdsViewHolder {
		ImageView logoImage;
		TextView titleText;
		TextView detailText;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AdsViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new AdsViewHolder();
			// Inflated with a null parent, so the row is not attached here; the list attaches it
			// itself.
			convertView = inflater.inflate(R.layout.item_recommend, null);
			viewHolder.logoImage = (ImageView) convertView.findViewById(R.id.img_logo);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.detailText = (TextView) convertView.findViewById(R.id.tv_detail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AdsViewHolder) convertView.getTag();
		}
		Banner ad=data.get(position);
		// Logs the image URL of each row as it is bound.
		Logger.logInfo("---1"+ad.getImageUrl());
		// The URL is put on the image view as its tag before the load starts.
		viewHolder.logoImage.setTag(ad.getImageUrl());
		// Loads the rounded image from the banner's URL into the logo view through ImageLoader2,
		// with the image_bg_n drawable and fixed option values.
		ImageLoader2.loadRoundedImage(context, ad.getImageUrl(), viewHolder.logoImage, R.drawable.image_bg_n, false, true, 1.0F);
		viewHolder.detailText.setText(ad.getContent());
		viewHolder.titleText.setText(ad.getName());
		
		return convertView;
	}

}
