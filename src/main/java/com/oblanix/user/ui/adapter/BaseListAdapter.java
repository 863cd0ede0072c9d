package com.oblanix.user.ui.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters: the rows and the inflater. update keeps the given list
 * itself and does not notify; subclasses notify.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected List<T> data = new ArrayList<T>();
	protected LayoutInflater inflater;

	public void setLayoutInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public void update(List<T> items) {
		data = items;
	}

	public List<T> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
