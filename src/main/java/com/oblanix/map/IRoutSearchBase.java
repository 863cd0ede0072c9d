package com.oblanix.map;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图接口
 */
public interface IRoutSearchBase {

    /**
     * @param query
     * @param result //开始路线规划
     */
    void startSearch(RouteQuery query, IRoutSearchResult result);

    /**
     * These forward to the map view; onCreate must come first, because the marker, camera and
     * polygon methods use the map it creates.
     */
    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onSaveInstanceState(Bundle outState);


    //添加标注 纬度 经度 ，图
    void addMark(double lat, double lng, int bitmap);

    //添加标注 添加后 移动中点 纬度 经度 ，图
    void addMarkMoveTo(double lat, double lng, int bitmap);

    //添加标注，移动中点，多个marker 经纬度 ，图
    void addMarksMoveCenter(ArrayList<BBTLatLng> latLngs, ArrayList<Integer> bitmap);

    //改变中心点 纬度 经度
    void changeCamera(double lat, double lng);

    void onDestroy();

    /**
     *  搜索附近，
     * @param latitude 纬度
     * @param longitude 经度
     * @param name the name
     * @param geocallback 返回
     */
    void searchNearBy(double latitude, double longitude, String name, BBTRoutSearchHelper.SearchOrGEOCallback geocallback);

    /**
     * 查询给定城市
     * @param name the name
     * @param cityCode the city code
     * @param geocallback the geocallback
     */
    void searchInCity(String name, String cityCode, BBTRoutSearchHelper.SearchOrGEOCallback geocallback);

    /**
     * Only the final camera target of a move is reported, not each intermediate position.
     */
    void onCameraChange(BBTRoutSearchHelper.CameraChange cameraChange);

    /**
     * 在地图上加多边形
     * @param latLngs 区域点集合
     * @param changeCamera 是否移动地图镜头
     */
    void polygon(List<BBTLatLng> latLngs, boolean changeCamera);

    /**
     * 地图初始化完成接口
     * @param mapReady
     */
    void onMapready(BBTRoutSearchHelper.MapReady mapReady);

}
