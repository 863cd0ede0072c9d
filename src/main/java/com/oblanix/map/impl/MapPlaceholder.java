package com.oblanix.map.impl;

/***
 * 占位类，目前地图实现绑定了高德地圖
 * 
 */
public class MapPlaceholder {
}
