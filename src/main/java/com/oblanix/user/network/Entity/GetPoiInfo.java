package com.oblanix.user.network.Entity;

import java.io.Serializable;

/**
 * A picked map point handed between screens as the Intent extra "poi1".
 */
public class GetPoiInfo implements Serializable {

	private String address;

	private String name;

	private double lat;

	private double lon;

	public GetPoiInfo(String address, String name, double lat, double lon) {
		this.address = address;
		this.name = name;
		this.lat = lat;
		this.lon = lon;
	}

	public String getAddress() {
		return this.address;
	}

	public String getName() {
		return this.name;
	}

	public double getLat() {
		return this.lat;
	}

	public double getLon() {
		return this.lon;
	}

}
