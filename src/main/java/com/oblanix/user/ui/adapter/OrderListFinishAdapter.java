/*
 * Backs a list of orders with one in-memory list: callers append entities with put, empty it with
 * resetData and then notify, and the list reads count, items and row views from it. getView reuses
 * rows through a holder stored as the view tag. It picks an icon from the order's type id, formats
 * the add time, and shows either a red review prompt with a warning icon or the gray state text.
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

import com.oblanix.user.R;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.network.Entity.BuyOrderEntity;

import java.util.ArrayList;
import java.util.List;

public class OrderListFinishAdapter extends BaseAdapter implements Filterable {
	private Context mContext;
	/**
	 * Shared by put, resetData and every getter; positions index straight into it, so the caller
	 * must call notifyDataSetChanged after changing it.
	 */
	private List<BuyOrderEntity> mCurrentList = new ArrayList<BuyOrderEntity>();
	 private LayoutInflater mInflater ;
 
	 private String LastStatue ;
	public OrderListFinishAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setLastStatue(String lastStatue)
	{
		LastStatue = lastStatue ;
	}
	
	
	/**
	 * Appends with no duplicate check and no refresh; the caller notifies once after a batch.
	 */
	public void put(BuyOrderEntity order) {
		mCurrentList.add(order);
	}

	@Override
	public int getCount() {
		return mCurrentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCurrentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the list is cleared and refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rView = null;
		ItemHolder holder = null;
		// A row is inflated only when the list offers no recycled view, and its holder is kept as
		// the tag so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			holder = new ItemHolder();
			 
			rView = mInflater.inflate(R.layout.order_list_item_finish, null);
			 
			holder.typeIcon = (ImageView) rView.findViewById(R.id.work_type);
			holder.photo = (ImageView) rView.findViewById(R.id.work_type);

			holder.title = (TextView) rView.findViewById(R.id.goods_title);
			holder.orderTime = (TextView) rView.findViewById(R.id.order_time);
			holder.status = (TextView) rView.findViewById(R.id.tasker_status);
			holder.warning = (ImageView)rView.findViewById(R.id.warning_icon) ;

			rView.setTag(holder);
		} else {

			holder = (ItemHolder) convertView.getTag();
			rView = convertView;
		}

		BuyOrderEntity order = mCurrentList.get(position);
		String type = order.getType_id();
		// Every branch sets an icon, so a recycled row never keeps the previous order's icon; any
		// id other than "1", "2" or "4", "5" included, gets the assistant icon.
		if(type.equals("1"))
		{
			holder.typeIcon.setImageResource(R.drawable.order_icon_buy);
		}else if(type.equals("2"))
		{
			holder.typeIcon.setImageResource(R.drawable.order_icon_take) ;
			
		}else if(type.equals("4"))
		{
			holder.typeIcon.setImageResource(R.drawable.order_icon_send) ;
		}
		else{
				holder.typeIcon.setImageResource(R.drawable.order_icon_assistant) ;
		}
		
		  
		holder.orderTime.setText(AppUtils.formatTime(order.getAddtime()));
		  
		String nextAction = order.getStateContent().getNextState() ;
		order.getStateContent().getCurState() ;
		
		String showtext = order.getStateContent().getStateText() ;
		// A user_review next state replaces the server's state text with the local review prompt;
		// both branches set text, color and warning visibility so a recycled row is fully reset.
		if(nextAction.equals("user_review"))
		{
			holder.status.setText(mContext.getString(R.string.waiting_for_review)) ;
			holder.status.setTextColor(mContext.getResources().getColor(R.color.red_light)) ;
			holder.warning.setVisibility(View.VISIBLE) ;
			
		}else{
			holder.status.setText(showtext) ;
			holder.status.setTextColor(mContext.getResources().getColor(R.color.text_gray)) ;
			holder.warning.setVisibility(View.GONE) ;
		}
		
		
		String name = order.getName();
		holder.title.setText(name);
		
		mContext.getResources().getColor(R.color.black_dark) ;
		
 
		return rView;
	}

	private class ItemHolder {
		TextView orderTime;
		 
		ImageView typeIcon ;
		
		ImageView photo;

		TextView status;
		TextView title;
		ImageView warning ;
	}

	@Override
	public Filter getFilter() {
		return null;
	}
	public void resetData()
	{
		// Only empties the list; the caller must notify the list view before it redraws.
		mCurrentList.clear() ;
	}

}
