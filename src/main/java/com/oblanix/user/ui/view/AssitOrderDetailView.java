/*
 * Builds and refreshes a detail screen for one order, driven entirely by the order's state string.
 * createView inflates the layout, caches the widgets and calls refreshView, which picks button
 * labels, visible sections and the price or review display for the current state. Taps either hand
 * the order to the listener for payment, cancel it (after a confirmation dialog or through
 * ActivityCancelOrder), or open an IM chat with customer service. loadOrderInfo refetches the
 * order, and its listener re-renders only when the state changed. The cancel and info requests
 * share progressDialog, which every response and error path dismisses, and the Context must be an
 * Activity because several paths cast it.
 */
package com.oblanix.user.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.bbtim.testim.ReasonsListView;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.aliim.AliImConfig;
import com.oblanix.user.aliim.LoginHelper2;
import com.oblanix.user.assets.CurrencyFormat;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.ui.activity.ActivityCancelOrder;
import com.oblanix.user.ui.activity.ActivityReview;
import com.oblanix.user.ui.adapter.ReviewAdapter;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class AssitOrderDetailView implements View.OnClickListener{
	private View rootView;
	/**
	 * Static, so every instance reads the token given to the most recently constructed one; the
	 * cancel and order-info requests both send it.
	 */
	private static String userToken;
	private boolean allowReview = true;
	private BuyOrderEntity order;
	private Context context;
	/**
	 * State at the last render; createOrderInfoListener compares a fetched state with it to decide
	 * whether to re-render.
	 */
	private String orderState = "";
	/**
	 * When true, the chat opened from the sure button gets a title naming this order as paid.
	 */
	private boolean paid = false;
	private Button sureButton, cancelButton;
	private FrameLayout ratingDetailLayout, ratingContainer;
	private ReviewAdapter reviewAdapter;
	private TextView statusText, phoneText;
	private ReasonsListView reasonGrid;
	private DecimalFormat priceFormat;
	private Intent cancelIntent;
	private DialogSure sureDialog;
	private Dialog progressDialog;
	private RatingView ratingView;
	private AssitOrderClickListener clickListener;
	
	/**
	 * The context is later cast to Activity for inflating, starting activities and finishing, so
	 * callers must pass an Activity.
	 */
	public AssitOrderDetailView(String userToken, boolean isPaid, BuyOrderEntity order, Context activity, AssitOrderClickListener listener)
    {
    	this.userToken = userToken;
    	this.order = order;
    	this.paid = isPaid;
    	this.context = activity;
    	orderState = order.getState();
    	clickListener = listener;
    }
	
	/**
	 * Set to false before createView to stop a user_receipt order from jumping straight to the
	 * review screen.
	 */
	public void setAllowReview(boolean allowReview) {
		this.allowReview = allowReview;
	}
	
	public View createView() {
		// Keeps at most two fraction digits and drops trailing zeros, e.g. 25.50 formats as "25.5"
		// and 10.00 as "10".
		priceFormat = new DecimalFormat("#####.##");
		reviewAdapter = new ReviewAdapter(context);
        reviewAdapter.setLayoutInflater(((Activity)context).getLayoutInflater());
        ratingView = new RatingView(context, null, false);
 		rootView = LayoutInflater.from(context).inflate(R.layout.order_detail_assit, null);
 		rootView.findViewById(R.id.l_order_detail).setBackgroundColor(context.getResources().getColor(R.color.white));
 		sureButton = (Button) rootView.findViewById(R.id.b_btn_sure);
 		sureButton.setOnClickListener(this);
 		phoneText = (TextView) rootView.findViewById(R.id.tv_user_phone);
        statusText = (TextView) rootView.findViewById(R.id.tv_order_statue);
        ratingDetailLayout = (FrameLayout) rootView.findViewById(R.id.l_rating_detail);
        ratingContainer = (FrameLayout) rootView.findViewById(R.id.l_rating);
        ratingContainer.addView(ratingView.getView());
 		cancelButton = (Button) rootView.findViewById(R.id.b_btn_cancel);
 		cancelButton.setOnClickListener(this);
 		((TextView)rootView.findViewById(R.id.tv_title)).setText(order.getName());
 		((TextView)rootView.findViewById(R.id.tv_content)).setText(order.getAssitContent());
 		// Runs last because refreshView reads the widgets looked up above.
 		refreshView();
 		return rootView;
	}
	
	/**
	 * Sections are only ever switched to GONE or VISIBLE here and never reset, so something shown
	 * or hidden by one render stays that way in later renders.
	 */
	private void refreshView()
    {
		statusText.setText(order.getStateContent().getTitle());
        rootView.findViewById(R.id.l_statue).setBackgroundResource(R.drawable.bg_state_blue);
		phoneText.setText(context.getResources().getString(R.string.order_id, order.getOrder_id()));
		// Substring match: while the state still names one of these pre-payment steps, the sure
		// button asks for payment and cancel stays available; otherwise cancel is hidden and sure
		// opens the chat.
		if (order.getState().contains("user_create_order") || order.getState().contains("system_distribute") || order.getState().contains("pay_service_price"))
		{
			sureButton.setText(context.getString(R.string.button_confirm_payment));
		} else
		{
			cancelButton.setVisibility(View.GONE);
			sureButton.setText(context.getString(R.string.contact_assistant));
		}
		// Exact matches on states from receipt onward, including cancellation and support states;
		// these hide the action buttons and the price block.
		if (order.getState().equals("user_receipt") 
		|| order.getState().equals("user_apply_cancel") 
		|| order.getState().equals("over") 
		|| order.getState().equals("user_cancel")
		|| order.getState().equals("user_review")
		|| order.getState().equals("user_agree_cancel")
		|| order.getState().equals("user_reject_cancel") 
		|| order.getState().equals("cs_join") 
		|| order.getState().equals("cs_reslove") 
		|| order.getState().equals("tasker_password_receipt"))
        {
            rootView.findViewById(R.id.l_btn).setVisibility(View.GONE);
            rootView.findViewById(R.id.l_price).setVisibility(View.GONE);
            // Opens the review screen and finishes the host activity, so the rest of this render
            // is never seen.
            if (order.getState().equals("user_receipt") && allowReview) {
				    Intent intent = new Intent(context, ActivityReview.class);
				    intent.putExtra("data", order);
				    ((Activity)context).startActivity(intent);
				    ((Activity)context).finish();
			}
            // Finished or cancelled orders show the times, the amount paid and the coupon, plus
            // any review.
            if (order.getState().equals("over") ||
            order.getState().equals("user_review") ||
            order.getState().equals("cs_reslove") ||
            order.getState().equals("user_cancel"))
            {
                rootView.findViewById(R.id.l_finish_detail).setVisibility(View.VISIBLE);
                // An empty id or "0" both mean no coupon was used.
                if(!TextUtils.isEmpty(order.getUser_coupon_id()) && !order.getUser_coupon_id().equals("0")) {
                    rootView.findViewById(R.id.l_coupon).setVisibility(View.VISIBLE);
                    ((TextView)rootView.findViewById(R.id.tv_coupon)).setText(order.getCoupon_info().getName());
                }
                ((TextView)rootView.findViewById(R.id.tv_finish_time)).setText(AppUtils.formatTime(order.getDelivery_time()));
                ((TextView)rootView.findViewById(R.id.tv_order_time)).setText(AppUtils.formatTime(order.getAddtime()));
                ((TextView)rootView.findViewById(R.id.tv_serve_count)).setText(CurrencyFormat.formatLocaleCurrency(context, order.getUser_pay_amount()));
                rootView.findViewById(R.id.l_statue).setBackgroundResource(R.drawable.bg_state_black);
                // The score must be a numeric string; anything else throws NumberFormatException
                // out of refreshView. A score above zero means a review exists.
                if (Integer.parseInt(order.getReviewScore() ) > 0) {
                    ratingDetailLayout.setVisibility(View.VISIBLE);
                    ratingView.setRating(Integer.parseInt(order.getReviewScore()));
                    if (!TextUtils.isEmpty(order.getReview_reason())) {
                        rootView.findViewById(R.id.l_rating_reason).setVisibility(View.VISIBLE);
                        ((TextView)rootView.findViewById(R.id.tv_rating_detail)).setText(order.getReview_reason());
                    }
                    // Review tags fill the grid only when the array is non-null and non-empty.
                    if (order.getReview_type() != null && order.getReview_type().length > 0) {
                        rootView.findViewById(R.id.l_rating_type).setVisibility(View.VISIBLE);
                        reasonGrid = (ReasonsListView) rootView.findViewById(R.id.grid_reason);
                        reasonGrid.setAdapter(reviewAdapter);
                        reviewAdapter.setData(order.getReview_type());
                        reviewAdapter.notifyDataSetChanged();
                    }
                }
            }
            if (order.getState().equals("user_cancel"))
            {
                rootView.findViewById(R.id.l_statue).setBackgroundResource(R.drawable.bg_state_black);
            }
        } else
        {
            // Orders still in progress show the amount to pay instead of the finish details.
            TextView price = (TextView) rootView.findViewById(R.id.tv_service_price);

            if(!TextUtils.isEmpty(order.getUser_coupon_id())  && !order.getUser_coupon_id().equals("0")) {
                rootView.findViewById(R.id.tv_after_remind).setVisibility(View.VISIBLE);
                TextView priceBefore = (TextView) rootView.findViewById(R.id.tv_after_coupon);
                priceBefore.setVisibility(View.VISIBLE);
                // The crossed-out price is item price plus service price, e.g. "20" and "5.5" give
                // 25.5, shown as "25.5" before the currency formatting.
                priceBefore.setText(CurrencyFormat.formatLocaleCurrency(context, priceFormat.format(Double.parseDouble(order.getItemPrice()) + Double.parseDouble(order.getService_price()))));
                // OR-ing keeps the paint's existing flags and only adds strike-through.
                priceBefore.getPaint().setFlags(priceBefore.getPaint().getFlags() | TextPaint.STRIKE_THRU_TEXT_FLAG ); //中划线
                price.setText(CurrencyFormat.formatLocaleCurrency(context, order.getUser_pay_amount()));
            }else {
                price.setText(CurrencyFormat.formatLocaleCurrency(context, order.getUser_pay_amount()));
            }

        }
    }
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
            case R.id.b_btn_cancel:
                // In the pre-payment states the order is cancelled directly through the API after
                // a confirmation; later states hand off to ActivityCancelOrder with the order id.
                if (order.getState().contains("user_create_order") || order.getState().contains("system_distribute") || order.getState().contains("pay_service_price"))
			{
				showCancelDialog(context.getString(R.string.cancel), context.getString(R.string.ok), context.getString(R.string.cancel_order), context.getString(R.string.confirm_cancel_order), R.drawable.general_icon_popup_attention_red);
			} else
			{
                cancelIntent = new Intent(context, ActivityCancelOrder.class);
                cancelIntent.putExtra("order_id", order.getOrder_id());
                ((Activity)context).startActivity(cancelIntent);
            }
            break;
            case R.id.b_btn_sure:
	        {
                // Only a state containing user_create_order goes to payment (doPaid true, pay type
                // "1"); every other state, including the other two pre-payment ones, opens the
                // customer-service chat.
                if (order.getState().contains("user_create_order")) {
                    clickListener.showNext(true, order, "1");
                } else {
                    EServiceContact contact = new EServiceContact(AliImConfig.getCsAccount(), AliImConfig.getAppId());
                    Intent i1 = LoginHelper2.getInstance().getIMKit().getChattingActivityIntent(contact);
                    // CLEAR_TOP brings an existing chat activity to the front instead of stacking
                    // another.
                    i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (paid) {
                        i1.putExtra("title",  context.getString(R.string.i_have_paid_the_order) + context.getString(R.string.order_id, order.getOrder_id()));
                    }
                    context.startActivity(i1);
                }
                }
            	break;
            default:
            	break;
		}
	}
	
	 /**
	  * On success the application cache marks this order dirty and the host activity finishes; a
	  * non-zero "error" goes to ResponseErrorHandler, and a malformed response only closes the
	  * progress dialog.
	  */
	 public Response.Listener<JSONObject> createCancelListener() {
	     return new Response.Listener<JSONObject>() {
	         @Override
	         public void onResponse(JSONObject response) {
	             try {
                     dismissProgress();
	                 if (response.getInt("error") != 0) {//发生错误
	                     ResponseErrorHandler.handleError(response, context, true);
	                 } else {
	                     KMApplication.getInstance().setOrderInfoDirty(order.getOrder_id());
	                     ((Activity)context).finish();
	                 }
	             } catch (JSONException e) {
                     dismissProgress();
	                 e.printStackTrace();
	             }
	         }
	     };
	 }

	 /**
	  * Confirming shows a progress dialog stored in progressDialog, so the cancel and error
	  * listeners can close it, then sends the cancel request.
	  */
	 private void showCancelDialog(String title, String confirmWord, String cancelWord, String content, int icon) {
   		sureDialog = new DialogSure(context);
   		sureDialog.setContent(true, title, confirmWord, cancelWord, content, icon);
   		sureDialog.setCallback(new DialogSure.SureCallBack() {
              
              @Override
              public void dialogCall(boolean confirm) {
                  if (confirm) {
                      progressDialog = CustomProgress.show(context,
                              context.getString(R.string.loading), false, null);
                      KMApplication.getInstance().cancelOrder(userToken, context, order.getOrder_id(), "0", "", createCancelListener(), createErrorListener());
                  }
              }
          });
   		sureDialog.show();
   	}



    /**
     * Callback through which the sure button hands the order, a paid flag and a pay type to the
     * host.
     */
    public interface AssitOrderClickListener {
        void showNext(boolean doPaid, BuyOrderEntity item, String payType);
    }

    /**
     * The order field is replaced by the parsed data on every successful response, but the cache
     * update and re-render happen only when the state differs from orderState.
     */
    public Response.Listener<JSONObject> createOrderInfoListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    dismissProgress();
                    Logger.logInfo(response.toString());
                    if(response.getInt("error")!= 0) {//发生错误
                        ResponseErrorHandler.handleError(response, context, true);
                    } else {
                        order = BuyOrderEntity.parse(response.getJSONObject("data"));
                        if (!order.getState().equals(orderState)) {
                            KMApplication.getInstance().addOrderInfoItem(order);
                            orderState = order.getState();
                            refreshView();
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
     * Call after createView, since a changed state triggers refreshView. Any dialog still showing
     * is closed before progressDialog is overwritten.
     */
    public void loadOrderInfo() {
        dismissProgress();
        progressDialog = CustomProgress.show(context,
                context.getString(R.string.loading), false, null);
        KMApplication.getInstance().orderInfo(userToken, context, order.getOrder_id(), createOrderInfoListener(), createErrorListener());
    }

    /**
     * Shared by the cancel and info requests: any network failure closes the progress dialog and
     * shows a single network-error toast.
     */
    public Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                ToastUtils.showMessageOnce(context, context.getResources().getString(R.string.network_error1));
            }
            
        };
    }

    /**
     * The null check lets listeners call this even when no progress dialog was ever shown.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
        }
    }
}
