package com.oblanix.user.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.oblanix.user.KMApplication;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.config.CheckUpdateConfig;

/**
 * The launcher. No network, or no location while no city was picked, goes to OpenCheckActivity
 * (which comes back here when fixed, or via SelectServiceCityActivity with the extra "city").
 * Otherwise the global config is loaded, then the first run opens the guide pages and later runs
 * open home.
 */
public class SplashScreenActivity extends Activity {
	private static final String TAG = "SplashScreenActivity";
	private boolean mChecking;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mChecking) {
			return;
		}
		String err = null;
		if (!AppUtils.isNetworkAvailable(this)) {
			err = "network";
		} else if (getIntent().getStringExtra("city") == null && KMApplication.getInstance().getCityShortName().isEmpty()
				&& !AppUtils.isGpsEnabled(this)) {
			err = "gps";
		}
		if (err != null) {
			startActivity(new Intent(this, OpenCheckActivity.class).putExtra("check_err", err));
			return;
		}
		mChecking = true;
		String city = KMApplication.getInstance().getCityShortName();
		new CheckUpdateConfig(TAG, this, city, true, true, false).checkUpdate(new CheckUpdateConfig.OnCheckUpdateListener() {
			@Override
			public void success() {
				open();
			}

			@Override
			public void error() {
				open();
			}

			@Override
			public void cancel() {
				open();
			}
		});
	}

	private void open() {
		boolean first = KMApplication.getInstance().getSharedPreferences().getBoolean("isFirst");
		startActivity(new Intent(this, first ? WelcomePageActivity.class : NewHomeActivity.class));
		finish();
	}
}
