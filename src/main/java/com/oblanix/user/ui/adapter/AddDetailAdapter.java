/*
 * Shows a list of address entries and picks the icon, texts and visible views from each entry's
 * integer type, 0 to 5. Rows are recycled through a view holder that keeps the layout's first
 * padding, so the padding change made for type 5 does not carry over to a reused row. For types 1
 * to 4, the right-hand icon stores the row position as its tag, and a click passes that position
 * to the IconClick listener set through setIconClick. A tag of -1 marks rows where that icon is
 * hidden.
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
import com.oblanix.user.network.Entity.AddDetail;

/**
 * The inherited inflater and data list are used as they are; neither constructor sets the
 * inflater.
 */
public class AddDetailAdapter extends BaseListAdapter<AddDetail>{
	private Context context;
	/**
	 * Click receiver for the right-hand icon; it may stay null, and clicks are then ignored.
	 */
	private IconClick click;
	/**
	 * Only read for type 5, where it switches on the fixed 15 dp vertical padding.
	 */
	private boolean isSinglePage;

	public AddDetailAdapter(Context context) {
		super();
		this.context = context;
	}

	public AddDetailAdapter(Context context, boolean isSinglePage) {
		super();
		this.context = context;
		this.isSinglePage = isSinglePage;
	}

	private class AddDetailViewHolder{
		private ImageView typeIcon;
		private TextView nameText,detailText;
		private ImageView deleteIcon;
		/**
		 * The padding the inflated layout had at first, saved once per view so every reuse can
		 * restore it.
		 */
		private int padLeft, padTop, padRight, padBottom;
	}
	
	/**
	 * Can be set at any time, because the click listeners read this field when the click happens.
	 */
	public void setIconClick(IconClick click){
		this.click = click;
	}
	
	public interface IconClick{
		public void iconClick(int position);
	}
	
	/**
	 * Reuses the holder stored in the view's tag, resets padding, then fills the views for the
	 * entry's type. After that it wires the icon click for types other than 0 and 5.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddDetailViewHolder viewHolder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_add_detail, null);
			viewHolder = new AddDetailViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.add_name);
			viewHolder.detailText = (TextView) convertView.findViewById(R.id.add_detail);
			viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_item);
			viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.tv_icon);
			// Captured before any type-specific change, so these are the layout's own values.
			viewHolder.padLeft = convertView.getPaddingLeft();
			viewHolder.padTop = convertView.getPaddingTop();
			viewHolder.padRight = convertView.getPaddingRight();
			viewHolder.padBottom = convertView.getPaddingBottom();
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (AddDetailViewHolder) convertView.getTag();
		}
		// Restores the saved padding on every bind. Example: a view first bound as type 5 with
		// single-page padding and then reused for type 2 gets its first padding back.
		convertView.setPadding(viewHolder.padLeft, viewHolder.padTop, viewHolder.padRight, viewHolder.padBottom);
		
		AddDetail addDetail = data.get(position);
		
		switch (addDetail.getAddType()) {
		case 0:
			viewHolder.typeIcon.setImageResource(R.drawable.address_icon_map);
			viewHolder.nameText.setText(addDetail.getAdd_name());
			// An empty or null detail hides the second line instead of leaving a blank gap.
			if(TextUtils.isEmpty(addDetail.getAdd_detail())){
				viewHolder.detailText.setVisibility(View.GONE);
			}else {
				viewHolder.detailText.setVisibility(View.VISIBLE);
				viewHolder.detailText.setText(addDetail.getAdd_detail());
			}
			// The -1 tag makes any listener left on this recycled icon skip the callback.
			viewHolder.deleteIcon.setTag(-1);
			viewHolder.deleteIcon.setVisibility(View.GONE);
			viewHolder.nameText.setSingleLine(false);
			break;
		case 1:
			viewHolder.typeIcon.setImageResource(R.drawable.mine_icon_region_n);
			viewHolder.nameText.setText(addDetail.getAdd_detail());
			viewHolder.deleteIcon.setImageResource(R.drawable.mine_icon_reward_n);
			// The position tag is read back in the click handler, so a recycled view reports the
			// row it now shows.
			viewHolder.deleteIcon.setTag(position);
			viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(click != null && (Integer)v.getTag() != -1){
						click.iconClick((Integer)v.getTag());
					}
				}
			});
			viewHolder.detailText.setVisibility(View.GONE);
			viewHolder.deleteIcon.setVisibility(View.VISIBLE);
			viewHolder.nameText.setSingleLine(false);
			break;
		// Types 2, 3 and 4 differ only in the right-hand drawable. Their click listener is
		// installed after the switch.
		case 2:
			viewHolder.typeIcon.setImageResource(R.drawable.mine_icon_region_n);
			viewHolder.nameText.setText(addDetail.getAdd_detail());
			viewHolder.deleteIcon.setImageResource(R.drawable.address_icon_general);
			viewHolder.detailText.setVisibility(View.GONE);
			viewHolder.deleteIcon.setVisibility(View.VISIBLE);
			viewHolder.nameText.setSingleLine(false);
			break;
		case 3:
			viewHolder.typeIcon.setImageResource(R.drawable.mine_icon_region_n);
			viewHolder.nameText.setText(addDetail.getAdd_detail());
			viewHolder.deleteIcon.setImageResource(R.drawable.address_icon_work);
			viewHolder.detailText.setVisibility(View.GONE);
			viewHolder.deleteIcon.setVisibility(View.VISIBLE);
			viewHolder.nameText.setSingleLine(false);
			break;
		case 4:
			viewHolder.typeIcon.setImageResource(R.drawable.mine_icon_region_n);
			viewHolder.nameText.setText(addDetail.getAdd_detail());
			viewHolder.deleteIcon.setImageResource(R.drawable.address_icon_home);
			viewHolder.detailText.setVisibility(View.GONE);
			viewHolder.deleteIcon.setVisibility(View.VISIBLE);
			viewHolder.nameText.setSingleLine(false);
			break;
		// Type 5 shows both name and detail, with the name kept to one line. In single-page mode
		// the row also gets 15 dp top and bottom padding and none on the sides, converted by
		// AppUtils.dipToPx.
		case 5:
			if(isSinglePage){
				int dp15 = AppUtils.dipToPx(context, 15.0F);
				convertView.setPadding(0, dp15, 0, dp15);
			}
			viewHolder.typeIcon.setImageResource(R.drawable.address_icon_search);
			viewHolder.nameText.setText(addDetail.getAdd_name());
			viewHolder.nameText.setSingleLine(true);
			viewHolder.detailText.setText(addDetail.getAdd_detail());
			viewHolder.detailText.setVisibility(View.VISIBLE);
			viewHolder.deleteIcon.setVisibility(View.GONE);
			break;
		}
		
		// Every type other than 0 and 5, including values the switch does not handle, gets the
		// position tag and a listener that reports the tag.
		if(addDetail.getAddType() != 0 && addDetail.getAddType() != 5){
			viewHolder.deleteIcon.setTag(position);
			viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The unboxed tag is compared with -1. A click only passes its position to the
					// listener when a listener is set and the tag is not -1.
					if(click != null && (Integer)v.getTag() != -1){
						click.iconClick((Integer)v.getTag());
					}
				}
			});
		}
		
		return convertView;
	}

}
