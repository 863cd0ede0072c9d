/*
 * Gives the app one location client. It forwards start and stop requests to a BaseLocation, and
 * that object is always a BaiduLocation whatever provider constant is set.
 */
package com.oblanix.user.map;

import android.content.Context;

import com.oblanix.user.map.baidu.BaiduLocation;

/**
 * APP封装的定位类
 */
public class BBTLocationClient {

	// 地图提供者
	private static final int mLocation_provider = BBTMapConfig.PROVIDER_BAIDU;

	BaseLocation mLocation;
	public static BBTLocationClient mBBTLocation;

	/**
	 * Lazy singleton. Only the first caller's context is used, and the method is not synchronized.
	 */
	public static BBTLocationClient getInstance(Context appConetxt) {
		if (mBBTLocation == null) {
			mBBTLocation = new BBTLocationClient(appConetxt);
		}
		return mBBTLocation;
	}

	/**
	 * The constructor is public, so direct construction skips the singleton. Each new
	 * BaiduLocation also replaces that class's static LocationClient.
	 */
	public BBTLocationClient(Context appContext) {
		mLocation = new BaiduLocation(appContext);
	}

	/**
	 * 请求位置信息,将开始定位
	 * 
	 * @param locationType 高精度模式 or 低精度模式
	 * @param minTime 定位时间
	 * @param callback 定位请求的回调
	 */
	public void requestLocation(int locationType, int minTime,
			BBTLocationCallback callback) {
		// 请求定位
		mLocation.RequestLocation(locationType, minTime, callback);
	}

	/**
	 * 停止定位
	 */
	public void stopRequestLocation() {
		mLocation.removeUpdate();
	}

}
