/*
 * Base activity that, from onCreate until onDestroy, listens for a locale-change broadcast and a
 * response-error broadcast. On a response error it logs the user out through the application
 * singleton and shows one confirmation dialog; confirming it sends the user to the login screen.
 * On a locale change it reloads city data only when the language differs from the last one seen,
 * which is kept in a static field shared by every instance. mContextName and mAppErrorDialog
 * together stop repeated errors from stacking dialogs.
 */
package com.oblanix.user.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.config.CheckUpdateConfig;
import com.oblanix.user.config.CityConfigHelper;
import com.oblanix.user.ui.dialog.DialogSure;

public class BaseActionBarActivity extends AppCompatActivity {
	static {  
	    // Runs once when the class loads and turns on AppCompat vector drawables from resources
	    // for the whole process.
	    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);  
	}
	/**
	 * Bit values that can be OR-ed together: FLAG_HOME is 1, FLAG_ITEM_1 is 2 and FLAG_ITEM_2 is
	 * 4, so FLAG_HOME | FLAG_ITEM_2 is 5.
	 */
	public static final int FLAG_HOME = 1;
	public static final int FLAG_ITEM_1 = 1 << 1;
	public static final int FLAG_ITEM_2 = 1 << 2;
	private CheckUpdateConfig mCheckUpdateConfig;
	public static String mLastLanguage = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered here and unregistered in onDestroy, so it keeps receiving
		// while the activity is stopped.
		onRegisterReceiver();
		mContextName = "";

	}


	@Override
	protected void onResume() {
		super.onResume();

	}


	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		onUnRegisterReceiver();
	}

	public void onRegisterReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		filter.addAction("com.oblanix.user.GET_RESPONSE_ERROR");
		// Only holders of the app's signature permission (the system and this app) can send to it.
		registerReceiver(mReceiver, filter, "com.oblanix.user.permission.RESPONSE_ERROR", null);
	}

	public void onUnRegisterReceiver() {
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
	}

	// 监听接口返回错误和系统语言变化
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two actions added in onRegisterReceiver are delivered here.
			if (intent.getAction().equals("com.oblanix.user.GET_RESPONSE_ERROR")) {
				int error = intent.getIntExtra("error", 0);
				String err_msg = intent.getStringExtra("err_msg");
				// Logout happens before the dialog check, so the session is cleared even when an
				// already visible dialog swallows this message.
				KMApplication.getInstance().logout();
				showErrorDialog(context, err_msg);
			} else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
				// Reloads only on a real language change, then records the new language so later
				// identical broadcasts do nothing.
				if(!AppUtils.getLanguage().equals(mLastLanguage)) {
					CityConfigHelper.loadCityData();
					mLastLanguage = AppUtils.getLanguage();
				}
			}
		}
	};
	private DialogSure mAppErrorDialog;
	private String mContextName;

	private void showErrorDialog(Context context, String err_msg) {
		final String name = context.getClass().getName();
		// A new dialog is built when the receiving context's class differs, no dialog exists, or
		// the previous one is no longer showing. Otherwise the visible dialog stays and this
		// err_msg is dropped.
		if(!name.equals(mContextName) || mAppErrorDialog == null || !mAppErrorDialog.isShowing()) {
			mContextName = name;
			mAppErrorDialog = new DialogSure(context);
			mAppErrorDialog.setContent(false, false, "", getString(R.string.ok), getString(R.string.general_notice_title), err_msg, R.drawable.general_icon_popup_attention_blue);
			mAppErrorDialog.setCallback(new DialogSure.SureCallBack() {
				@Override
				public void dialogCall(boolean whether) {
					// Only a positive answer clears the state and opens login. Other answers leave
					// the field set, but because isShowing is then false, the next error still
					// builds a new dialog.
					if (whether) {
						mAppErrorDialog = null;
						mContextName = "";
						AppUtils.goToLogin();
					}
				}
			});
			mAppErrorDialog.show();
		}
	}
}
