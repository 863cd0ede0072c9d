/*
 * List adapter that shows each item as a key line and a value line, using the im_adapter_edit row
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

public class ImEditAdapter extends BaseListAdapter<LabelValueItem> {
	
	public ImEditAdapter(Context context) {
		setLayoutInflater(LayoutInflater.from(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when the list offers no recycled view; the ViewHolder stored
		// as the view's tag avoids repeated findViewById calls on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.im_adapter_edit, null);
			holder.keyView = (TextView) convertView.findViewById(R.id.tv_key);
			holder.valueView = (TextView) convertView.findViewById(R.id.tv_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImKeyValue pair = data.get(position);
		holder.keyView.setText(pair.getKey());
		holder.valueView.setText(pair.getValue());
		return convertView;
	}
	
	private class ViewHolder {
		public TextView keyView;
		public TextView valueView;
	}

}
