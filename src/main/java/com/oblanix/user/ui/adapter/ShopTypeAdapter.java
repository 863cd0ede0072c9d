/*
 * Binds BeanSelect items to rows of item_shop_type in one of three modes chosen at construction: a
 * text-only type list, full-width shop banners, or square product tiles with a cart-count badge.
 * getView sizes and shows views only when it inflates a new row, then on every call loads the
 * image and sets the text for that position. In product mode each bound badge is kept by weak
 * reference with its child id as tag, so updateProdctNums can later refresh the badges from
 * ShopDataCache without rebinding the list.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.cache.ShopDataCache;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.network.Entity.BeanSelect;
import com.oblanix.user.network.ImageLoader2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShopTypeAdapter extends BaseListAdapter<BeanSelect> {
	/**
	 * Mode values passed as laytype; getView compares them with a switch and with equality, so
	 * they act as plain ids, not combinable flags.
	 */
	public static final int SHOPTYPE = 1;
	public static final int SHOP = 2;
	public static final int PRODUCT = 4;

	int laytype;
	private Context context;
	/**
	 * Badge views bound in product mode; weak so rows the list drops can be collected, and each
	 * view's tag holds the child id it currently shows.
	 */
	private List<WeakReference<TextView>> img_tags;

	public ShopTypeAdapter(Context context, int laytype) {

		this.laytype = laytype;
		this.context = context;
		// The base class's inflater must be set here because getView inflates through it.
		this.setLayoutInflater(LayoutInflater.from(context));
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopTypeViewHolder viewHolder;
		int wi, he;
		FrameLayout.LayoutParams params;
		FrameLayout.LayoutParams op;
		if (convertView == null) {
			viewHolder = new ShopTypeViewHolder();
			convertView = inflater.inflate(R.layout.item_shop_type, null);
			viewHolder.tagText = (TextView) convertView
					.findViewById(R.id.tag_img);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.img_type);
			viewHolder.typeText = (TextView) convertView
					.findViewById(R.id.tv_type);
			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.overlay = (TextView) convertView
					.findViewById(R.id.l_over);

			// Sizing happens only on first inflate; laytype is fixed for the adapter, so a
			// recycled row already has the size for this mode.
			params = (FrameLayout.LayoutParams) viewHolder.image
					.getLayoutParams();
			op = (FrameLayout.LayoutParams) viewHolder.overlay
					.getLayoutParams();

			switch (laytype) {
			case SHOPTYPE:
				viewHolder.typeText.setVisibility(View.VISIBLE);
				viewHolder.image.setVisibility(View.GONE);
				viewHolder.typeText.setPadding(5, 10, 5, 15);
				break;

			case SHOP:
				viewHolder.typeText.setVisibility(View.GONE);
				// The banner fills the screen width at a 3:1 ratio, e.g. a 1080 px wide screen
				// gives 1080 x 360, and the overlay gets the same size so it covers the image
				// exactly.
				wi = context.getResources().getDisplayMetrics().widthPixels;
				he = wi / 3;
				params.width = wi;
				params.height = he;

				viewHolder.image.setLayoutParams(params);

				op.width = wi;
				op.height = he;
				viewHolder.overlay.setLayoutParams(op);

				viewHolder.overlay.setVisibility(View.VISIBLE);
				viewHolder.titleText.setVisibility(View.VISIBLE);
				break;

			case PRODUCT:
				// A square tile a third of the screen wide, padded by a sixth of that on each
				// side, e.g. 1080 px gives a 360 x 360 tile with 60 px padding.
				he = context.getResources().getDisplayMetrics().widthPixels;
				he /= 3;
				params.height = he;
				params.width = he;
				int offset = he / 6;
				viewHolder.image.setPadding(offset, offset, offset, offset);
				viewHolder.image.setLayoutParams(params);
				viewHolder.typeText.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}

			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ShopTypeViewHolder) convertView
					.getTag();

		}

		String img_url = data.get(position).getUrl();
		if (laytype == PRODUCT) {
			if (img_tags == null) {
				img_tags = new ArrayList<WeakReference<TextView>>();
			}
			// Rebinding a recycled row overwrites this tag, so the badge always refers to the item
			// it currently shows.
			viewHolder.tagText.setTag(data.get(position).getId_child());
			img_tags.add(new WeakReference<TextView>(viewHolder.tagText));
			int num = ShopDataCache.getInstance().getCartCount(context,
					data.get(position).getId_child());
			// Counts of zero or less hide the badge with INVISIBLE, which keeps its space so the
			// tile does not shift.
			if (num > 0) {
				viewHolder.tagText.setVisibility(View.VISIBLE);
				viewHolder.tagText.setText(num + "");
			} else {
				viewHolder.tagText.setVisibility(View.INVISIBLE);
			}
			// Product tiles request a 200 size variant and shop banners a 400 one; each URL is
			// also stored as the image tag.
			String url = ImageUtils.getResizedUrl(
					KMApplication.getInstance(), data.get(position).getUrl(),
					"200");
			viewHolder.image.setTag(url);
			ImageLoader2.loadWithPlaceholder(context, url,
					viewHolder.image, R.drawable.image_bg_n);
		} else if (laytype == SHOP && data.get(position).getLogo() != null) {
			String url = ImageUtils.getResizedUrl(
					KMApplication.getInstance(), data.get(position).getUrl(),
					"400");
			viewHolder.image.setTag(url);
			ImageLoader2.loadRoundedImage(context, url, viewHolder.image, R.drawable.image_bg_n,
					false, true, 1.0F);
		} else {
            // Type rows, and shop rows whose logo is null, load the unresized URL.
            viewHolder.image.setTag(img_url);
            ImageLoader2.loadRoundedImage(context, img_url, viewHolder.image, R.drawable.image_bg_n,
                    false, true, 1.0F);
		}
		// Visibility set at inflate time decides which label gets the name: type and product rows
		// use typeText, banners use titleText.
		if (viewHolder.typeText.getVisibility() == View.VISIBLE) {
			viewHolder.typeText.setText(data.get(position).getName());
		} else if (laytype == SHOP) {
			viewHolder.titleText.setText(data.get(position).getName());
		}

		return convertView;
	}

	private class ShopTypeViewHolder {
		TextView typeText;
		TextView titleText;
		TextView overlay;
		ImageView image;
		TextView tagText;
	}

	/**
	 * Recomputes every remembered badge from ShopDataCache; entries whose view was collected are
	 * skipped, and a zero count sets the text to 0 but hides the badge.
	 */
	public void updateProdctNums() {
		if (img_tags != null && img_tags.size() > 0) {
			for (WeakReference<TextView> wt : img_tags) {
				if (wt.get() == null) {
					continue;
				}
				TextView tv = wt.get();
				String idc = (String) tv.getTag();
				int num = ShopDataCache.getInstance().getCartCount(context, idc);
				tv.setText(num + "");
				if (num != 0) {
					tv.setVisibility(View.VISIBLE);
				} else {
					tv.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

}
