/*
 * Lists city names from the ArrayList passed to the constructor, one TextView row per string. The
 * caller's list reference itself is kept, so changes the caller makes to that list show after
 * notifyDataSetChanged.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.oblanix.user.R;

import java.util.ArrayList;

public class OpenningCityListAdapter extends BaseAdapter implements Filterable {

	private Context mContext;
	private LayoutInflater mInflater;
	private String LastStatue;

	public void setLastStatue(String lastStatue) {
		LastStatue = lastStatue;
	}

	private ArrayList<String> mCurrentList = new ArrayList<String>();

	public OpenningCityListAdapter(Context context,
			ArrayList<String> JsonArraylist) {
		mCurrentList = JsonArraylist;
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mCurrentList.size();
	}

	@Override
	public Object getItem(int p1) {
		return mCurrentList.get(p1);
	}

	@Override
	public long getItemId(int p1) {
		// The row id is simply the position.
		return p1;
	}

	@Override
	public View getView(int Position, View ConvertView, ViewGroup Parent) {
		// A fresh row is inflated on every call and ConvertView is not used, so each visible row
		// gets a new view.
		View convertView = mInflater.inflate(R.layout.city_list_item,null);
		TextView listItemTV = (TextView) convertView.findViewById(R.id.list_item);
		
		listItemTV.setText(mCurrentList.get(Position));
		return convertView;
	}

	public Filter getFilter() {
		return null;
	}
}
