/*
 * Shows a bottom payment popup for one order and drives the payment to a result. The constructor
 * reveals the radio buttons for the city's payment methods, chooses between a pay and a no-pay
 * layout, and starts a wallet-balance request when there is an amount to pay. A click on the pay
 * button sends one request whose reply either charges the wallet, hands off to an external
 * channel, or refreshes the order. External channel results arrive through a broadcast receiver
 * that showAtLocation registers and onDismiss unregisters. The fields payway, isDetail, isGetCount
 * and isUnionPay are shared by all the listeners and decide what the single error listener does.
 */
package com.oblanix.user.ui.pop;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.bbtconfig.BuildInfo;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.bbtim.ImAddPop;
import com.oblanix.user.assets.CurrencyFormat;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.URLs;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.network.WebViewLauncher;
import com.oblanix.user.payment.PaymentHelper;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PopPay extends PopupWindow implements View.OnClickListener,PopupWindow.OnDismissListener,RadioGroup.OnCheckedChangeListener{
	private static final String TAG="PopPay";
    /**
     * Codes sent as the payway argument of paymentOrder; onCheckedChanged and the reply handler
     * use the same literal values.
     */
    public static final String PAY_WAY_BALANCE = "3";
    public static final String PAY_WAY_ALIPAY = "1";
    public static final String PAY_WAY_WEIXIN = "2";
    public static final String PAY_WAY_PAYPAL = "8";
    public static final String PAY_WAY_UNIONPAY = "10";
    public static final String PAY_WAY_PAYDOLLAR = "12";

	private Context context;
	/**
	 * When this is "2", amounts come from the numeric getUser_pay_item_amount; otherwise they come
	 * from the string getUser_pay_amount. Every amount check and request branches on this.
	 */
	String type_id="1";
	/**
	 * Starts as the wallet code to match the balance button, which the constructor checks by
	 * default.
	 */
	String payway="3";//定义支付方式
	/**
	 * Set false only for type "2" with an item amount of zero or less; the pay button then calls
	 * nopayRreceipt instead of paymentOrder.
	 */
	boolean payType=true;//判断是否可以结算
	/**
	 * Becomes true only after a refreshed order shows a paid state; onDismiss passes it to the
	 * callback.
	 */
	boolean paySucs=false;
	/**
	 * Set before each order refresh, so that a failed refresh makes the error listener finish the
	 * host activity and mark the order dirty.
	 */
	boolean isDetail=false;
	/**
	 * True while the balance request is pending, so that its failure makes the error listener
	 * offer the retry dialog.
	 */
	boolean isGetCount=false;
	/**
	 * Set when a channel reports an unknown state (102); the error listener then only clears it
	 * and skips the isDetail and isGetCount handling.
	 */
	boolean isUnionPay = false;
	
	private DialogSure dialogSure;
	
	/**
	 * One third of the screen height in pixels; it sizes the success panel.
	 */
	int height;
	
	private LinearLayout l_count;
	/**
	 * Full-screen overlay added under the popup while it is shown.
	 */
	View l_gray;
	FrameLayout l_pay_sucs;
	private TextView btn_pay;
	private TextView btn_close,service_terms;
	private RadioButton tv_balance, tv_weixin, tv_ali, tv_union, tv_visa, tv_paypal;

	BuyOrderEntity data;
	private Dialog dialog;
	private ArrayList<String> payMethodList;

	public interface PayCallBack{
		void payCallBack(boolean isPaySuccess,String order_id);
	}
	
	PayCallBack payCallBack;
	/**
	 * Makes the gray overlay fill the activity's content view.
	 */
	private final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
            (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);

	/**
	 * Builds the content view, sets up the buttons, decides between the pay and no-pay modes, and
	 * may start the balance request.
	 */
	public PopPay(String type_id,final Context context,BuyOrderEntity data,PayCallBack payCallBack) {
		super();
		this.payCallBack=payCallBack;
		this.type_id=type_id;
		this.data=data;
		this.context=context;

		View view = LayoutInflater.from(context).inflate(R.layout.pop_payment, null);
		l_gray = LayoutInflater.from(context).inflate(R.layout.l_gray, null);

		// Consuming every touch keeps the screen behind the popup from reacting while the overlay
		// is attached.
		l_gray.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		RadioGroup group = (RadioGroup) view.findViewById(R.id.l_pays);
		group.setOnCheckedChangeListener(this);
		btn_pay =  (TextView) view.findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		btn_close =  (TextView) view.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);
		tv_balance = (RadioButton)view.findViewById(R.id.pay_balance);
		tv_weixin = (RadioButton)view.findViewById(R.id.pay_weixin);
		tv_ali = (RadioButton)view.findViewById(R.id.pay_ali);
		tv_union = (RadioButton)view.findViewById(R.id.pay_union); 
		tv_visa = (RadioButton)view.findViewById(R.id.pay_visa); 
		tv_paypal = (RadioButton)view.findViewById(R.id.pay_paypal); 
		
		// Matches the default payway "3", so a user who never changes the selection pays from the
		// wallet.
		tv_balance.setChecked(true);
		
		l_count = (LinearLayout) view.findViewById(R.id.l_count);
		String currentCityName = KMApplication.getInstance().getCityShortName();
		payMethodList = KMApplication.getInstance().getCityManager().loadCityDescription(currentCityName).getPaymentMethodList();
        
		// Only buttons whose method name is in the city list are made visible; unknown names are
		// ignored, and a null list leaves every button as the layout defines it.
		if (payMethodList != null) {
			for (String payWay : payMethodList) {
				if ("user_balance".equals(payWay)) {
					tv_balance.setText(context.getText(R.string.user_balance)); 
					tv_balance.setVisibility(View.VISIBLE);
				}
				else if ("weixin_payment".equals(payWay)) {
					tv_weixin.setText(context.getText(R.string.weixin_payment));
					tv_weixin.setVisibility(View.VISIBLE);
				}
				else if ("alipay_payment".equals(payWay)) {
					tv_ali.setText(context.getText(R.string.alipay_payment));
					tv_ali.setVisibility(View.VISIBLE);
				}
				else if ("unionpay_payment".equals(payWay)) {
					tv_union.setText(context.getText(R.string.unionpay_payment)); 
					tv_union.setVisibility(View.VISIBLE);
				}
				else if ("paydollar_payment".equals(payWay)) {
					tv_visa.setText(context.getText(R.string.paydollar_payment)); 
					tv_visa.setVisibility(View.VISIBLE);
				}
				else if ("paypal_payment".equals(payWay)) {
					tv_paypal.setText(context.getText(R.string.paypal_payment)); 
					tv_paypal.setVisibility(View.VISIBLE);
				}
	                
			}
		}

		// 判断是否可以结算，不能结算只显示结算成功界面
		if (type_id.equals("2") && data.getUser_pay_item_amount() <= 0) {
			// For example, type "2" with an item amount of 0 shows the no-pay panel and a Confirm
			// label, and the pay button calls nopayRreceipt.
			payType=false;
			view.findViewById(R.id.l_pay_no_pay).setVisibility(View.VISIBLE);
			isGetCount=false;
			btn_pay.setText(context.getString(R.string.confirm));
		} else if (!type_id.equals("2") && (TextUtils.isEmpty(data.getUser_pay_amount())||Double.parseDouble(data.getUser_pay_amount())==0)) {
			view.findViewById(R.id.l_pay_no_pay).setVisibility(View.VISIBLE);
			isGetCount=false;
			btn_pay.setText(context.getString(R.string.confirm));
		} else {
			if(type_id.equals("2")){
				// The label becomes the confirm-payment text followed by the locale-formatted
				// amount.
				btn_pay.setText(context.getString(R.string.button_confirm_payment) + CurrencyFormat.formatLocaleCurrency(context, data.getUser_pay_item_amount().toString()));
			}else{
			    btn_pay.setText(context.getString(R.string.button_confirm_payment) + CurrencyFormat.formatLocaleCurrency(context, data.getUser_pay_amount().toString()));
			}
			group.setVisibility(View.VISIBLE);
			// This progress dialog stays up until the balance reply or the error listener
			// dismisses it.
			dialog = CustomProgress.show(context, null, false, null);
			isGetCount=true;
			KMApplication.getInstance().getUserCount(TAG, context, reqGetCountSuccessListener(), reqErrorListener());
		}
		service_terms = (TextView) view.findViewById(R.id.service_terms);
		// A line break goes before each "・" bullet, so each service term starts on its own line.
		service_terms.setText(KMApplication.getInstance().getCityManager().loadCityText(context).getServiceItems().replaceAll("・", "\n・")); 
		service_terms.setOnClickListener(this);
		// 设置弹出窗体的View
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Outside touches don't dismiss the popup; the close button and the post-success timer
		// call dismiss.
		this.setOutsideTouchable(false);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.anim_menu_bottombar);
		this.setOnDismissListener(this);
		
		 // For example, a 1920-pixel-high screen gives 640.
		 height = context.getResources().getDisplayMetrics().heightPixels / 3;
		
		l_pay_sucs = (FrameLayout) view.findViewById(R.id.l_pay_sucs);
		
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) l_pay_sucs.getLayoutParams(); //取控件当前的布局参数
        // With the 640 example the success panel is set to 595 raw pixels. The cast relies on the
        // panel's parent being a LinearLayout.
        linearParams.height = height - 45;// 控件的高强制设成
        l_pay_sucs.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.pay_balance:
			if (tv_balance.isSelected()) {
				setDialogBalanceNotEnough();	
				tv_weixin.setChecked(true);
			} else {
				payway = "3";
			}
			break;

		case R.id.pay_weixin:
				payway = "2";
			break;
		case R.id.pay_ali:
				payway = "1";
			break;
			case R.id.pay_paypal:
				payway = "8";
				break;
		case R.id.pay_union:
				payway = "10";
			break;
		case R.id.pay_visa:
			// PayDollar is offered through the button with the visa id.
			payway = "12";
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		//点击支付 返回支付结果
		if (v.getId() == R.id.btn_pay) {
			// The button stays disabled until a listener enables it again; the error listener uses
			// the disabled state to tell a payment failure from other network errors.
			btn_pay.setEnabled(false);
			// 判断是否需要支付
			if (!payType) {
				KMApplication.getInstance().nopayRreceipt(TAG, context, data.getOrder_id(), reqPaySuccessListener(), reqErrorListener());
			} else {
				// Both branches send the same paymentOrder request. reqSuccessListener decides
				// between a wallet charge and an external channel by reading payway.
				if (payway == "3"){//钱包支付
					dialog = CustomProgress.show(context, context.getString(R.string.payment_in_progress), false, null);
					if(type_id.equals("2")){
						// String concatenation turns the numeric item amount into the string
						// argument.
						KMApplication.getInstance().paymentOrder(TAG, context, 
								data.getUser_pay_item_amount()+"", type_id, payway, data.getOrder_id(), data.getUser_coupon_id(),reqSuccessListener(), reqErrorListener());
					}else{
						KMApplication.getInstance().paymentOrder(TAG, context, 
								data.getUser_pay_amount(), type_id, payway, data.getOrder_id(), data.getUser_coupon_id(),reqSuccessListener(), reqErrorListener());
					}
					
				}else{        
					dialog = CustomProgress.show(context, context.getString(R.string.payment_in_progress), false, null);
					if(type_id.equals("2")){
						KMApplication.getInstance().paymentOrder(TAG, context,
								data.getUser_pay_item_amount()+"", type_id, payway, data.getOrder_id(), data.getUser_coupon_id(),reqSuccessListener(), reqErrorListener());
					}else{
						KMApplication.getInstance().paymentOrder(TAG, context, 
								data.getUser_pay_amount(), type_id, payway, data.getOrder_id(), data.getUser_coupon_id(),reqSuccessListener(), reqErrorListener());
					}
				}				
			}
		}
		if (v.getId() == R.id.btn_close) {
			// isFinish keeps the two-second timer from calling dismiss a second time.
			isFinish=true;
			dismiss();
		}
		if (v.getId() == R.id.service_terms){
		    // Opens the payment terms page on the web domain, passing the user's token.
		    String webHost = KMApplication.getInstance().getWebDomain();
		    WebViewLauncher.openWebView(context,
		             webHost + "about/faq/payment_service_tnc",
		             KMApplication.getInstance().getToken(), "");
		}
	}

	/**
	 * 钱包支付，成功，刷新订单数据
	 * 
	 */
	public Response.Listener<JSONObject> reqPaySuccessListener() {
	    // Handles the replies of nopayRreceipt and payNoCount. A zero error code starts an order
	    // refresh with isDetail set, so a failed refresh makes the error listener finish the
	    // activity.
	    return new Response.Listener<JSONObject>(){
	        @Override
	        public void onResponse(JSONObject response) {
	            handlePaySuccess(response);
	        }
	        
	        private void handlePaySuccess(JSONObject response) {
	        	
	        	btn_pay.setEnabled(true);
	            try {
	                int err = response.getInt("error");
	                              
	                dialogDismiss();

	                if(err != 0) {
	                    ResponseErrorHandler.handleError(response, context, true);
	                } else { 
	                    dialog = CustomProgress.show(context, context.getString(R.string.refresh_order), false, null);
		        		isDetail = true;
	            		KMApplication.getInstance().orderInfo(TAG, context, data.getOrder_id(),reqOrderSuccessListener(), reqErrorListener());
	                } 
	            } catch (JSONException e) {
	            	dialogDismiss();
	                e.printStackTrace();
	            }
	        }
	        
	    };
	}
	/**
	 * 支付信息的监听
	 * 
	 */
	 public Response.Listener<JSONObject> reqSuccessListener() {
	    	// Handles the paymentOrder reply, which carries a payment_id and the amount still to
	    	// pay. A zero amount with a coupon id other than "0" skips charging and refreshes the
	    	// order. The wallet code leads to payNoCount. The other codes start an external
	    	// channel, and that channel's result comes back through the broadcast receiver.
	    	return new Response.Listener<JSONObject>(){
	    		@Override
				public void onResponse(JSONObject response) {
					handlePaymentResponse(response);
				}
				private void handlePaymentResponse(JSONObject response) {
	    			btn_pay.setEnabled(true);
					try {
						Logger.logInfo("response+"+response.toString());
						int err = response.getInt("error");
						if (err != 0) {
							dialogDismiss();
							// The server message is shown as a toast before the common handler
							// processes the same error reply.
							ToastUtils.showMessageOnce(context, response.optString("err_msg", ""));
							ResponseErrorHandler.handleError(response, context, true);
						} 
						else {					
							String payment_id = response.getJSONObject("data").getString("payment_id"); 
							double amount = response.getJSONObject("data").getDouble("amount");
							if (amount == 0 && !data.getUser_coupon_id().equals("0")) {
			            		isDetail = true;
			            		KMApplication.getInstance().orderInfo(TAG, context, data.getOrder_id(),reqOrderSuccessListener(), reqErrorListener());
			            	} else if(payway.equals("3")){
				            	KMApplication.getInstance().payNoCount(TAG, context, payment_id, reqPaySuccessListener(), reqErrorListener());
				            } else {
				            	if(payway.equals("2")){
				            		dialogDismiss();
				            		String weixinApi = KMApplication.getInstance().getApiDomain() + "WxPay/notify";
				    		        // The amount goes through its decimal string so that rounding
				    		        // works on the written digits, for example 12.345 gives
				    		        // "12.35" and 5.0 gives "5.00".
				    		        String formatZero = new BigDecimal(String.valueOf(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
				            		// The progress dialog is already gone here because the channel
				            		// takes over the screen; the outcome arrives later as a
				            		// PAYMENTRESULT broadcast.
				            		PaymentHelper.startChannelPayment(TAG, context, 1, weixinApi, payment_id, formatZero);
				            	}
				            	else if(payway.equals("1")){
				            		dialogDismiss();
				            		String aliCallBackApi = KMApplication.getInstance().getApiDomain() + "AlipayCallBack/notify";
				    		        String formatZero = new BigDecimal(String.valueOf(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
				            		PaymentHelper.startChannelPayment(TAG, context, 2, aliCallBackApi, payment_id, formatZero);
				            	}
				            	else if(payway.equals("8")){
				            		dialogDismiss();
				            		String paypalApi = KMApplication.getInstance().getApiDomain() + URLs.WEB_URL_PAYPAL;
				            		String formatZero = new BigDecimal(String.valueOf(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	                                // Unlike the WeChat and Alipay calls, the PayPal, UnionPay and
	                                // PayDollar branches also pass the currency from the server
	                                // reply.
	                                PaymentHelper.startPayment(context,4,paypalApi, payment_id, formatZero,response.getJSONObject("data").getString("currency"));
			            		}
				            	else if(payway.equals("10")){
				            		dialogDismiss();
				            		String unionApi = KMApplication.getInstance().getApiDomain() + URLs.WEB_URL_UNION;
				            		String formatZero = new BigDecimal(String.valueOf(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	                                PaymentHelper.startPayment(context,8,unionApi, payment_id, formatZero,response.getJSONObject("data").getString("currency"));
			            		}
				            	else if(payway.equals("12")){
				            		dialogDismiss();
				            		String unionApi = KMApplication.getInstance().getApiDomain() + URLs.WEB_URL_PAYDOLLAR;
				            		String formatZero = new BigDecimal(String.valueOf(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	                                PaymentHelper.startPayment(context,16,unionApi, payment_id, formatZero,response.getJSONObject("data").getString("currency"));
			            		}
				            }
						}
					} catch (JSONException e) {
						dialogDismiss();
						e.printStackTrace();
					}

				}
			};
	    }
	 
	 /**
		 * 支付成功，刷新订单数据的监听
		 * 
		 */
		 public Response.Listener<JSONObject> reqOrderSuccessListener() {
		    	// Handles an order-details reply and replaces data with the parsed order. A state
		    	// containing neither "create_order" nor "will_delivery" counts as paid. A type "2"
		    	// order is then marked dirty in the app cache, while any other order is added to
		    	// the cache. After that the popup shows the success panel, sets paySucs and starts
		    	// the two-second close.
		    	return new Response.Listener<JSONObject>(){
		    		@Override
					public void onResponse(JSONObject response) {
						handleOrderResponse(response);
					}
					
					private void handleOrderResponse(JSONObject response) {
						btn_pay.setEnabled(true);
						try {
						    int err = response.getInt("error");
						    
						    dialogDismiss();
						    
						    if(err != 0) {
		                        ResponseErrorHandler.handleError(response, context, true);
						    } else {
						        data = BuyOrderEntity.parse(response.getJSONObject("data"));

			            	    if (!(data.getState().contains("create_order") || data.getState().contains("will_delivery"))) {
			            	        if(type_id == "2"){
			            	            KMApplication.getInstance().setOrderInfoDirty(data.getOrder_id());
			            	        } else {
			            	            KMApplication.getInstance().addOrderInfoItem(data);
			            	        }
			             		
			             		    AnimatorSet animatorSet = new AnimatorSet(); 
					            	ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", getHeight(), height).setDuration(700);
					            	animatorSet.play(objectAnimator);
					            	animatorSet.start();
			            	 
						        	l_count.setVisibility(View.GONE);
						        	l_pay_sucs.setVisibility(View.VISIBLE);
					            
					            	paySucs = true;
					            	// 两秒后自动关闭支付框
					            	twoSecoundsFinish();
			            	    } else {
			            	        // The order is still unpaid: the popup stays open with the pay
			            	        // button enabled again, so the user can retry.
			            	        isUnionPay = false;
			            	        ToastUtils.showMessageOnce(context, context.getString(R.string.payment_failed));
			            	    }
			            	}

						} catch (JSONException e) {
							dialogDismiss();
							e.printStackTrace();
						}
					}
					
				};
		    }

	 /**
		 * 请求失败的监听
		 * 
		 */
		public Response.ErrorListener reqErrorListener() {
			// One error listener serves every request. A disabled pay button means the failure
			// happened during payment, so it shows the pay-fail dialog; otherwise a network toast
			// appears. The flags are then checked in order. isUnionPay wins and is only cleared,
			// then isDetail finishes the activity, then isGetCount offers a balance retry. A
			// failed refresh after state 102 therefore leaves the activity open.
			return new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dialogDismiss();
					if(!btn_pay.isEnabled()) {
						btn_pay.setEnabled(true);
						// 提示支付失败，帮助用户判断网络环境
						setDialogPayFail();
					} else {
						ToastUtils.showMessageOnce(context, context.getResources().getString(R.string.network_error1));
					}
					
					if (isUnionPay) {
						isUnionPay = false;
					} else if (isDetail) {
						((Activity) context).finish();
						KMApplication.getInstance().setOrderInfoDirty(data.getOrder_id());
					} else if (isGetCount) {	
						setDialog();
					}
				}
			};
		}
		
		/**
		 * Does nothing when no progress dialog exists or it is already hidden, so every reply path
		 * can call it.
		 */
		private void dialogDismiss(){
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
		}
		
		/**
		 * Balance-fetch failure dialog. Confirming shows a new progress dialog and fetches the
		 * balance again. Declining marks the order dirty and finishes the host activity, which
		 * requires the context to be an Activity.
		 */
		private void setDialog(){
			dialogSure = new DialogSure(context);
			dialogSure.setContent(false, context.getString(R.string.pay_later),
    				context.getString(R.string.try_again), null, context.getString(R.string.failed_to_get_balance),R.drawable.general_icon_popup_attention_red);
    		dialogSure.setCallback(new DialogSure.SureCallBack() {
				
				@Override
				public void dialogCall(boolean value) {
					if(value){
						dialog = CustomProgress.show(context, null, false, null);
						KMApplication.getInstance().getUserCount(TAG, context, reqGetCountSuccessListener(), reqErrorListener());
					}else{
						KMApplication.getInstance().setOrderInfoDirty(data.getOrder_id());
						((Activity) context).finish();
					}
				}
			});
    		dialogSure.show();
		}
		
		/**
		 * Low-balance dialog. Confirming opens the account page in a web view for a top-up, and
		 * cancelling does nothing. In both cases the popup stays open with WeChat checked.
		 */
		private void setDialogBalanceNotEnough(){
			dialogSure = new DialogSure(context);
			dialogSure.setContent(false, context.getString(R.string.cancel),
					context.getString(R.string.p_go_topup), context.getString(R.string.p_credit_low), context.getString(R.string.p_credit_low_remind),R.drawable.general_icon_popup_attention_red);
    		
    		dialogSure.setCallback(new DialogSure.SureCallBack() {
				
				@Override
				public void dialogCall(boolean value) {
					if(value){
						String webHost = KMApplication.getInstance().getWebDomain();
			            WebViewLauncher.openWebView(context,
			            		webHost + "my/account",
			                    KMApplication.getInstance().getToken(), context.getString(R.string.short_user_balance));
					}
				}
			});
    		dialogSure.show();
		}
		
		/**
		 * 支付调用失败时给用户的提示
		 */
		private void setDialogPayFail() {
			// Single OK button with a null callback, so closing the dialog triggers nothing
			// further.
			dialogSure = new DialogSure(context);
    		dialogSure.setContent(false, "", context.getString(R.string.ok),
    				context.getString(R.string.p_pay_fail), context.getString(R.string.no_network_notice_content),R.drawable.general_icon_popup_attention_red);
    		dialogSure.setCallback(null);
    		dialogSure.show();
		}
		
		/**
		 * 获取用户余额的监听
		 * 
		 */
       public Response.Listener<JSONObject> reqGetCountSuccessListener() {
			// Handles the balance reply, but only in domestic package builds. Other builds just
			// dismiss the progress dialog and leave isGetCount true. The available amount is
			// appended to the wallet button's label after the currency symbol.
			return new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					handleCountResponse(response);
				}
					
				private void handleCountResponse(JSONObject response){										
					try {
						if(BuildInfo.isDomesticPackage(context)){
							dialogDismiss();
							if (response.getInt("error") != 0) {
								setDialog();
								ResponseErrorHandler.handleError(response, context, false);
								
							} else {
								isGetCount=false;
								String available=response.getJSONObject("data").getString("available");
								tv_balance.append(CurrencyFormat.getCurrencySymbol(context)+available);
								// For example, an available balance of "20.00" against an amount
								// due of 35.5 checks WeChat and marks the wallet button selected,
								// so picking the wallet later shows the low-balance dialog.
								if(Double.parseDouble(available) < (type_id.equals("2") ? data.getUser_pay_item_amount() : Double.parseDouble(data.getUser_pay_amount()))){
		                        	
		                        	tv_weixin.setChecked(true);
		                        	tv_balance.setSelected(true);
		                        }
							}
						}else{
							dialogDismiss();
						}
					} catch (JSONException e) {
						// An unparsable reply offers the same retry dialog as a server error.
						setDialog();
						dialogDismiss();
						e.printStackTrace();
					}

				};
			};
		}
		
	/**
	 * Listens for the PAYMENTRESULT broadcast that carries an external channel's outcome in the
	 * "paystate" extra.
	 */
	public void registerPushBroadcast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.oblanix.user.PAYMENTRESULT");
		context.registerReceiver(receive, filter);	
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The receiver is registered before the popup appears, so channel results that arrive
		// while it is visible are caught; onDismiss unregisters it.
		registerPushBroadcast();
		addGrayBg();
		// The y offset is raised by the virtual navigation-bar height so that the popup sits above
		// the on-screen buttons.
		super.showAtLocation(parent, gravity, x, ImAddPop.getVrtualBtnHeight(context)+y);
	}

	@Override
	public void onDismiss() {
		// Runs on every dismissal, including the close button, so the caller gets false unless a
		// refreshed order showed a paid state.
		payCallBack.payCallBack(paySucs, data.getOrder_id());
		removeGrayBg();
		try{
		   // unregisterReceiver throws if the receiver isn't registered; the empty catch ignores
		   // that.
		   context.unregisterReceiver(receive);
		} catch (Exception e) {}
		// Cancels pending requests tagged TAG, so their listeners don't act on the popup after it
		// has closed.
		VolleyRequestUtil.cancelRequestsByTag(TAG);  
	}
	
	/**
	 * State 1 refreshes the order with isDetail set. State 2 shows a failure toast, and 255 is
	 * only logged. State 102 refreshes with isUnionPay set too, so a failed refresh doesn't finish
	 * the activity. A missing extra reads as 0, which matches no branch.
	 */
	private BroadcastReceiver receive= new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.oblanix.user.PAYMENTRESULT")) {
				int state=intent.getIntExtra("paystate", 0);
				if (state == 1) {
					Logger.logDebug("支付返回通知成功");
					dialog = CustomProgress.show(context, context.getString(R.string.refresh_order), false,
							null);
		        	isDetail = true;
	            	KMApplication.getInstance().orderInfo(TAG, context, data.getOrder_id(),reqOrderSuccessListener(), reqErrorListener());
	            	
				} else if (state == 2){
					Logger.logDebug("支付返回通知失败");
					ToastUtils.showMessageOnce(context, context.getString(R.string.payment_failed));
					
				} else if (state == 255){
					Logger.logDebug("支付返回通知其他问题");
					
				}else if (state == 102){		
					Logger.logDebug("Paypal／银联未知支付状态");
					isDetail = true;	
				    isUnionPay = true;
					dialog = CustomProgress.show(context, context.getString(R.string.loading), false, null);
	            	KMApplication.getInstance().orderInfo(TAG, context, data.getOrder_id(), reqOrderSuccessListener(), reqErrorListener());    
				}
			}
		}
	};
	
	/**
	 * Set by the close button so that the success timer doesn't dismiss the popup a second time.
	 */
	boolean isFinish=false;
	
	private void twoSecoundsFinish(){		
		// Fires onFinish once after 2000 ms; the 1000 ms ticks do nothing.
		new CountDownTimer(2000, 1000){
			@Override
			public void onFinish() {
				// Skipped when the user has already closed the popup with the close button.
				if(!isFinish){
					dismiss();
				}
			}
			@Override
			public void onTick(long millisUntilFinished) {
			}   
		}.start();
	}
	
	/**  
     * 添加背景
     */
    private void addGrayBg(){  
        ((ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content)).addView(l_gray, params);
    } 
      
    /**  
     * 移除背景  
     */
    private void removeGrayBg(){  
        ((ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content)).removeView(l_gray);  
    } 

}
