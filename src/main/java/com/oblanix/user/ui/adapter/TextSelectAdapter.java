/*
 * Shows BeanSelect names in a one-line list, each with a right-side selected or unselected check
 * drawable unless the adapter is switched to a plain list.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.network.Entity.BeanSelect;

public class TextSelectAdapter extends BaseListAdapter<BeanSelect> {

	private Context context;
	private boolean isNormalList = false;

	public TextSelectAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setIsNormalList(boolean is) {
		this.isNormalList = is;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView txt;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_city_select, null);
			txt = (TextView) convertView.findViewById(R.id.item_city);
			// The TextView itself is the tag, since it is the only view a row needs.
			convertView.setTag(txt);
		} else {
			txt = (TextView) convertView.getTag();
		}
		BeanSelect entity = data.get(position);
		txt.setText(entity.getName());

		// In plain mode no drawable is set here, so a row keeps whatever its layout or an earlier
		// binding gave it.
		if (!isNormalList) {
			if (entity.isSelect()) {
				txt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.general_btn_select_h, 0);
			} else {
				txt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.general_btn_select_n, 0);
			}
		}

		return convertView;
	}

}
