// Stand-in for the Baidu map SDK (not served by any registry): something shown on a BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
