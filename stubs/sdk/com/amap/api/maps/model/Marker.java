// Stand-in for the AMap 3D map SDK (not served by any registry): a marker kept in its AMap's marker list.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
	private final List<Marker> owner;
	private LatLng position;
	private final BitmapDescriptor icon;

	/** Made by AMap.addMarker; owner is the map's marker list. */
	public Marker(List<Marker> owner, MarkerOptions options) {
		this.owner = owner;
		this.position = options.position;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void hideInfoWindow() {
	}

	public void remove() {
		owner.remove(this);
	}
}
