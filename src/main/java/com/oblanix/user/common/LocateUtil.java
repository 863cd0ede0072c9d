/*
 * Runs a one-shot location request and shows a progress dialog while it waits. On the first result
 * it stores the fix, publishes it to the application, may start navigation, and reports it to a
 * GetGEO listener. goMapOut sets a destination before calling locate, so the callback opens
 * navigation from the current position to that point. Every result, valid or not, ends with
 * dismisDialog and stopLocation, which release the dialog and the client for the next locate call.
 */
package com.oblanix.user.common;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.oblanix.map.LocationInfo;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.map.BBTLocation;
import com.oblanix.user.map.BBTLocationCallback;
import com.oblanix.user.map.BBTLocationClient;
import com.oblanix.user.ui.dialog.CustomProgress;

public class LocateUtil {
	/**
	 * May be null; the callback checks it before reporting.
	 */
	private GetGEO geo;

	private Context context;
	private PoiSearch mPoiSearch = null;
	private BBTLocationClient mBBTLocationClient;
	private Dialog dialog;
	/**
	 * Pending navigation destination. It is non-null only from goMapOut until the next location
	 * result.
	 */
	private LatLng latlngTOmap;
	private BBTLocation mLocation;
	
	
	public LocateUtil(Context context, GetGEO geo) {
		this.context = context;
		this.geo = geo;
	}
	
	public interface GetGEO{
		public void getGeo(Double latitude,Double longitude,String address);
	}
	
	public void locate(){			
		mBBTLocationClient = BBTLocationClient.getInstance(context.getApplicationContext());
		mBBTLocationClient.requestLocation(1, 1000, new BBTLocationCallback()
		{
			@Override
			public void onChange(String city, double latitude,
					double longitud, float radius, String address)
			{
				if (context != null)
				{
					// When context is set, a latitude of Double.MIN_VALUE or exactly 0 counts as
					// no fix: a toast is shown, any pending destination is dropped, and nothing is
					// stored or reported.
					if (latitude == Double.MIN_VALUE || latitude == 0)
					{
						ToastUtils.showToast(context, context.getResources().getString(
								R.string.location_service_unusable), Toast.LENGTH_SHORT);
						latlngTOmap = null;
						dismisDialog();
						stopLocation();
						return;
					}
				}
				// The fix is stored before navigation and the listener run, so getCity returns the
				// new city from here on.
				mLocation = new BBTLocation(city, latitude, longitud, radius, address);
				KMApplication.getInstance().updateLocation(new LocationInfo(city, latitude, longitud, radius, address));
				
				// latlngTOmap is cleared once handled, so a later locate() on this instance does not
				// open navigation.
				if (latlngTOmap != null) {
					goMap(mLocation.getLatitude(), mLocation.getLongitude(), latlngTOmap);
					latlngTOmap = null;
				}

				if (geo != null) {
					geo.getGeo(mLocation.getLatitude(),mLocation.getLongitude(),mLocation.getAddress());
				}
				dismisDialog();
				stopLocation();
			}

		});
		
		// Each instance shows at most one dialog at a time; dismisDialog nulls it, so the next
		// locate shows a new one.
		if(dialog == null)
		{
			dialog = CustomProgress.show(context, context.getString(
					R.string.locating), false, null);
		}
		
	}
	
	private void goMap(double latitude,double langitude,LatLng latLng2) {
		LatLng latLng1 = new LatLng( latitude,langitude);
		NaviParaOption para = new NaviParaOption();

		para.startName("从这里开始");
		para.startPoint(latLng1);

		para.endName("到这里结束");
		para.endPoint(latLng2);

		try {

			// Opens navigation in the installed map app; if that throws the not-supported
			// exception, the catch opens the web navigation page with the same points.
			BaiduMapNavigation.openBaiduMapNavi(para, context);

		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			BaiduMapNavigation.openWebBaiduMapNavi(para, context);
		}
	}
	
	public void goMapOut(String latitude,String langitude) {
		
		if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(langitude)) {
			// Only emptiness is checked, so non-numeric text makes parseDouble throw
			// NumberFormatException before locate runs.
			latlngTOmap = new LatLng(Double.parseDouble(latitude), Double.parseDouble(langitude));
			locate();
		} else {
			ToastUtils.showMessageOnce(context,context.getString(R.string.no_destination));
			return;
		}
	}
	
	public String getCity()
	{
		if (mLocation != null)
		{
			return mLocation.getCity();
		}else
		{
			// Returns an empty string, not null, before any fix has been stored.
			return "";
		}
	}
	
	private void dismisDialog()
	{
		if(dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
			dialog = null;
		}
	}
	
	public void stopLocation(){
		if (mBBTLocationClient != null) {
			mBBTLocationClient.stopRequestLocation();
			// Nulling the client makes a second stopLocation call do nothing.
			mBBTLocationClient = null;
		}
	}

}
