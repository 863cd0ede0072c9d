/*
 * Shows a list of BuyOrderEntity orders. Each row has an icon for the order type, the tasker's
 * avatar and name, the goods title, a status text, and a badge for some states. Callers fill the
 * list with put and empty it with resetData; neither redraws, so notifyDataSetChanged must follow.
 * Rows reuse their views through OrderViewHolder kept in the view tag.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.Entity.StateContent;
import com.oblanix.user.network.Entity.VxtOrderDetail_Tasker;
import com.oblanix.user.network.ImageLoader2;
import com.oblanix.user.ui.view.BadgeView;
import com.oblanix.user.ui.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter implements Filterable {

	private Context mContext;
	private LayoutInflater mInflater;

	private List<BuyOrderEntity> mCurrentList = new ArrayList<BuyOrderEntity>();
	private String LastStatue;


	public void setLastStatue(String lastStatue) {
		LastStatue = lastStatue;
	}

	public OrderListAdapter(Context context) {

		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Appends without checking for duplicates, so the same order put twice appears twice.
	 */
	public void put(BuyOrderEntity boe) {
		mCurrentList.add(boe);
	}

	@Override
	public int getCount() {
		return mCurrentList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mCurrentList.get(pos);
	}

	@Override
	public long getItemId(int p1) {
		return p1;
	}

	@Override
	public View getView(int Position, View ConvertView, ViewGroup Parent) {

		OrderViewHolder holder;

		if (ConvertView == null) {
			holder = new OrderViewHolder();
			ConvertView = mInflater.inflate(R.layout.order_list_item, null);
			holder.workType = (ImageView) ConvertView
					.findViewById(R.id.work_type);
			holder.photo = (CircularImage) ConvertView
					.findViewById(R.id.tasker_photo);
			holder.goodsTitle = (TextView) ConvertView
					.findViewById(R.id.goods_title);
			holder.taskerName = (TextView) ConvertView
					.findViewById(R.id.tasker_name);
			holder.taskerStatus = (TextView) ConvertView
					.findViewById(R.id.tasker_status);
			holder.promptBadge = (BadgeView) ConvertView
					.findViewById(R.id.list_prompt);
			ConvertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) ConvertView.getTag();
		}

		BuyOrderEntity list = mCurrentList.get(Position);

		// Type ids "1", "2" and "4" pick the buy, take and send icons, and any other id, such as
		// "3", gets the assist icon. getType_id must not return null, since equals is called on
		// it.
		if (list.getType_id().equals("1")) {
			holder.workType.setImageResource(R.drawable.index_assign_icon_buy);
		} else if (list.getType_id().equals("2")) {
			holder.workType
					.setImageResource(R.drawable.index_assign_icon_take);
		} else if (list.getType_id().equals("4")) {
			holder.workType.setImageResource(R.drawable.index_assign_icon_send);
		} else {
			holder.workType
					.setImageResource(R.drawable.index_assign_icon_assit);
		}
		String state = list.getState();
		// The badge shows only for these five exact state strings and is hidden for every other
		// state, which also clears it on recycled rows. getState must not be null.
		if (state.equals("tasker_password_receipt")
				|| state.equals("buy_tasker_update_price")
				|| state.equals("buy_tasker_will_delivery")
				|| state.equals("send_tasker_update_goods")
				|| state.equals("send_tasker_will_delivery")) {
			holder.promptBadge.setVisibility(View.VISIBLE);
		} else {
			holder.promptBadge.setVisibility(View.GONE);
		}
		String content = list.getName();
		
		holder.goodsTitle.setText(content);

		// The tasker must be non-null. A null name sets empty text so a recycled row does not keep
		// the previous name.
		VxtOrderDetail_Tasker ti = list.getTasker();
		if(ti.getName()!=null) {
			holder.taskerName
			.setText(ti.getName());
		} else {
			holder.taskerName
			.setText("");
		}

		// A non-empty avatar is turned into a size "100" URL and loaded with a placeholder.
		// Otherwise the app icon is set, which also replaces an avatar left on a recycled row.
		if (ti.getAvatar() != null && ti.getAvatar().length() > 0) {
			String mPhoto = ti.getAvatar();

			String photoUrl = ImageUtils
					.getImageUrl(KMApplication.getInstance(), mPhoto, "100");

			ImageLoader2.loadWithPlaceholder(mContext, photoUrl, holder.photo,R.drawable.image_bg_n);
		} else {
			holder.photo.setImageResource(R.drawable.app_icon);
		}
		// The status text comes from the order's StateContent, which must be non-null.
		StateContent sc = list.getStateContent();
		holder.taskerStatus.setText(sc.getStateText());
		return ConvertView;

	}

	/**
	 * Empties the list without redrawing; call notifyDataSetChanged before refilling or showing
	 * it.
	 */
	public void resetData() {
		mCurrentList.clear();
	}
	private class OrderViewHolder {
		ImageView workType;
		CircularImage photo;
		TextView goodsTitle;
		TextView taskerName;
		TextView taskerStatus;
		BadgeView promptBadge;
	}

	public Filter getFilter() {
		return null;
	}

}
