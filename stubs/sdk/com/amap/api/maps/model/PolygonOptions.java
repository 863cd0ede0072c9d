// Stand-in for the AMap 3D map SDK (not served by any registry): describes a Polygon.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	int strokeColor;
	float strokeWidth;
	int fillColor;

	public PolygonOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}
}
