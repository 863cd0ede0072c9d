// Stand-in for the AMap location SDK (not served by any registry): one fix, as Android's LocationManager gave it; error code 0 means a fix.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	/** No location permission. */
	static final int ERROR_NO_PERMISSION = 12;
	/** No enabled provider and no last known fix. */
	static final int ERROR_NO_PROVIDER = 4;

	private final int errorCode;

	AMapLocation(Location location, int errorCode) {
		super(location);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** The device gives no country. */
	public String getCountry() {
		return null;
	}

	/** The device gives no city. */
	public String getCity() {
		return null;
	}

	/** The device gives no address. */
	public String getAddress() {
		return null;
	}
}
