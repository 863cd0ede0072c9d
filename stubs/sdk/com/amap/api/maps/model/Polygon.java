// Stand-in for the AMap 3D map SDK (not served by any registry): a polygon kept in its AMap's polygon list.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
	private List<LatLng> points;

	/** Made by AMap.addPolygon. */
	public Polygon(PolygonOptions options) {
		this.points = new ArrayList<LatLng>(options.points);
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}
}
