/*
 * Shows the login screen and reacts to the three callbacks of the login input view. Before the
 * request it shows a progress dialog. On success it does one of two things: with a coupon id from
 * the intent it opens the coupon screen, and otherwise it returns RESULT_OK with "result" set to
 * "success". It then finishes and starts scheduled events and a full application refresh. On error
 * it dismisses the dialog and shows the message, and any requests still tagged with TAG are
 * cancelled when the activity is destroyed.
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.UserInfo;
import com.oblanix.user.network.ScheduledEventHandler;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.interf.LoginCallbacks;
import com.oblanix.user.ui.view.LoginInputView;

import org.json.JSONObject;

public class LoginActivity extends BaseSubActivity{

	/**
	 * Serves both as the Volley request tag cancelled in onDestroy and as the name given to
	 * ScheduledEventHandler.getInstance.
	 */
	private static final String TAG = "LoginActivity";
	private CountDownTimer mCountDownTimer;
	
	private Context mContext;
	private UserInfo mUserInfo;
	private Dialog mLoadingDialog;
    /**
     * Optional id read from the "couponid" extra; when non-empty, a successful login forwards to
     * ActivityCupon instead of returning a result.
     */
    private String couponId;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);		
		
		if(getIntent().hasExtra("couponid")){
			couponId = getIntent().getStringExtra("couponid");
		}
		
		mContext = this;
		
		setActionBarItemVisible(1);
		
		setActionBarTitle(getString(R.string.login_title));
		
		((LoginInputView)findViewById(R.id.lay_login)).setConfirmListen(new LoginCallbacks<JSONObject>() {
			@Override
			public void success(JSONObject result) {
				if(mContext != null){
					
					// With a coupon id no result is set, so the caller receives Android's default
					// RESULT_CANCELED while ActivityCupon opens.
					if (!TextUtils.isEmpty(couponId)) {
						Intent intent = new Intent(LoginActivity.this,ActivityCupon.class);
						intent.putExtra("idTocoupon", couponId);
				    	startActivity(intent);
					}else {
						Intent mIntent = new Intent();
						mIntent.putExtra("result", "success");							
						((LoginActivity)mContext).setResult(RESULT_OK, mIntent);
					}
					((LoginActivity)mContext).finish();
					// finish() only schedules teardown, so these calls still run with this
					// activity's context; the handler and the refresh get the application context.
					ScheduledEventHandler.getInstance(TAG, mContext.getApplicationContext()).start();
					((KMApplication)(mContext.getApplicationContext())).ForceUpdateAll();
				}
				// Set to null after dismissal so that a later success or error callback finds no
				// dialog and skips dismissing it again.
				if(mLoadingDialog != null && mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				} 
			}
			@Override
			public void error(String result) {
				if(mLoadingDialog != null && mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
					ToastUtils.showMessageOnce(mContext, result);
				}
			}

			@Override
			public void beforeLogin() {
				if(mContext != null){
					new CustomProgress(mContext.getApplicationContext());
					// The returned dialog is kept so that success and error can dismiss it.
					mLoadingDialog = CustomProgress.show(mContext, mContext.getString(R.string.login1), false, null);
				}
			}
		});
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent() calls see the newest one.
		setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VolleyRequestUtil.cancelRequestsByTag(TAG);
	}
}
