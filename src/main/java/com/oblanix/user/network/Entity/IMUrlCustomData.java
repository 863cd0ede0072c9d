/*
 * Parses a custom IM link card from the "data" object of a response. The card has a title, an icon
 * and an array of IMUrlItem entries, each built by IMUrlItem.parse.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMUrlCustomData extends BaseEntity {
	
	String title;
	String icon;
	
	IMUrlItem[] items;
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getIcon() {
		return this.icon;
	}
	
	public void setItems(IMUrlItem[] items) {
		this.items = items;
	}
	
	public IMUrlItem[] getItems() {
		return this.items;
	}
	
	/**
	 * Returns null when there is no "data" key. Under "data", the "item" array is required, and
	 * its absence throws a JSONException to the caller. An empty array leaves items null rather
	 * than an empty array.
	 */
	public static IMUrlCustomData parse(JSONObject jsonObject) throws JSONException {
		IMUrlCustomData imUrl = null;
		if (jsonObject.has("data")) {
			JSONObject object = jsonObject.getJSONObject("data");
			imUrl = new IMUrlCustomData();
			imUrl.setTitle(object.optString("title", ""));
			imUrl.setIcon(object.optString("icon", ""));
			
			JSONArray array = object.getJSONArray("item");
			int length = array.length();
			if (length > 0) {
				IMUrlItem[] items = new IMUrlItem[length];
				for (int i = 0; i < length; i ++) {
					items[i] = IMUrlItem.parse(array.getJSONObject(i));
				}
				imUrl.setItems(items);
			}
		}
		return imUrl;
	}
}
