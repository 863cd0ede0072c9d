/*
 * Snapshot of one location fix (city, coordinates, accuracy, address) stamped with its creation
 * time. The checked coordinate getters return the -180 sentinels once the data is stale, while the
 * raw getters always return the stored values. The AMap provider builds one per successful fix and
 * hands it to the application.
 */
package com.oblanix.map;

import com.oblanix.user.common.Logger;

/**
 * 封装位置信息，并标记时间戳，对于已超过EXPIRE_MS毫秒的数据，将标记为无效数据（lat和lng均是INVALID_LAT/INVALID_LNG)
 *
 */
public class LocationInfo {
    /**
     * -180 is used for latitude too, which lies outside the valid latitude range, so callers can
     * detect stale data by comparing against these constants.
     */
    public static final double INVALID_LAT = -180;
    public static final double INVALID_LNG = -180;
    /**
     * 如果请求时间早于当前时间EXPIRE_MS毫秒，则认为请求无效
     */
    private final int EXPIRE_MS = 60000; // 60s

    private double lat, lng;
    private float accuracy;
    private String address, city;


    private long timestamp;

    public LocationInfo(String city, double lat, double lng, float accuracy, String address) {
        this.city = city;
        this.lat = lat;
        this.lng = lng;
        this.accuracy = accuracy;
        this.address = address;
        this.timestamp = System.currentTimeMillis();
    }

    // 不校验是否过期
    public double getRawLat() {
        return lat;
    }

    /**
     * 自动校验，过期的位置信息无效
     * @return
     */
    public final double getLat() {
        return isExpired() ? INVALID_LAT : lat;
    }

    // 不校验是否过期
    public double getRawLng() {
        return lng;
    }

    public double getLng() {
        return isExpired() ? INVALID_LNG : lng;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public boolean isExpired(){
        boolean expired;
        long expire = System.currentTimeMillis() - timestamp;
        Math.abs((int) (expire / 60000));
        // For example, a read 60000 ms after creation gives expire = 60000 and returns true, while
        // a read after 59999 ms returns false. A negative elapsed time, from the system clock
        // moving back, also counts as expired, and each expired check is logged.
        if (expire >= EXPIRE_MS || expire < 0) {
            Logger.logDebug("update lbs 坐标过期");
            expired = true;
        } else {
            expired = false;
        }
        return expired;
    }

}
