package com.oblanix.user.map;

/**
 * APP内定位信息回调
 */
public interface BBTLocationCallback {
	/**
	 * 定位信息发生变化时回调，由定位实体类主动调用, (address可能为null)
	 * @param city 城市名称
	 * @param latitude 纬度
	 * @param longitude 经度
	 * @param radius 定位精度
	 * @param address 地址
	 */
	abstract public void onChange(String city, double latitude,
			double longitude, float radius, String address);
}
