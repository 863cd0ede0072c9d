/*
 * Read-only holder for a route request: a type code, start and end coordinates and an optional
 * waypoint list, consumed by the map's startSearch.
 */
package com.oblanix.map;

import java.util.List;

public class RouteQuery {

	private int type;
	private double startLat;
	private double startLng;
	private double endLat;
	private double endLng;
	/**
	 * May be null. The stored list is the caller's own reference, so later changes to it show
	 * through getWaypoints.
	 */
	private List<BBTLatLng> waypoints;
	
	
	public RouteQuery(int type, double startLat, double startLng, double endLat, double endLng, List<BBTLatLng> waypoints) {
		this.type = type;
		this.startLat = startLat;
		this.startLng = startLng;
		this.endLat = endLat;
		this.endLng = endLng;
		this.waypoints = waypoints;
	}
	
	public int getType() {
		return type;
	}
	public double getEndLat() {
		return endLat;
	}
	public double getEndLng() {
		return endLng;
	}
	public double getStartLat() {
		return startLat;
	}
	public double getStartLng() {
		return startLng;
	}
	public List<BBTLatLng> getWaypoints() {
		return waypoints;
	}
	
	
}
