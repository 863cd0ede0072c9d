/*
 * Wraps the array of GoodsType entries that parse reads from the JSON array under a caller-chosen
 * key, and offers count and index access to it.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsTypesList extends BaseEntity {
	
	private GoodsType[] goodsType;
	
	public void setGoodsTypes(GoodsType[] types) {
		goodsType = types;
	}
	
	public GoodsType[] getGoodsTypes() {
		return goodsType;
	}
	
	/**
	 * Returns null for an index at or past the end. The caller must pass a non-negative index, and
	 * only after the types are set.
	 */
	public GoodsType getGoodsTypeByIndex(int index) {
		if (index < goodsType.length) {
			return goodsType[index];
		} else {
			return null;
		}
	}
	
	public int getTypeCount() {
		// Returns 0 when no array is set, for example after a failed parse.
		return goodsType != null ? goodsType.length : 0;
	}

	/**
	 * If the header key is missing, the failure is caught and a list with no types is returned, so
	 * getTypeCount gives 0.
	 */
	public static GoodsTypesList parse(JSONObject object, String header) throws JSONException {
		GoodsTypesList model = null;
		try {
			model = new GoodsTypesList();
			JSONArray jsonArray = object.getJSONArray(header);
			int length = jsonArray.length();
			GoodsType[] lastOrders = new GoodsType[length];
			for (int i = 0; i < length; i ++) {
				lastOrders[i] = GoodsType.parse(jsonArray.getJSONObject(i));
			}
			model.setGoodsTypes(lastOrders);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
}
