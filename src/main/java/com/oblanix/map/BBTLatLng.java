/*
 * Serializable latitude/longitude pair passed between the map code and its callers; the setters
 * are named setmLat/setmLng while the getters are getLat/getLng.
 */
package com.oblanix.map;

import java.io.Serializable;

/**
 *经纬度
 */
public class BBTLatLng implements Serializable {
    private double mLat;
    private double mLng;

    public BBTLatLng(double mLat, double mLng) {
        this.mLat = mLat;
        this.mLng = mLng;
    }

    public BBTLatLng() {
    }

    public void setmLat(double mLat) {
        this.mLat = mLat;
    }

    public void setmLng(double mLng) {
        this.mLng = mLng;
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

}
