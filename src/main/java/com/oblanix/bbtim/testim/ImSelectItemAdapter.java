/*
 * List adapter that shows only each item's value, in a single TextView from the im_select_item
 * layout.
 */
package com.oblanix.bbtim.testim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblanix.bbtim.R;
import com.oblanix.user.ui.adapter.BaseListAdapter;

public class ImSelectItemAdapter extends BaseListAdapter<LabelValueItem>{
	
	public ImSelectItemAdapter(Context context) {
		setLayoutInflater(LayoutInflater.from(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.im_select_item, null);
			holder = (TextView) (convertView.findViewById(R.id.tv_item));
			// The TextView itself is the tag, so a recycled row needs no holder class and no
			// lookup.
			convertView.setTag(holder);
		} else {
			holder = (TextView) convertView.getTag();
		}
		ImKeyValue pair = data.get(position);
		holder.setText(pair.getValue());
		return convertView;
	}

}
