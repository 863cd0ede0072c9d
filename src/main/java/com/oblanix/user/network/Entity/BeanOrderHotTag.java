/*
 * Holds a hot tag's title, photo and keyword list, parsed from a JSON array into a list of
 * entries.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeanOrderHotTag extends BaseEntity {
	private String title;
	private String photo;
	private String [] keywprd;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String[] getKeywprd() {
    	return keywprd;
    }

	public void setKeywprd(String keywprd[]) {
    	this.keywprd = keywprd;
    }

	/**
	 * One try wraps the whole loop, so the first malformed entry stops parsing and the entries
	 * before it are returned; the result is never null, and an empty input gives an empty list.
	 */
	public static List<BeanOrderHotTag> parse(JSONArray list) {
		List<BeanOrderHotTag> hotList = new ArrayList<BeanOrderHotTag>();
		try {
			for (int i = 0; i < list.length(); i++) {
				BeanOrderHotTag entity = new BeanOrderHotTag();
				JSONObject obj = list.getJSONObject(i);
				entity.setTitle(obj.getString("title"));
				entity.setPhoto(obj.getString("photo"));
				JSONArray keyword=obj.getJSONArray("keyword");
				// Sized to the keyword array so each index j is filled exactly once.
				String []keywpras=new String[keyword.length()];
				for(int j=0;j<keyword.length();j++){
					keywpras[j]=keyword.getString(j);
				}
				entity.setKeywprd(keywpras);

				hotList.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hotList;
	}

}
