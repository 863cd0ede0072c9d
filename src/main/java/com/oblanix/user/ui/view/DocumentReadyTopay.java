/*
 * Builds the payment step of a document order: createView inflates a shared layout, shows its
 * next-step section, and fills in the amount to pay and a localized service price from the order
 * detail. Tapping the coupon text opens a coupon picker for a result, and applyCoupon or
 * resetCoupon then update couponId and payAmount. Pay either hands the order straight to the
 * listener or first asks the server to reprice it. Both network paths share one progress dialog
 * and one error listener. createView must run before the other methods, since they write to its
 * text views.
 */
package com.oblanix.user.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.CurrencyFormat;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.Coupon;
import com.oblanix.user.network.Entity.VxtOrderDetail;
import com.oblanix.user.ui.activity.ActivityCupon;
import com.oblanix.user.ui.dialog.CustomProgress;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentReadyTopay implements View.OnClickListener{
	
	/**
	 * Static, so every instance shares the token passed to the most recently built one; all server
	 * calls read it here.
	 */
	private static String userToken;
	/**
	 * Request code passed to startActivityForResult for the coupon picker, so its result can be
	 * told apart from other requests.
	 */
	public static int REQUEST_COUPON = 1004;

	View rootView;
	Context context;
	
	NextClickListener nextListener;
	
	TextView couponText,freightText,needToPayText;
	
	DecimalFormat priceFormat;
	double payAmount;
	/**
	 * "0" means no coupon was picked on this screen; the pay button compares against it.
	 */
	String couponId = "0";
	
	VxtOrderDetail orderDetail;
	
	Dialog progressDialog;
	
	
	public DocumentReadyTopay(String userToken , Context context , DocumentReadyTopay.NextClickListener nextListener , VxtOrderDetail orderDetail){
		DocumentReadyTopay.userToken = userToken;
		this.context = context;
		this.nextListener = nextListener;
		this.orderDetail = orderDetail;
	}
	
	public View createView(){
		rootView = LayoutInflater.from(context).inflate(R.layout.document_commen_next_view, null);
		
		rootView.findViewById(R.id.l_first).setVisibility(View.GONE);
		rootView.findViewById(R.id.l_next).setVisibility(View.VISIBLE);
		
		couponText = (TextView) rootView.findViewById(R.id.tv_coupon);
		freightText = (TextView) rootView.findViewById(R.id.tv_freight);
		needToPayText = (TextView) rootView.findViewById(R.id.tv_need_topay);
		
		couponText.setOnClickListener(this);
		
		priceFormat = new DecimalFormat("#####.##");
		
		rootView.findViewById(R.id.b_btn_cancel).setOnClickListener(this);
		
		TextView saveButton = (TextView) rootView.findViewById(R.id.b_btn_sure);
		saveButton.setOnClickListener(this);
		saveButton.setText(context.getString(R.string.t_pay));


		// The starting amount is parsed from the user pay amount string and shown with
		// Double.toString, so 12.5 displays as "12.5".
		payAmount = Double.parseDouble(orderDetail.getData().getUser_pay_amount());
		needToPayText.setText(payAmount + "");
		freightText.setText(CurrencyFormat.formatLocaleCurrency(context, orderDetail.getData().getService_price()));
				
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// The picker gets the current coupon id, an order type made by prefixing the service type
		// with "10", and payAmount as text; context must be an Activity for the cast below.
		if(v.getId() == R.id.tv_coupon){
			Intent back2Coupons = new Intent(context, ActivityCupon.class);
			back2Coupons.putExtra("select", "select");
			back2Coupons.putExtra("couponid", couponId);
			back2Coupons.putExtra("order_type", "10" + orderDetail.getData().getService_type());
			back2Coupons.putExtra("service_fee", payAmount + "");
			((Activity)context).startActivityForResult(back2Coupons, REQUEST_COUPON);
		}
		if(v.getId() == R.id.b_btn_cancel){
			nextListener.cancelOrder();
		}
		if(v.getId() == R.id.b_btn_sure){
			// The order goes on unchanged only when no coupon was picked here and the order's own
			// coupon id is also "0". Otherwise the server reprices with couponId, which is still
			// "0" when the order had a coupon and none was picked here.
			if("0".equals(couponId) && "0".equals(orderDetail.getData().getUser_coupon_id())){
				nextListener.showNext(true,orderDetail);
			}else{
				progressDialog = CustomProgress.show(context, context.getString(R.string.loading), false, null);
				KMApplication.getInstance().vxtUpdatePrice(userToken, context, orderDetail.getData().getVxt_order_id(), couponId, createUpdatePriceListener(), createErrorListener());
			}
			
		}
	}
	
	
	/**
	 * Shows the coupon name at once, but the amount changes only when the discount request
	 * succeeds.
	 */
	public void applyCoupon(Coupon coupon){
		couponId = coupon.getCoupon_id();
		couponText.setText(coupon.getName());
		progressDialog = CustomProgress.show(context, context.getString(R.string.loading), false, null);
		KMApplication.getInstance().vxtGetDiscountPrice(userToken, context, orderDetail.getData().getVxt_order_id(), couponId, createDiscountListener(), createErrorListener());
	}
	
	/**
	 * payAmount is taken from the service price string, not from the user pay amount that
	 * createView starts with.
	 */
	public void resetCoupon(){
		couponId = "0";
		couponText.setText(context.getString(R.string.use_coupon));
		payAmount = Double.parseDouble(orderDetail.getData().getService_price());
		needToPayText.setText(payAmount + "");
	}
	
	public Response.Listener<JSONObject> createDiscountListener(){
		return new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
					try {
					// Closed first, so the dialog goes away whether the reply succeeds, carries an
					// error code or fails to parse.
					dismissProgress();
					if(response.getInt("error") != 0) {
						ResponseErrorHandler.handleError(response,context, true);
					}else {
						JSONObject data = response.getJSONObject("data");
						// A missing amount gives 0.0, which then becomes the shown amount.
						double amount = data.optDouble("amount", 0.0);
						payAmount = amount;
						needToPayText.setText(payAmount + "");
					}
				} catch (JSONException e) {
					dismissProgress();
					e.printStackTrace();
				}
			}
		};
	}
	
	public Response.Listener<JSONObject> createUpdatePriceListener(){
		return new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
					try {
					dismissProgress();
					if(response.getInt("error") != 0) {
						ResponseErrorHandler.handleError(response,context, true);
					}else {
						// The listener gets a detail parsed from the reprice reply instead of the
						// one given to the constructor.
						nextListener.showNext(true,VxtOrderDetail.parse(response));
					}
				} catch (JSONException e) {
					dismissProgress();
					e.printStackTrace();
				}
			}
		};
	}
	

	/**
	 * Used by both requests; on a transport failure it closes the dialog and shows a network error
	 * toast.
	 */
	public Response.ErrorListener createErrorListener(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dismissProgress();
				ToastUtils.showMessageOnce(context, context.getString(R.string.network_error1));
			}
		};
	}
	
	
	private void dismissProgress(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
	
	/**
	 * showNext receives the order to continue with; cancelOrder is called for the cancel button.
	 */
	public interface NextClickListener{
		public void showNext(boolean hasCallBack,VxtOrderDetail orderDetail);
		public void cancelOrder();
	}
	
}
