/*
 * Holds one location reading: city, latitude, longitude, accuracy radius and address. It
 * implements Serializable so the reading can be stored or passed on with standard Java
 * serialization. Values are set only in the constructor.
 */
package com.oblanix.user.map;

import java.io.Serializable;

/**
 * APP内位置, 序列化用
 */
public class BBTLocation implements Serializable {

	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private String mAddress;
	private String mCity;

	/**
	 * Arguments come in the same order as BBTLocationCallback.onChange. address may be null.
	 */
	public BBTLocation(String city, double latitude, double longitude,
			float radius, String address) {
		mCity = city;
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mAddress = address;
	}

	/**
	 * @return the mLatitude
	 */
	public double getLatitude() {
		return mLatitude;
	}

	/**
	 * @return the mLongitude
	 */
	public double getLongitude() {
		return mLongitude;
	}

	/**
	 * @return the mRadius
	 */
	public float getRadius() {
		return mRadius;
	}

	/**
	 * @return the mAddress
	 */
	public String getAddress() {
		return mAddress;
	}

	public String getCity() {
		return mCity;
	}

}
