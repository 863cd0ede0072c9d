/*
 * Settings screen with two actions: clearing old cached files from external storage on a worker
 * thread, and downloading the current city's resource files, then reloading ads. Each action shows
 * a progress dialog kept in mWattingDialog, and that action's completion callback closes it. Views
 * and click listeners are set up in onResume rather than onCreate, so they are set up again each
 * time the screen comes back. onDestroy cancels Volley requests tagged with TAG, the same tag
 * passed to CheckUpdateConfig and AdsSync.
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.CityLoader;
import com.oblanix.user.ads.AdsSync;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.AppUtils;
import com.oblanix.bbtim.Util.FileUtils;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.config.CheckUpdateConfig;
import com.oblanix.user.config.StoragePaths;
import com.oblanix.user.network.Entity.Ads;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.dialog.CustomProgress;

/**
 * 设置
 */
public class ActivitySetting extends BaseSubActivity implements View.OnClickListener{

	private static final String TAG = "ActivitySetting";
	private TextView btn_clear,btn_down;
	private FrameLayout btn_select;
	private Context mContext;
	/**
	 * Shared by both actions; it holds whichever progress dialog was shown last, and every
	 * callback cancels that one.
	 */
	private Dialog mWattingDialog;
	private String cityName = "";
	private String cityId = "";
	private TextView tv_select;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarItemVisible(1);
		setActionBarTitle(getString(R.string.setting));
		setContentView(R.layout.activity_setting);
		mContext = ActivitySetting.this;

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; setting a click listener again replaces the previous one, so
		// listeners do not pile up.
		initUI();
	}


	private void initUI(){

		btn_clear = (TextView) findViewById(R.id.btn_clear);
		btn_down = (TextView) findViewById(R.id.btn_down);
		btn_clear.setOnClickListener(this);
		btn_down.setOnClickListener(this);
	}	

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_down:
			DownLoadCityResource();
			break;
		case R.id.btn_clear:
			// The deletion runs on its own thread; the progress dialog stays up until it is done.
			mWattingDialog = CustomProgress.show(ActivitySetting.this, getString(R.string.processing), false, null);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The target directory is the external storage root plus
					// StoragePaths.cacheDir; the deletion runs off the UI thread.
					FileUtils.deleteOldFiles(2, Environment.getExternalStorageDirectory().getAbsolutePath() + StoragePaths.cacheDir);
					// The dialog and toast are view operations, so they are posted back to the UI
					// thread once the deletion returns.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mWattingDialog.cancel();
							ToastUtils.showMessageOnce(mContext, getString(R.string.cache_cleared));
						}
					});
				}
			}).start();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VolleyRequestUtil.cancelRequestsByTag(TAG);
	}
	
	
	/**
	 * 下载资源文件
	 */
	public void DownLoadCityResource() {
		final String shortname = KMApplication.getInstance().getCityShortName();
		
		// An unknown country and short-name pair means the city is unsupported; returning before
		// any dialog is shown leaves nothing to dismiss.
		if (CityLoader.getInstance(this).getCityName(AppUtils.getCountry(), shortname)==null) {
			ToastUtils.showMessageOnce(mContext, getString(R.string.not_support_city));
			return;
		}
		
		mWattingDialog =
				CustomProgress.show(ActivitySetting.this, getString(R.string.download_current_city_resources_file), false, null);

		CheckUpdateConfig mUpdateConfig = new CheckUpdateConfig(TAG, ActivitySetting.this, shortname, true, true,
				true);
		mUpdateConfig.checkUpdate(new CheckUpdateConfig.OnCheckUpdateListener() {
			@Override
			public void success() {
				// Each callback checks first, so a dialog that was never shown or is already
				// closed is not cancelled again.
				if (mWattingDialog != null && mWattingDialog.isShowing()) {
					mWattingDialog.cancel();
				}
				
				// The ad reload starts asynchronously, and the completion toast below is shown at
				// once without waiting for it.
				new AdsSync(TAG,KMApplication.getInstance()).loadAds(new AdsSync.AdsLoadCallBack() {
					
					@Override
					public void adsLoadSuccess(Ads ads) {
						// A null result stores null, which clears any previously held ads data.
						if (ads!=null) {
							KMApplication.getInstance().setAdsData(ads);
						}else {
							KMApplication.getInstance().setAdsData(null);
						}
					}
					
					@Override
					public void adsLoadError() {
						
					}
				});
				
				ToastUtils.showMessageOnce(mContext, getString(R.string.completed));
			}

			@Override
			public void error() {
				if (mWattingDialog != null && mWattingDialog.isShowing()) {
					mWattingDialog.cancel();
				}
				ToastUtils.showMessageOnce(mContext, getString(R.string.resource_file_download_failed));
			}

			@Override
			public void cancel() {
				if (mWattingDialog != null && mWattingDialog.isShowing()) {
					mWattingDialog.cancel();
				}
			}
		});

	}
}
