// Stand-in for the Baidu map SDK (not served by any registry): keeps overlays in a list and the map status; status changes are reported to the listener on the main looper.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	/** The overlays added since the last clear(), in order. */
	public final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MapStatus status = new MapStatus.Builder().build();
	private OnMapStatusChangeListener listener;
	private boolean myLocationEnabled;

	BaiduMap() {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		return overlay;
	}

	/** Sets the status at once; the listener then hears start, change and finish. */
	public void animateMapStatus(MapStatusUpdate update) {
		status = update.status;
		final MapStatus moved = status;
		final OnMapStatusChangeListener l = listener;
		if (l != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					l.onMapStatusChangeStart(moved);
					l.onMapStatusChange(moved);
					l.onMapStatusChangeFinish(moved);
				}
			});
		}
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void clear() {
		overlays.clear();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		this.listener = listener;
	}
}
