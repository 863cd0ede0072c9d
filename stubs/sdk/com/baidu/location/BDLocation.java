// Stand-in for the Baidu location SDK (not served by any registry): one fix, as Android's LocationManager gave it, with the city and address of the backend replacement's reverse geocoding when asked for.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;
	/** From the backend's /lbs/regeo of the fix's coordinates when the option asks for the address; else null. */
	String city;
	String addrStr;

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

	/** The config region name whose zone holds the fix (null outside them). */
	public String getCity() {
		return city;
	}

	/** The street address of the nearest known place, with the city (null outside the regions). */
	public String getAddrStr() {
		return addrStr;
	}

	@Override
	public String toString() {
		return "BDLocation[" + latitude + "," + longitude + " r=" + radius + "]";
	}
}
