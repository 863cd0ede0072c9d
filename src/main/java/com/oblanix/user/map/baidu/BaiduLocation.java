/*
 * Adapts the Baidu LocationClient to BaseLocation. RequestLocation sets the mode, scan interval,
 * coordinate type and address lookup, then registers the inner listener and starts the client.
 * Each non-null fix is passed to the most recently supplied callback until removeUpdate
 * unregisters the listener and stops the client.
 */
package com.oblanix.user.map.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.oblanix.user.common.Logger;
import com.oblanix.user.map.BBTLocationCallback;
import com.oblanix.user.map.BaseLocation;

/**
 * 封装的百度定位类
 */
public class BaiduLocation extends BaseLocation {

	public BDLocationListener mLocationListener = new MapLocationListener();
	/**
	 * The field is static, so building another BaiduLocation replaces the client that every
	 * instance uses.
	 */
	private static LocationClient mLocationClient = null;// 定位客户端

	private BBTLocationCallback mCallback;

	public BaiduLocation(Context appConetxt) {
		mLocationClient = new LocationClient(appConetxt);// 声明LocationClient类
	}

	/**
	 * 请求位置信息
	 * 
	 * @param locationType 高精度模式 or 低精度模式
	 * @param minTime 定位时间
	 * @param callback 定位请求的回调
	 */
	public void RequestLocation(int locationType, int minTime, BBTLocationCallback callback) {
		Logger.logDebug("bbt_location", "start location");

		// One callback at a time: a new request replaces the earlier callback, and fixes after
		// this go to the new one.
		this.mCallback = callback;
		// A running client is stopped and its listener removed first, so the listener is never
		// registered twice and the new options take effect on restart.
		if (mLocationClient.isStarted()) {
			this.removeUpdate();
		}
		mLocationClient.registerLocationListener(this.mLocationListener);

		LocationClientOption option = new LocationClientOption();
		if (locationType == HIGHT_ACCURACY) {
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
			option.setOpenGps(true);
		} else {
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		}

		option.setIgnoreKillProcess(false);
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		// minTime is passed to the client as the interval between repeated fixes.
		option.setScanSpan(minTime);
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();

	}

	public void removeUpdate() {
		Logger.logDebug("bbt_location", "stop location");
		// After this no more fixes are delivered until RequestLocation is called again.
		mLocationClient.unRegisterLocationListener(this.mLocationListener);
		mLocationClient.stop();
	}

	public class MapLocationListener implements BDLocationListener {
		/**
		 * Null fixes are dropped. mCallback is set before the listener is registered, so it is in
		 * place when fixes arrive.
		 */
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				Logger.logDebug("bbt_location", "baidu-Latitude" + location.getLatitude() + " Longitude:"
								+ location.getLongitude() + "  Radius:" + location.getRadius());

				// The address string may be null when no address came back, as the callback's own
				// contract warns.
				mCallback.onChange(location.getCity(),
						location.getLatitude(), location.getLongitude(),
						location.getRadius(), location.getAddrStr());
			}
		}
	}
}
