// Stand-in for the AMap 3D map SDK's walking-route overlay (not served by any registry): start/end markers on the map, the route line kept here.
package com.amap.api.maps.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteOverlay {
	private final AMap map;
	private final LatLng start;
	private final LatLng end;
	/** The route line while the overlay is on the map, else empty. */
	public final List<LatLng> line = new ArrayList<LatLng>();
	private final List<LatLng> path = new ArrayList<LatLng>();
	private final List<Marker> markers = new ArrayList<Marker>();

	public WalkRouteOverlay(Context context, AMap map, WalkPath walkPath, LatLonPoint start, LatLonPoint end) {
		this.map = map;
		this.start = new LatLng(start.getLatitude(), start.getLongitude());
		this.end = new LatLng(end.getLatitude(), end.getLongitude());
		for (LatLonPoint point : walkPath.getPolyline()) {
			path.add(new LatLng(point.getLatitude(), point.getLongitude()));
		}
	}

	/**
	 * Draws nothing: the route only fills the list, where the SDK adds a polyline to the map.
	 */
	public void addToMap() {
		markers.add(map.addMarker(new MarkerOptions().position(start).icon(getStartBitmapDescriptor())));
		markers.add(map.addMarker(new MarkerOptions().position(end).icon(getEndBitmapDescriptor())));
		line.clear();
		line.add(start);
		line.addAll(path);
		line.add(end);
		getWalkColor();
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
		line.clear();
	}

	/** Moves the camera to the middle of the route's bounds. */
	public void zoomToSpan() {
		double minLat = Math.min(start.latitude, end.latitude), maxLat = Math.max(start.latitude, end.latitude);
		double minLng = Math.min(start.longitude, end.longitude), maxLng = Math.max(start.longitude, end.longitude);
		for (LatLng p : path) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		// Keeps the current zoom, where the SDK fits the camera to the route's bounds.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2),
				map.getCameraPosition().zoom));
	}

	/**
	 * Null here, where the SDK gives its own start icon.
	 */
	protected BitmapDescriptor getStartBitmapDescriptor() {
		return null;
	}

	protected BitmapDescriptor getEndBitmapDescriptor() {
		return null;
	}

	protected int getWalkColor() {
		return Color.BLUE;
	}
}
