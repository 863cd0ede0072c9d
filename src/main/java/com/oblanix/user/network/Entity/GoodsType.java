/*
 * A goods category with an id, a label value, an image and two colors for its normal and selected
 * states, parsed from one JSON object.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsType  extends BaseEntity {
	
	private int id;
	
	private String value;
	
	private String img;
	
	private String defaultcolor;
	
	private String selectcolor;
	

	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return this.value;
	}
	
	public void setImg(String img) {
		this.img = img;
	}
	
	public String getImg() {
		return this.img;
	}
	
	public void setDefaultcolor(String defaultcolor) {
		this.defaultcolor = defaultcolor;
	}
	
	public String getDefaultcolor() {
		return this.defaultcolor;
	}
	
	public void setSelectcolor(String selectcolor) {
		this.selectcolor = selectcolor;
	}
	
	public String getSelectcolor() {
		return this.selectcolor;
	}
	
	/**
	 * Every key is optional: id defaults to 1 and the strings default to "". A null object throws
	 * inside the try block, which is caught. The model is then returned with id 0 and null
	 * strings.
	 */
	public static GoodsType parse(JSONObject object) throws JSONException {
		GoodsType model = null;
		try {
			model = new GoodsType();
			model.setId(object.optInt("id", 1));
			model.setValue(object.optString("value", ""));
			model.setImg(object.optString("img", ""));
			model.setDefaultcolor(object.optString("defaultcolor", ""));
			model.setSelectcolor(object.optString("selectcolor", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
	
}
