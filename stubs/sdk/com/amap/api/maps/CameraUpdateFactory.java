// Stand-in for the AMap 3D map SDK (not served by any registry): makes CameraUpdates.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom, null);
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(null, null, position);
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom, null);
	}
}
