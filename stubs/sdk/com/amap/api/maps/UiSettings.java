// Stand-in for the AMap 3D map SDK (not served by any registry): which map controls show.
package com.amap.api.maps;

public class UiSettings {
	boolean myLocationButtonEnabled = true;
	boolean scaleControlsEnabled = true;
	boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
