// Stand-in for the Baidu location SDK (not served by any registry): one fix, as Android's LocationManager gave it.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;

	BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	/** The device gives no city. */
	public String getCity() {
		return null;
	}

	/** The device gives no address. */
	public String getAddrStr() {
		return null;
	}

	@Override
	public String toString() {
		return "BDLocation[" + latitude + "," + longitude + " r=" + radius + "]";
	}
}
