/*
 * Converts a JSON array of home-page sections into beans. Each bean holds a title, a color, a tag
 * flag and a list of BeanSelect items with name, url and logo. Sections that fail to parse or have
 * no items are left out of the result.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragmentListBean extends BaseEntity{

	/**
	 * 名字
	 */
	private String title;

	/**
	 * 颜色
	 */
	private String color;
	/**
	 * Set to 1 when the section's type contains "tags", and to 0 otherwise.
	 */
	private int tag;
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	/**
	 * 条目
	 */
	private List<BeanSelect> items;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public List<BeanSelect> getItems() {
		return items;
	}

	public void setItems(List<BeanSelect> items) {
		this.items = items;
	}

	/**
	 * Each section is parsed in its own try block. A JSONException drops only that section, and
	 * the loop continues with the next one.
	 */
	public static List<HomeFragmentListBean> parse(JSONArray array) {

		List<HomeFragmentListBean> homeFragmentListBeans = new ArrayList<HomeFragmentListBean>();

		for (int i = 0; i < array.length(); i++) {
			HomeFragmentListBean fragmentListBean = new HomeFragmentListBean();
			try {
				JSONObject object = array.getJSONObject(i);
				JSONObject title = object.getJSONObject("section");
				fragmentListBean.setTitle(title.optString("title", ""));
				// When "color1" is missing, the default color "#00bbbb" is used.
				fragmentListBean.setColor(title.optString("color1", "#00bbbb"));
				String type=title.getString("type");
				// A substring test, so a type such as "hot_tags" also gives tag 1.
				if (type.contains("tags")) {
					fragmentListBean.setTag(1);
				}else {
					fragmentListBean.setTag(0);
				}
				List<BeanSelect> items = new ArrayList<BeanSelect>();
				JSONArray itemsArray = object.getJSONArray("items");
				for (int j = 0; j < itemsArray.length(); j++) {
					BeanSelect homeFragmentItemBean = new BeanSelect();
					JSONObject jsonObject = itemsArray.getJSONObject(j);
					homeFragmentItemBean.setName(jsonObject.optString("name", ""));
					homeFragmentItemBean.setUrl(itemsArray.getJSONObject(j).optString("url", ""));
					homeFragmentItemBean.setLogo(itemsArray.getJSONObject(j).optString("photo", ""));
					items.add(homeFragmentItemBean);
				}
				fragmentListBean.setItems(items);
				// Sections whose item array is empty are parsed but not added to the result.
				if (itemsArray.length()>0) {
					homeFragmentListBeans.add(fragmentListBean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return homeFragmentListBeans;
	}
}
