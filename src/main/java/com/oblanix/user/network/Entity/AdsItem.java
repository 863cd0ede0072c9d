/*
 * Holds one ad's text, image links, target url, time window, page type, region and a placement
 * type read from its nested "param" object. parse fills every string from a same-named key with ""
 * as default, except page type, which comes from "type".
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsItem extends BaseEntity {

	private String name;
	private String content;
	private String photo;
	private String sphoto;
	private String url;
	private String starttime;
	private String endtime;
	private String type;
	private String region;
	/**
	 * Comes from param.type, not from the top-level "type", which setPageType stores.
	 */
	private int placeType;

	public AdsItem() {
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getContent() {
		return content;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getPhoto() {
		return photo;
	}
	public void setSPhoto(String sphoto) {
		this.sphoto = sphoto;
	}
	public String getSPhoto() {
		return sphoto;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setPageType(String type) {
		this.type = type;
	}
	public String getPageType() {
		return type;
	}

	public void setPlaceType(int placeType) {
		this.placeType = placeType;
	}

	public int getPlaceType() {
		return placeType;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getRegion() {
		return region;
	}

	/**
	 * Any exception, chiefly a missing "param" object in getJSONObject, is caught and turns the
	 * whole result into null, discarding fields already set; the declared JSONException never
	 * escapes.
	 */
	public static AdsItem parse(JSONObject obj) throws JSONException{
		AdsItem entity = null;
		try{
			entity=new AdsItem();
			entity.setName(obj.optString("name",""));
			entity.setContent(obj.optString("content",""));
			entity.setPhoto(obj.optString("photo", ""));
			entity.setSPhoto(obj.optString("sphoto", ""));
			entity.setUrl(obj.optString("url", ""));
			entity.setStarttime(obj.optString("starttime", ""));
			entity.setEndtime(obj.optString("endtime", ""));
			entity.setPageType(obj.optString("type", ""));
			JSONObject paramObj=obj.getJSONObject("param");
			entity.setPlaceType(paramObj.optInt("type",0));
			// Set after param is read, so a record lacking "param" yields null even if region is
			// present.
			entity.setRegion(obj.optString("region", ""));
		}catch (Exception e){
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}

}
