// Stand-in for the Baidu search SDK (not served by any registry): the places found (null list when none).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
	List<PoiInfo> allPoi;

	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}

	public int getTotalPoiNum() {
		return allPoi == null ? 0 : allPoi.size();
	}
}
