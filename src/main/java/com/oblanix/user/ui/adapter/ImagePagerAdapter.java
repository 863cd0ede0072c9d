package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblanix.user.KMApplication;
import com.oblanix.user.network.Entity.AdsItem;
import com.oblanix.user.ui.image.ImageLoadListener;

import java.util.List;

/**
 * Endless banner pager: with more than one ad the page count is Integer.MAX_VALUE and page n
 * shows ad n % size. Tapping a page passes the ad's link to the callback.
 */
public class ImagePagerAdapter extends PagerAdapter {

	public interface ItemClickCallBack {
		void adItemClick(String data);
	}

	private Context context;
	private List<AdsItem> list;
	private ItemClickCallBack callBack;

	public ImagePagerAdapter(Context context, List<AdsItem> list, ItemClickCallBack callBack) {
		this.context = context;
		this.list = list;
		this.callBack = callBack;
	}

	public static int getSize(List<?> list) {
		return list == null ? 0 : list.size();
	}

	/** The number of ads, for the indicator dots. */
	public int getRealCount() {
		return getSize(list);
	}

	@Override
	public int getCount() {
		return getSize(list) > 1 ? Integer.MAX_VALUE : getSize(list);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final AdsItem item = list.get(position % getSize(list));
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		KMApplication.getInstance().ImageLoad(item.getPhoto(), new ImageLoadListener(imageView, context));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.adItemClick(item.getUrl());
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
