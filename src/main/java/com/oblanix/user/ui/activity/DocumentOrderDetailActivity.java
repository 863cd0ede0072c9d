/*
 * Shows the detail screen for one delivery order and swaps the stacked view in l_detail as the
 * order's state code changes. onCreate reads the serialized order from the intent and picks the
 * first view from its state code. Unless the last branch clears isNeedBrodCast, it then starts
 * polling this order and registers a broadcast receiver. That receiver and each later onResume
 * call update, whose success listener replaces data, compares the new state code with statueCode
 * and then adds or refreshes a view. onDestroy undoes the polling, the receiver and any pending
 * requests.
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.config.CityConfigHelper;
import com.oblanix.user.network.Entity.Coupon;
import com.oblanix.user.network.Entity.VxtOrderDetail;
import com.oblanix.user.network.SingleOrderPoller;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.pop.VxtPopPay;
import com.oblanix.user.ui.view.DocumentCommentNextView;
import com.oblanix.user.ui.view.DocumentReadyTopay;
import com.oblanix.user.ui.view.MyDefineFrameLayout;
import com.oblanix.user.ui.view.OrderDetailView2;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentOrderDetailActivity extends BaseSubActivity {

	/**
	 * Also used as the request tag for the order-detail and cancel calls and as the poller key, so
	 * onDestroy can cancel exactly these requests.
	 */
	private static final String TAG = "DocumentOrderDetailActi";

	private Context mContext;
	private MyDefineFrameLayout l_detail;
	private DocumentCommentNextView documentCommentNextView;

	/**
	 * Starts true and is cleared only in onCreate's last branch when the intent has no "isFromMap"
	 * extra; it decides whether polling and the receiver are set up.
	 */
	boolean isNeedBrodCast = true;
	/**
	 * Set when getOrderDetailView builds the detail view and cleared by removeItem, so a refresh
	 * knows to pop that view first.
	 */
	boolean isOrderDetail = false;
	/**
	 * True while the pay popup is open; backPressed checks it before popping any view, so back
	 * closes the popup first.
	 */
	boolean isCount = false;

	private DocumentReadyTopay documentReadyTopay;
	private OrderDetailView2 documentOrderDetailView;

	String orderId;
	VxtOrderDetail data;

	/**
	 * onActivityResult handles a coupon only when both the request and the result code match these
	 * values.
	 */
	public static int COUPONRESULT = 1003;
	public static int COUPONREQUEST = 1004;
	VxtPopPay vxtPopPay;

	/**
	 * statueCode is the last seen state code string and is compared after each refresh. code is
	 * set only in onCreate, so the branches in reqOrderSuccessListener are chosen by the state the
	 * screen opened with.
	 */
	String statueCode;
	int code;
	private BroadcastReceiver receive = new BroadcastReceiver() {// 广播接收器

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes are skipped while paused, when the broadcast's state_code equals the
			// current one, or when its orderId is for another order.
			if (intent.getAction().equals("com.oblanix.user.UPDATE_SINGLE_ORDERINFO")) {
				// 只在界面处于前台时更新
				if (!isAhead)
					return;

				// 订单状态未变化则不更新
				if (data != null && data.getData().getState_code().equals(intent.getStringExtra("state_code")))
					return;

				// 尚无订单数据或订单ID一致时更新界面
				if (data == null || orderId.equals(intent.getStringExtra("orderId"))) {
					update();
				}
			}
		}
	};
	private DialogSure dialogSure;
	private Dialog dialog;
	private DocumentOrderDetailActivity that = this;
	/**
	 * Cleared in onPause and set in onResume.
	 */
	boolean isAhead = true; // 判断当前界面是否在前台
	/**
	 * The first onResume skips update because onCreate already has the order from the intent;
	 * every later resume refetches it.
	 */
	boolean fristTime = true; // 是否是第一次执行onResume
	boolean isregister = false; // 广播是否注册

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(that.getString(R.string.t_deliver));
		setActionBarItemVisible(3);
		setActionBarItemIcon(2, R.drawable.ab_icon_minorder);

		setContentView(R.layout.activity_take);
		mContext = this;
		ImageView v = (ImageView) findViewById(R.id.lay_take);
		CityConfigHelper.loadCityImage(that, v);
		l_detail = (MyDefineFrameLayout) findViewById(R.id.l_detail);

		// The "data" extra is required. Its state code string must parse as an int for the view
		// choice below.
		data = (VxtOrderDetail) getIntent().getSerializableExtra("data");
		orderId = data.getData().getVxt_order_id();
		statueCode = data.getData().getState_code();

		code = Integer.valueOf(data.getData().getState_code());
		// A confirmed order opens on the ready-to-pay view. Accept, go-to-receive and
		// delivery-receive states open the comment-next view with the rating flag set. Create and
		// distribute states open it without that flag.
		if (code == VxtOrderDetail.VXT_TASKER_CONFIRM)
		{

			l_detail.addItemView(getReadyToPay(), false);
		}
		else if (code == VxtOrderDetail.VXT_TASKER_ACCEPT ||code == VxtOrderDetail.VXT_TASKER_GOTO_RECEIVE || code == VxtOrderDetail.VXT_TASKER_DELIVERY_RECEIVE)
		{

			l_detail.addItemView(getCommenNext(true), false);
		}
		else if (code == VxtOrderDetail.VXT_USER_CREATE_ORDER ||code == VxtOrderDetail.VXT_DISTRIBUTE_TASKER)
		{

			l_detail.addItemView(getCommenNext(false), false);
		}
		else {
			// Any other state shows the plain detail view, which polls only when the screen was
			// opened with "isFromMap".
			if (!getIntent().hasExtra("isFromMap")) {
				isNeedBrodCast = false;
			}
			l_detail.addItemView(getOrderDetailView(data), false);
		}
		
		if (isNeedBrodCast)
		{
			SingleOrderPoller.getInstance(TAG, this).startPolling(orderId);
			registerPushBroadcast();
		}
	}

	@Override
	public void onBackPressed() {
		backPressed();
	}

	@Override
	public void onActionBarItemClick(int position) {
		// Pushes a detail view over whatever is showing; getOrderDetailView also hides action bar
		// item 2 so it cannot be stacked twice.
		l_detail.addItemView(getOrderDetailView(data), true);
	}

	@Override
	public void onActionBarHomeClick() {
		backPressed();
	}

	/**
	 * With the popup closed and one view left the activity finishes; otherwise the top view is
	 * popped and item 2 is shown again.
	 */
	private void backPressed() {
		if (isCount) {
			vxtPopPay.dismiss();
			isCount = false;
		} else if (l_detail.getChildCount() == 1) {
			finish();
		} else {
			removeItem();
			setActionBarItemIconVisibility(2, View.VISIBLE);
		}
	}

	/**
	 * Resets both flags before popping, restoring item 2's icon if the pay flag was still set, and
	 * returns removeItemView's result.
	 */
	private boolean removeItem() {
		if (isOrderDetail)
			isOrderDetail = false;
		if (isCount) {
			isCount = false;
			setActionBarItemIcon(2, R.drawable.ab_icon_minorder);
		}
		return l_detail.removeItemView();
	}

	private View getCommenNext(boolean isShowRatingDialog) {

		// showNext clears the whole stack and pushes ready-to-pay, so back from there finishes
		// instead of returning here.
		documentCommentNextView = new DocumentCommentNextView(that, new DocumentCommentNextView.NextClickListener() {

			@Override
			public void showNext(boolean isShowRatingDialog) {
				l_detail.removeAllItem();
				l_detail.addItemView(getReadyToPay(), true);
			}

			@Override
			public void cancelOrder() {
				setOrderPayDialog(orderId, false);
			}
		}, data);
		return documentCommentNextView.createView(isShowRatingDialog);
	}

	private View getReadyToPay() {
		// showNext opens the pay popup at the bottom of the window and sets isCount so back
		// dismisses it.
		documentReadyTopay = new DocumentReadyTopay(TAG, that, new DocumentReadyTopay.NextClickListener() {

			@Override
			public void showNext(boolean isLoadCoupon, VxtOrderDetail vxtOrderDetail) {
				isCount = true;
				vxtPopPay = new VxtPopPay("6", DocumentOrderDetailActivity.this, vxtOrderDetail);
				vxtPopPay.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}

			@Override
			public void cancelOrder() {
				setOrderPayDialog(orderId, false);
			}
		}, data);
		return documentReadyTopay.createView();
	}

	private View getOrderDetailView(VxtOrderDetail data) {
		isOrderDetail = true;
		setActionBarItemIconVisibility(2, View.GONE);
		documentOrderDetailView = new OrderDetailView2(TAG, data, that);
		return documentOrderDetailView.createView();
	}

	/**
	 * Both callers pass isPay false. A confirm callback finishes only when isPay is true; the
	 * other callback shows progress and sends the cancel request.
	 */
	private void setOrderPayDialog(final String orderId, final boolean isPay) {
		dialogSure = new DialogSure(that);
		String content = isPay ? that.getString(R.string.pay_later) : that.getString(R.string.cancel);
		dialogSure.setContent(true, that.getString(R.string.cancel_order), content,
				that.getString(R.string.cancel_order), that.getString(R.string.confirm_cancel_order),
				R.drawable.general_icon_popup_attention_red);
		dialogSure.setCallback(new DialogSure.SureCallBack() {

			@Override
			public void dialogCall(boolean isConfirm) {
				if (isConfirm) {
					if (isPay)
						finish();

				} else {
					dialog = CustomProgress.show(that, getString(R.string.cancel_order), false, null);
					KMApplication.getInstance().vxtCancelOrder(TAG, mContext, orderId, cancelSuccessListener(),
							reqErrorListener());
				}
			}
		});
		dialogSure.show();
	}

	public Response.Listener<JSONObject> cancelSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// A missing "error" key throws and lands in the catch, which still dismisses
					// the progress dialog.
					int errorCode = response.getInt("error");
					dialogDismiss();
					if (errorCode != 0) {
						ResponseErrorHandler.handleError(response, that, true);
					} else {
						// An error code of 0 means the cancel went through, so the screen closes.
						finish();
					}
				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}

		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == COUPONRESULT && requestCode == COUPONREQUEST) {
			// A "nodata" extra clears the coupon; otherwise the "result" extra is applied as the
			// chosen coupon.
			if (data.hasExtra("nodata"))
				documentReadyTopay.resetCoupon();
			else {
				documentReadyTopay.applyCoupon((Coupon) data.getSerializableExtra("result"));
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Any network failure closes the progress dialog and shows a generic message.
				dialogDismiss();
				ToastUtils.showResourceMessage(that, R.string.network_error1);
			}
		};
	}

	private void dialogDismiss() {
		// Safe to call with no dialog or one already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void update() {
		// Closing any earlier progress first keeps only one progress dialog on screen when
		// refreshes overlap.
		dialogDismiss();
		dialog = CustomProgress.show(that, getString(R.string.loading), false, null);
		KMApplication.getInstance().vxtOrderDetail(TAG, mContext, orderId, reqOrderSuccessListener(),
				reqErrorListener());
	}

	public Response.Listener<JSONObject> reqOrderSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					dialogDismiss();
					if (response.getInt("error") != 0) {
						ResponseErrorHandler.handleError(response, that, true);
					} else {
						VxtOrderDetail data = VxtOrderDetail.parse(response);
						that.data = data;

						// Views change only when the state code differs from statueCode. For
						// example, a screen opened in a create state whose server state then
						// changes either gets a new comment-next view or passes the new code to
						// the existing one through onOrderStatus.
						if (!statueCode.equals(data.getData().getState_code())) {
							if (code == VxtOrderDetail.VXT_USER_CREATE_ORDER || code == VxtOrderDetail.VXT_DISTRIBUTE_TASKER || code == VxtOrderDetail.VXT_TASKER_ACCEPT || code == VxtOrderDetail.VXT_TASKER_GOTO_RECEIVE || code == VxtOrderDetail.VXT_TASKER_DELIVERY_RECEIVE) {
								if (isOrderDetail)
									removeItem();
								if (documentCommentNextView == null) {
									l_detail.addItemView(getCommenNext(true), true);
								} else {
									documentCommentNextView.onOrderStatus(
											Integer.valueOf(DocumentOrderDetailActivity.this.data.getData().getState_code()),
											DocumentOrderDetailActivity.this.data);
								}
							}
							else if (code == VxtOrderDetail.VXT_TASKER_CONFIRM || code ==VxtOrderDetail.VXT_USER_PAY_SERVICE_PRICE) {
								if (isOrderDetail)
									removeItem();
								if (documentReadyTopay == null) {
									l_detail.addItemView(getReadyToPay(), false);
								}
							} else if (getIntent().hasExtra("isFromMap") && isOrderDetail) {
								Intent intent = new Intent(that, DocumentmapLineActivity.class);
								intent.putExtra("data", data);
								startActivity(intent);
								finish();
							}
						}
						// Updated after every successful parse, so the next comparison uses the
						// latest state.
						statueCode = DocumentOrderDetailActivity.this.data.getData().getState_code();
					}
				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}

		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		isAhead = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isAhead = true;
		// 非第一次刷新订单详情
		if (!fristTime)
			update();
		fristTime = false;
	}

	private void registerPushBroadcast() {
		// The flag guards against registering twice and tells onDestroy whether unregistering is
		// needed.
		if (!isregister) {
			isregister = true;
			Logger.logInfo("----------------------->注册成功");
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.oblanix.user.UPDATE_SINGLE_ORDERINFO");
			registerReceiver(receive, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// Polling is stopped, the receiver is unregistered and tagged requests are cancelled, so
		// no response reaches a destroyed activity.
		SingleOrderPoller.getInstance(TAG, this).stopPolling();
		if (isregister) {
			unregisterReceiver(receive);
			isregister = false;
		}
		VolleyRequestUtil.cancelRequestsByTag(TAG);
		super.onDestroy();
	}
}
