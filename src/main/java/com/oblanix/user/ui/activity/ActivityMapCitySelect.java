/*
 * Lists the service regions from the global config, one row per region, each unselected. It also
 * shows the name of the city where the device is located. Tapping a row returns that region's city
 * name with result code 1001.
 */
package com.oblanix.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.CityLoader;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.network.Entity.CitySetting;
import com.oblanix.user.network.Entity.ServiceRegion;
import com.oblanix.user.ui.adapter.CitySelectAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityMapCitySelect extends BaseSubActivity implements AdapterView.OnItemClickListener {
	private ListView mCitylist;
	private List<CitySetting> mCityItems;
	private CitySelectAdapter mAdapter;
	
	private TextView mTvLocateCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarItemVisible(1);
		setActionBarTitle(getString(R.string.service_region));
		setContentView(R.layout.activity_map_city_select);
		initUI();
	}

	private void initUI() {
		mTvLocateCity = (TextView) findViewById(R.id.tv_locate_city);
		// The display name comes from CityLoader, keyed by the device country code and the located
		// city.
		String locateCityTxt = CityLoader.getInstance(getApplicationContext()).getCityName(AppUtils.getCountryCode(), KMApplication.getInstance().getLocationCity());
		mTvLocateCity.setText(locateCityTxt);
		// The hint is shown only when the current city's short name is "other"; otherwise it keeps
		// its layout visibility.
		if (KMApplication.getInstance().getCityShortName().equals("other")) {
			findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);
		} 
		mCityItems = new ArrayList<CitySetting>();
		mAdapter = new CitySelectAdapter(ActivityMapCitySelect.this,true);
		
		ServiceRegion[] serviceRegionArray = KMApplication.getInstance().getGlobalConfig().getServiceRegion();
		mAdapter.setLayoutInflater(getLayoutInflater());
		for (ServiceRegion serviceRegion : serviceRegionArray) {
			CitySetting item = new CitySetting(serviceRegion, false);
			mCityItems.add(item);
		}
		mCitylist = (ListView) findViewById(R.id.city_list);
		mCitylist.setAdapter(mAdapter);
		mAdapter.update(mCityItems);
		mAdapter.notifyDataSetChanged();
		mCitylist.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The region code and the device country code are turned back into a display name, and
		// that name, not the code, is returned in the "city" extra.
		intent.putExtra("city", CityLoader.getInstance(ActivityMapCitySelect.this).getCityName(AppUtils.getCountryCode(), mCityItems.get(position).getServiceRegion().getCode()));
		setResult(1001, intent);
		finish();
	}
}
