/*
 * Lets the user pick a take, buy or send point by moving a Baidu map, then passes that point to
 * the matching order screen. A location fix from LocateUtil reaches getGeo, which checks the GPS
 * city against the configured service regions and recenters the map. Each finished map move
 * reverse-geocodes the center; this fills the address and the lat/lon fields, asks GetServicePrice
 * for a fee and fetches nearby helpers, which are drawn as markers. The isCanNewLOcate flag lets
 * only one lookup run at a time. An address picked on another screen returns through
 * onActivityResult and recenters the map without a second geocode.
 */
package com.oblanix.user.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.city.City;
import com.oblanix.user.city.CitysName;
import com.oblanix.user.common.GetServicePrice;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.LocateUtil;
import com.oblanix.user.common.ResponseErrorHander;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.config.LocalResource;
import com.oblanix.user.network.Entity.GetPoiInfo;
import com.oblanix.user.network.Entity.ServiceRegion;
import com.oblanix.user.network.Entity.TakserLatlon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindHelperMapActivity extends BaseSubActivity implements LocateUtil.GetGEO,View.OnClickListener,GetServicePrice.ServicePrice{
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ImageView img_tag_bug;
	private ImageView img_tag_take;
	private ImageView img_tag_send;
	private ImageView btn_locate;
	private TextView btn_next;
	private TextView tv_tag;
	private TextView tv_address;
	private TextView tv_center;
	private TextView tv_service_price;
	//开始位置
	private String curLat,curLon;
	private GetServicePrice getServicePrice;

	private GeoCoder geoCoder;
	private double lat,lon;
	/**
	 * Order type, used both for the fee request and for choosing the next screen: 1 is take, 2 is
	 * buy and 3 is send. It defaults to 2, matching the buy tag that initUI preselects.
	 */
	private int tag = 2;
	private LocateUtil lu;
	private Intent intent;
	private BitmapDescriptor bdA;
	private BitmapDescriptor bdB;
	private Context mContext;
	private LinearLayout l_work,l_not_work;
	/**
	 * Becomes false while the GPS city lies outside every service region; the next button then
	 * opens region selection instead of an order screen.
	 */
	private boolean is_canwork = true;
	private static final int REQUEST_CODE_CITY = 0x000B;
	String curCity = "";
	/**
	 * When false, the next finished map move skips reverse geocoding and prices the lat/lon
	 * already set from a chosen address; the move handler sets it back to true after that one
	 * move.
	 */
	boolean ismove = true;
	/**
	 * Set before a location request so that getGeo animates the map to the fix instead of pricing
	 * the fix directly; only erroLatLon clears it.
	 */
	boolean isTolocate = false;
	/**
	 * Gate for map-move handling. It is cleared when a lookup starts and set again only in
	 * getPrice, erroLatLon or on a failed or POI-less reverse geocode, so moves that finish while
	 * a lookup runs are ignored.
	 */
	boolean isCanNewLOcate = true;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getString(R.string.find_tasker));
		setActionBarItemVisible(1);
		setContentView(R.layout.activity_find_helper_map);
		
		lu = new LocateUtil(this, this);
		mContext = this;
		initUI();
	}
	
	private void initUI() {
		getServicePrice = new GetServicePrice(this, this);
		l_work = (LinearLayout)findViewById(R.id.l_work);
		l_not_work = (LinearLayout)findViewById(R.id.l_not_work);
		btn_next = (TextView)findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		tv_service_price = (TextView)findViewById(R.id.tv_service_price);
		tv_address = (TextView)findViewById(R.id.tv_address);
		tv_tag = (TextView)findViewById(R.id.tv_tag);
		btn_locate = (ImageView)findViewById(R.id.btn_locate);
		btn_locate.setOnClickListener(this);
		tv_center = (TextView)findViewById(R.id.tv_center);
		tv_center.setOnClickListener(this);
		img_tag_bug = (ImageView)findViewById(R.id.img_tag_bug);
		img_tag_send = (ImageView)findViewById(R.id.img_tag_send);
		img_tag_take = (ImageView)findViewById(R.id.img_tag_take);
		TagClick click = new TagClick();
		img_tag_bug.setOnClickListener(click);
		img_tag_bug.setSelected(true);
		img_tag_take.setOnClickListener(click);
		img_tag_send.setOnClickListener(click);
		
		geoCoder  = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new GeoListener());
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// Hides the map's built-in zoom buttons by finding ZoomControls among the MapView's
		// children.
		int count = mMapView.getChildCount();  
		for (int i = 0; i < count; i++) {  
		    View child = mMapView.getChildAt(i);  
		    if (child instanceof ZoomControls) {  
		        child.setVisibility(View.INVISIBLE);
		    }  
		}  
		mBaiduMap.setMyLocationEnabled(true);
		initLocation(-11111, -11111);
		// The flag must be set before locate() so that the resulting getGeo moves the map; the end
		// of that move then triggers the first reverse geocode.
		isTolocate = true;
		lu.locate();
		mBaiduMap.setOnMapStatusChangeListener(new MapMoveListener());
	}
	
	
	
	private class MapMoveListener implements BaiduMap.OnMapStatusChangeListener{
		//正在位置移动
		@Override
		public void onMapStatusChange(MapStatus status) {
			
		}

		//移动位置结束
		@Override
		public void onMapStatusChangeFinish(MapStatus status) {
			if(isCanNewLOcate){
				isCanNewLOcate = false;
				tv_service_price.setText("");
				// After a picked address, tv_address and lat/lon are already filled, so only the
				// fee is requested. Otherwise the new center is reverse-geocoded and GeoListener
				// continues from there.
				if (ismove) {
					LatLng latLng = status.target;
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
				}else {
					getServicePrice.getServicePrice( tag,"", String.valueOf(lat),
							String.valueOf(lon),curLat, curLon);
				}
				ismove = true;
			}
		}

		@Override
		public void onMapStatusChangeStart(MapStatus status) {
			
		}
		
	}
	
	
	//TAG点击事件
	private class TagClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Clears all three tags before marking the tapped one, so exactly one tag stays
			// selected.
			img_tag_bug.setBackgroundResource(R.drawable.dot_hui);
			img_tag_send.setBackgroundResource(R.drawable.dot_hui);
			img_tag_take.setBackgroundResource(R.drawable.dot_hui);
			img_tag_bug.setSelected(false);
			img_tag_send.setSelected(false);
			img_tag_take.setSelected(false);
			switch (v.getId()) {
			case R.id.img_tag_bug:
				tv_center.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_green_small, 0, R.drawable.find_rabbit_icon_arrow, 0);
				tv_tag.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_green_small, 0, 0, 0);
				tag = 2;
				tv_center.setText(getString(R.string.buy_nearby));
				tv_tag.setText(getResources().getString(R.string.buy_from));
				
				img_tag_bug.setSelected(true);
				img_tag_bug.setBackgroundResource(R.drawable.dot_white_rec);
				break;
			case R.id.img_tag_send:
				tv_center.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_send_red, 0, R.drawable.find_rabbit_icon_arrow, 0);
				tv_tag.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_send_red, 0, 0, 0);
				tag = 3;
				tv_center.setText(getString(R.string.deliver_to_there));
				tv_tag.setText(getResources().getString(R.string.receiver_end_location));
				
				img_tag_send.setSelected(true);
				img_tag_send.setBackgroundResource(R.drawable.dot_white_rec);
				break;
			case R.id.img_tag_take:
				tv_center.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_green_small, 0, R.drawable.find_rabbit_icon_arrow, 0);
				tv_tag.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_green_small, 0, 0, 0);
				tag = 1;
				tv_center.setText(getString(R.string.pick_up_from_here));
				tv_tag.setText(getResources().getString(R.string.take_from));
				
				img_tag_take.setSelected(true);
				img_tag_take.setBackgroundResource(R.drawable.dot_white_rec);
				break;
			}
			// Re-prices the current point under the new tag, using the start point from the first
			// fix as curLat/curLon.
			getServicePrice.getServicePrice( tag,"", String.valueOf(lat),
					String.valueOf(lon),curLat, curLon);
		}
		
	}
	
	

	
	
	
	
	//初始化位置
	private void initLocation(double x, double y) {
		// Animates the map to the given latitude and longitude at zoom 18; any
		// NullPointerException from building or applying the status is swallowed.
		try {
			LatLng cenpt = new LatLng(x, y);
			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18)
					.build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.animateMapStatus(mMapStatusUpdate);
		} catch (NullPointerException e) {
		}
	}
	
	/**
	 * Same as above but with a caller-chosen zoom; getGeo passes 10 to show a whole city.
	 */
	private void initLocation(double x, double y ,float mZoom) {
		try {
			LatLng cenpt = new LatLng(x, y);
			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(mZoom)
					.build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.animateMapStatus(mMapStatusUpdate);
		} catch (NullPointerException e) {
		}
	}
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	
	
	@Override
	protected void onStop() {
		// Location updates stop whenever the screen leaves view; btn_locate, onActivityResult and
		// erroLatLon call locate() again.
		lu.stopLocation();
		super.onStop();
	}
	
	
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the geocoder and the map view; mMapView is nulled once destroyed.
		geoCoder.destroy();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LocalResource.NORMALREQUESTCODE && resultCode == LocalResource.NORMALRESULTTCODE) {
			// Address picker result: the shown text is the two extras joined with no separator.
			tv_address.setText(data.getStringExtra("add")
					+ data.getStringExtra("adddetail"));
			// Coordinates default to 0 when absent. If they differ from the current point, ismove
			// is cleared so that the move started by initLocation prices this point instead of
			// geocoding the map center. For example, a current 31.2/121.4 and a picked 31.3/121.5
			// lead to a direct fee request for 31.3/121.5.
			if (lat != data.getDoubleExtra("lat", 0)
					|| lon != data.getDoubleExtra("lon", 0)) {
				ismove = false;
				lat = data.getDoubleExtra("lat", 0);
				lon = data.getDoubleExtra("lon", 0);
			}
			initLocation(lat, lon);

		}
		// The address screen's second result code, and any return from region selection, restart
		// locating with isTolocate set so the map follows the new fix.
		if (requestCode == LocalResource.NORMALREQUESTCODE && resultCode == LocalResource.NORMALRESULTTCODE2) {
			isTolocate = true;
			if(lu == null){
				lu = new LocateUtil(this, this);
			}
			lu.locate();
		}
		if (requestCode == REQUEST_CODE_CITY) {
			isTolocate = true;
			if(lu == null){
				lu = new LocateUtil(this, this);
			}
			lu.locate();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void getGeo(Double lat, Double lon,String citytitle) {
		if(mContext != null){
			String city = KMApplication.getInstance().getGpsCity();
			// The 市 suffix is removed from the app's GPS city before it is matched against region
			// names. An empty city skips the out-of-region branch.
			if ((!TextUtils.isEmpty(city)) && (! isInWorkRegion(city.replace("市", "")))) {
				is_canwork = false;
				l_work.setVisibility(View.INVISIBLE);
				l_not_work.setVisibility(View.VISIBLE);
				btn_next.setText(getString(R.string.not_work_btn_try));
			}else {
				// The GPS city is inside a region but differs from the city LocateUtil reports.
				// The map then jumps to that city's stored coordinates at zoom 10 and the fee
				// shows "- -". The stored string is "lon,lat", so c[0] is the longitude.
				if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(lu.getCity()) && ! lu.getCity().equals(city)
						&& isInWorkRegion(city.replace("市", ""))) {
					is_canwork = true;
					l_work.setVisibility(View.VISIBLE);
					l_not_work.setVisibility(View.GONE);
					btn_next.setText(getString(R.string.next_step));
					String coord = City.getInstance(mContext).getCityCoord(CitysName.getCityShortName(city));
					if (!TextUtils.isEmpty(coord)) {
						String[] c= coord.split(",");
						String coord_lon = c [0];
						String coord_lat = c [1];
						initLocation(Double.valueOf(coord_lat), Double.valueOf(coord_lon), 10);
					}
					tv_service_price.setText("- -");
					return;
				}else {
					is_canwork = true;
					l_work.setVisibility(View.VISIBLE);
					l_not_work.setVisibility(View.GONE);
					btn_next.setText(getString(R.string.next_step));
					// The first fix becomes the start point that every later fee request sends.
					if(TextUtils.isEmpty(curLat)){
						curLat = String.valueOf(lat);
						curLon = String.valueOf(lon);
					}
					// After a relocation request the map is animated, and geocoding follows
					// through the move listener; otherwise this fix is priced straight away.
					if(isTolocate){
						initLocation(lat, lon);
					}else{
						getServicePrice.getServicePrice( tag,"", String.valueOf(lat),
								String.valueOf(lon),curLat, curLon);
					}
				}
			}
		}
	}
	
	private class GeoListener implements OnGetGeoCoderResultListener{

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {

			}
			
		}

		
		//逆地理编码
		@Override
		public void onGetReverseGeoCodeResult(
				ReverseGeoCodeResult result) {
			// On an error or an empty POI list the lookup ends here, so the gate reopens for the
			// next move.
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				isCanNewLOcate = true;
				return;
			}
			if(result.getPoiList() == null){//poi信息为空
				isCanNewLOcate = true;
				return;
			}else{
				curCity = result.getAddress();
				tv_address.setText(result.getAddress());
			}
			// The fields take the geocoded point, which later fee requests, the next button and
			// the address-picker comparison all read.
			lat = result.getLocation().latitude;
			lon = result.getLocation().longitude;
			
			getServicePrice.getServicePrice(tag, "", String.valueOf(lat),
					String.valueOf(lon), curLat, curLon);
			// Nearby helpers for this point are drawn by reqSuccessListener; a network failure
			// shows a toast.
			KMApplication.getInstance().getNearbyTaskerList("FindHelperMapActivity", FindHelperMapActivity.this,
					String.valueOf(lat), String.valueOf(lon),
					reqSuccessListener(), reqErrorListener());
		}
	}
	
	/**
	 * Linear scan of the configured service regions for an exact name match; an empty region array
	 * gives false.
	 */
	private boolean isInWorkRegion(String city) {
		boolean isinWorkCity = false;
		ServiceRegion[] sr = KMApplication.getInstance().getGlobalConfig().getServiceRegion();
		for (ServiceRegion s : sr) {
			Logger.logInfo(city + "========" + s.getName());
			if (s.getName().equals(city)) {
				isinWorkCity = true;
				break;
			}
		}
		return isinWorkCity;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_locate://返回定位点
			isTolocate = true;
			lu.locate();
			break;
		case R.id.btn_next:
			// Needs an in-region city and a non-empty address. Tags 1, 2 and 3 open the take, buy
			// and send screens with the address and the lat/lon fields as poi1, and this screen
			// then closes.
			if (is_canwork) {
				if (!TextUtils.isEmpty(tv_address.getText().toString())) {
					Class cls = null;
					switch (tag) {
					case 1:
						cls = ActivityTake.class;
						break;
					case 2:
						cls = ReBuyActivity.class;
						break;
					case 3:
						cls = ActivitySend.class;
						break;
					default:
						break;
					}
					intent = new Intent(this, cls);
					GetPoiInfo poi1 = new GetPoiInfo(tv_address.getText().toString(),"",lat, lon);
					intent.putExtra("poi1", poi1);
					startActivity(intent);
					finish();
				}
			}else {
				// Out of region: the region screen opens, and its return restarts locating in
				// onActivityResult.
				startActivityForResult(new Intent(this, ActivityRegion.class), REQUEST_CODE_CITY);
			}
			
			
			break;
		case R.id.tv_center://点击输入地址
			// Opens the address picker with the current text and tag; its answer arrives in
			// onActivityResult under NORMALREQUESTCODE.
			intent = new Intent(this, ActivityAddress.class);
			intent.putExtra("addStr", tv_address.getText().toString());
			intent.putExtra("tag", tag);
			startActivityForResult(intent, LocalResource.NORMALREQUESTCODE);
			break;

		default:
			break;
		}	
	}

	@Override
	/**
	 * 获取服务费回调
	 */
	public void getPrice(String servicePrice) {
		// Reopens the move gate once a fee arrives and shows the fee after the price unit string.
		isCanNewLOcate = true;
		tv_service_price.setText(getString(R.string.price_unit_en) + servicePrice);
	}
	@Override
	public void getPriceStart() {
		tv_service_price.setText("");
	}
	@Override
	public void erroLatLon() {
		// Callback from GetServicePrice that reopens the gate and relocates with isTolocate false,
		// so getGeo prices the new fix directly instead of moving the map.
		isCanNewLOcate = true;
		isTolocate = false;
		lu.locate();
	}
	
	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// A nonzero "error" goes to the shared error handler and leaves the markers
					// unchanged. Otherwise every "data" item is parsed into a helper position, and
					// a JSONException is only printed.
					int error = response.getInt("error");
					Logger.logInfo("-------" + response.toString());
					if (error != 0) {
						ResponseErrorHander.handleError(response,
								FindHelperMapActivity.this, true);
						return;
					}
					JSONArray jsa = response.getJSONArray("data");
					
					List<TakserLatlon> infos = new ArrayList<TakserLatlon>();
					for (int i = 0; i < jsa.length(); i++) {
						JSONObject item = jsa.getJSONObject(i);
						TakserLatlon latLng = TakserLatlon.parse(item);
						infos.add(latLng);
					}
					addInfosOverlay(infos);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	}

	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showMessageOnce(FindHelperMapActivity.this, getResources().getString(R.string.network_error1));
			}
		};
	}

	/**
	 * 添加附近bbto
	 * @param infos
	 */
	private void addInfosOverlay(List<TakserLatlon> infos) {
		// Both icons are built once and reused on every redraw.
		if(bdA == null){
			bdA = BitmapDescriptorFactory.fromResource(R.drawable.find_rabbit_icon_bbto);
			bdB = BitmapDescriptorFactory.fromResource(R.drawable.find_rabbit_icon_bbto_busy);
		}
		try{
			// clear() removes every overlay before redrawing, so only helpers from the latest
			// response remain. free == 1 selects the idle icon and any other value the busy one;
			// any exception is swallowed.
			mBaiduMap.clear();
			for (TakserLatlon info : infos) {
				OverlayOptions overlayOptions;
				if (info.getFree() == 1) {
					overlayOptions = new MarkerOptions().position(info.getLatLng())
							.icon(bdA).zIndex(9);
				}else {
					overlayOptions = new MarkerOptions().position(info.getLatLng())
							.icon(bdB).zIndex(9);
				}
				Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
			}
		}catch(Exception e){
			
		}
	}
}
