/*
 * Lets the user pick a service region from the global config's list, marking the current city and
 * showing the located city above it. A tap marks the row, stores its code in shared preferences
 * and calls switchCity. switchCity shows a progress dialog and refreshes config for the new city.
 * On success it sets the new city and GPS city on the application object, reloads ads and
 * finishes. If the config or ads step fails, the previous row, the stored city and, after the ads
 * step, the application's old values are put back using mLastposition and the saved old names.
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.user.map.BBTLocationCallback;
import com.oblanix.map.LocationHelper;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.CityLoader;
import com.oblanix.user.ads.AdsSync;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.config.CheckUpdateConfig;
import com.oblanix.user.network.Entity.Ads;
import com.oblanix.user.network.Entity.CitySetting;
import com.oblanix.user.network.Entity.ServiceRegion;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.adapter.CitySelectAdapter;
import com.oblanix.user.ui.dialog.CustomProgress;

import java.util.ArrayList;
import java.util.List;

public class ActivityRegion extends BaseSubActivity implements AdapterView.OnItemClickListener{

	private static final String TAG = "ActivityRegion";
	private ListView mCitylist;
	private CitySelectAdapter mAdapter;
	private List<CitySetting> mCityItems;
	private Dialog mWattingDialog;
	private Context mContext;
	private String selectedCity;
	private String mOldCityShortName;
	private String mOldGpsCity;
	private TextView tv_locate_city;
	LocationHelper mBBTLocation;
	BBTLocationCallback mBBTLocationCallback; 
	private TextView btn_vote;
	
	/**
	 * Index of the marked row in mCityItems, or -1 when none. switchCity's success callback reads
	 * the code at this index, so it must still point at the tapped row when that callback runs.
	 */
	private int mCurposition = -1;
	/**
	 * Row that was marked before the latest tap, used to roll back on failure. -1 means nothing
	 * was marked, and the rollback then stores an empty city.
	 */
	private int mLastposition = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarItemVisible(1);
		setActionBarTitle(getString(R.string.service_region));
		setActionBarItemIcon(2, R.drawable.region_map);
		setActionBarItemIconVisibility(2, View.VISIBLE);
		
		setContentView(R.layout.activity_city_select);
		mContext = this;
		initUI();
	}
	
	private void initUI() {
		tv_locate_city = (TextView)findViewById(R.id.tv_locate_city);
		// With no located city, the label becomes a tap target that starts a one-off location
		// request. Otherwise it shows the located city's localized name from CityLoader.
		if(TextUtils.isEmpty(KMApplication.getInstance().getLocationCity())) {
			tv_locate_city.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					locate();
				}
			});
		} else {
			String currentCity = KMApplication.getInstance().getLocationCity();
			String gpsCity = CityLoader.getInstance(mContext).getCityName(AppUtils.getLanguage(), currentCity);
			tv_locate_city.setText(gpsCity);
			// The short name is compared with the literal "other" and shows the reminder view on a
			// match. equals is called on getCityShortName, so it must not be null here.
			if(KMApplication.getInstance().getCityShortName().equals("other")) {
				findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);;
			}
			
		}
		mCityItems = new ArrayList<CitySetting>();
		mAdapter = new CitySelectAdapter(this);
		String current = KMApplication.getInstance().getCityShortName();
		int position = -1;
		ServiceRegion[] regions = KMApplication.getInstance().getGlobalConfig().getServiceRegion();
		int i = 0;
		mAdapter.setLayoutInflater(getLayoutInflater());
		// Each region becomes an unselected row, in config order. position records the index whose
		// code equals the current short name: codes [a, b, c] with current b give position 1. If
		// codes repeat, the last match wins.
		for(ServiceRegion region : regions ){
			CitySetting setting = new CitySetting(region, false);
			mCityItems.add(setting);
			if(current != null && current.equals(region.getCode())) {
				position = i;
			}
			i++;
		}
		mCitylist = (ListView)findViewById(R.id.city_list);
		mCitylist.setAdapter(mAdapter);
		mAdapter.update(mCityItems);
		mAdapter.notifyDataSetChanged();
		mCitylist.setOnItemClickListener(this);
		// Marks the current city's row and stores its code, so the map action bar item has a city
		// to pass even before any tap.
		mCurposition = position;
		if(mCurposition != -1) {
			mCityItems.get(mCurposition).setSelect(true);
			setSelectedCity(mCityItems.get(mCurposition).getServiceRegion().getCode());
		}
		btn_vote = (TextView) findViewById(R.id.btn_vote);
		btn_vote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityRegion.this,VoteCityActivity.class);
				startActivity(intent);
			}
		});
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Three cases. With nothing marked yet, the tapped row is marked. A different row moves
		// the mark. Tapping the already marked row leaves the flags untouched but still runs
		// switchCity again.
		if(mCurposition == -1) {
			mCityItems.get(position).setSelect(true);
		} else if (mCurposition != position) {
			mCityItems.get(mCurposition).setSelect(false);
			mCityItems.get(position).setSelect(true);
		}
		mAdapter.update(mCityItems);
		mAdapter.notifyDataSetChanged();
		
		// The old row is saved before mCurposition is overwritten so the failure callbacks can
		// restore it. After a tap on the marked row, both fields hold the same index.
		mLastposition = mCurposition;
		mCurposition = position;
		selectedCity = mCityItems.get(position).getServiceRegion().getCode();
		setSelectedCity(selectedCity);
		switchCity(selectedCity);
	}
	
	@Override
	public void onActionBarItemClick(int id) {
		// Tests bit 2 of the item id, the map icon enabled in onCreate. The city sent to
		// MapRegionActivity is read back from preferences, not from the list.
		if ((id & 2) > 0) {
			Intent intent = new Intent(this, MapRegionActivity.class);
			selectedCity = getSelectedCity();
			intent.putExtra("selectedCity", selectedCity);
			startActivity(intent);
		}
	}
	
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
    
	
	
	public void switchCity(String cityShortName){
		// The dialog is kept in a field so each callback below can cancel it.
		mWattingDialog = CustomProgress.show(this, getString(R.string.loading),false, null);
		
		CheckUpdateConfig config = new CheckUpdateConfig(TAG, this, cityShortName, true, false, false);
		
		config.checkUpdate(new CheckUpdateConfig.OnCheckUpdateListener() {

            @Override
            public void success() {
                // The old short name and its localized name are captured before being overwritten,
                // so adsLoadError can put them back. The new code is read through mCurposition at
                // callback time.
                mOldCityShortName = KMApplication.getInstance().getCityShortName();
                mOldGpsCity = CityLoader.getInstance(mContext).getCityName(AppUtils.getLanguage(), mOldCityShortName);
                String newShortName = mCityItems.get(mCurposition).getServiceRegion().getCode();
                String gpsCity = CityLoader.getInstance(ActivityRegion.this).getCityName(AppUtils.getLanguage(), newShortName);
                KMApplication.getInstance().setCityShortName(newShortName);
                KMApplication.getInstance().setGpsCity(gpsCity);
                // Ads are reloaded for the new city. On success a null result clears the stored
                // ads, and the last popup time is reset to 0 before the screen closes.
                new AdsSync(TAG, KMApplication.getInstance()).loadAds(new AdsSync.AdsLoadCallBack() {
                    @Override
                    public void adsLoadSuccess(Ads ads) {
                        // set adsdata
                        if (ads != null) {
                            KMApplication.getInstance().setAdsData(ads);
                        } else {
                            KMApplication.getInstance().setAdsData(null);
                        }
                        KMApplication.getInstance().setLastAdsPopupTime(0L);
                        
                        if (mWattingDialog != null && mWattingDialog.isShowing()) {
                            mWattingDialog.cancel();
                        }
                        finish();
                    }

                    @Override
                    public void adsLoadError() {
                        if (mWattingDialog != null && mWattingDialog.isShowing()) {
                            mWattingDialog.cancel();
                        }
                        // restore the previous selection
                        for (int i = 0; i < mCityItems.size(); i++) {
                            mCityItems.get(i).setSelect(false);
                        }
                        if (mLastposition != -1) {
                            mCityItems.get(mLastposition).setSelect(true);
                            setSelectedCity(mCityItems.get(mLastposition).getServiceRegion().getCode());
                        } else {
                            setSelectedCity("");
                        }
                        mCurposition = mLastposition;
                        mAdapter.update(mCityItems);
                        mAdapter.notifyDataSetChanged();
                        KMApplication.getInstance().setCityShortName(mOldCityShortName);
                        KMApplication.getInstance().setGpsCity(mOldGpsCity);
                        ToastUtils.showMessageOnce(mContext, getString(R.string.network_error1));
                    }
                });
            }
            
            @Override
            public void error() {
                if (mWattingDialog != null && mWattingDialog.isShowing()) {
                    mWattingDialog.cancel();
                }
                for (int i = 0; i < mCityItems.size(); i++) {
                    mCityItems.get(i).setSelect(false);
                }
                if (mLastposition != -1) {
                    mCityItems.get(mLastposition).setSelect(true);
                    setSelectedCity(mCityItems.get(mLastposition).getServiceRegion().getCode());
                } else {
                    setSelectedCity("");
                }
                mCurposition = mLastposition;
                mAdapter.update(mCityItems);
                mAdapter.notifyDataSetChanged();
                ToastUtils.showMessageOnce(mContext, getString(R.string.network_error1));
            }
            
            @Override
            public void cancel() {
                if (mWattingDialog != null && mWattingDialog.isShowing()) {
                    mWattingDialog.cancel();
                }
            }
        });
		
		
	}

	private void locate() {
		// The helper is created lazily and reused while a request runs; a new callback replaces
		// the old one on every call.
		if(mBBTLocation == null) {
    		mBBTLocation = new LocationHelper(getApplicationContext());
    	}
    	mBBTLocationCallback = new BBTLocationCallback() {
			@Override
			public void onChange(String gpsCity, double lat, double lng, float radius, String address) {
				if(mContext != null) {
					tv_locate_city.setText(gpsCity);
					if(KMApplication.getInstance().getCityShortName().equals("other")) {
						findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);;
					}
				}
				if(mBBTLocation != null) {
	    			mBBTLocation.stopLocation();
	    			mBBTLocation.release();
	    			mBBTLocation = null;
	    		}
			}
		};
		mBBTLocation.startLocation(AppUtils.getLanguage(), 2, 1000, mBBTLocationCallback);
    }
	
	@Override
	protected void onStop() {
		// Stops any pending location request when the screen leaves view, the same teardown the
		// callback performs.
		if(mBBTLocation != null) {
			mBBTLocation.stopLocation();
			mBBTLocation.release();
			mBBTLocation = null;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels network requests still queued under this screen's TAG.
		VolleyRequestUtil.cancelRequestsByTag(TAG);
	}

	private void setSelectedCity(String city) {
		// Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, so getSelectedCity sees the
		// new value right away.
		SharedPreferences preference = mContext.getSharedPreferences("selectedCity", 0);  
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("theSelectedCity", city);
		editor.commit();
	}

	private String getSelectedCity() {
		SharedPreferences preference = mContext.getSharedPreferences("selectedCity", 0);
		// Returns an empty string when nothing has been stored yet.
		return preference.getString("theSelectedCity", "");
	}
}
