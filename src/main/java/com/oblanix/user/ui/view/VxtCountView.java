/*
 * Builds the checkout panel for one order: it shows the order's fees and the user's balance, lets
 * the user pay from balance, from an outside channel, or from both, and reports when the order is
 * paid. createView must be called after the constructor, because it inflates the layout, starts
 * the balance request and registers the broadcast receiver. Tapping the buy button sends a payment
 * request whose reply either asks for a balance deduction, starts a channel payment, or refreshes
 * the order. A channel result arrives later as a broadcast, which also triggers an order refresh.
 * When the refreshed order has left its unpaid state, the receiver is unregistered and the
 * listener's showNext is called.
 */
package com.oblanix.user.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.CurrencyFormat;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.config.CityConfigHelper;
import com.oblanix.user.network.Entity.VxtOrderDetail;
import com.oblanix.user.network.URLs;
import com.oblanix.user.payment.PaymentHelper;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.dialog.DialogSure.SureCallBack;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VxtCountView implements OnClickListener {
	private TextView userNameView, serviceFeeView, balanceView, needToPayView, serviceTermsView, depositView;
	private ImageView balanceSwitchIcon, wechatIcon, alipayIcon, paypalIcon, unionPayIcon, payDollarIcon;
	private RelativeLayout paypalLayout, payDollarLayout;
	/**
	 * Static, so it is shared by every instance; each constructor call overwrites it, and the
	 * receiver and all requests read the latest value.
	 */
	private static String userId;
	View rootView;
	private Dialog progressDialog;
	LinearLayout deductLayout;
	Button buyButton;
	/**
	 * Amount strings as the server sends them; they are parsed with Double.parseDouble at every
	 * comparison. payAmount stays null when the order has no user_pay_amount, and balance stays
	 * null until the balance request succeeds.
	 */
	String balance, payAmount;
	DecimalFormat amountFormat;
	boolean useBalance = true;
	/**
	 * payScene is replaced in the constructor. payMethod must only ever hold one of the constants
	 * below, because the switch logic compares it with == against those same references.
	 */
	String payScene = "6", payMethod = BALANCE_PAY;
	/**
	 * orderPaidRefresh and awaitingPayResult tell the shared error listener which request failed.
	 * loadingBalance is set before the first balance request and cleared only when a balance reply
	 * succeeds.
	 */
	boolean autoRefresh = true, orderPaidRefresh = false, loadingBalance = false, awaitingPayResult = false;
	private DialogSure sureDialog;
	VxtOrderDetail orderDetail;
	Context context;
	CountClickListener clickListener;
	
	/**
	 * PaymentResultReceiver广播接收器
	 * 接受支付结果的广播
	 */
	private BroadcastReceiver paymentResultReceiver = new BroadcastReceiver() {
		// Dispatches on the "paystate" extra, which defaults to 0 and is then ignored. State 1
		// (success) and state 102 (unknown result) both re-fetch the order to learn its real
		// state; states 2 and 255 are only logged.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.oblanix.user.PAYMENTRESULT")) {
				int state = intent.getIntExtra("paystate", 0);
				if (state == 1) {
					// 支付成功通知
					Logger.logDebug("支付返回通知成功");
					// Assigning a new dialog drops the reference to any earlier one, so
					// dismissProgress only closes the newest dialog.
					progressDialog = CustomProgress.show(context, 
							context.getString(R.string.refresh_order), false, null);
					orderPaidRefresh = true;
					KMApplication.getInstance().vxtOrderDetail(userId, context, orderDetail.getData().getVxt_order_id(),
							createOrderDetailListener(), createErrorListener());
				} else if (state == 2) {
					// 支付返回通知失败
					Logger.logDebug("支付返回通知失败");
				} else if (state == 255) {
					// 支付返回通知其他问题
					Logger.logDebug("支付返回通知其他问题");
				} else if (state == 102) {
					// 支付状态未知，重新查询订单
					Logger.logDebug("Paypal／银联未知支付状态");
					// orderPaidRefresh is set without awaitingPayResult, so if this refresh fails
					// the error listener finishes the Activity.
					orderPaidRefresh = true;
					// With awaitingPayResult set, a failed refresh shows "payment failed" and
					// keeps the screen open instead of finishing it. An order-detail reply that
					// shows the order still unpaid also clears the flag.
					awaitingPayResult = true;
					progressDialog = CustomProgress.show(context, 
							context.getString(R.string.loading), false, null);
					KMApplication.getInstance().vxtOrderDetail(userId, context, orderDetail.getData().getVxt_order_id(),
							createOrderDetailListener(), createErrorListener());
				}
			}
		}
	};
	
	/**
	 * Method codes sent to the server as payMethod. Each outside channel has a "direct" code, used
	 * when balance is not applied, and a "combined" code, used when the balance covers part of the
	 * amount and the channel pays the rest.
	 */
	public static final String ALIPAY_DIRECT = "1";
	public static final String WECHAT_DIRECT = "2";
	public static final String BALANCE_PAY = "3";
	public static final String ALIPAY_COMBINED = "4";
	public static final String WECHAT_COMBINED = "5";
	public static final String PAYPAL_DIRECT = "8";
	public static final String PAYPAL_COMBINED = "9";
	public static final String UNIONPAY_DIRECT = "10";
	public static final String UNIONPAY_COMBINED = "11";
	public static final String PAYDOLLAR_DIRECT = "12";
	public static final String PAYDOLLAR_COMBINED = "13";
	
	/**
	 * Called with isClose set to true and the refreshed order once the order is no longer in its
	 * unpaid state.
	 */
	public interface CountClickListener {
		public void showNext(boolean isClose,VxtOrderDetail orderDetail);
	}
	
	
	public VxtCountView(final String user_id,String payScene,VxtOrderDetail orderDetail,Context context,CountClickListener clickListener){
		userId = user_id;
		this.payScene=payScene;
		this.orderDetail=orderDetail;
		this.context=context;
		this.clickListener= clickListener;
	}
	
	/**
	 * Locale.US symbols make amountFormat always write '.' as the decimal separator, so the
	 * BigDecimal constructor can parse its output whatever the device locale. Registering the
	 * receiver here means the context must be an Activity.
	 */
	public View createView() {
		rootView = LayoutInflater.from(context).inflate(R.layout.count_view, null);
		
		amountFormat = new DecimalFormat("#####.##", new DecimalFormatSymbols(Locale.US));
		
		initViews();
		
		registerPaymentReceiver();
		
		return rootView;
	}
	
	public String getOrderId() {
		return orderDetail.getData().getVxt_order_id();
	}
	
	/**
	 * The progress dialog and the balance request start before the views are looked up. The
	 * balance reply therefore depends on balanceView, needToPayView and deductLayout being
	 * assigned by the time it arrives, which holds because Volley delivers replies later on the
	 * main thread.
	 */
	private void initViews() {
		deductLayout = (LinearLayout) this.rootView.findViewById(R.id.l_pay);
		progressDialog = CustomProgress.show(context, null, false, null);
		loadingBalance = true;
		KMApplication.getInstance().getUserCount(userId, context, 
				createBalanceListener(), createErrorListener());
		
		userNameView = (TextView) this.rootView.findViewById(R.id.tv_username);
		userNameView.setText(context.getResources().getString(R.string.current_user) + 
				KMApplication.getInstance().getUserInfo().getUserPhone());
		
		serviceFeeView = (TextView) this.rootView.findViewById(R.id.tv_price_service);
		depositView = (TextView) this.rootView.findViewById(R.id.tv_deposit);
		
		balanceView = (TextView) this.rootView.findViewById(R.id.tv_balance);
		needToPayView = (TextView) this.rootView.findViewById(R.id.tv_needtopay);
		
		serviceTermsView = (TextView) this.rootView.findViewById(R.id.service_terms);
		// getServiceItemsPath is called twice, once to test for null and once to set the text.
		if (CityConfigHelper.getServiceItemsPath(context) == null) {
			serviceTermsView.setVisibility(View.GONE);
		} else {
			serviceTermsView.setVisibility(View.VISIBLE);
			serviceTermsView.setText(CityConfigHelper.getServiceItemsPath(context), BufferType.SPANNABLE);
			Spannable span = (Spannable) serviceTermsView.getText();
			// The red span runs from the end of the shorter prefix to the end of the longer one,
			// so it colours only the part between them. It assumes the configured text starts with
			// that exact prefix and is at least as long as the longer one; otherwise setSpan
			// throws for an out-of-range index.
			if (AppUtils.getCurrentLocale().equals(Locale.CHINA)) {
				// 高亮保险公司名称
				int firstIndex = "・服务由".length();
				int lastIndex = "・服务由中国人民保险(PICC)".length();
				span.setSpan(new ForegroundColorSpan(Color.RED), firstIndex, lastIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		
		if (!TextUtils.isEmpty(orderDetail.getData().getUser_pay_amount())){
			payAmount = orderDetail.getData().getUser_pay_amount();
		}
		// An empty amount or exactly "0.00" hides the count-pay row. Other spellings of zero, such
		// as "0" or "0.0", leave it visible.
		if (TextUtils.isEmpty(payAmount)||payAmount.equals("0.00")){
			rootView.findViewById(R.id.l_count_pay).setVisibility(View.GONE);
		}
		
		serviceFeeView.setText(CurrencyFormat.formatLocaleCurrency(context, orderDetail.getData().getService_price()));
		
		// The coupon row is shown when a coupon id is present and is not "0", unless the coupon is
		// type "1" with an amount of zero. For example, type "1" with amount "5" shows the row,
		// while type "1" with amount "0.00" hides it.
		if (!TextUtils.isEmpty(orderDetail.getData().getUser_coupon_id()) 
				&& !orderDetail.getData().getUser_coupon_id().equals("0") && 
				(!orderDetail.getData().getCoupon_info().getType().equals("1") 
						|| Double.parseDouble(orderDetail.getData().getCoupon_info().getAmount()) != 0)) {
			rootView.findViewById(R.id.l_payed).setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.tv_payed_tag)).setText(context.getString(R.string.coupon));
			((TextView) rootView.findViewById(R.id.tv_payed)).setText(orderDetail.getData().getCoupon_info().getName());
		} 
		
		PayTypeClickListener payTypeListener = new PayTypeClickListener();
		
		buyButton = (Button) this.rootView.findViewById(R.id.btn_buy);
		
		balanceSwitchIcon = (ImageView) this.rootView.findViewById(R.id.btn_paytype_1);
		wechatIcon = (ImageView) this.rootView.findViewById(R.id.btn_paytype_2);
		alipayIcon = (ImageView) this.rootView.findViewById(R.id.btn_paytype_3);
		paypalLayout = (RelativeLayout) this.rootView.findViewById(R.id.l_paypal);
		payDollarLayout = (RelativeLayout) this.rootView.findViewById(R.id.l_paydollar);
		// Both optional channel rows are forced visible here, whatever the layout default is.
		paypalLayout.setVisibility(View.VISIBLE);
		payDollarLayout.setVisibility(View.VISIBLE);
		paypalIcon = (ImageView) this.rootView.findViewById(R.id.btn_paytype_8);
		paypalIcon.setOnClickListener(payTypeListener);
		unionPayIcon = (ImageView) this.rootView.findViewById(R.id.btn_paytype_10);
		unionPayIcon.setOnClickListener(payTypeListener);
		payDollarIcon = (ImageView) this.rootView.findViewById(R.id.btn_paytype_12);
		payDollarIcon.setOnClickListener(payTypeListener);
		
		buyButton.setOnClickListener(this);
		
		balanceSwitchIcon.setOnClickListener(payTypeListener);
		wechatIcon.setOnClickListener(payTypeListener);
		alipayIcon.setOnClickListener(payTypeListener);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_buy:
			// Disabling the button blocks a second submit while a request is in flight. Every
			// response handler and the error listener turn it back on, and the
			// insufficient-balance branch does so at once.
			buyButton.setEnabled(false);
			if (payMethod == BALANCE_PAY) {
				// An empty payAmount counts as nothing to pay, so pure balance payment is allowed.
				// Otherwise the balance must be at least the amount; for example, balance 12.5
				// against an amount of 30 shows the insufficient-balance toast.
				if (TextUtils.isEmpty(payAmount) || Double.parseDouble(balance) >= Double.parseDouble(payAmount)) {
					progressDialog = CustomProgress.show(context, context.getString(R.string.payment_in_progress), false, null);
					// The request sends the order's user_pay_amount as it came from the order
					// detail, not the shortfall shown on screen. The split between balance and
					// channel is expressed only through payMethod.
					KMApplication.getInstance().paymentOrder(userId, context, orderDetail.getData().getUser_pay_amount(),
							payScene, payMethod,orderDetail.getData().getVxt_order_id(), orderDetail.getData().getUser_coupon_id(), 
							createPayOrderListener(), createErrorListener());
				} else {
					buyButton.setEnabled(true);
					ToastUtils.showMessageOnce(context, context.getString(R.string.insufficient_balance));
				} 
			} else {
				progressDialog = CustomProgress.show(context, context.getString(R.string.payment_in_progress), false, null);
				KMApplication.getInstance().paymentOrder(userId, context, orderDetail.getData().getUser_pay_amount(),
						payScene, payMethod,orderDetail.getData().getVxt_order_id(), orderDetail.getData().getUser_coupon_id(), 
						createPayOrderListener(), createErrorListener());
			}
			break;
		
		}

	}
	
	/**
	 * A new listener object is made for each request. Every path through it re-enables the buy
	 * button first, and it closes the progress dialog before branching.
	 */
	public Response.Listener<JSONObject> createPayOrderListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handlePayOrderResponse(response);
			}

			public void handlePayOrderResponse(JSONObject response) {
				buyButton.setEnabled(true);
				try {
					dismissProgress();
					Logger.logInfo("response+"+response.toString());
					int code = response.getInt("error");
					if (code != 0) {
						ToastUtils.showMessageOnce(context, response.optString("err_msg",""));
						ResponseErrorHandler.handleError(response, context, true);
						
					} else {
						String paymentId = response.getJSONObject("data").getString("payment_id");
						double totalAmount = response.getJSONObject("data").getDouble("amount");
						// A zero total with a coupon attached means the coupon covered everything,
						// so no channel is opened and the order is re-fetched to confirm it is
						// paid. A zero total without a coupon falls through to the payMethod
						// branches.
						if (totalAmount == 0 && !orderDetail.getData().getUser_coupon_id().equals("0")) {
							// 优惠券已抵扣全部金额，直接刷新订单
							orderPaidRefresh = true;
							KMApplication.getInstance().vxtOrderDetail(userId, context, orderDetail.getData().getVxt_order_id(),
									createOrderDetailListener(), createErrorListener());
						} else if(payMethod.equals(BALANCE_PAY)){
							// Balance payment takes a second request that deducts the balance
							// using the payment_id just issued. Its listener then refreshes the
							// order.
							KMApplication.getInstance().payNoCount(userId,context, 
									paymentId,createPayNoCountListener(), createErrorListener());
						}else if(payMethod.equals(WECHAT_DIRECT)|| payMethod.equals(WECHAT_COMBINED)){
							// The progress dialog was already closed at the top; calling
							// dismissProgress again does nothing because of its isShowing check.
							dismissProgress();
							String apiUrl = KMApplication.getInstance().getApiDomain() + "WxPay/notify";
							// The server's double total is turned back into text and rounded
							// half-up to two places. For example, 17.5 becomes "17.50" and 12.345
							// becomes "12.35". The channel's later result comes back through the
							// payment-result broadcast.
							String finalPrice = new BigDecimal(String.valueOf(totalAmount)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
							PaymentHelper.startChannelPayment(userId, context, 1, apiUrl, paymentId, finalPrice);
						}else if(payMethod.equals(ALIPAY_DIRECT)|| payMethod.equals(ALIPAY_COMBINED)){
							dismissProgress();
							String apiUrl = KMApplication.getInstance().getApiDomain() + "AlipayCallBack/notify";
							String finalPrice = new BigDecimal(String.valueOf(totalAmount)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
							PaymentHelper.startChannelPayment(userId, context, 2, apiUrl, paymentId, finalPrice);
						}else if(payMethod.equals(PAYPAL_DIRECT)|| payMethod.equals(PAYPAL_COMBINED)){
							dismissProgress();
							String apiUrl = KMApplication.getInstance().getApiDomain() + URLs.WEB_URL_PAYPAL;
							String finalPrice = new BigDecimal(String.valueOf(totalAmount)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
							// The codes 4, 8 and 16 passed here pick the channel inside
							// PaymentHelper. These three channels also read "currency" from the
							// reply; if that key is missing, the JSONException branch closes the
							// dialog and nothing more happens.
							PaymentHelper.startPayment(context, 4, apiUrl, paymentId, finalPrice, 
									response.getJSONObject("data").getString("currency"));
						}else if(payMethod.equals(UNIONPAY_DIRECT)|| payMethod.equals(UNIONPAY_COMBINED)){
							dismissProgress();
							String apiUrl = KMApplication.getInstance().getApiDomain() + URLs.WEB_URL_UNION;
							String finalPrice = new BigDecimal(String.valueOf(totalAmount)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
							PaymentHelper.startPayment(context, 8, apiUrl, paymentId, finalPrice, 
									response.getJSONObject("data").getString("currency"));
						}else if(payMethod.equals(PAYDOLLAR_DIRECT)|| payMethod.equals(PAYDOLLAR_COMBINED)){
							dismissProgress();
							String apiUrl = KMApplication.getInstance().getApiDomain() + URLs.WEB_URL_PAYDOLLAR;
							String finalPrice = new BigDecimal(String.valueOf(totalAmount)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
							PaymentHelper.startPayment(context, 16, apiUrl, paymentId, finalPrice, 
									response.getJSONObject("data").getString("currency"));
						}
					}

				} catch (JSONException e) {
					dismissProgress();
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * On success this sets the balance text and the shortfall, and picks a starting payMethod.
	 * When the balance covers the whole amount, payMethod keeps its current value, which is
	 * BALANCE_PAY on first load.
	 */
	public Response.Listener<JSONObject> createBalanceListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleBalanceResponse(response);
			}

			public void handleBalanceResponse(JSONObject response) {
				try {
					dismissProgress();
					int code = response.getInt("error");
					if (code != 0) {
						// A server error shows the retry dialog; loadingBalance stays true, so a
						// later network failure also leads back to that dialog.
						showBalanceErrorDialog();
						ResponseErrorHandler.handleError(response, context, false);
					} else {
						loadingBalance = false;
						balance = response.getJSONObject("data").getString("available");
						balanceView.setText(context.getResources().getString(R.string.user_balance_format) 
								+ CurrencyFormat.formatLocaleCurrency(context, balance));
						if(TextUtils.isEmpty(payAmount) || Double.parseDouble(balance)>=Double.parseDouble(payAmount)){
							deductLayout.setVisibility(View.GONE);
							needToPayView.setText(CurrencyFormat.formatLocaleCurrency(context, "0.00"));
						}else{
							deductLayout.setVisibility(View.VISIBLE);
							// Worked case: payAmount "30.00" and balance "12.5" give need 17.5.
							// amountFormat writes this as "17.5", and BigDecimal scaling turns it
							// into "17.50". The format first cuts the double's noise to at most
							// two decimals before rounding to a fixed two places.
							Double need = Double.parseDouble(payAmount)-Double.parseDouble(balance);
							String needPay = amountFormat.format(need);
							String finalPrice = new BigDecimal(needPay).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
							needToPayView.setText(CurrencyFormat.formatLocaleCurrency(context, finalPrice));
							// With a zero balance there is nothing to combine, so the count-pay
							// row is hidden, payMethod becomes direct WeChat, and useBalance is
							// turned off. Any positive balance that falls short selects combined
							// WeChat instead.
							if(Double.parseDouble(balance) == 0){
								rootView.findViewById(R.id.l_count_pay).setVisibility(View.GONE);
								payMethod = WECHAT_DIRECT;
								useBalance = false;
							} else {
								rootView.findViewById(R.id.l_count_pay).setVisibility(View.VISIBLE);
								payMethod = WECHAT_COMBINED;					
							}
						}
					}

				} catch (JSONException e) {
					showBalanceErrorDialog();
					dismissProgress();
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Each call builds a fresh dialog. "Try again" repeats the balance request with a new
	 * listener. The other choice marks the order's cached data stale before finishing the host
	 * Activity, which must be an Activity for the cast to hold.
	 */
	private void showBalanceErrorDialog() {
		sureDialog = new DialogSure(context);
		sureDialog.setContent(false, context.getString(R.string.pay_later), 
				context.getString(R.string.try_again), 
				null, 
				context.getString(R.string.failed_to_get_balance), 
				R.drawable.general_icon_popup_attention_red);
		sureDialog.setCallback(new SureCallBack() {
			@Override
			public void dialogCall(boolean isSure) {
				if (isSure) {
					progressDialog = CustomProgress.show(context, null, false, null);
					KMApplication.getInstance().getUserCount(userId, context, 
							createBalanceListener(), createErrorListener());
				} else {
					KMApplication.getInstance().setOrderInfoDirty(getOrderId());
					((Activity) context).finish();
				}
			}
		});
		sureDialog.show();
	}
	
	/**
	 * Handles the reply to the balance deduction. On success it shows the refresh dialog and sets
	 * orderPaidRefresh, so a failure of the following order request finishes the screen.
	 */
	public Response.Listener<JSONObject> createPayNoCountListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handlePayNoCountResponse(response);
			}

			public void handlePayNoCountResponse(JSONObject response) {
				buyButton.setEnabled(true);
				try {
					int code = response.getInt("error");
					dismissProgress();
					if (code != 0) {
						ResponseErrorHandler.handleError(response, context, true);
					} else {
						progressDialog = CustomProgress.show(context, 
								context.getString(R.string.refresh_order), false, null);
						orderPaidRefresh = true;
						KMApplication.getInstance().vxtOrderDetail(userId, context, orderDetail.getData().getVxt_order_id(),
								createOrderDetailListener(), createErrorListener());
					}

				} catch (JSONException e) {
					dismissProgress();
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * The refreshed order replaces orderDetail, so later calls to getOrderId and later payments
	 * use the new data.
	 */
	public Response.Listener<JSONObject> createOrderDetailListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleOrderDetailResponse(response);
			}

			public void handleOrderDetailResponse(JSONObject response) {
				buyButton.setEnabled(true);
				try {
					int code = response.getInt("error");
					dismissProgress();
					if (code != 0) {
						ResponseErrorHandler.handleError(response, context, true);
					} else {
						orderDetail = VxtOrderDetail.parse(response);
						// A state still containing "create_order" means the order is unpaid. The
						// view stays open so the user can choose another method and try again.
						if (orderDetail.getData().getState().contains("create_order")) {
							// 订单仍未支付
							awaitingPayResult = false;
							ToastUtils.showMessageOnce(context, context.getString(R.string.payment_failed));
						} else {
							// The catch absorbs the exception Android throws when the receiver is
							// no longer registered, for example after a second successful refresh.
							try {
								((Activity) context).unregisterReceiver(paymentResultReceiver);
							} catch (Exception e) {}
							clickListener.showNext(true, orderDetail);
						}
					}

				} catch (JSONException e) {
					dismissProgress();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * One shared error handler for every request in this class. It works out which step failed
	 * only from the awaitingPayResult, orderPaidRefresh and loadingBalance flags, checked in that
	 * order of priority.
	 */
	public Response.ErrorListener createErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				buyButton.setEnabled(true);
				if (awaitingPayResult) {
					awaitingPayResult = false;
					ToastUtils.showMessageOnce(context, context.getString(R.string.payment_failed));
				} else {
					if (orderPaidRefresh) {
						((Activity) context).finish();
						KMApplication.getInstance().setOrderInfoDirty(getOrderId());
					} else if(loadingBalance) {
						showBalanceErrorDialog();
					}
					ToastUtils.showMessageOnce(context, context.getResources().getString(R.string.network_error1));
				}
			}
		};
	}
	
	/**
	 * The null check covers calls made before any dialog has been shown. The isShowing check makes
	 * repeated calls harmless.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Handles the balance switch (btn_paytype_1) and the five channel buttons. It keeps payMethod,
	 * useBalance, the selection icons and the amount text in step; exactly one channel icon is set
	 * to the selected image after each channel change.
	 */
	private class PayTypeClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_paytype_1:
				// Turning the balance off: the full payAmount is now due from a channel, so any
				// combined method becomes its direct form. Any other value, such as BALANCE_PAY,
				// falls back to direct WeChat.
				if (useBalance) {
					// This shows payAmount unformatted, unlike the shortfall paths, which format
					// it first.
					needToPayView.setText(CurrencyFormat.formatLocaleCurrency(context, payAmount));
					deductLayout.setVisibility(View.VISIBLE);
					balanceSwitchIcon.setImageResource(R.drawable.payment_btn_switch_close);
					if(payMethod == ALIPAY_COMBINED) {
						alipayIcon.setImageResource(R.drawable.general_btn_select_h);
						wechatIcon.setImageResource(R.drawable.general_btn_select_n);
						paypalIcon.setImageResource(R.drawable.general_btn_select_n);
						unionPayIcon.setImageResource(R.drawable.general_btn_select_n);
						payDollarIcon.setImageResource(R.drawable.general_btn_select_n);
						payMethod = ALIPAY_DIRECT;
					} else if(payMethod == WECHAT_COMBINED) {
						alipayIcon.setImageResource(R.drawable.general_btn_select_n);
						wechatIcon.setImageResource(R.drawable.general_btn_select_h);
						paypalIcon.setImageResource(R.drawable.general_btn_select_n);
						unionPayIcon.setImageResource(R.drawable.general_btn_select_n);
						payDollarIcon.setImageResource(R.drawable.general_btn_select_n);
						payMethod = WECHAT_DIRECT;
					} else if(payMethod == PAYPAL_COMBINED) {
						alipayIcon.setImageResource(R.drawable.general_btn_select_n);
						wechatIcon.setImageResource(R.drawable.general_btn_select_n);
						paypalIcon.setImageResource(R.drawable.general_btn_select_h);
						unionPayIcon.setImageResource(R.drawable.general_btn_select_n);
						payDollarIcon.setImageResource(R.drawable.general_btn_select_n);
						payMethod = PAYPAL_DIRECT;
					} else if(payMethod == UNIONPAY_COMBINED) {
						alipayIcon.setImageResource(R.drawable.general_btn_select_n);
						wechatIcon.setImageResource(R.drawable.general_btn_select_n);
						paypalIcon.setImageResource(R.drawable.general_btn_select_n);
						unionPayIcon.setImageResource(R.drawable.general_btn_select_h);
						payDollarIcon.setImageResource(R.drawable.general_btn_select_n);
						payMethod = UNIONPAY_DIRECT;
					} else if(payMethod == PAYDOLLAR_COMBINED) {
						alipayIcon.setImageResource(R.drawable.general_btn_select_n);
						wechatIcon.setImageResource(R.drawable.general_btn_select_n);
						paypalIcon.setImageResource(R.drawable.general_btn_select_n);
						unionPayIcon.setImageResource(R.drawable.general_btn_select_n);
						payDollarIcon.setImageResource(R.drawable.general_btn_select_h);
						payMethod = PAYDOLLAR_DIRECT;
					} else {
						alipayIcon.setImageResource(R.drawable.general_btn_select_n);
						wechatIcon.setImageResource(R.drawable.general_btn_select_h);
						paypalIcon.setImageResource(R.drawable.general_btn_select_n);
						unionPayIcon.setImageResource(R.drawable.general_btn_select_n);
						payDollarIcon.setImageResource(R.drawable.general_btn_select_n);
						payMethod = WECHAT_DIRECT;
					} 
					useBalance = false;
				} else {
					// Turning the balance on: if it covers the whole amount, the method becomes
					// BALANCE_PAY and nothing is due. Otherwise the current direct method becomes
					// its combined form, and the shortfall is worked out as in the balance reply.
					balanceSwitchIcon.setImageResource(R.drawable.payment_btn_switch_open);
					useBalance = true;
					// balance is parsed here without a null check, so this path depends on the
					// balance request having succeeded first.
					if(Double.parseDouble(balance)>=Double.parseDouble(payAmount)) {
						deductLayout.setVisibility(View.GONE);
						needToPayView.setText(CurrencyFormat.formatLocaleCurrency(context, "0.00"));
						payMethod = BALANCE_PAY;
					} else {
						if(payMethod == ALIPAY_DIRECT) {
							payMethod = ALIPAY_COMBINED;
							alipayIcon.setImageResource(R.drawable.general_btn_select_h);
							wechatIcon.setImageResource(R.drawable.general_btn_select_n);
							paypalIcon.setImageResource(R.drawable.general_btn_select_n);
							unionPayIcon.setImageResource(R.drawable.general_btn_select_n);
							payDollarIcon.setImageResource(R.drawable.general_btn_select_n);
						} else if(payMethod == PAYPAL_DIRECT) {
							payMethod = PAYPAL_COMBINED;
							alipayIcon.setImageResource(R.drawable.general_btn_select_n);
							wechatIcon.setImageResource(R.drawable.general_btn_select_n);
							paypalIcon.setImageResource(R.drawable.general_btn_select_h);
							unionPayIcon.setImageResource(R.drawable.general_btn_select_n);
							payDollarIcon.setImageResource(R.drawable.general_btn_select_n);
						} else if(payMethod == UNIONPAY_DIRECT) {
							payMethod = UNIONPAY_COMBINED;
							alipayIcon.setImageResource(R.drawable.general_btn_select_n);
							wechatIcon.setImageResource(R.drawable.general_btn_select_n);
							paypalIcon.setImageResource(R.drawable.general_btn_select_n);
							unionPayIcon.setImageResource(R.drawable.general_btn_select_h);
							payDollarIcon.setImageResource(R.drawable.general_btn_select_n);
						} else if(payMethod == PAYDOLLAR_DIRECT) {
							payMethod = PAYDOLLAR_COMBINED;
							alipayIcon.setImageResource(R.drawable.general_btn_select_n);
							wechatIcon.setImageResource(R.drawable.general_btn_select_n);
							paypalIcon.setImageResource(R.drawable.general_btn_select_n);
							unionPayIcon.setImageResource(R.drawable.general_btn_select_n);
							payDollarIcon.setImageResource(R.drawable.general_btn_select_h);
						} else {
							payMethod = WECHAT_COMBINED;
							alipayIcon.setImageResource(R.drawable.general_btn_select_n);
							wechatIcon.setImageResource(R.drawable.general_btn_select_h);
							paypalIcon.setImageResource(R.drawable.general_btn_select_n);
							unionPayIcon.setImageResource(R.drawable.general_btn_select_n);
							payDollarIcon.setImageResource(R.drawable.general_btn_select_n);
						}
						deductLayout.setVisibility(View.VISIBLE);
						Double need = Double.parseDouble(payAmount)
								- Double.parseDouble(balance);
						String needPay = amountFormat.format(need);
						String finalPrice = new BigDecimal(needPay).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
						needToPayView.setText(CurrencyFormat.formatLocaleCurrency(context, finalPrice));
					} 
				}
				break;
			case R.id.btn_paytype_2:
				// A channel tap picks its combined code when the balance is on, or when another
				// channel is already in its combined form. This carries a combined choice across
				// channels even after the balance switch has been turned off. Otherwise it picks
				// the direct code.
				if (useBalance || payMethod ==ALIPAY_COMBINED || payMethod ==PAYPAL_COMBINED
						|| payMethod ==UNIONPAY_COMBINED || payMethod ==PAYDOLLAR_COMBINED) {
					payMethod = WECHAT_COMBINED;
				} else {
					payMethod = WECHAT_DIRECT;
				}
				alipayIcon.setImageResource(R.drawable.general_btn_select_n);
				wechatIcon.setImageResource(R.drawable.general_btn_select_h);
				paypalIcon.setImageResource(R.drawable.general_btn_select_n);
				unionPayIcon.setImageResource(R.drawable.general_btn_select_n);
				payDollarIcon.setImageResource(R.drawable.general_btn_select_n);
				break;
			case R.id.btn_paytype_3:
				// Same rule as the WeChat case, applied to Alipay.
				if (useBalance || payMethod ==WECHAT_COMBINED || payMethod ==PAYPAL_COMBINED
						|| payMethod ==UNIONPAY_COMBINED || payMethod ==PAYDOLLAR_COMBINED) {
					payMethod = ALIPAY_COMBINED;
				} else {
					payMethod = ALIPAY_DIRECT;
				}
				wechatIcon.setImageResource(R.drawable.general_btn_select_n);
				alipayIcon.setImageResource(R.drawable.general_btn_select_h);
				paypalIcon.setImageResource(R.drawable.general_btn_select_n);
				unionPayIcon.setImageResource(R.drawable.general_btn_select_n);
				payDollarIcon.setImageResource(R.drawable.general_btn_select_n);
				break;
				
			case R.id.btn_paytype_8:
				// Same rule, applied to the PayPal row.
				if (useBalance || payMethod ==WECHAT_COMBINED || payMethod ==ALIPAY_COMBINED
						|| payMethod ==UNIONPAY_COMBINED || payMethod ==PAYDOLLAR_COMBINED) {
					payMethod = PAYPAL_COMBINED;
				} else {
					payMethod = PAYPAL_DIRECT;
				}
				wechatIcon.setImageResource(R.drawable.general_btn_select_n);
				alipayIcon.setImageResource(R.drawable.general_btn_select_n);
				paypalIcon.setImageResource(R.drawable.general_btn_select_h);
				unionPayIcon.setImageResource(R.drawable.general_btn_select_n);
				payDollarIcon.setImageResource(R.drawable.general_btn_select_n);
				break;
			case R.id.btn_paytype_10:
				// Same rule, applied to UnionPay.
				if (useBalance || payMethod ==WECHAT_COMBINED || payMethod ==ALIPAY_COMBINED
						|| payMethod ==PAYPAL_COMBINED || payMethod ==PAYDOLLAR_COMBINED) {
					payMethod = UNIONPAY_COMBINED;
				} else {
					payMethod = UNIONPAY_DIRECT;
				}
				wechatIcon.setImageResource(R.drawable.general_btn_select_n);
				alipayIcon.setImageResource(R.drawable.general_btn_select_n);
				paypalIcon.setImageResource(R.drawable.general_btn_select_n);
				unionPayIcon.setImageResource(R.drawable.general_btn_select_h);
				payDollarIcon.setImageResource(R.drawable.general_btn_select_n);
				break;
			case R.id.btn_paytype_12:
				// Same rule, applied to the PayDollar row.
				if (useBalance || payMethod ==WECHAT_COMBINED || payMethod ==ALIPAY_COMBINED
						|| payMethod ==PAYPAL_COMBINED || payMethod ==UNIONPAY_COMBINED) {
					payMethod = PAYDOLLAR_COMBINED;
				} else {
					payMethod = PAYDOLLAR_DIRECT;
				}
				wechatIcon.setImageResource(R.drawable.general_btn_select_n);
				alipayIcon.setImageResource(R.drawable.general_btn_select_n);
				paypalIcon.setImageResource(R.drawable.general_btn_select_n);
				unionPayIcon.setImageResource(R.drawable.general_btn_select_n);
				payDollarIcon.setImageResource(R.drawable.general_btn_select_h);
				break;
			default:
				break;

			}

		}
	}
	
	/**
	 * Public and called from createView. A second call would register the same receiver again,
	 * while the order-detail listener unregisters it only once.
	 */
	public void registerPaymentReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.oblanix.user.PAYMENTRESULT");
		((Activity) context).registerReceiver(paymentResultReceiver, filter);
	}

}
