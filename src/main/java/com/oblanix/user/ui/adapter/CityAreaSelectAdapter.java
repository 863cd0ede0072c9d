/*
 * Shows option labels as single text rows, colored green when the option is selected and black
 * otherwise. update refreshes the list itself after replacing the data.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.network.Entity.OptionItem;

import java.util.List;

public class CityAreaSelectAdapter extends BaseListAdapter<OptionItem>{
	Context context;
	public CityAreaSelectAdapter(Context context) {
		this.context = context;
		// Sets the inherited inflater here, so getView can inflate rows without further setup.
		inflater = LayoutInflater.from(context);
	}
	@Override
	public OptionItem getItem(int position) {
		return data.get(position);
	}

	/**
	 * Calls notifyDataSetChanged after the base update, so callers do not need to.
	 */
	@Override
	public void update(List<OptionItem> data) {
		super.update(data);
		notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView tv = null;
		if(convertView == null){
			// The layout's root is the TextView itself, so the view is cast directly.
			tv = (TextView) inflater.inflate(R.layout.item_city_area_select, null);
			// The view is its own tag, so a reused view gives back the same TextView.
			tv.setTag(tv);
		}else{
			tv = (TextView) convertView.getTag();
		}
		OptionItem bean = data.get(position);
		tv.setText(bean.getLabel());
		// getSelected decides the text color on every bind, so a reused row never keeps an old
		// color.
		if (bean.getSelected()) {
			tv.setTextColor(context.getResources().getColor(R.color.text_green));
		}else{
			tv.setTextColor(context.getResources().getColor(R.color.text_black));
		}
		return tv;
	}

}
