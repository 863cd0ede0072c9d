/*
 * Abstract location source that callers start with a tag, mode and interval, then stop or destroy;
 * LocationHelper drives it and AmapLocationProvider implements it.
 */
package com.oblanix.map;

import com.oblanix.user.map.BBTLocationCallback;

public abstract class LocationProvider {
    /**
     * The AMap implementation checks only for MODE_HIGH_ACCURACY; any other value, including
     * MODE_BATTERY_SAVING, selects battery saving.
     */
    public static final int MODE_HIGH_ACCURACY = 1;
    public static final int MODE_BATTERY_SAVING = 2;

    /**
     * 发起定位
     *
     * @param tag      开启定位的任务tag
     * @param mode     定位方式，使用枚举值MODE_HIGH_ACCURACY或者MODE_BATTERY_SAVING
     * @param interval 定位间隔，毫秒
     */
    public abstract void startLocation(String tag, int mode, int interval, BBTLocationCallback callback);


    /**
     * 关闭定位，上层应用通过该方法通知provider不需要定位，如果后续需要重新定位，再调用startLocation即可
     */
    public abstract void stopLocation();

    public abstract void locateOnce(double lat,double lng,BBTLocationCallback callback);

    public abstract void destroy();
}
