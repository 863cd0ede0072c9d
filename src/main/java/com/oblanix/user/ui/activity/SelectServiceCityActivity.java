/*
 * Lets the user pick a service city from the regions in the global config, which CheckUpdateConfig
 * refreshes when the screen opens. A progress dialog shows while the check runs. On success the
 * list fills with city names, and a tap stores the chosen code and name in KMApplication and
 * restarts SplashScreenActivity. Once the list exists the back key is ignored, so the only way out
 * is a city choice.
 */
package com.oblanix.user.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.CityLoader;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.config.CheckUpdateConfig;
import com.oblanix.user.network.Entity.ServiceRegion;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.adapter.OpenningCityListAdapter;
import com.oblanix.user.ui.dialog.CustomProgress;

import java.util.ArrayList;

public class SelectServiceCityActivity extends Activity {
	
	/**
	 * onDestroy cancels pending requests carrying this tag.
	 */
	private static final String TAG="SelectServiceCityActivi";
	private Context mContext;
	private ListView mListview; 
	private OpenningCityListAdapter mAdapter;
	/**
	 * City names in region order; index i matches index i of the local cityCode list, so a list
	 * position selects both.
	 */
	private ArrayList<String> mCitys;
    private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
        setRemindText();
       // Shown before the check starts and closed through dialogDismiss on success, error and
       // cancel.
       dialog= CustomProgress.show(this, getString(R.string.loading), true, null);
		mContext=this;
		mListview=(ListView) findViewById(R.id.citylist);
		updateConfig(true);
	}

    private void setRemindText(){
        if(getIntent().hasExtra("remindText")){
            String remindText=getIntent().getStringExtra("remindText");
            TextView tv_remind=(TextView)findViewById(R.id.tv_remind);
            tv_remind.setText(remindText);
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back key is swallowed once the list is shown, so a city has to be picked
		if (keyCode == KeyEvent.KEYCODE_BACK && mAdapter != null) {	
			 return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void updateConfig(boolean isUpdateUI){
		// The check runs for the currently stored city short name, and isUpdateUI is passed
		// through unchanged.
		CheckUpdateConfig checkUpdate=new CheckUpdateConfig(TAG,this, KMApplication.getInstance().getCityShortName(), isUpdateUI, true,true);
		checkUpdate.checkUpdate(new CheckUpdateConfig.OnCheckUpdateListener() {
			
			@Override
			public void success() {
				dialogDismiss();
				// Regions are read from the global config only after the check reports success.
				ServiceRegion[] regons=KMApplication.getInstance().getGlobalConfig().getServiceRegion();
				ArrayList<String> cityCode=new ArrayList<>();
				String[] cityNamess = new String[regons.length];
				mCitys=new ArrayList<>(regons.length);
				// Each name is looked up by device country code and region code. For example,
				// regions [A, B] give mCitys [name(A), name(B)] and cityCode [A, B], so a tap on
				// row 1 selects code B.
				for(int i=0;i<regons.length;i++){
					cityNamess[i]= CityLoader.getInstance(mContext).getCityName(AppUtils.getCountryCode(), regons[i].getCode());
					mCitys.add(CityLoader.getInstance(mContext).getCityName(AppUtils.getCountryCode(), regons[i].getCode()));
					cityCode.add(regons[i].getCode());
				}

				mAdapter=new OpenningCityListAdapter(mContext,mCitys);
				mListview.setAdapter(mAdapter);
				mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String city=mCitys.get(position);
						KMApplication.getInstance().setCityShortName(cityCode.get(position));
						KMApplication.getInstance().setGpsCity(city);
						// CLEAR_TOP with SINGLE_TOP brings back an existing splash instance in the
						// task and clears the activities above it. This screen also finishes.
						Intent intent=new Intent(SelectServiceCityActivity.this, SplashScreenActivity.class);
					    intent.putExtra("city", city);
					    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					    startActivity(intent);
					    finish();
					}
				});
			}
			
			@Override
			public void error() {
				// On error or cancel, the dialog is dismissed, a toast is shown and the list stays empty.
				dialogDismiss();
				ToastUtils.showMessageOnce(mContext, getString(R.string.network_error1));	
			}
			
			@Override
			public void cancel() {
				// Cancel is handled the same way as error.
				dialogDismiss();
				ToastUtils.showMessageOnce(mContext, getString(R.string.network_error1));
			}
		});
		
	}
	
	
    @Override
    protected void onDestroy() {
	VolleyRequestUtil.cancelRequestsByTag(TAG);
	super.onDestroy();
    }
    
    public void dialogDismiss(){
	// The null check covers calls made before the dialog exists, and isShowing avoids dismissing a
	// dialog that is already closed.
	if(dialog!=null&&dialog.isShowing()){
	    dialog.dismiss();
	}
    }
   
}
