/*
 * Sends a payment down one of two routes and reports its result afterwards. PAYPAL, UNION and
 * PAYDOLLAR build a query URL and open WebPayActivity with the user's token and a title. WEIXIN
 * and ALI hand the payment to their SDK wrappers. Every route first stores payId in the shared
 * static mTradeNo. Later, sendPaymentMessage reads it to tell KMApplication the outcome, so
 * saveTradeNo must run before a result is reported. Any other payType does nothing.
 */
package com.oblanix.user.payment;

import android.content.Context;
import android.content.Intent;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.Logger;
import com.oblanix.user.payment.ali.Alipay;
import com.oblanix.user.payment.weixin.WeixinPay;
import com.oblanix.user.ui.activity.WebPayActivity;

public class Payment  {
	/**
	 * Type codes are distinct powers of two (1, 2, 4, 8, 16), but the pay overloads compare them
	 * with ==, so each call handles exactly one type.
	 */
	public static final int PAY_TYPE_WEIXIN = 1;
	public static final int PAY_TYPE_ALI = 2;
	public static final int PAY_TYPE_PAYPAL = 4;
	public static final int PAY_TYPE_UNION = 8;
	public static final int PAY_TYPE_PAYDOLLAR = 16;
	/**
	 * Result codes passed as status to sendPaymentMessage; PAY_RESULT_UNKOWN_STATUE makes it skip
	 * every application callback.
	 */
	public static final int PAY_RESULT_SUCCESS = 1;
	public static final int PAY_RESULT_FAIL = 2;
	public static final int PAY_RESULT_OTHER = 255;
	public static final int PAY_RESULT_UNKOWN_STATUE = 102;

	/**
	 * Handles only the web-page types PAYPAL, UNION and PAYDOLLAR; any other payType, including
	 * WEIXIN or ALI, does nothing.
	 */
	public static void pay(Context context, int payType, String url,
			String payId, String fee, String currencyCode) {
		if (payType == PAY_TYPE_PAYPAL) {
			 paypal(context, url, payId, fee,currencyCode);
		} else if (payType == PAY_TYPE_UNION) {
			unionPay(context, url, payId, fee,currencyCode);
		}else if (payType == PAY_TYPE_PAYDOLLAR) {
			paydollar(context, url, payId, fee,currencyCode);
		}
	}

	/**
	 * Counterpart for the SDK types WEIXIN and ALI; other codes are ignored, so web types must go
	 * through the overload with currencyCode.
	 */
	public static void pay(Context context, int payType, String url,
			String payId, String fee) {
		if (payType == PAY_TYPE_WEIXIN) {
			weixinPay(context,payType,url,payId,fee);
		} else if (payType == PAY_TYPE_ALI) {
			aliPay(context,payType,url,payId,fee);
		}
	}
	
	
	/**
	 * Same dispatch as the five-argument pay, except that the SDK wrapper is marked as started
	 * from a web page.
	 */
	public static void payFromWeb(Context context, int payType, String url,
			String payId, String fee) {
		if (payType == PAY_TYPE_WEIXIN) {
			weixinPayFromWeb(context,payType,url,payId,fee);
		} else if (payType == PAY_TYPE_ALI) {
			aliPayFromWeb(context,payType,url,payId,fee);
		}
	}

	public static void paypal(Context context, String url, String payId,
			String fee, String currencyCode) {
		// Stored before the page opens so sendPaymentMessage can later report on this payId.
		saveTradeNo(payId);
		// For example, base url u, payId 7, fee 9.5 and currency HKD give
		// u?payment_id=7&amount=9.5&currency=HKD.
		String urlstr = url + "?payment_id=" + payId + "&amount=" + fee+"&currency="+currencyCode;
		String token = KMApplication.getInstance().getToken();
		gotoWebPay(context, urlstr, token, "Paypal");
	}
	public static void paydollar(Context context, String url, String payId,
			String fee, String currencyCode) {
		saveTradeNo(payId);
		String urlstr = url + "?payment_id=" + payId + "&amount=" + fee+"&currency="+currencyCode;
		String token = KMApplication.getInstance().getToken();
		gotoWebPay(context, urlstr, token, "PayDollar");
	}

	public static void unionPay(Context context,String url, String payId,
			String fee, String currencyCode) {
		saveTradeNo(payId);
		String urlstr = url + "?payment_id=" + payId + "&amount=" + fee+"&currency="+currencyCode;
		String token = KMApplication.getInstance().getToken();
		// Title comes from a string resource here, while the other web types pass fixed names.
		gotoWebPay(context, urlstr, token,context.getString(R.string.unionpay_payment));
	
	}
	
	public static void gotoWebPay(Context context, String urlstr,
			String token, String title) {
		Intent i = new Intent(context,WebPayActivity.class);
		i.putExtra("url", urlstr);
		i.putExtra("token", token);
		i.putExtra("title", title);
		// NEW_TASK lets a non-Activity context start the page; SINGLE_TOP reuses an instance that
		// is already on top of the task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(i);
	}

	public static void weixinPay(Context context, int payType, String url,
			String payId, String fee) {
		Logger.logDebug("weixinpay trade no:" + payId);
		saveTradeNo(payId);
	
		WeixinPay wx = new WeixinPay(context);
		wx.payInvoke(url, payId, fee);
	}
	
	public static void weixinPayFromWeb(Context context, int payType, String url,
			String payId, String fee) {
		Logger.logDebug("weixinpay trade no:" + payId);
		saveTradeNo(payId);
	
		WeixinPay wx = new WeixinPay(context);
		wx.setIsFromWeb(true);
		wx.payInvoke(url, payId, fee);
	}

	public static void aliPay(Context context, int payType, String url,
			String payId, String fee) {
		Logger.logDebug("alipay trade no:" + payId);
		saveTradeNo(payId);
		Alipay ali = new Alipay(context);
		ali.payInvoke(url, payId, fee);
	}
	
	public static void aliPayFromWeb(Context context, int payType, String url,
			String payId, String fee) {
		Logger.logDebug("alipay trade no:" + payId);
		saveTradeNo(payId);
		Alipay ali = new Alipay(context);
		ali.setIsFromWeb(true);
		ali.payInvoke(url, payId, fee);
	}

	
    /**
     * Single shared slot: every pay call overwrites it, so only the most recent payment can be
     * reported.
     */
    public static String mTradeNo;
    public static void saveTradeNo(String tradeno) {
    	mTradeNo = tradeno;
    }

    public static String getTradeNo() {
    	return mTradeNo;
    }
    
	/**
	 * Example: status 1, trade no 7 and paymentId 1 call weixinCallBack. Status 2 calls
	 * paymentFail whatever the paymentId. Status 102 or an empty trade no skips the application,
	 * but the paystate broadcast is sent in every case.
	 */
	public static void sendPaymentMessage(Context context,int status, int paymentId) {
		
		String trade_no = getTradeNo();
		if (status == Payment.PAY_RESULT_SUCCESS) {
			if (trade_no != null && trade_no.length() > 0) {
				if (paymentId == Payment.PAY_TYPE_WEIXIN) {
					KMApplication centeral = (KMApplication)context.getApplicationContext();
					centeral.weixinCallBack("Payment", context, getTradeNo());
				} else if (paymentId == Payment.PAY_TYPE_ALI) {
					KMApplication centeral = (KMApplication)context.getApplicationContext();
					centeral.aliPayCallBack("Payment", context, getTradeNo());
				}
			}
		} else if (status != Payment.PAY_RESULT_UNKOWN_STATUE) {
			if (trade_no != null && trade_no.length() > 0) {
				KMApplication centeral = (KMApplication)context.getApplicationContext();
				centeral.paymentFail("Payment", context, getTradeNo());
			}
		}
		Intent intent=new Intent("com.oblanix.user.PAYMENTRESULT");
		intent.putExtra("paystate",status);
		context.sendBroadcast(intent);
	}
}
