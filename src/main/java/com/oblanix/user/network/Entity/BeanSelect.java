package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONObject;

/**
 * A selectable item: a time slot, price range, tag, shop or category. url and logo both hold the
 * "photo" of a parsed item.
 */
public class BeanSelect extends BaseEntity {

	private String id;

	private String name;

	private String url;

	private String logo;

	private String id_child;

	private boolean select;

	public BeanSelect() {
	}

	public BeanSelect(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public BeanSelect(String id, String name, boolean select) {
		this.id = id;
		this.name = name;
		this.select = select;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogo() {
		return this.logo;
	}

	public void setId_child(String id_child) {
		this.id_child = id_child;
	}

	public String getId_child() {
		return this.id_child;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isSelect() {
		return this.select;
	}

	/**
	 * Reads id, name and photo; missing keys become "".
	 */
	public static BeanSelect parse(JSONObject object) {
		BeanSelect model = new BeanSelect(object.optString("id", ""), object.optString("name", ""));
		model.setUrl(object.optString("photo", ""));
		model.setLogo(model.getUrl());
		return model;
	}

}
