/*
 * Shows orders as rows with a today or tomorrow icon, the formatted add time, the order name and a
 * status. update refreshes the list after replacing the data. put and resetData change the list
 * without refreshing, so callers must call notifyDataSetChanged afterwards.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.bbtim.testim.ImImageView;
import com.oblanix.user.R;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.network.Entity.VxtOrderDetail_Data;

import java.util.ArrayList;
import java.util.List;

public class DocumentOrderListAdapter extends BaseListAdapter<VxtOrderDetail_Data> {
	private Context mContext;
	/**
	 * Only written by setLastStatue.
	 */
	private String LastStatue;

	public DocumentOrderListAdapter(Context context) {
		mContext = context;
		// Sets the inherited inflater from the context, so getView works without further setup.
		this.inflater = LayoutInflater.from(context);
	}

	public void setLastStatue(String LastStatue) {
		this.LastStatue = LastStatue;
	}

	private class DocumentOrderViewHolder {
		ImageView typeIcon;
		TextView orderTime;
		TextView goodsTitle;
		/**
		 * typeImage and typeIcon are both looked up from R.id.work_type, so they refer to the same
		 * view.
		 */
		ImImageView typeImage;
		TextView taskerStatus;
		ImageView warningIcon;
	}

	@Override
	public void update(List<VxtOrderDetail_Data> mData) {
		super.update(mData);
		notifyDataSetChanged();
	}

	/**
	 * Appends without notifying the list.
	 */
	public void put(VxtOrderDetail_Data mData) {
		data.add(mData);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DocumentOrderViewHolder holder;
		if (convertView == null) {
			holder = new DocumentOrderViewHolder();
			convertView = inflater.inflate(R.layout.order_list_item_finish, null);
			holder.typeImage = (ImImageView) convertView.findViewById(R.id.work_type);
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.work_type);
			holder.goodsTitle = (TextView) convertView.findViewById(R.id.goods_title);
			holder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
			holder.taskerStatus = (TextView) convertView.findViewById(R.id.tasker_status);
			holder.warningIcon = (ImageView) convertView.findViewById(R.id.warning_icon);
			convertView.setTag(holder);
		}else {
			holder = (DocumentOrderViewHolder) convertView.getTag();
		}
		
		VxtOrderDetail_Data orderDetail = data.get(position);
		
		// AppUtils.isToday decides from the ETA and add time whether the today or the tomorrow
		// icon is shown.
		boolean isToday = AppUtils.isToday(orderDetail.getEta(), orderDetail.getAddtime());
		if (isToday) {
			holder.typeImage.setImageResource(R.drawable.order_icon_today);
		}else{
			holder.typeImage.setImageResource(R.drawable.order_icon_tomorrow);
		}
		
		holder.orderTime.setText(AppUtils.formatTime(orderDetail.getAddtime()));
		
		String nextStatus = orderDetail.getState_content().getNextState();
		String state_text = orderDetail.getState_content().getStateText();
		// A next state of "user_review" shows the waiting-for-review text in green with the
		// warning icon. Any other state shows its state text in gray with the icon hidden.
		if (nextStatus.equals("user_review")) {
			holder.taskerStatus.setText(mContext.getString(R.string.waiting_for_review));
			holder.taskerStatus.setTextColor(mContext.getResources().getColor(R.color.text_green));
			holder.warningIcon.setVisibility(View.VISIBLE);
		}else {
			holder.taskerStatus.setText(state_text);
			holder.taskerStatus.setTextColor(mContext.getResources().getColor(R.color.text_gray));
			holder.warningIcon.setVisibility(View.GONE);
		}
		String goodsTitle = orderDetail.getName();
		holder.goodsTitle.setText(goodsTitle);
		
		return convertView;
	}

	/**
	 * Creates an empty list when none exists and clears it otherwise, without notifying the list.
	 */
	public void resetData(){
		if(data==null){
			data=new ArrayList<VxtOrderDetail_Data>();
		}else{
			data.clear();
		}
	}
	
}
