/*
 * Shows a blocking notice for one of three start-up problems named by the "check_err" extra: GPS
 * off, no network, or location permission denied. These map to mErrType 0, 1 and 2. For types 0
 * and 1, onResume closes the notice once the matching condition is fixed, so a trip to system
 * settings and back is enough. The explore button instead leads to manual city selection.
 */
package com.oblanix.user.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.common.AppUtils;

public class OpenCheckActivity extends Activity implements View.OnClickListener{
	
	/**
	 * 0 for "gps", 1 for "network", 2 for "location_permission_deny". A value matching none of
	 * these leaves it at 0, so the screen then acts as the GPS case.
	 */
	private int mErrType;
	private String Tag="OpenCheckActivity";
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checking);
        mContext = this;
		
        TextView give_access=(TextView)findViewById(R.id.give_access);
        TextView explore_now=(TextView)findViewById(R.id.explore_now);
        View lay_button=findViewById(R.id.lay_button);
        
        ImageView permission_icon=(ImageView)findViewById(R.id.permission_icon);
        TextView permission_title=(TextView)findViewById(R.id.permission_title);
        TextView permission_content=(TextView)findViewById(R.id.permission_content);
        
        give_access.setOnClickListener(this);
        explore_now.setOnClickListener(this);
      
		// Each branch sets the texts and icon and chooses the buttons shown: "network" hides the
		// explore button, and "location_permission_deny" hides the access button.
		String errString=getIntent().getStringExtra("check_err");	
		
		if(errString.equals("gps")){
			permission_title.setText(getString(R.string.location_permission_required));
			permission_content.setText(getString(R.string.please_allow_us_to_use_your_location));
			give_access.setText(R.string.give_access);
			explore_now.setText(R.string.explore_now);
			lay_button.setVisibility(View.VISIBLE);
			permission_icon.setImageResource(R.drawable.icon_location_permission);
			mErrType=0;
    	}else if(errString.equals("network")){
    		permission_title.setText(getString(R.string.no_network_notice_title));
			permission_content.setText(getString(R.string.no_network_notice_content));
			give_access.setText(R.string.give_access);
			explore_now.setVisibility(View.INVISIBLE);
			lay_button.setVisibility(View.VISIBLE);
			permission_icon.setImageResource(R.drawable.no_network_icon);
			mErrType=1;
    	}else if(errString.equals("location_permission_deny")){
    		permission_title.setText(getString(R.string.location_permission_required));
			permission_content.setText(getString(R.string.please_allow_us_to_use_your_location));
			give_access.setText(R.string.give_access);
			give_access.setVisibility(View.INVISIBLE);
			explore_now.setText(R.string.explore_now);
			lay_button.setVisibility(View.VISIBLE);
			permission_icon.setImageResource(R.drawable.icon_location_permission);
			mErrType=2;
    		
    	}
			
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("errtype", mErrType);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate, so a restored type replaces the one derived from the intent.
		mErrType=savedInstanceState.getInt("errtype");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, including the return from settings. Type 2 has no check here,
		// so that notice closes only through the explore button.
		boolean gps=AppUtils.isGpsEnabled(mContext);
		boolean network=AppUtils.isNetworkAvailable(mContext);
		if(mErrType==0&&gps){
			finish();
		}else if(mErrType==1&&network){
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.give_access:
			// Type 0 opens location settings and type 1 general settings; type 2 opens nothing.
			if(mErrType==0){
        		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
        	}else if(mErrType==1){
        		  Intent intent = new Intent(Settings.ACTION_SETTINGS);
        		  startActivity(intent);
        	}
			
			break;
		case R.id.explore_now:
			 // Finishing here removes the notice from the back stack, so back from city selection
			 // does not return to it.
			 Intent intent1 = new Intent(this, SelectServiceCityActivity.class);
			 startActivity(intent1);
			 finish();
			break;
		default:
			break;
		}
	}
}
