/*
 * Shows a map with the delivery zone of the city named in the "selectedCity" extra drawn as a
 * polygon. The map searcher is created in onCreate and given the saved state. When it reports
 * ready, the zone points are looked up among the regions loaded by the city manager.
 */
package com.oblanix.user.ui.activity;

import android.content.Context;
import android.os.Bundle;

import com.oblanix.map.BBTLatLng;
import com.oblanix.map.BBTRoutSearchHelper;
import com.oblanix.map.IRoutSearchBase;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.network.Entity.DeliveryZone;

import java.util.ArrayList;
import java.util.List;

public class MapRegionActivity extends BaseSubActivity {

	/**
	 * Created in initMap; it receives the saved state before its ready listener is registered.
	 */
	private IRoutSearchBase mBBTIRoutSearchBase;
	/**
	 * Matched exactly, case-sensitively, against DeliveryZone.getRegion().
	 */
	private String cityName;
	private Context mContext;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setActionBarItemVisible(1);
    	setActionBarTitle("");
    	setContentView(R.layout.map_region_activity);
    	cityName = getIntent().getStringExtra("selectedCity");
    	mContext = this;
    	initMap(savedInstanceState);
    }
	
	private void initMap(Bundle savedInstanceState) {
		mBBTIRoutSearchBase = BBTRoutSearchHelper.createSearcher(4, this, R.id.v_map);
    	mBBTIRoutSearchBase.onCreate(savedInstanceState);
    	mBBTIRoutSearchBase.onMapready(new BBTRoutSearchHelper.MapReady() {
			@Override
			public void onMapReady() {
    			// Polygons are drawn only after the map reports ready. The zone is drawn once,
    			// passing true.
    			List<BBTLatLng> data = getData();
    			if(data != null && !data.isEmpty()){
    				mBBTIRoutSearchBase.polygon(data, true);
    			}
			}
		});
	}
	
	/**
	 * Returns the points of the first zone whose region equals cityName, or an empty list when
	 * none match, so nothing is drawn; e.g. regions [A, B] with cityName "B" yield B's points.
	 */
	private List<BBTLatLng> getData() {
		List<DeliveryZone> list = KMApplication.getInstance().getCityManager().loadRegions(mContext);
		for(DeliveryZone d : list){
			if(cityName.equals(d.getRegion())){
				return DeliveryZone.toLatLngs(d);
			}
		}
		return new ArrayList<>();
	}
}
