// Stand-in for the AMap 3D map SDK (not served by any registry): a plain FrameLayout with a solid background holding an AMap; no drawing engine.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private AMap map;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE3, 0xEA, 0xD8));
	}

	public void onCreate(Bundle savedInstanceState) {
		getMap();
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap();
		}
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		if (map != null) {
			map.clear();
			map.setOnCameraChangeListener(null);
		}
	}
}
