// Stand-in for the AMap search SDK (not served by any registry): one place; toString() is its name.
package com.amap.api.services.core;

public class PoiItem {
	private final String title;
	private final String snippet;
	private final LatLonPoint point;

	PoiItem(String title, String snippet, LatLonPoint point) {
		this.title = title;
		this.snippet = snippet;
		this.point = point;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getSnippet() {
		return snippet;
	}

	@Override
	public String toString() {
		return title;
	}
}
