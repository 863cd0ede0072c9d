/*
 * Pairs a map coordinate with an integer free value, and can build one from a JSON object.
 */
package com.oblanix.user.network.Entity;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class TakserLatlon {
	private LatLng latLng;	
	private int free;
	public TakserLatlon(LatLng latLng,int free){
		this.latLng=latLng;
		this.free=free;
	}
	public int getFree() {
		return free;
	}

	public void setFree(int free) {
		this.free = free;
	}
	
	/**
	 * Throws JSONException if latitude or longitude is missing or not numeric; free falls back to
	 * 0 when it is absent or unusable.
	 */
	public static TakserLatlon parse(JSONObject data) throws JSONException
	{
		return new TakserLatlon(
				new LatLng(
				data.getDouble("latitude"),
				data.getDouble("longitude")				
				),
				data.optInt("free", 0)				
		);
	}
	public LatLng getLatLng() {
		return latLng;
	}
	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}
}
