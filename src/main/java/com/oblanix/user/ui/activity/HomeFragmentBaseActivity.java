/*
 * Base activity for the home screens: it hides the action bar, requests a single location fix,
 * loads ads into the application on creation and starts the scheduled event handler. On each
 * resume it registers the device with the push backend when needed, opens a pending deep link
 * once, listens for IM broadcasts until onPause, and at most every 18 hours asks for the user's
 * orders, offering a review prompt if one awaits review. showTopBanner and switchTag are empty
 * hooks that subclasses fill in to show the banner and switch to the review items.
 */
package com.oblanix.user.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.bbtim.im.ChannelNames;
import com.oblanix.user.map.BBTLocationCallback;
import com.oblanix.map.LocationHelper;
import com.oblanix.map.LocationInfo;
import com.oblanix.messaging.PushServiceProvider;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.ads.AdsSync;
import com.oblanix.user.base.BaseActionBarActivity;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.CommonUtils;
import com.oblanix.user.common.DeepLinkHandler;
import com.oblanix.bbtim.Util.FileUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.Ads;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.Entity.OrderInfoList;
import com.oblanix.user.network.ScheduledEventHandler;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.dialog.DialogSure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragmentBaseActivity extends BaseActionBarActivity {
	private static final String TAG = "HomeFragmentBaseActivit";

	private Context mContext;
	private boolean mIsCreate = false;
	boolean hasAds = false;
	LocationHelper mBBTLocationClient;
	/**
	 * City short name captured when ads were last loaded; onResume compares it with the
	 * application's current value to decide whether to reload ads.
	 */
	String mLocationcity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mLocationcity = KMApplication.getInstance().getCityShortName();
		getSupportActionBar().hide();
		FileUtils.createExternalDir("/bbt_user");
		updateLocation(); // 定位

		// 每次启动加载一次广告
		AdsSync sync = new AdsSync(TAG, this);
		// A successful load with no ads stores null, clearing any earlier ads, while a load error
		// leaves the stored ads unchanged and the banner is not refreshed.
		sync.loadAds(new AdsSync.AdsLoadCallBack() {

			@Override
			public void adsLoadSuccess(Ads ads) {
				if (ads != null) {
					KMApplication.getInstance().setAdsData(ads);
					showTopBanner();
				} else {
					KMApplication.getInstance().setAdsData(null);
				}

			}

			@Override
			public void adsLoadError() {

			}
		});

		ScheduledEventHandler.getInstance(TAG, getApplicationContext()).start();
		mIsCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		showScore();
		KMApplication.getInstance().getAnalyticsHandler().onResume(mContext, TAG);
		// When push status is 1 and the application's push-register flag is set, the backend is
		// registered once (tracked by the BBT flag); otherwise the push service is started without
		// a callback.
		if (PushServiceProvider.getPushManager().getPushStatus(getApplicationContext()) == 1 && KMApplication.getInstance().getPushRegister()) {
			if (!KMApplication.getInstance().getBBtPushRegister()) {
				registerPushService();
			}
		} else {
			PushServiceProvider.getPushManager().startService(getApplicationContext(), null); // 这里不获取push回调。　
		}

		// Removing the extra after opening means the link is handled once, not on every later
		// resume; onNewIntent updates getIntent so a link delivered to a running instance is also
		// seen here.
		if (getIntent().hasExtra("isSwithUrl")) {
			DeepLinkHandler handler = new DeepLinkHandler(TAG, this);
			handler.openLink(getIntent().getStringExtra("url"), "", false);
			getIntent().removeExtra("isSwithUrl");
		}
		// Paired with onIMUnRegisterReceiver in onPause, so the receiver is registered only while
		// the activity is in the foreground.
		onIMRegisterReceiver();
		if (mLocationcity != KMApplication.getInstance().getCityShortName()) {
			showTopBanner();
			mLocationcity = KMApplication.getInstance().getCityShortName();
			// 加载广告
			AdsSync sync = new AdsSync(TAG, this);
			sync.loadAds(new AdsSync.AdsLoadCallBack() {

				@Override
				public void adsLoadSuccess(Ads ads) {
					if (ads != null) {
						KMApplication.getInstance().setAdsData(ads);
						showTopBanner();
					} else {
						KMApplication.getInstance().setAdsData(null);
					}

				}

				@Override
				public void adsLoadError() {
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		KMApplication.getInstance().getAnalyticsHandler().onPause(mContext, TAG);
		onIMUnRegisterReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
		// Cancelling requests tagged with TAG keeps pending push, ads or order callbacks from
		// reaching this destroyed activity.
		VolleyRequestUtil.cancelRequestsByTag(TAG);
	}

	void registerPushService() {
		KMApplication application = KMApplication.getInstance();

		String Deviceid = AppUtils.getDeviceId(application);
		String UUid = AppUtils.getUuid(application);
		String pushToken = application.getPushToken();
		String token = application.getToken();

		// With no login token or push token there is nothing to register; the BBT flag stays
		// false, so the next resume tries again.
		if (CommonUtils.isBlank(token) || CommonUtils.isBlank(pushToken)) {
			return;
		}

		application.pushRegister(TAG, mContext, Deviceid, UUid, pushToken, token, registerPushSuccessListener(), registerPushErrorListener());
	}

	/**
	 * 推送注册回调处理
	 * 
	 * @return
	 */
	public Response.Listener<JSONObject> registerPushSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Only an "error" value of "0" marks success and sets the flag that stops
					// further registration attempts; a missing key throws JSONException, which is
					// only printed.
					if (response.getString("error").equals("0")) {
						KMApplication.getInstance().setBBTPushRegister(true);
						Logger.logDebug("示例平台后台注册成功!");
					} else {
						Logger.logDebug("示例平台后台注册失败!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	public Response.ErrorListener registerPushErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.getMessage();
			}
		};
	}

	public void updateLocation() {
		if (mBBTLocationClient == null) {
			mBBTLocationClient = new LocationHelper(getApplicationContext());
		}

		mBBTLocationClient.startLocation(AppUtils.getLocationType(), 1, 1000, new BBTLocationCallback() {
			@Override
			public void onChange(String cityName, double lon, double lat, float accuracy, String address) {
				if (!CommonUtils.isBlank(cityName) && lon != 0 && lon != Double.MIN_VALUE && lat != 0 && lat != Double.MIN_VALUE) {
					LocationInfo locationInfo = new LocationInfo(cityName, lon, lat, accuracy, address);
					KMApplication.getInstance().updateLocation(locationInfo);
					stopLocation();
				}
			}
		});

	}

	public void stopLocation() {
		if (mBBTLocationClient != null) {
			mBBTLocationClient.stopLocation();
			mBBTLocationClient.release();
			mBBTLocationClient = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so extras such as "isSwithUrl" from the new launch are
		// visible to onResume.
		setIntent(intent);
	}

	private BroadcastReceiver mIMReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("IM_ACTION_RECEIVE_NEW_MESSAGE")) {
				String conversationId = intent.getStringExtra("conversationId"); // 不需要。
				String from = intent.getStringExtra("from");
				String to = intent.getStringExtra("to");

				if (!to.equals(ChannelNames.withEmptyPrefix(KMApplication.TEST_CSID))) {
					if (to.equals("BBBTO")) {// 查看消息

					}
				}
			}
		}
	};

	public void onIMRegisterReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("IM_ACTION_RECEIVE_NEW_MESSAGE");
		this.registerReceiver(mIMReceiver, filter); // 客服消息
	}

	public void onIMUnRegisterReceiver() {
		if (mIMReceiver != null) {
			this.unregisterReceiver(mIMReceiver);
		}
	}

	/**
	 * 显示广告条
	 */
	protected void showTopBanner() {

	}

	// ======= 评论区域
	private void showScore() {
		if (true == KMApplication.getInstance().isLogin()) {
			long nowTime = System.currentTimeMillis();
			long preTime = KMApplication.getInstance().getSharedPreferences().getLong("showScorePop");
			// Hours since the prompt check last ran; for example, if it last ran 20 hours ago,
			// 72,000,000 ms / 3,600,000 = 20, which is at least 18, so the check runs again. A
			// stored value of 0 means it has never run.
			long times = (nowTime - preTime) / (1000 * 60 * 60);
			int daytime = (int) times;
			if (daytime >= 18 || preTime == 0) { // 距上次显示超过18小时
				// The timestamp is saved before the request is sent, so a failed request is not
				// retried until another 18 hours have passed.
				KMApplication.getInstance().getSharedPreferences().setLong("showScorePop", nowTime);
				KMApplication.getInstance().orderList(TAG, mContext, "1", "10", "2", KMApplication.getInstance().getToken(), this.updateSuccessListener(), this.updateErrorListener());
			}
		}
	}

	/**
	 * 评论提示
	 */
	private void showScorePop() {
		DialogSure Sure = new DialogSure(this);
		Sure.setContent(true, getString(R.string.h_review_pop_btn_n), getString(R.string.h_review_pop_btn), getString(R.string.review), getString(R.string.h_review_pop_con), R.drawable.general_icon_popup_attention_blue);
		Sure.setCallback(new DialogSure.SureCallBack() {

			@Override
			public void dialogCall(boolean choose) {
				// Only the positive choice acts, by handing tag 1 to the subclass's switchTag;
				// dismissing does nothing.
				if (choose) {
					switchTag(1);
				}
			}
		});
		Sure.show();
	}

	/**
	 * 转到评论items
	 * 
	 * @param tag
	 */
	protected void switchTag(int tag) {

	}

	// 检测是否有未评论订单 有就显示评论去通知
	public Response.Listener<JSONObject> updateSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (null != response) {
					try {
						if (0 == response.getInt("error")) {
							OrderInfoList mOrderInfoList = OrderInfoList.parse(response);
							List<BuyOrderEntity> mOrderArrayList = mOrderInfoList.getOrderInfoList();
							// Stops at the first order whose next state is "user_review", so one
							// response shows at most one prompt.
							for (BuyOrderEntity mOrderEntity : mOrderArrayList) {
								if (mOrderEntity.getStateContent().getNextState().equals("user_review")) {
									showScorePop();
									break;
								}
							}
						} else {
							// A non-zero error code is handed to the shared error handler instead
							// of being parsed as an order list.
							ResponseErrorHandler.handleError(response, HomeFragmentBaseActivity.this, false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	public Response.ErrorListener updateErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showMessageOnce(HomeFragmentBaseActivity.this, getString(R.string.network_error1));
			}
		};
	}
}
