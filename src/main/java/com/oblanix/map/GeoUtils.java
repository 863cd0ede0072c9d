/*
 * Ray-casting point-in-polygon test: it counts polygon edges crossed above the point at its
 * longitude; an odd count means inside, and an empty list gives false.
 */
package com.oblanix.map;

import java.util.List;

public class GeoUtils {
	/**
	 * 判断点是否在多边形内
	 * 
	 * @param point 检测点
	 * @param pts 多边形的顶点
	 * @return 点在多边形内返回true,否则返回false
	 */
	public static boolean isPointInPolygon(BBTLatLng point, List<BBTLatLng> pts){
		int intersectCount = 0;// cross points count
		for (int i = 0; i < pts.size(); ++i) {
			BBTLatLng p1 = pts.get(i);
			BBTLatLng p2 = pts.get((i + 1) % pts.size());
			// 只统计跨越检测点经度且不平行于射线的边
			if (p1.getLng() != p2.getLng()
					&& !(point.getLng() < Math.min(p1.getLng(), p2.getLng()))
					&& !(point.getLng() >= Math.max(p1.getLng(), p2.getLng()))) {
				// offset is the edge's latitude rise at the point's longitude. For example, take
				// the square (0,0),(0,10),(10,10),(10,0) as (lat,lng) and the point (5,5): only
				// edge (10,10)-(10,0) lies above it, so the count is 1 and the point is inside.
				double offset = (point.getLng() - p1.getLng())
						* (p2.getLat() - p1.getLat())
						/ (p2.getLng() - p1.getLng());
				if (p1.getLat() + offset > point.getLat()) {
					++intersectCount;
				}
			}
		}

		if (intersectCount % 2 == 1) { // 奇数在多边形内
			return true;
		} else {// 偶数在多边形外
			return false;
		}
	}

}
