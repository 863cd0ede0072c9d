/*
 * Lets the user pick an address on a Baidu map and hands it back to the caller. The map is
 * centered either on "lat"/"lon" intent extras or on a location fix. Each centering, and each
 * finished pan or zoom, sends the map center to the shared geoCoder. GeoListener turns the result
 * into the rows of addDetails and shows the list. Tapping a row, or a matching result from
 * ActivityAddress, sets a result whose code depends on the "tag" extra and finishes the activity.
 */
package com.oblanix.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.oblanix.user.R;
import com.oblanix.user.config.LocalResource;
import com.oblanix.user.network.Entity.AddDetail;
import com.oblanix.user.ui.adapter.AddDetailAdapter;
import com.oblanix.user.ui.view.BuyCommonView;
import com.oblanix.user.ui.view.TakeCommonView;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现地图定位
 */
public class ActivityPoiSelect extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Created in onCreate and destroyed in onDestroy; every reverse-geocode request, whether from
     * initLocation or from a finished map move, reports back to GeoListener.
     */
    private GeoCoder geoCoder;

    // 定位相关
    LocationClient mLocClient;
    /**
     * Only receives fixes after locate() registers it with mLocClient.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    BitmapDescriptor mCurrentMarker;
    BaiduMap mBaiduMap;
    MapView mMapView;
    boolean isFirstLoc = true; // 是否首次定位

    RadioGroup.OnCheckedChangeListener radioButtonListener;

    FrameLayout l_map;
    ListView list_add;
    List<AddDetail> addDetails;
    AddDetailAdapter addDetailAdapter;

    ImageView btn_close;
    ImageView btn_locate;

    TextView tv_currentadd;
    /**
     * Receives the full address text of each successful reverse geocode, not a separate city
     * field.
     */
    String curCity = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置ContentView
        setContentView(R.layout.activity_location);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen width is used as the map's height below, so the map view becomes a square as wide
        // as the screen.
        int height = dm.widthPixels;
        //初始化列表
        addDetails = new ArrayList<AddDetail>();
        addDetailAdapter = new AddDetailAdapter(this);
        addDetailAdapter.setLayoutInflater(getLayoutInflater());
        // The list starts empty; rows appear only after the first successful reverse geocode.
        addDetailAdapter.update(addDetails);

        btn_close = (ImageView) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list_add = (ListView) findViewById(R.id.list_add);
        list_add.setAdapter(addDetailAdapter);
        list_add.setOnItemClickListener(this);
        btn_locate = (ImageView) findViewById(R.id.btn_locate);
        btn_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate();
            }
        });
        tv_currentadd = (TextView) findViewById(R.id.tv_currentadd);
        tv_currentadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntnet = new Intent(ActivityPoiSelect.this, ActivityAddress.class);
                // The tag sent to ActivityAddress is 3 when "isBuy" is true and "tag" is "take", 2
                // when "isBuy" is true with any other tag, and 1 when "isBuy" is false or absent.
                if (getIntent().getBooleanExtra("isBuy", false)) {
                    if (getIntent().getStringExtra("tag").equals("take")) {
                        newIntnet.putExtra("tag", 3);

                    } else {
                        newIntnet.putExtra("tag", 2);

                    }
                } else {
                    newIntnet.putExtra("tag", 1);
                }
                startActivityForResult(newIntnet, LocalResource.NORMALREQUESTCODE);

            }
        });
        geoCoder = GeoCoder.newInstance();
        // 注册监听函数
        geoCoder.setOnGetGeoCodeResultListener(new GeoListener());

        mMapView = (MapView) findViewById(R.id.bmapView);
        FrameLayout.LayoutParams lp_topheader = (FrameLayout.LayoutParams) mMapView.getLayoutParams();
        lp_topheader.height = height;
        mMapView.setLayoutParams(lp_topheader);
        mBaiduMap = mMapView.getMap();
        // 隐藏缩放控件
        int count = mMapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
        }

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);

        String slat = getIntent().getStringExtra("lat");
        String slon = getIntent().getStringExtra("lon");
        // Both extras must be non-empty to be parsed; in that case the map centers there and no
        // location fix is requested.
        if (!TextUtils.isEmpty(slat) && !TextUtils.isEmpty(slon)) {
            double lat = Double.parseDouble(slat);
            double lon = Double.parseDouble(slon);
            initLocation(lat, lon);
        } else {
            // With either extra missing, this fixed coordinate pair is centered first, and
            // locate() then requests a real fix that re-centers the map when it arrives.
            initLocation(-11111d, -11111d);
            //跳转到当前
            locate();

        }
        // 地图移动监听
        mBaiduMap.setOnMapStatusChangeListener(new MapMoveListener());
    }

    /**
     * 定位
     */
    private void locate() {
        // The guard keeps repeated button taps from reconfiguring a running client. The 1000 ms
        // scan span rarely matters, because MyLocationListenner stops the client after the first
        // fix it accepts.
        if (!mLocClient.isStarted()) {
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);// 需要地址信息
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setScanSpan(1000);// 设置扫描的间隔（1s扫描一次）
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }

    /**
     * MyLocationListenner
     * 类描述：定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // mMapView is set to null in onDestroy, so fixes arriving after destruction are
            // ignored instead of touching the released map.
            if (location == null || mMapView == null)
                return;
            initLocation(location.getLatitude(), location.getLongitude());

            // Stopping after one fix means the map is centered once per locate() call rather than
            // tracking the device.
            mLocClient.stop();
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }


    }

    private void initLocation(double mCurrentLat, double mCurrentLon) {
        LatLng cenpt = new LatLng(mCurrentLat, mCurrentLon);
        // Zoom level 18 is applied on every centering, replacing whatever zoom the user had.
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        // The reverse geocode goes out right after the animation starts, so the address list
        // reflects this target even before the map has finished moving.
        mBaiduMap.animateMapStatus(mMapStatusUpdate);
        // 逆地理编码
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(cenpt));
    }

    @Override
    protected void onPause() {
        // The map view must get pause and resume calls together with the activity.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {

        //停止定位
        if (mLocClient.isStarted()) {
            // Stopping here prevents location updates while the activity is not visible; locate()
            // can start the client again later.
            mLocClient.stop();
        }
        super.onStop();

    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();

    }

    @Override
    protected void onDestroy() {

        // 释放地理编码对象
        geoCoder.destroy();
        // The location layer is turned off before the map view is destroyed and nulled;
        // MyLocationListenner checks for that null.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();

    }
    /**
     * 地理编码结果处理类
     */
    private class GeoListener implements OnGetGeoCoderResultListener {
        // 返回地址信息的方法
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // A failed result leaves the previous address and rows as they are.
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                tv_currentadd.setText(result.getAddress());

                // A fresh list replaces the old one and is handed to the adapter below, so
                // onItemClick indexes the same rows the user sees.
                addDetails = new ArrayList<AddDetail>();
                // 获取地址信息
                List<PoiInfo> list = result.getPoiList();
                StringBuffer msg = new StringBuffer();
                AddDetail dt = new AddDetail();
                // Row 0 is always the reverse-geocoded center under a fixed label; onItemClick
                // depends on this position.
                dt.setAdd_name("地图中央坐标位");
                curCity = result.getAddress();
                dt.setAdd_detail(result.getAddress());
                dt.setLat(result.getLocation().latitude);
                dt.setLon(result.getLocation().longitude);
                addDetails.add(dt);
                // When this extra is true, a second row repeats the center address and coordinates
                // under a bracketed label.
                if (getIntent().getBooleanExtra("Buy", false)) {
                    AddDetail dt1 = new AddDetail();
                    dt1.setAdd_name(" (" + getString(R.string.use_nearby_location_to_buy) + ") ");
                    dt1.setAdd_detail(result.getAddress());
                    dt1.setLat(result.getLocation().latitude);
                    dt1.setLon(result.getLocation().longitude);
                    addDetails.add(dt1);
                }

                result.getAddress();

                // A null POI list leaves only the center row or rows. Three POIs, for example, add
                // rows at positions 1 to 3, or 2 to 4 when the extra row exists.
                for (int i = 0; list != null && i < list.size(); i++) {
                    AddDetail dt1 = new AddDetail();
                    dt1.setAdd_name(list.get(i).name);
                    dt1.setAdd_detail(list.get(i).address);
                    dt1.setLat(list.get(i).location.latitude);
                    dt1.setLon(list.get(i).location.longitude);
                    addDetails.add(dt1);
                    msg.append("\n" + list.get(i).address);
                }
                addDetailAdapter.update(addDetails);
                addDetailAdapter.notifyDataSetChanged();
                // Shows the list again after onMapStatusChangeFinish hid it.
                list_add.setVisibility(View.VISIBLE);

                System.out.println(msg);

            }
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
                // 没有检测到结果
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position maps one-to-one onto addDetails because the adapter was given this same list.
        AddDetail ad = addDetails.get(position);

        Intent intent = new Intent();
        // The center row returns an empty "adddetail", since its name is only the fixed label.
        // Other rows return the row name as "adddetail" and the address as "add".
        if (position == 0) {
            intent.putExtra("add", ad.getAdd_detail());
            intent.putExtra("adddetail", "");

        } else {
            intent.putExtra("add", ad.getAdd_detail());
            intent.putExtra("adddetail", ad.getAdd_name());
        }
        intent.putExtra("lat", ad.getLat());
        intent.putExtra("lon", ad.getLon());
        // The add_id field is never set by GeoListener, so the value here is whatever AddDetail
        // holds by default.
        intent.putExtra("add_id", ad.getAdd_id());

        // A "take" tag selects TakeCommonView's result code and a "buy" tag selects
        // BuyCommonView's. Any other tag sets no result before the activity finishes.
        if (getIntent().getStringExtra("tag").equals("take")) {
            setResult(TakeCommonView.MAPRESULTCODE, intent);

        }
        if (getIntent().getStringExtra("tag").equals("buy")) {
            setResult(BuyCommonView.MAPRESULTCODE, intent);

        }
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ActivityAddress's chosen address is relayed unchanged to this activity's caller. Missing
        // lat or lon extras become 0.
        if (requestCode == LocalResource.NORMALREQUESTCODE && resultCode == LocalResource.NORMALRESULTTCODE) {
            Intent intent = new Intent();
            intent.putExtra("adddetail", data.getStringExtra("adddetail"));
            intent.putExtra("add", data.getStringExtra("add"));
            intent.putExtra("lat", data.getDoubleExtra("lat", 0));
            intent.putExtra("lon", data.getDoubleExtra("lon", 0));
            if (getIntent().getStringExtra("tag").equals("take")) {
                setResult(TakeCommonView.MAPRESULTCODE, intent);

            }
            if (getIntent().getStringExtra("tag").equals("buy")) {
                setResult(BuyCommonView.MAPRESULTCODE, intent);

            }
            finish();
        }
        // This other result code means the user wants the current position, so a location fix is
        // requested and the activity stays open.
        if (requestCode == LocalResource.NORMALREQUESTCODE && resultCode == LocalResource.NORMALRESULTTCODE2) {
            locate();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 类描述：地图移动监听
     */
    private class MapMoveListener implements
            BaiduMap.OnMapStatusChangeListener {

        @Override
        public void onMapStatusChange(MapStatus arg0) {
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus arg0) {
            // The list stays hidden from the end of a move until GeoListener receives a successful
            // result for the new center; after a failed geocode it stays hidden.
            list_add.setVisibility(View.GONE);
            // 经纬度值
            LatLng ll = arg0.target;
            // 调用反地理编码函数
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));

        }

        @Override
        public void onMapStatusChangeStart(MapStatus arg0) {
        }

    }

}
