/*
 * Implements the map interface on top of AMap. It attaches a full-size MapView to a FrameLayout in
 * the host Activity, forwards Activity lifecycle calls to it, and draws markers, polygons and
 * walking routes on the AMap it obtains. onCreate must run before any drawing, camera or
 * search-result method, because that is where map is assigned and styled. Route searches run
 * asynchronously and report back through onWalkRouteSearched, which clears the map and draws the
 * first walking path. POI searches share one PoiSearch and turn results into AddDetail lists for
 * the caller's callback.
 */
package com.oblanix.map.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.alibaba.mobileim.YWChannel;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.oblanix.map.BBTLatLng;
import com.oblanix.map.BBTRoutSearchHelper;
import com.oblanix.map.IRoutSearchBase;
import com.oblanix.map.IRoutSearchResult;
import com.oblanix.map.RouteQuery;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.network.Entity.AddDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德地图实现
 * 
 */
public class AmapRouteMap implements RouteSearch.OnRouteSearchListener, IRoutSearchBase  {
	private AMap map;
	private MapView mapView = null;
	/**
	 * Set by startSearch and read by onWalkRouteSearched, so each result is reported to whoever
	 * started the latest search.
	 */
	private IRoutSearchResult callback;
	private Context context;
	private Marker marker;
	Polygon polygon;
	/**
	 * Shared by the location style and the polygon outlines; TRANSPARENT has alpha 0, so circles
	 * and polygons are outlined but not filled.
	 */
	private final static int STROKE_COLOR = Color.BLACK;
	private final static int TRANSPARENT = Color.argb(0, 0, 0, 0);
	@SuppressWarnings("unused")
	private final int mapType = 3;
	@SuppressWarnings("unused")
	private final int mapStyle = 2;


	/**
	 * @param context
	 * @param rid 显示地图的布局Id
	 */
	public AmapRouteMap(Context context, int rid) {
		// context must be an Activity and rid must name a FrameLayout in its window, since both
		// are cast. If no view has that id, the MapView is created but never attached.
		this.context = context;
		FrameLayout mRootView = (FrameLayout) ((Activity) this.context).getWindow().getDecorView().findViewById(rid);
		addMapView(mRootView);
	}

	/**
	 * 添加Mapview
	 * @param mRootView 要添加的父布局
	 */
	private void addMapView(FrameLayout mRootView) {
		mapView = new MapView(context);
		// MATCH_PARENT in both directions makes the map fill its container.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mapView.setLayoutParams(params);
		if (null != mRootView) {
			mRootView.addView(mapView);
		}
	}

	/**
	 * 初始化 地图，定位样式
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mapView.onCreate must come before getMap, and every later method that touches map
		// depends on this call having run.
		mapView.onCreate(savedInstanceState);
		map = mapView.getMap();
		// Starts at zoom level 16 before any search or marker moves the camera.
		map.moveCamera(CameraUpdateFactory.zoomTo(16));

		applyLocationStyle();
		// Hides the built-in location, scale and zoom controls; the location layer itself stays
		// on, using the style set by applyLocationStyle.
		UiSettings uiSettings = map.getUiSettings();
		uiSettings.setMyLocationButtonEnabled(false);
		uiSettings.setScaleControlsEnabled(false);
		uiSettings.setZoomControlsEnabled(false);

		map.setMyLocationEnabled(true);
	}

	@Override
	public void onResume() {
		mapView.onResume();
	}

	@Override
	public void onPause() {
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Created lazily by the first POI search and reused afterwards; each search overwrites its
	 * query, bound and listener.
	 */
	private PoiSearch poiSearch;

	/**
	 *  查询路线规划
	 *
	 * @param query 路线规划对象
	 * @param callback 路线规划成功 和失败的回调接口
	 */
	@Override
	public void startSearch(RouteQuery query, IRoutSearchResult callback) {
		// Stored before the request goes out so onWalkRouteSearched can report back to this
		// caller.
		this.callback = callback;
		LatLonPoint startPoint = new LatLonPoint(query.getStartLat(),
				query.getStartLng());
		LatLonPoint endPoint = new LatLonPoint(query.getEndLat(),
				query.getEndLng());
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);

		RouteSearch search = new RouteSearch(context);
		List<LatLonPoint> middles = new ArrayList<LatLonPoint>();
		if (query.getWaypoints()!=null&&query.getWaypoints().size()>0) {
			for (BBTLatLng bbtLatLng : query.getWaypoints()) {
				middles.add(new LatLonPoint(bbtLatLng.getLat(),bbtLatLng.getLng()));
			}
		}

		// Requests a walking route in WalkDefault mode from start to end; the answer arrives later
		// in onWalkRouteSearched.
		RouteSearch.WalkRouteQuery walkRouteQuery = new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WalkDefault);
		// 异步调用路径规划方法
		search.calculateWalkRouteAsyn(walkRouteQuery);
		search.setRouteSearchListener(this);

	}

	/**
	 * Walk-route overlay whose icons depend on markerType: "1" gives a buy start and black end,
	 * "2" gives a take start and black end, and anything else gives a blue start and deliver end.
	 * markerType must be non-null, since equals is called on it.
	 */
	public class CustomWalkOverlay extends WalkRouteOverlay {
		String markerType;

		public CustomWalkOverlay(String markerType, Context context, AMap aMap, WalkPath walkPath, LatLonPoint start, LatLonPoint end) {
			super(context, aMap, walkPath, start, end);
            this.markerType = markerType;
		}

		@Override
		protected BitmapDescriptor getEndBitmapDescriptor() {
			if (markerType.equals("1")){
				return BitmapDescriptorFactory.fromResource(R.drawable.map_icon_black);
			}else if (markerType.equals("2")){
				return BitmapDescriptorFactory.fromResource(R.drawable.map_icon_black);
			}else {
				return BitmapDescriptorFactory.fromResource(R.drawable.map_icon_deliver);
			}
		}

		@Override
		protected BitmapDescriptor getStartBitmapDescriptor() {
			if (markerType.equals("1")){
				return BitmapDescriptorFactory.fromResource(R.drawable.map_icon_buy);
			}else if (markerType.equals("2")){
				return BitmapDescriptorFactory.fromResource(R.drawable.map_icon_take);
			}else {
				return BitmapDescriptorFactory.fromResource(R.drawable.map_icon_blue);
			}
		}

		@Override
		protected int getWalkColor() {
			// Draws the route line in the app's text_green color.
			return KMApplication.getInstance().getResources()
					.getColor(R.color.text_green);
		}

	}
	WalkRouteResult walkResult;
	/**
	 * 返回步行路线
	  */

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
		// Every overlay is removed on each result, success or not, including markers and polygons
		// added earlier.
		this.map.clear();// 清理地图上的所有覆盖物
		// Only errorCode 1000 with a non-null result holding at least one path counts as success;
		// every other case ends in searchError.
		if (errorCode == 1000) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					WalkPath walkPath = result.getPaths().get(0);
					// Built with markerType "", so it takes the fallback icons: blue at the start
					// and deliver at the end. Only the first path is drawn.
					WalkRouteOverlay walkRouteOverlay = new CustomWalkOverlay("", this.context,
							this.map, walkPath, result.getStartPos(),
							result.getTargetPos());
					walkRouteOverlay.removeFromMap();
					walkRouteOverlay.addToMap();
					// Moves the camera to fit the whole drawn route.
					walkRouteOverlay.zoomToSpan();
					if (callback != null) {
						callback.searchSuccess();
					}
				} else {
					if (callback != null) {
						callback.searchError();
					}
				}

			} else {
				if (callback != null) {
					callback.searchError();
				}
			}
		} else {
			if (callback != null) {
				callback.searchError();
			}
		}
	}

	@Override
	public void addMark(double lat, double lng, int bitmap) {

		// bitmap is a drawable resource id, decoded through YWChannel's resources; the camera does
		// not move.
		LatLng latLng = new LatLng(lat, lng);

		this.map.addMarker(new MarkerOptions().position(latLng).icon(
				BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(YWChannel.getResources(), bitmap))));
	}

	@Override
	public void addMarkMoveTo(double lat, double lng, int bitmap) {
		LatLng latLng = new LatLng(lat, lng);

		this.map.addMarker(new MarkerOptions().position(latLng).icon(
				BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(YWChannel.getResources(), bitmap))));
		// Animates to the marker at zoom 17 with no tilt or rotation over 1000 ms.
		this.map.animateCamera(
				CameraUpdateFactory.newCameraPosition(new CameraPosition(
						latLng, 17, 0, 0)), 1000, null);
	}

	@Override
	public void addMarksMoveCenter(ArrayList<BBTLatLng> latLngs,
			ArrayList<Integer> bitmaps) {
		ArrayList<MarkerOptions> options = new ArrayList<MarkerOptions>();
		int i = 0;
		// bitmaps is read in step with latLngs by index i, so it needs at least as many entries.
		// For example, 3 points and 2 ids fail on the third point with IndexOutOfBoundsException.
		for (BBTLatLng latLng : latLngs) {
			LatLng l = new LatLng(latLng.getLat(), latLng.getLng());
			options.add(new MarkerOptions().position(l).icon(BitmapDescriptorFactory
					.fromBitmap(BitmapFactory.decodeResource(YWChannel
							.getResources(), bitmaps.get(i)))));
			i++;
		}
		// Adds all markers in one call; the true flag is AMap's move-to-center option, matching
		// this method's contract.
		this.map.addMarkers(options, true);

	}

	@Override
	public void changeCamera(double lat, double lng) {
		// Same zoom-17, 1000 ms animation as addMarkMoveTo, without adding a marker.
		map.animateCamera(
				CameraUpdateFactory.newCameraPosition(new CameraPosition(
						new LatLng(lat, lng), 17, 0, 0)), 1000, null);
	}

	@Override
	public void onDestroy() {
		mapView.onDestroy();
	}

	private Marker updateMarker(boolean hasPosition, Marker marker, LatLng position,
			int icon) {
		if (this.map == null) {
			return null;
		}
		if (marker != null) {
			marker.setPosition(position);
			marker.hideInfoWindow();
		} else {
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(position);
			markerOption.icon(BitmapDescriptorFactory.fromResource(icon));
			marker = this.map.addMarker(markerOption);

		}
		return marker;
	}

	/**
	 *  定位图标样式，颜色
	 */
	private void applyLocationStyle() {
		MyLocationStyle myLocationStyle;
		myLocationStyle = new MyLocationStyle();
		// Replaces the default location dot with map_icon_center_point and draws its accuracy
		// circle with a width-5 black outline and no fill.
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.map_icon_center_point));
		myLocationStyle.strokeColor(STROKE_COLOR);
		myLocationStyle.strokeWidth(5);
		myLocationStyle.radiusFillColor(TRANSPARENT);
		map.setMyLocationStyle(myLocationStyle);
	}


	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {

	}

	/**
	 * 搜索名字在起点半径为查询半径的POI 经纬度 纬度	经度	查询名字	回调
	 */
	@Override
	public void searchNearBy(double latitude, double longitude, String queryName,
			final BBTRoutSearchHelper.SearchOrGEOCallback geocallback) {
		// Only the first call creates the object; the query passed to its constructor is replaced
		// just below.
		if (poiSearch == null) {
			poiSearch = new PoiSearch(KMApplication.getInstance(),
					new PoiSearch.Query(queryName, "", null));
		}
		PoiSearch.Query infoQuery = new PoiSearch.Query(queryName, "", null);
		// Asks for up to 20 results inside a 2000-metre circle around the given point.
		infoQuery.setPageSize(20);
		poiSearch.setQuery(infoQuery);
		poiSearch.setBound(new PoiSearch.SearchBound(
				new LatLonPoint(latitude, longitude), 2000));
		// A new listener replaces the previous one on each call and carries this call's
		// geocallback.
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

			@Override
			public void onPoiSearched(PoiResult poiResult, int code) {
				List<AddDetail> dates = new ArrayList<>();
				List<PoiItem> poiItems = poiResult == null ? null : poiResult.getPois();
				// A failed search or no results goes to erroCall with a localized message. Otherwise
				// every item goes to googleLocateTOAddress in one list.
				if (code != 1000 || poiItems == null || poiItems.size() == 0) {
					geocallback.erroCall(KMApplication.getInstance().getString(R.string.no_search_result_pick_from_map));
				} else {
					for (PoiItem poi : poiItems) {
						// Each POI becomes an AddDetail with type 5, a name from toString, a
						// detail from its snippet and its coordinates, kept in result order.
						AddDetail detail = new AddDetail();
						detail.setAddType(5);
						detail.setAdd_name(poi.toString());
						detail.setAdd_detail(poi.getSnippet());
						detail.setLat(poi.getLatLonPoint().getLatitude());
						detail.setLon(poi.getLatLonPoint().getLongitude());
						dates.add(detail);
					}
					geocallback.googleLocateTOAddress(dates);
				}
			}

			@Override
			public void onPoiItemSearched(PoiItem arg0, int arg1) {

			}
		});
		poiSearch.searchPOIAsyn();
	}

	/**
	 * 搜索给定城市POI 查询名字 回调
	 */
	@Override
	public void searchInCity(String name, String cityCode,
			final BBTRoutSearchHelper.SearchOrGEOCallback geocallback) {
		if (poiSearch == null) {
			poiSearch = new PoiSearch(KMApplication.getInstance(),
					new PoiSearch.Query(name, "", cityCode));
		}
		PoiSearch.Query query = new PoiSearch.Query(name, "", cityCode);
		query.setPageSize(20);
		poiSearch.setQuery(query);
		// Clears any 2000 m circle that searchNearBy left on the shared poiSearch, so the search
		// covers the whole city given by cityCode.
		poiSearch.setBound(null);
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

			@Override
			public void onPoiSearched(PoiResult poiResult, int code) {
				List<PoiItem> poiItems = poiResult == null ? null : poiResult.getPois();
				List<AddDetail> dates = new ArrayList<>();
				// Same rules as searchNearBy: an error code or a null or empty result sends the
				// localized no-result message; otherwise all items arrive in one list.
				if (code != 1000 || poiItems == null || poiItems.size() == 0) {
					geocallback.erroCall(KMApplication.getInstance().getString(R.string.no_search_result_pick_from_map));
				} else {
					for (PoiItem poi : poiItems) {
						AddDetail detail = new AddDetail();
						detail.setAddType(5);
						detail.setAdd_name(poi.toString());
						detail.setAdd_detail(poi.getSnippet());
						detail.setLat(poi.getLatLonPoint().getLatitude());
						detail.setLon(poi.getLatLonPoint().getLongitude());
						dates.add(detail);
					}
					geocallback.googleLocateTOAddress(dates);
				}

			}

			@Override
			public void onPoiItemSearched(PoiItem arg0, int arg1) {

			}
		});
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onCameraChange(final BBTRoutSearchHelper.CameraChange cameraChange) {
		// Replaces any earlier camera listener. Only the finished position is forwarded, as target
		// latitude then longitude, and in-progress moves are ignored. Requires onCreate to have
		// run.
		map.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				cameraChange.onCameraChange(position.target.latitude,
						position.target.longitude);
			}

			@Override
			public void onCameraChange(CameraPosition position) {
			}
		});
	}

	/**
	 *  以给定点为中心构建矩形区域
	 */
	private List<LatLng> buildRect(LatLng initLatLng, double offsetLng,
			double offsetLat) {
		List<LatLng> rectLatLng = new ArrayList<>();
		rectLatLng.add(new LatLng(initLatLng.latitude - offsetLat,
				initLatLng.longitude - offsetLng));
		rectLatLng.add(new LatLng(initLatLng.latitude - offsetLat,
				initLatLng.longitude + offsetLng));
		rectLatLng.add(new LatLng(initLatLng.latitude + offsetLat,
				initLatLng.longitude + offsetLng));
		rectLatLng.add(new LatLng(initLatLng.latitude + offsetLat,
				initLatLng.longitude - offsetLng));
		return rectLatLng;
	}

	/***
	 * 在地图上添加多边形并且指向第一个点
	 *	多边形坐标	是否需要移动中心点
	 */
	@Override
	public void polygon(List<BBTLatLng> points, boolean needAni) {
		List<LatLng> rectPoints = new ArrayList<LatLng>();
		for (BBTLatLng point : points) {
			rectPoints.add(new LatLng(point.getLat(), point.getLng()));
		}
		// An existing polygon is reshaped only when needAni is true. With false, a new polygon is
		// added on every call and the field points to the newest one.
		if (polygon != null && needAni) {
			polygon.setPoints(rectPoints);
		} else {
			PolygonOptions poptions = new PolygonOptions();
			poptions.addAll(rectPoints);
			poptions.strokeColor(STROKE_COLOR);
			poptions.strokeWidth(8);
			poptions.fillColor(TRANSPARENT);
			polygon = map.addPolygon(poptions);
		}
		if (needAni) {// 动画
			// With needAni, the camera flies to the first point at zoom 11 over 1000 ms, so points
			// must then be non-empty or get(0) throws.
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(
					rectPoints.get(0), 11), 1000, null);
		}
	}

	@Override
	public void onMapready(BBTRoutSearchHelper.MapReady mapReady) {
		// Calls back immediately on the caller's thread; it does not wait for any map load event.
		mapReady.onMapReady();
	}
}
