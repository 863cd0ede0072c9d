/*
 * Renders each KeyValueFlag as a row with its value text and a pressed or normal selection icon,
 * depending on whether the item is enabled. Rows reuse their inflated views through a ViewHolder
 * kept in the view tag. While binding an enabled item whose remark is "1", the adapter calls the
 * registered SetIsEditCallBack.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.network.Entity.KeyValueFlag;

public class ErroTypeAdapter extends BaseListAdapter<KeyValueFlag> {

	/**
	 * Shared by every getView call and reassigned on each, so it only ever refers to the row
	 * currently being bound.
	 */
	ViewHolder holder = null;
	Context context;
	SetIsEditCallBack callBack;
	int res;

	public ErroTypeAdapter(Context context) {
		this.context = context;
	}
	
	public void setColor(int res) {
		this.res = res;
	}

	public void setCallBack(SetIsEditCallBack callBack) {
		this.callBack = callBack;
	}

	public View getView(int position, View convertView, ViewGroup paramViewGroup) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.errotype_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.select_text);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.select_show);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		KeyValueFlag item = data.get(position);
		
		holder.text.setText(item.getValue());
		// The callback fires on every bind of such a row, including rebinds while scrolling, so
		// setCallBack must be called before these rows are drawn.
		if (item.getEnabled()) {
			if("1".equals(item.getRemark())) {
				callBack.isEditCallBack();
			}
			holder.icon.setImageResource(R.drawable.abnormal_btn_select_press);
		} else {
			holder.icon.setImageResource(R.drawable.abnormal_btn_select_normal);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView text;
		ImageView icon;
	}

	public interface SetIsEditCallBack {
		void isEditCallBack();
	}
}
