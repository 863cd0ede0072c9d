// Stand-in for the AMap 3D map SDK (not served by any registry): the look of the my-location dot.
package com.amap.api.maps.model;

public class MyLocationStyle {
	BitmapDescriptor icon;
	int strokeColor;
	float strokeWidth;
	int radiusFillColor;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		this.radiusFillColor = color;
		return this;
	}
}
