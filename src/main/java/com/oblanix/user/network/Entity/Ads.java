/*
 * Wraps the ad items parsed from a response's "data" array. parse returns null when "data" is
 * absent or empty or when any step throws, since the catch falls through to the final return. An
 * item that AdsItem.parse rejects leaves a null slot in the array.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ads extends BaseEntity {
	private AdsItem[] adsItems;
	
	public void setItems(AdsItem[] adsItems) {
		this.adsItems = adsItems;
	}

	public AdsItem[] getItems() {
		return adsItems;
	}

	public static Ads parse(JSONObject obj) throws JSONException{
		if(obj.has("data")){
			try{
				Ads entity = null;
				JSONArray array = obj.getJSONArray("data");
				int length = array.length();
				if (length != 0) {
					entity=new Ads();
					AdsItem[] cities = new AdsItem[length];
					for (int i = 0; i < length; i++) {
						cities[i] = AdsItem.parse(array.getJSONObject(i));
					}
					entity.setItems(cities);
					return entity;
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}
		return null;
	}
}
