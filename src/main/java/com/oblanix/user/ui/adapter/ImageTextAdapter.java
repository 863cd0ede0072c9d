/*
 * Shows one page of BeanOrderHotTag entries as a grid of square images with titles, copying just
 * that page out of a larger list. Title line count and text size shrink as titles get longer, and
 * the length thresholds are higher when the app language matches Locale.US.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.network.Entity.BeanOrderHotTag;
import com.oblanix.user.network.ImageLoader2;
import com.oblanix.user.ui.view.SquareImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImageTextAdapter extends BaseListAdapter<BeanOrderHotTag> {

	Context context;

	public ImageTextAdapter(Context context) {
		this.context = context;
		setLayoutInflater(LayoutInflater.from(context));
	}

	public ImageTextAdapter(Context context, List<BeanOrderHotTag> data,
			int page, int pageSize) {
		this.context = context;
		setLayoutInflater(LayoutInflater.from(context));
		setData(data, page, pageSize);
	}

	/**
	 * Copies only the slice for the page into a new list. For example, page 2 with pageSize 8
	 * covers indices 16 to 23, and a 20-item list yields items 16 to 19; a page past the end
	 * yields an empty list. It does not call notifyDataSetChanged.
	 */
	public void setData(List<BeanOrderHotTag> data, int page, int pageSize) {

		int start = page * pageSize;
		int end = start + pageSize;
		this.data = new ArrayList<BeanOrderHotTag>();
		for (int index = start; index < data.size() && index < end; index++) {
			this.data.add(data.get(index));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup paramViewGroup) {

		ImageTextViewHolder holder;

		if (convertView == null) {
			holder = new ImageTextViewHolder();
			convertView = inflater.inflate(R.layout.new_item_grid, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.contentImage = (SquareImageView) convertView
					.findViewById(R.id.img_content);
			convertView.setTag(holder);
		} else {
			holder = (ImageTextViewHolder) convertView.getTag();
		}

		final BeanOrderHotTag item = data.get(position);
		String title = item.getTitle();
		// Title length picks lines and size. In US English, over 24 characters gives 3 lines at 8,
		// over 12 gives 2 lines at 10, and otherwise 1 line at 12; in other languages the cut-offs
		// are 12 and 5. A 15-character title thus gets 2 lines in US English and 3 lines in the
		// others.
		if (AppUtils.getLanguage().equals(Locale.US.toString())) {
			if (title.length()>24) {
				holder.nameText.setLines(3);
				holder.nameText.setTextSize(8);
			} else if (title.length() > 12) {
				holder.nameText.setLines(2);
				holder.nameText.setTextSize(10);
			} else {
				holder.nameText.setLines(1);
				holder.nameText.setTextSize(12);
			}
		}else {
			if (title.length() > 12) {
				holder.nameText.setLines(3);
				holder.nameText.setTextSize(8);
			} else if (title.length() > 5) {
				holder.nameText.setLines(2);
				holder.nameText.setTextSize(10);
			} else {
				holder.nameText.setLines(1);
				holder.nameText.setTextSize(12);
			}
		}

		holder.nameText.setText(item.getTitle());
		ImageLoader2.loadRoundedImage(context, item.getPhoto(), holder.contentImage,
				R.drawable.image_bg_n, false, false, 0);

		return convertView;
	}

	private class ImageTextViewHolder {
		TextView nameText;
		SquareImageView contentImage;
	}
}
