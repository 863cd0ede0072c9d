/*
 * Shows an active errand order on a map, with its pickup and destination marks, the route between
 * them, a progress bar, the state title, the tasker's name and avatar, and buttons to locate the
 * user, message the tasker or call them. onCreate loads the order from the application cache and
 * builds the views and map, and updateUI turns the order's type and state into a progress value or
 * hands off to another screen. Each onResume shows a loading dialog and fetches the order again
 * from the server. A changed state is cached and redrawn through updateUI, and while the screen is
 * visible a broadcast makes it reread the cached order the same way. The tasker's position is
 * requested after the route search and at the end of updateUI, but only while isShowTasker is
 * true.
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.login.YWLoginState;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.map.BBTRoutSearchHelper;
import com.oblanix.user.map.BBTLocationCallback;
import com.oblanix.map.IRoutSearchBase;
import com.oblanix.map.IRoutSearchResult;
import com.oblanix.map.LocationHelper;
import com.oblanix.map.RouteQuery;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.aliim.LoginHelper2;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.ImageLoader2;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.view.CircularImage;
import com.oblanix.user.ui.view.LoginInputView;
import com.oblanix.user.ui.view.OrderProgressView;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMapLine extends BaseSubActivity implements View.OnClickListener {
	private static final String TAG = "ActivityMapLine";
	private OrderProgressView orderBar;
	private BuyOrderEntity data;
	/**
	 * Last order state this screen has acted on; the server response and the broadcast compare
	 * against it so that updateUI only runs again when something changed.
	 */
	private String order_statue;
	private ImageView btn_locate, btn_call, btn_msg;
	private TextView tv_oreder_statue, tv_tasker_name;
	private CircularImage avatar;
	Context mContext;
	private Dialog dialog;
	/**
	 * Cleared by updateUI in the accept states and set again on every other pass; gates the tasker
	 * position request in updateTakserLbs.
	 */
	boolean isShowTasker;
	private IRoutSearchBase mBBTIRoutSearchBase;
	LocationHelper mBBTLocation;
	BBTLocationCallback mBBTLocationCallback;
	private DialogSure dialogSure;
	boolean isFinish = false;
	Intent intent;
	private String order_id;
	/**
	 * True from onResume until onStop; the broadcast receiver ignores updates while it is false.
	 */
	private boolean isShow;
	private FrameLayout l_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapline);
		setActionBarItemVisible(3);
		setActionBarItemIcon(2, R.drawable.ab_icon_minorder);
		setActionBarTitle(getString(R.string.order_detail));
		mContext = this;
		// The "data" extra is a key into the application's order cache, not the order itself; if
		// nothing is cached under that key the screen closes at once.
		data = KMApplication.getInstance().getOrderItem(
				getIntent().getStringExtra("data"));
		if (data == null) {
			finish();
		} else {
			order_statue = data.getState();
			l_detail = (FrameLayout) findViewById(R.id.l_detail);
			orderBar = new OrderProgressView(false);
			l_detail.addView(orderBar.createView(this));
			// Runs before order_id is set; init reaches updateUI, which reads the id straight from
			// data, so this order is safe.
			init(savedInstanceState);
			order_id = data.getOrder_id();
			// A substring match, so any state containing "order_completed" skips the map and opens
			// the web view with the order's URL and the session token.
			if (data.getState().contains("order_completed")) {
				Intent i = new Intent(this, WebViewActivity.class);
				i.putExtra("url", data.getWebview_url());
				i.putExtra("token", KMApplication.getInstance().getToken());
				i.putExtra("title", "");
				i.putExtra("order_statu", data.getStateContent().getTitle());
				startActivity(i);
				finish();
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		finish();// 低内存时关闭无用的activity
	}

	private void init(Bundle savedInstanceState) {
		btn_locate = (ImageView) findViewById(R.id.btn_locate);
		btn_locate.setOnClickListener(this);
		tv_oreder_statue = (TextView) findViewById(R.id.tv_oreder_statue);
		avatar = (CircularImage) findViewById(R.id.tasker_avatar);
		tv_tasker_name = (TextView) findViewById(R.id.tv_tasker_name);
		btn_msg = (ImageView) findViewById(R.id.btn_msg);
		btn_msg.setOnClickListener(this);
		btn_call = (ImageView) findViewById(R.id.btn_call);
		btn_call.setOnClickListener(this);
		tv_tasker_name.setText(data.getTasker().getName());
		// The avatar is loaded only for a non-empty URL; otherwise the view keeps whatever image
		// the layout gives it.
		if (data.getTasker().getAvatar().length() > 0) {
			ImageLoader2.loadWithPlaceholder(this,
					data.getTasker().getAvatar(), avatar, R.drawable.image_bg_n);
		}

		// The map searcher must exist before updateUI, which may call updateTakserLbs and lead to
		// a mark being added on mBBTIRoutSearchBase.
		initMap(savedInstanceState);
		updateUI();

	}

	private void initMap(Bundle savedInstanceState) {
		// The searcher draws into the view with id v_map; it is also driven by the activity
		// lifecycle calls below (onPause, onResume, onSaveInstanceState, onDestroy).
		mBBTIRoutSearchBase = BBTRoutSearchHelper.createSearcher(
				4, this, R.id.v_map);
		mBBTIRoutSearchBase.onCreate(savedInstanceState);
		// The route and the marks wait until the map is ready. Drawing the route clears the map, so
		// the position is asked for again once the route is in.
		mBBTIRoutSearchBase.onMapready(new BBTRoutSearchHelper.MapReady() {

			@Override
			public void onMapReady() {
				routePlanSearch();
			}
		});
	}

	/**
	 * Route runs from the buy or pickup place (getWheretobuy) to the destination; both marks are
	 * placed before the search starts.
	 */
	public void routePlanSearch() {
		double start_lat = data.getWheretobuy().getLat();
		double start_lon = data.getWheretobuy().getLon();
		double end_lat = data.getDestination().getLat();
		double end_lon = data.getDestination().getLon();
		setStartEndMark(start_lat, start_lon, end_lat, end_lon);
		RouteQuery mRouteQuery = new RouteQuery(
				2, start_lat, start_lon,
				end_lat, end_lon, null);
		mBBTIRoutSearchBase.startSearch(mRouteQuery, new IRoutSearchResult() {

			// Both outcomes request the tasker position, so the position mark still appears when
			// no route is found.
			@Override
			public void searchSuccess() {
				updateTakserLbs();
			}

			@Override
			public void searchError() {
				updateTakserLbs();
			}
		});
	}

	private void setStartEndMark(double start_lat, double start_lon,
			double end_lat, double end_lon) {
		// Type "1" marks the start with the buy icon and type "2" with the take icon, both ending
		// with the black icon; every other type gets a blue start and a deliver icon at the end.
		if (data.getType_id().equals("1")) {
			mBBTIRoutSearchBase.addMark(start_lat, start_lon,
					R.drawable.map_icon_buy);
			mBBTIRoutSearchBase.addMark(end_lat, end_lon,
					R.drawable.map_icon_black);
		} else if (data.getType_id().equals("2")) {
			mBBTIRoutSearchBase.addMark(start_lat, start_lon,
					R.drawable.map_icon_take);
			mBBTIRoutSearchBase.addMark(end_lat, end_lon,
					R.drawable.map_icon_black);
		} else {
			mBBTIRoutSearchBase.addMark(start_lat, start_lon,
					R.drawable.map_icon_blue);
			mBBTIRoutSearchBase.addMark(end_lat, end_lon,
					R.drawable.map_icon_deliver);
		}
	}

	/**
	 * States not listed for a type leave the progress bar unchanged, and an unknown type only sets
	 * the title. The accept states of each type set progress to 1 and hide the tasker's position.
	 */
	private void updateUI() {
		tv_oreder_statue.setText(data.getStateContent().getTitle());
		isShowTasker = true;
		Logger.logInfo("data.getState()--" + data.getState());
		if (data.getType_id().equals("1")) {
			orderBar.setStep2Text(getString(R.string.order_state2));
			Logger.logInfo("data.getState()" + data.getState());
			if (data.getState().equals("buy_tasker_accept")) {
				isShowTasker = false;
				orderBar.setProgress(1);
			} else if (data.getState().equals("buy_tasker_goto_buy")) {
				// Example: type "1" in state buy_tasker_buy_delivery shows 20, the same as
				// buy_tasker_goto_buy.
				orderBar.setProgress(20);
			} else if (data.getState().equals("buy_tasker_buy_delivery")) {
				orderBar.setProgress(20);
			} else if (data.getState().equals("buy_tasker_update_price")) {
				orderBar.setProgress(25);
			} else if (data.getState().equals("buy_user_confirm_price")) {
				orderBar.setProgress(33);
			} else if (data.getState().equals("buy_tasker_express")) {
				orderBar.setProgress(66);
			} else if (data.getState().equals("buy_tasker_will_delivery")) {
				orderBar.setProgress(85);
			}
		} else if (data.getType_id().equals("2")) {
			orderBar.setStep2Text(getString(R.string.order_state5));
			if (data.getState().equals("send_tasker_accept")) {
				isShowTasker = false;
				orderBar.setProgress(1);
			} else if (data.getState().equals("send_tasker_goto_get_receipt")) {
				orderBar.setProgress(15);
			} else if (data.getState().equals("send_tasker_get_receipt")) {
				orderBar.setProgress(15);
			} else if (data.getState().equals("send_tasker_goto_receive")) {
				orderBar.setProgress(25);
			} else if (data.getState().equals("send_tasker_send_delivery")) {
				orderBar.setProgress(25);
			} else if (data.getState().equals("send_tasker_update_goods")) {
				orderBar.setProgress(25);
			} else if (data.getState().equals("send_user_confirm_goods")) {
				orderBar.setProgress(66);
			} else if (data.getState().equals("send_tasker_will_delivery")) {
				orderBar.setProgress(85);
			}
		} else if (data.getType_id().equals("4")
				|| data.getType_id().equals("3")) {
			orderBar.setStep2Text(getString(R.string.order_state5));
			if (data.getState().equals("express_tasker_accept")) {
				isShowTasker = false;
				orderBar.setProgress(1);
			} else if (data.getState().equals("express_tasker_goto_receive")) {
				orderBar.setProgress(20);
			} else if (data.getState().equals("express_tasker_take_photo")) {
				orderBar.setProgress(66);
			} else if (data.getState().equals("express_tasker_will_delivery")) {
				orderBar.setProgress(85);
			} else if (data.getState().equals("tasker_password_receipt")) {
				// Any earlier confirmation dialog is dismissed first, so repeated updateUI calls
				// in this state leave one dialog, not a stack.
				orderBar.setProgress(100);
				dismissDialog(dialogSure);
				dialogSure = new DialogSure(this);
				dialogSure
						.setContent(
								false,
								false,
								getString(R.string.cancel),
								getString(R.string.ok),
								"",
								getString(R.string.order_received_please_review),
								R.drawable.general_icon_popup_confirm_price);
				dialogSure.setCallback(new DialogSure.SureCallBack() {

					@Override
					public void dialogCall(boolean isSure) {
						// Only confirmation leaves the screen, passing the whole entity as
						// "orderInfo"; cancel just closes the dialog and keeps the map.
						if (isSure) {
							Intent intent = new Intent(ActivityMapLine.this,
									ActivityOrderDetail.class);
							intent.putExtra("orderInfo", data);
							startActivity(intent);
							finish();
						}

					}
				});
				dialogSure.show();
			}
		}
		Logger.logInfo("satte" + data.getState());
		// These cancellation, receipt, review and end states close the map screen without any
		// further request.
		if (data.getState().equals("user_cancel")
				|| data.getState().equals("user_apply_cancel")
				|| data.getState().equals("tasker_agree_cancel")
				|| data.getState().equals("cs_join")
				|| data.getState().equals("user_receipt")
				|| data.getState().equals("over")
				|| data.getState().equals("user_review")
				|| data.getState().equals("tasker_reject_cancel")
				|| data.getState().equals("user_agree_cancel")
				|| data.getState().equals("user_reject_cancel")) {
			finish();
		} else {
			// finish() does not return, so after opening the bill screen execution still reaches
			// the later checks and updateTakserLbs below.
			if (data.getState().equals("buy_tasker_update_price")
					|| data.getState().equals("send_tasker_update_goods")) {// 更新价格,或更新物品状态,
																			// 跳转到账单
				if (data.getState().equals("buy_tasker_update_price")) {
				}
				intent = new Intent(this, BillDetailActivity.class);
				intent.putExtra("order_id", data.getOrder_id());
				startActivity(intent);
				isFinish = true;
				finish();
			}

			if (data.getState().equals("buy_tasker_will_delivery")
					|| data.getState().equals("send_tasker_will_delivery")) {
				if (data.getState().equals("buy_tasker_will_delivery")) {
				}
				intent = new Intent(this, BillDetailActivity.class);
				intent.putExtra("order_id", data.getOrder_id());
				startActivity(intent);
				isFinish = true;
				finish();
			}
			// An order waiting for payment of the goods opens the order detail screen with tag
			// "pay", keyed by order id.
			if (data.getState().equals("buy_user_pay_items_price")) {// 待支付商品
				Intent intent = new Intent(this, ActivityOrderDetail.class);
				intent.putExtra("tag", "pay");
				intent.putExtra("data", data.getOrder_id());
				startActivity(intent);
				finish();
			}
			updateTakserLbs();
		}
	}

	/**
	 * Null-safe and dismisses only a dialog that is showing; used for the confirmation dialog,
	 * while dialogDismiss handles the loading dialog field.
	 */
	private void dismissDialog(Dialog dialog) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	private void updateTakserLbs() {
		if (isShowTasker) {
			// Tagged with TAG so onDestroy can cancel it; the response adds a position mark
			// through getTaskerLbsSuccessListener.
			KMApplication.getInstance().getTaskerLbs(TAG, mContext,
					data.getOrder_id(), getTaskerLbsSuccessListener(),
					reqErrorListener());
		}
	}

	@Override
	protected void onStop() {
		// The helper is released and nulled so that the next locate() builds a new one instead of
		// reusing a released instance.
		if (mBBTLocation != null) {
			mBBTLocation.stopLocation();
			mBBTLocation.release();
			mBBTLocation = null;
		}
		// Unregistering a receiver that is not registered throws, for example when
		// registerPushBroadcast failed; that exception is swallowed here.
		try {
			unregisterReceiver(receive);
		} catch (Exception e) {
		}
		isShow = false;
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mBBTIRoutSearchBase.onPause();
	}

	@Override
	protected void onResume() {
		// Registered on every resume and unregistered on every stop, so updates arrive only while
		// the screen is visible.
		registerPushBroadcast();
		isShow = true;
		// Any earlier loading dialog is closed before a new one replaces the field, because the
		// field holds only one reference.
		dialogDismiss();
		dialog = CustomProgress.show(this, getString(R.string.loading), false,
				null);
		// Every resume fetches the order again; reqSuccessListener redraws only when the state
		// differs from order_statue.
		KMApplication.getInstance().orderInfo(TAG, mContext,
				order_id, reqSuccessListener(), reqErrorListener());
		super.onResume();
		mBBTIRoutSearchBase.onResume();
	}

	@Override
	protected void onDestroy() {
		try {
			dialogDismiss();
			dialog = null;
			dismissDialog(dialogSure);
			dialogSure = null;
		} catch (Exception e) {
		}
		super.onDestroy();
		// Null when onCreate closed early because the order was not cached, since initMap never
		// ran.
		if (mBBTIRoutSearchBase != null) {
			mBBTIRoutSearchBase.onDestroy();
		}
		VolleyRequestUtil.cancelRequestsByTag(TAG);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mBBTIRoutSearchBase.onSaveInstanceState(outState);
	}

	/**
	 * Dismisses the loading dialog too. A non-zero "error" goes to ResponseErrorHandler with
	 * false; otherwise the latitude and longitude under "data" become the tasker position mark.
	 */
	public Response.Listener<JSONObject> getTaskerLbsSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleTaskerLbsResponse(response);
			}

			public void handleTaskerLbsResponse(JSONObject jo) {
				try {
					dialogDismiss();
					if (jo.getInt("error") != 0) {
						ResponseErrorHandler.handleError(jo,
								ActivityMapLine.this, false);
					} else {
						JSONObject j = jo.getJSONObject("data");
						mBBTIRoutSearchBase.addMark(j.getDouble("latitude"),
								j.getDouble("longitude"),
								R.drawable.map_icon_position);
					}
				} catch (final JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Parses the fresh order and replaces data whatever its state. The cache, order_statue and the
	 * UI change only when the state differs, and user_receipt opens the order detail screen
	 * instead of redrawing.
	 */
	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleOrderInfoResponse(response);
			}

			public void handleOrderInfoResponse(JSONObject jo) {
				try {
					dialogDismiss();
					if (jo.getInt("error") != 0) {
						// Passes true where the tasker position listener passes false; the flag's
						// effect is up to ResponseErrorHandler.
						ResponseErrorHandler.handleError(jo,
								ActivityMapLine.this, true);
					} else {
						JSONObject j = jo.getJSONObject("data");
						data = BuyOrderEntity.parse(j);
						if (!data.getState().equals(order_statue)) {
							KMApplication.getInstance().addOrderInfoItem(data);
							order_statue = data.getState();
							if (data.getState().equals("user_receipt")) {
								intent = new Intent(ActivityMapLine.this,
										ActivityOrderDetail.class);
								intent.putExtra("orderInfo", data);
								startActivity(intent);
								finish();
							} else {
								updateUI();
							}
						}
					}
				} catch (final JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Shared by the order and tasker position requests, so a network failure in either closes the
	 * loading dialog and shows the same message.
	 */
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialogDismiss();
				ToastUtils.showMessageOnce(ActivityMapLine.this,
						getString(R.string.network_error1));
			}
		};
	}

	private void dialogDismiss() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	public void registerPushBroadcast() {
		try {
			IntentFilter filter = new IntentFilter();
			// The same action string is checked again in onReceive.
			filter.addAction("com.oblanix.user.UPDATE_ORDER_INFO");
			registerReceiver(receive, filter);
		} catch (Exception e) {
		}
	}

	private BroadcastReceiver receive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals(
						"com.oblanix.user.UPDATE_ORDER_INFO")) {
					if (isShow) {
						if (data == null) {
							finish();
						}
						// The old total is read before data is replaced from the cache, so a price
						// change can be detected even when the state is the same.
						String total_amount = data.getTotal_amount();
						data = KMApplication.getInstance().getOrderItem(
								data.getOrder_id());
						if (data != null && order_statue != null) {
							// Redraws when the state or total amount changed, and always in the
							// two update states, since updateUI sends those to the bill screen.
							if (!data.getState().equals(order_statue)
									|| data.getState().equals(
											"buy_tasker_update_price")
									|| data.getState().equals(
											"send_tasker_update_goods")
									|| !data.getTotal_amount().equals(
											total_amount)) {
								order_statue = data.getState();
								updateUI();
							}
						}
					}
				}
			} catch (NullPointerException e) {
				Logger.logError(e.toString());
			} catch (RuntimeException e) {
				Logger.logError(e.toString());
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_locate:
			locate();
			break;
		case R.id.btn_msg:
			// Extcs1 is the tasker's messaging id; an empty or null value only logs an error.
			String tasker_cs_id = data.getTasker().getExtcs1();
			if (tasker_cs_id != null && tasker_cs_id.length() > 0) {
				// If the IM kit is missing, its login failed or the helper reports a disconnect,
				// the user goes through LoginInputView.loginIM with the tasker's id instead of
				// going straight to the chat.
				if (LoginHelper2.getInstance().getIMKit() == null
						|| LoginHelper2.getInstance().getIMKit().getIMCore()
								.getLoginState() == YWLoginState.fail
						|| LoginHelper2.getInstance().getLoginState() == YWLoginState.disconnect) {
					LoginInputView.loginIM(this, tasker_cs_id);
				} else {
					intent = LoginHelper2.getInstance().getIMKit()
							.getChattingActivityIntent(tasker_cs_id);
					intent.putExtra("titleText", data.getTasker().getName());
					intent.putExtra("avatar", data.getTasker().getAvatar());
					startActivity(intent);
				}
			} else {
				Logger.logError("tasker id is null!");
			}
			break;
		case R.id.btn_call:
			// ACTION_VIEW with a tel: URI opens the dialer with the number filled in; it does not
			// place the call.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
					+ data.getTasker().getPhone()));
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void locate() {
		if (mBBTLocation == null) {
			mBBTLocation = new LocationHelper(getApplicationContext());
		}
		// The callback is one-shot: the first fix moves the camera, then the helper is stopped,
		// released and nulled, so each tap starts a fresh lookup.
		mBBTLocationCallback = new BBTLocationCallback() {
			@Override
			public void onChange(String locationType, double newLat,
					double newLon, float accuracy, String address) {
				if (mContext != null) {
					mBBTIRoutSearchBase.changeCamera(newLat, newLon);
				}
				if (mBBTLocation != null) {
					mBBTLocation.stopLocation();
					mBBTLocation.release();
					mBBTLocation = null;
				}
			}
		};
		mBBTLocation.startLocation(AppUtils.getLocationType(), 2,
				1000, mBBTLocationCallback);
	}

	@Override
	public void onActionBarItemClick(int id) {
		// Any item id with the bit for 2 set opens the full order detail, marked with "isFromMap".
		if ((id & 2) > 0) {
			intent = new Intent(this, ActivityOrderDetail.class);
			intent.putExtra("data", data.getOrder_id());
			intent.putExtra("isFromMap", "isFromMap");
			startActivity(intent);
		}
	}

}
