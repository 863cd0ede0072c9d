/*
 * Factory and callback contracts for the map layer: createSearcher returns the map implementation,
 * and the nested interfaces carry POI search results, the map-ready notice and camera moves back
 * to callers.
 */
package com.oblanix.map;

import android.content.Context;

import com.oblanix.map.impl.AmapRouteMap;
import com.oblanix.user.network.Entity.AddDetail;

import java.util.List;

/**
 * 地图创建及回调接口
 */
public class BBTRoutSearchHelper {
    /**
     * @param mapFactoryType 地图类型（当前未使用）
     * @param context
     * @param rid            布局Id
     * @return //初始化地图，目前只有高德地图实现
     */
    public static IRoutSearchBase createSearcher(int mapFactoryType, Context context, int rid) {

        // mapFactoryType is ignored, and context must be an Activity because AmapRouteMap casts it
        // to one.
        return new AmapRouteMap(context, rid);
    }

    /**
     * 搜索回调
     *
     */
    public interface SearchOrGEOCallback {
        void googleLocateTOAddress(List<AddDetail> detail);

        void erroCall(String erro);

    }

    /**
     * 地图加载完成，回调
     *
     */
    public interface MapReady {
        void onMapReady();
    }

    /**
     * 地图镜头移动监听
     *
     */
    public interface CameraChange {
        void onCameraChange(double laa, double lng);
    }
}
