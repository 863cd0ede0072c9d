/*
 * Shows coupons with an amount, a name, a date description, a use-type label and a time reminder.
 * The styling depends on whether the coupon is available. Available coupons get a detail button
 * that reports the row position through DetailCall and can show their content. Unavailable ones
 * are grayed out and the button does nothing.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.network.Entity.Coupon;

import java.util.Locale;

public class CuponAdapter extends BaseListAdapter<Coupon>{

	/**
	 * Receives detail-button clicks with the row position. It is not null-checked.
	 */
	private DetailCall call;
	private Context context;
	public CuponAdapter(Context context,DetailCall call) {
		this.call = call;
		this.context = context;
	}

	private class CouponViewHolder {
		public TextView amountText;
		public TextView titleText;
		public TextView typeText;
		public TextView dateText;
		public TextView detailText;
		public TextView timeRemindText;
		private ImageView selectIcon;
		public TextView detailButton;
	}
	
	public interface DetailCall{
		public void callDetail(int position);
	}

	/**
	 * Reuses the holder from the view's tag, then sets the amount, texts and the available or
	 * unavailable styling for the coupon.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CouponViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new CouponViewHolder();
			convertView = inflater.inflate(R.layout.item_coupon, null);
			viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.img_select);
			viewHolder.amountText = (TextView) convertView.findViewById(R.id.tv_amount);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.detailText = (TextView) convertView.findViewById(R.id.tv_detail);
			viewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.detailButton = (TextView) convertView.findViewById(R.id.btn_detail);
			viewHolder.timeRemindText = (TextView) convertView.findViewById(R.id.tv_time_remind);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CouponViewHolder) convertView.getTag();
		}
		Coupon cup = data.get(position);
		// Type "1" shows a money amount; every other type shows a discount.
		if (cup.getType().equals("1")) {//优惠卷
			if (cup.getBalance() > 0) {//余额券
				// The string amount is added to the balance. Example: amount "20" with balance 5.0
				// shows "25.0".
				Double balance = Double.parseDouble(cup.getAmount()) + cup.getBalance();
				viewHolder.amountText.setText("" + balance);
			}else {
				viewHolder.amountText.setText(cup.getAmount());
			}
		}else{
			// Under the US locale the discount becomes 100 minus the value, cut down to an int.
			// Otherwise it is the value times 0.1, printed as a double. Example: "85" shows as 15
			// plus the unit under the US locale and roughly 8.5 plus the unit otherwise.
			if(AppUtils.getLocaleString().equals(Locale.US.toString())){
				viewHolder.amountText.setText((int)(100-Double.parseDouble(cup.getDiscount())) + context.getString(R.string.discount_unit));
			}else{
				viewHolder.amountText.setText((Double.parseDouble(cup.getDiscount())*0.1) + context.getString(R.string.discount_unit));
			}
		}
		viewHolder.titleText.setText(cup.getName());
		viewHolder.dateText.setText(cup.getDistance_desc());
		
		// Unknown use types give an empty label, which clears any text left on a reused row.
		if(!TextUtils.isEmpty(getUseTypeName(cup.getUse_type()))){
			viewHolder.typeText.setText(getUseTypeName(cup.getUse_type()));
		}else{
			viewHolder.typeText.setText("");
		}
		
		
		if(cup.isAvailable()){
			// Ten or fewer days left shows the reminder text formatted with that day count. More
			// days hide it.
			if(cup.getDistance_days()<=10){
				viewHolder.timeRemindText.setVisibility(View.VISIBLE);
				String str=context.getResources().getString(R.string.coupon_time_remind, cup.getDistance_days());
				viewHolder.timeRemindText.setText(str);
			}else{
				viewHolder.timeRemindText.setVisibility(View.GONE);
			}
			viewHolder.dateText.setTextColor(context.getResources().getColor(R.color.text_gray));//date color
			viewHolder.detailButton.setTextColor(context.getResources().getColor(R.color.text_green));
			// The position tag lets the shared listener report the row the view currently shows.
			viewHolder.detailButton.setTag(position);
			viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					call.callDetail((Integer)v.getTag());
				}
			});
			// Whether the content is expanded depends on the coupon's own flag, so the state lasts
			// across rebinds.
			if(cup.isShowDetail()){
				viewHolder.detailText.setVisibility(View.VISIBLE);
				viewHolder.detailText.setText(cup.getContent());
			}else{
				viewHolder.detailText.setVisibility(View.GONE);
			}
			if(cup.isSelect()){
				viewHolder.selectIcon.setVisibility(View.VISIBLE);
			}else{
				Logger.logInfo("position::"+position);
				viewHolder.selectIcon.setVisibility(View.GONE);
			}
			viewHolder.amountText.setBackgroundResource(R.drawable.dot_green);
			viewHolder.detailButton.setTextColor(context.getResources().getColor(R.color.text_green));
			
		}else{
			// Unavailable coupons always show the reminder view. It reads expired when zero or
			// fewer days remain and is blank otherwise.
			viewHolder.timeRemindText.setVisibility(View.VISIBLE);
			if(cup.getDistance_days()<=0){
				viewHolder.timeRemindText.setText(context.getResources().getString(R.string.expired));
			}else{
				viewHolder.timeRemindText.setText("");
			}
			viewHolder.detailText.setVisibility(View.GONE);
			// Removing the listener stops a reused view from opening details for an unavailable
			// coupon.
			viewHolder.detailButton.setOnClickListener(null);

			viewHolder.selectIcon.setVisibility(View.GONE);
			viewHolder.amountText.setBackgroundResource(R.drawable.dot_cicle_gray);
			viewHolder.detailButton.setTextColor(context.getResources().getColor(R.color.text_gray));
		}
		
		return convertView;
	}
	
	/**
	 * Maps "1", "2", "4" and "3" to their service name strings and any other value to an empty
	 * string.
	 */
	public String getUseTypeName(String type){
		return type.equals("1")?context.getString(R.string.service_name_buy):
			(type.equals("2")?context.getString(R.string.service_name_take):
				(type.equals("4")?context.getString(R.string.service_name_deliver):
					(type.equals("3")?context.getString(R.string.service_name_merchant):"")));
	}

}
