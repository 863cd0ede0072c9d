// Stand-in for the AMap location SDK (not served by any registry): one fix, as Android's LocationManager gave it, with the city and address of the backend replacement's reverse geocoding; error code 0 means a fix.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	/** No location permission. */
	static final int ERROR_NO_PERMISSION = 12;
	/** No enabled provider and no last known fix. */
	static final int ERROR_NO_PROVIDER = 4;

	private final int errorCode;
	/** From the backend's /lbs/regeo of the fix's coordinates; null when it has none. */
	String city;
	String address;

	AMapLocation(Location location, int errorCode) {
		super(location);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** The reverse geocoding gives no country. */
	public String getCountry() {
		return null;
	}

	/** The config region name whose zone holds the fix (null outside them). */
	public String getCity() {
		return city;
	}

	/** The street address of the nearest known place, with the city (null outside the regions). */
	public String getAddress() {
		return address;
	}
}
