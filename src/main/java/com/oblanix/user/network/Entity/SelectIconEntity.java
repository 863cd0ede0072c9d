package com.oblanix.user.network.Entity;

import java.io.Serializable;

/**
 * The chosen goods type: its text, a drawable id (0 = none), the goods-type id and its icon-font
 * glyph.
 */
public class SelectIconEntity implements Serializable {

	private String tv;

	private int src;

	private int tag;

	private String img;

	public SelectIconEntity(String tv, int src, int tag, String img) {
		this.tv = tv;
		this.src = src;
		this.tag = tag;
		this.img = img;
	}

	public String getTv() {
		return this.tv;
	}

	public int getSrc() {
		return this.src;
	}

	public int getTag() {
		return this.tag;
	}

	public String getImg() {
		return this.img;
	}

}
