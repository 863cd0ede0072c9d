package com.oblanix.user.map;

/**
 * 定位基类, 目前只用:BaiduLocation
 */
public abstract class BaseLocation {

	/** 高精度定位 */
	public static final int HIGHT_ACCURACY = 1;
	/** 低功耗 */
	public static final int BATTERY_SAVING = 2;

	/**
	 * 停止位置更新
	 */
	abstract public void removeUpdate();

	/**
	 * 请求位置信息
	 * 
	 * @param locationType
	 *            高精度模式 or 低精度模式
	 * @param minTime
	 *            定位时间
	 * @param callback
	 *            定位请求的回调
	 */
	abstract public void RequestLocation(int locationType, int minTime, BBTLocationCallback callback);

}
