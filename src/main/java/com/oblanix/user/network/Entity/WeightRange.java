package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weight Range
 */
public class WeightRange extends BaseEntity {
	private int id;
	private String value;
	
	
	/** Get value
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Set value
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/** Get id
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * Set id
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/** Parse
	 * 
	 * @param json
	 * @return WeightRange
	 * @throws JSONException
	 */
	public static WeightRange parse(JSONObject json) throws JSONException {
		WeightRange item = null;
		// Exceptions are printed and swallowed. Because item is created before the reads,
		// parse(null) still returns an item, with id 0 and value null.
		try {
			item = new WeightRange();
			// A missing id defaults to 1, not 0.
			item.setId(json.optInt("id", 1));
			item.setValue(json.optString("value", ""));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return item;
	}
}
