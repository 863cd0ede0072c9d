// Stand-in for the AMap 3D map SDK (not served by any registry): keeps markers and polygons in lists and the camera position; camera moves are reported to the listener on the main looper.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	/**
	 * Empty in this stub, unlike the SDK's callback, which has onFinish and onCancel.
	 */
	public interface CancelableCallback {
	}

	/** The markers and polygons added since the last clear(), in order. */
	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<Polygon> polygons = new ArrayList<Polygon>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(null, 10, 0, 0);
	private OnCameraChangeListener listener;
	private boolean myLocationEnabled;
	private MyLocationStyle myLocationStyle;

	AMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	/** With moveToCenter the camera moves to the middle of the markers' bounds. */
	public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
		ArrayList<Marker> added = new ArrayList<Marker>();
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (MarkerOptions option : options) {
			added.add(addMarker(option));
			LatLng p = option.getPosition();
			if (p != null) {
				minLat = Math.min(minLat, p.latitude);
				maxLat = Math.max(maxLat, p.latitude);
				minLng = Math.min(minLng, p.longitude);
				maxLng = Math.max(maxLng, p.longitude);
			}
		}
		if (moveToCenter && minLat <= maxLat) {
			moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2), camera.zoom));
		}
		return added;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options);
		polygons.add(polygon);
		return polygon;
	}

	/**
	 * Ignores the duration and callback and jumps at once, where the SDK animates and then calls
	 * the callback.
	 */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		moveCamera(update);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
		final CameraPosition moved = camera;
		final OnCameraChangeListener l = listener;
		if (l != null && moved.target != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					l.onCameraChange(moved);
					l.onCameraChangeFinish(moved);
				}
			});
		}
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void clear() {
		markers.clear();
		polygons.clear();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Only stores the flag; the SDK also shows the my-location dot.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		this.listener = listener;
	}
}
