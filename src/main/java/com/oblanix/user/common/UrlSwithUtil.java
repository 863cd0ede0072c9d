/*
 * Routes link strings to app screens, web pages, customer-service chat or server lookups. Each
 * entry point first offers the URL to swichStaticPage, which matches whole "bbto:" commands after
 * stripping slashes. Anything left is split on "/" and classified by getId into a type and an id.
 * Types that need server data show a progress dialog and start a request through KMApplication,
 * whose Volley listeners dismiss that dialog and open the screen chosen from the reply. urlSwith
 * serves plain links, while urlSwithInWeb also handles in-page actions from a WebView and reports
 * whether it consumed the URL.
 */
package com.oblanix.user.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.login.YWLoginState;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.aliim.IMConfig;
import com.oblanix.user.aliim.LoginHelper;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.WebViewLauncher;
import com.oblanix.user.payment.Payment;
import com.oblanix.user.ui.activity.ActivityAssistant;
import com.oblanix.user.ui.activity.ActivityCupon;
import com.oblanix.user.ui.activity.ActivityRegion;
import com.oblanix.user.ui.activity.ActivitySend;
import com.oblanix.user.ui.activity.ActivitySetting;
import com.oblanix.user.ui.activity.ActivityTake;
import com.oblanix.user.ui.activity.AdsListActivity;
import com.oblanix.user.ui.activity.AssitDetailActivity;
import com.oblanix.user.ui.activity.EMallActivity;
import com.oblanix.user.ui.activity.FindHelperMapActivity;
import com.oblanix.user.ui.activity.LoginActivity;
import com.oblanix.user.ui.activity.NewHomeActivity;
import com.oblanix.user.ui.activity.ReBuyActivity;
import com.oblanix.user.ui.activity.WebPayActivity;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.view.LoginInputView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlSwithUtil {

	// 首页
	public static final String BBTO_HOME = "bbto:";
	// 个人设置
	public static final String BBTO_SETTING = "bbto:setting";
	/** 执行购买 */
	public static final String BBTO_BUY = "bbto:buy";
	/** 执行帮送东西 */
	public static final String BBTO_DELIVER = "bbto:deliver";
	/** 帮取东西 */
	public static final String BBTO_PICKUP = "bbto:pickup";
	/** 找兔子 */
	public static final String BBTO_RABBIT = "bbto:rabbit";
	/** 兑换代金卷 */
	public static final String BBTO_COUPON = "bbto:couponredeem";
	/** 消息通知 */
	public static final String BBTO_NOTIFICATUION = "bbto:mynotification";
	/** 订单详情 */
	public static final String BBTO_ORDER = "bbto:custom_order";
	/** 代金卷 */
	public static final String BBTO_CPOUPON_LIST = "bbto:coupon";
	/** 设置城市 */
	public static final String BBTO_SETTING_CITY = "bbto:settingcity";
	/** 客服聊天 */
	public static final String BBTO_ASSITANT = "bbto:assistant";
	/** 客服聊天--附带消息标题 */
	public static final String BBTO_ASSITANT_MSG = "bbto:assistantmessage";
	/** 商城 */
	public static final String BBTO_EMALL = "bbto:shopper";
	public static final String BBTO_EMALL_SHOP = "bbto:shoppermerchant";
	public static final String BBTO_RECOMMEND = "bbto:promotionlist";

	private Context mContext;
	/**
	 * Progress dialog shown while a lookup runs; each listener closes it through dialogDismiss.
	 */
	private Dialog mDialog;
	/**
	 * Id of the latest custom_order lookup, copied onto the parsed entity in reqSuccessListener; a
	 * second lookup started before the first answers overwrites it.
	 */
	private String mCustom_id;

	public UrlSwithUtil(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Handles a link with no WebView, and does nothing for an empty url. isOutIn adds
	 * FLAG_ACTIVITY_NEW_TASK to the intents started here and in swichStaticPage, but not to those
	 * started from the lookup listeners.
	 */
	public void urlSwith(String url, String webViewTitle, boolean isOutIn) {
		if (!TextUtils.isEmpty(url)) {
			// A static bbto command was handled entirely by swichStaticPage, so nothing more is
			// done.
			if (swichStaticPage(url, isOutIn)) {

			} else {
				Intent mIntent = new Intent();
				// NEW_TASK is needed when mContext is not an Activity, because Android refuses
				// plain activity starts from such contexts.
				if (isOutIn)
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				String[] tags = url.split("/");
				String[] idInfo = getId(tags, url);
				if (!TextUtils.isEmpty(idInfo[0])) {
					// The id is kept in mCustom_id so reqSuccessListener can attach it to the
					// parsed entity, and the dialog stays up until a listener dismisses it.
					if (idInfo[0].equals("custom_order")) {
						mDialog = CustomProgress.show(mContext, mContext
								.getResources().getString(R.string.loading),
								false, null);
						mCustom_id = idInfo[1];
						KMApplication.getInstance().getAdsDetail("UrlSwithUtil", mContext, idInfo[1],
								reqSuccessListener(), reqErrorListener());
					} else if (idInfo[0].equals("coupon")) {
						// A user counts as logged in only with both a token and a phone number;
						// otherwise the coupon id goes to LoginActivity under the key couponid
						// instead of idTocoupon.
						boolean userState = !TextUtils.isEmpty(KMApplication
								.getInstance().getToken())
								&& !TextUtils.isEmpty(KMApplication
										.getInstance().getUserInfo()
										.getUserPhone());
						if (userState) {
							mIntent.setClass(mContext, ActivityCupon.class);
							mIntent.putExtra("idTocoupon", "" + idInfo[1]);
						} else {
							mIntent.setClass(mContext, LoginActivity.class);
							mIntent.putExtra("couponid", "" + idInfo[1]);
						}
						mContext.startActivity(mIntent);
					} else if (idInfo[0].equals("orderDetail")) {
						// Order details go through reqAsstSuccessListener instead; mCustom_id is
						// not set on this path.
						mDialog = CustomProgress.show(mContext, mContext
								.getResources().getString(R.string.loading),
								false, null);
						KMApplication.getInstance().orderInfo("UrlSwithUtil", mContext, idInfo[1],
								reqAsstSuccessListener(), reqErrorListener());
					} else if (idInfo[0].equals("shopper")) {
						// When the mall is not supported the link is ignored without any message.
						if (KMApplication.getInstance().isSupportEMall()) {
							mIntent.setClass(mContext, EMallActivity.class);
							mContext.startActivity(mIntent);
						}
					} else if (idInfo[0].equals("shopEmall")) {
						if (KMApplication.getInstance().isSupportEMall()) {
							mIntent.setClass(mContext, EMallActivity.class);
							mIntent.putExtra("shopId", idInfo[1]);
							mContext.startActivity(mIntent);
						}
					} else if (idInfo[0].equals("recommend")) {
						mIntent.setClass(mContext, AdsListActivity.class);
						mContext.startActivity(mIntent);
					}
				} else {
					// Only reached when getId found no known segment; any URL containing http
					// opens in the app web view with the user's token.
					if (url.contains("http")) {
						WebViewLauncher.openWebView(mContext, url, KMApplication
								.getInstance().getToken(), webViewTitle);
					} else if (!url.contains("/")) {
						boolean userState = !TextUtils.isEmpty(KMApplication
								.getInstance().getToken())
								&& !TextUtils.isEmpty(KMApplication
										.getInstance().getUserInfo()
										.getUserPhone());
						if (userState) {
							mIntent.setClass(mContext, ActivityCupon.class);
							mIntent.putExtra("idTocoupon", "" + url);
						} else {
							mIntent.setClass(mContext, LoginActivity.class);
							mIntent.putExtra("couponid", "" + url);
						}
						mContext.startActivity(mIntent);
					}
				}
			}
		}
	}

	public void urlSwith(String url, String webViewTitle) {
		urlSwith(url, webViewTitle, false);
	}

	public void urlSwith(String url) {
		urlSwith(url, "", false);
	}

	/**
	 * Variant for links clicked inside a WebView. It returns false only when the URL is none of
	 * the known forms and the WebView reports a hit test result; every other path returns true,
	 * including empty URLs and unsupported mall links. orderDetail links are recognized by getId
	 * but have no branch here, so they are consumed without action.
	 */
	public boolean urlSwithInWeb(String url, WebView webView) {
		if (TextUtils.isEmpty(url)) {
			return true;
		} else if (swichStaticPage(url, false)) {
			return true;
		} else {
			Intent mIntent = new Intent();
			String[] tags = url.split("/");
			String[] idInfo = getId(tags, url);
			if (!TextUtils.isEmpty(idInfo[0])) {
				if (idInfo[0].equals("custom_order")) {
					mDialog = CustomProgress.show(mContext,
							mContext.getString(R.string.loading), false, null);
					mCustom_id = idInfo[1];
					KMApplication.getInstance().getAdsDetail("UrlSwithUtil", mContext, idInfo[1],
							reqSuccessListener(), reqErrorListener());
				} else if (idInfo[0].equals("coupon")) {
					boolean userState = !TextUtils.isEmpty(KMApplication
							.getInstance().getToken())
							&& !TextUtils.isEmpty(KMApplication.getInstance()
									.getUserInfo().getUserPhone());
					if (userState) {
						mIntent.setClass(mContext, ActivityCupon.class);
						mIntent.putExtra("idTocoupon", "" + idInfo[1]);
					} else {
						mIntent.setClass(mContext, LoginActivity.class);
						mIntent.putExtra("couponid", "" + idInfo[1]);
					}
					mContext.startActivity(mIntent);
				} else if (idInfo[0].equals("shopper")) {
					if (KMApplication.getInstance().isSupportEMall()) {
						mIntent.setClass(mContext, EMallActivity.class);
						mContext.startActivity(mIntent);
					} else {
						return true;
					}
				} else if (idInfo[0].equals("shopEmall")) {
					if (KMApplication.getInstance().isSupportEMall()) {
						mIntent.setClass(mContext, EMallActivity.class);
						mIntent.putExtra("shopId", idInfo[1]);
						mContext.startActivity(mIntent);
					} else {
						return true;
					}
				} else if (idInfo[0].equals("recommend")) {
					mIntent.setClass(mContext, AdsListActivity.class);
					mContext.startActivity(mIntent);
				}
			} else {
				// The page asks for the device position; the reply is pushed back by running
				// setUserLocation in the page with "lat,lon" as one string argument.
				if (url.contains("://action/getUserLocation")) {
					// 获取用户位置
					webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " ");
					String userLocation = KMApplication.getInstance()
							.getLocationLat()
							+ ","
							+ KMApplication.getInstance().getLocationLon();
					webView.loadUrl("javascript:setUserLocation('"
							+ userLocation + "')");
				} else if (url.contains("://action/im_text/")) {
					// Limit -1 keeps trailing empty pieces, so a URL ending right at the marker
					// gives an empty title in txtUrl[1] instead of an index failure. The text is
					// used as the title without URL decoding.
					String[] txtUrl = url.split("://action/im_text/", -1);
					String txt = txtUrl[1];
					EServiceContact contact = new EServiceContact(
							IMConfig.getCustomServiceAcount(),
							IMConfig.getCustomServiceId());
					Intent intent = LoginHelper.getInstance().getIMKit()
							.getChattingActivityIntent(contact);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("title", txt);
					mContext.startActivity(intent);
				} 
				// 支付成功操作
				else if (url.contains("://action/paymentSuccess")) {
					// Success and failure/cancel pass different first arguments to
					// Payment.sendPaymentMessage; mContext must be the WebPayActivity hosting the
					// page, since it is cast to close it.
					Payment.sendPaymentMessage(mContext, 1, 4);
					((WebPayActivity) mContext).finish();
				} 
				// 支付失败
				// 支付取消
				else if (url.contains("://action/paymentFailure")
						|| url.contains("://action/paymentCancel")) {
					Payment.sendPaymentMessage(mContext, 2, 4);
					((WebPayActivity) mContext).finish();
				} else {
					// For any other link, with no hit test result the app loads the URL itself
					// after making sure the user agent carries the app suffix; the contains check
					// stops the suffix being appended again on each navigation. With a hit test
					// result, false leaves loading to the caller.
					WebView.HitTestResult mHitTestResult = webView
							.getHitTestResult();
					if (!TextUtils.isEmpty(url) && mHitTestResult == null) {
						String uaSuffix = AppUtils.getUserAgentSuffix(mContext);
						if (!webView.getSettings().getUserAgentString().contains(uaSuffix)) {
							webView.getSettings().setUserAgentString(
									webView.getSettings().getUserAgentString()
											+ " " + uaSuffix);
						}
						webView.loadUrl(url);
						return true;
					}
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Scans path segments for the first marker and returns {type, id}, both empty when none match.
	 * Markers custom_order, redeem, orderDetail and merchant set havaType so the very next segment
	 * becomes the id, whatever it is; shopper and promotion carry no id and stop the scan at once.
	 * A marker in the last segment leaves the id empty.
	 */
	private String[] getId(String[] tags, String url) {
		String[] idInfo = new String[] { "", "" };
		boolean havaType = false;
		for (String string : tags) {
			if (havaType) {
				idInfo[1] = string;
				break;
			}
			if (string.equals("custom_order")) {
				havaType = true;
				idInfo[0] = "custom_order";
			} else if (string.equals("redeem")) {
				havaType = true;
				idInfo[0] = "coupon";
			} else if (string.equals("orderDetail")) {
				havaType = true;
				idInfo[0] = "orderDetail";
			} else if (string.equals("shopper")) {
				// For ".../shopper/merchant/77" the shopper segment is passed over so the scan
				// reaches merchant, giving {shopEmall, 77}.
				if (url.contains("shopper/merchant")) {
					havaType = false;
				} else {
					idInfo[0] = string;
					break;
				}
			} else if (string.equals("merchant")) {
				havaType = true;
				idInfo[0] = "shopEmall";
			} else if (string.equals("promotion")) {
				idInfo[0] = "recommend";
				break;
			} else {
				havaType = false;
			}
		}
		return idInfo;
	}

	/**
	 * Callback for custom_order lookups: on error 0 the data is parsed with parseAds, tagged with
	 * mCustom_id, and type_id 1, 2 and 4 map to ReBuyActivity, ActivityTake and ActivitySend with
	 * the entity as the data extra.
	 */
	private Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				dialogDismiss();
				// A missing error or data key throws JSONException, which is caught and only
				// logged, so no screen opens.
				try {
					if (response.getLong("error") == 0) {
						Class<?> nextActivity = null;
						BuyOrderEntity entity = BuyOrderEntity
								.parseAds(response.getJSONObject("data"));
						entity.setCustom_id(mCustom_id);
						switch (Integer.parseInt(entity.getType_id())) {
						case 1:
							nextActivity = ReBuyActivity.class;
							break;
						case 2:
							nextActivity = ActivityTake.class;
							break;
						case 4:
							nextActivity = ActivitySend.class;
							break;
						default:
							break;
						}
						Intent intent;
						// 类型 5 为客服聊天
						if (Integer.parseInt(entity.getType_id()) == 5
								&& (LoginHelper.getInstance().getIMKit() != null && LoginHelper
										.getInstance().getIMKit().getIMCore()
										.getLoginState() != YWLoginState.fail)
								&& (!TextUtils.isEmpty(KMApplication
										.getInstance().getToken()) && !TextUtils
										.isEmpty(KMApplication.getInstance()
												.getUserInfo().getUserPhone()))) {
							EServiceContact contact = new EServiceContact(
									IMConfig.getCustomServiceAcount(),
									IMConfig.getCustomServiceId());
							intent = LoginHelper.getInstance().getIMKit()
									.getChattingActivityIntent(contact);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("title",
									entity.getName() + "\n"
											+ entity.getAssitContent());
						} else if (Integer.parseInt(entity.getType_id()) == 5
								&& (LoginHelper.getInstance().getIMKit() == null || LoginHelper
										.getInstance().getIMKit().getIMCore()
										.getLoginState() == YWLoginState.fail)) {
							KMApplication.getInstance().logout();
							intent = new Intent(mContext, LoginActivity.class);
						} else if (Integer.parseInt(entity.getType_id()) == 5
								&& (TextUtils.isEmpty(KMApplication
										.getInstance().getToken()) || TextUtils
										.isEmpty(KMApplication.getInstance()
												.getUserInfo().getUserPhone()))) {
							intent = new Intent(mContext, LoginActivity.class);
						} else {
							// Any other type with no mapped activity, such as 3, starts nothing.
							if (nextActivity == null)
								return;
							intent = new Intent(mContext, nextActivity);
							intent.putExtra("data", entity);
						}
						mContext.startActivity(intent);
					} else {
						// For server error codes, an activity whose class name contains
						// com.alibaba gets only a toast of err_msg; every other context hands the
						// response to ResponseErrorHander.
						if (mContext.getClass().toString()
								.contains("com.alibaba")) {
							ToastUtils.showMessageOnce(mContext,
									response.optString("err_msg", ""));
						} else {
							ResponseErrorHander.handleError(response, mContext,
									true);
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
	 * Callback for orderDetail lookups: the parsed order is stored in KMApplication first, and
	 * AssitDetailActivity receives only the order id as its data extra.
	 */
	private Response.Listener<JSONObject> reqAsstSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				dialogDismiss();
				try {
					if (response.getLong("error") == 0) {
						Logger.logInfo("----" + response.toString());
						BuyOrderEntity entity = BuyOrderEntity
								.parse(response.getJSONObject("data"));
						KMApplication.getInstance().addOrderInfoItem(entity);
						Intent intent = new Intent(mContext,
								AssitDetailActivity.class);
						intent.putExtra("data", entity.getOrder_id());
						mContext.startActivity(intent);
					} else {
						if (mContext.getClass().toString()
								.contains("com.alibaba")) {
							ToastUtils.showMessageOnce(mContext,
									response.optString("err_msg", ""));
						} else {
							ResponseErrorHander.handleError(response, mContext,
									true);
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
	 * Shared by all lookups; any Volley failure closes the dialog and shows the generic network
	 * error toast.
	 */
	private Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialogDismiss();
				if (mContext != null) {
					ToastUtils.showMessageOnce(mContext,
							mContext.getString(R.string.network_error1));
				}
			}

		};
	}

	/**
	 * Tolerates calls when no dialog was ever shown or it is already closed, as the listeners may
	 * call it more than once.
	 */
	private void dialogDismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private boolean swichStaticPage(String url, boolean isOutIn) {
		Class<?> nextActivity = null;
		String urlContent = url.replaceAll("/", "");
		boolean result = true;

		if (urlContent.equals(BBTO_HOME)) {
			// 主页
			nextActivity = NewHomeActivity.class;
		}

		if (urlContent.equals(BBTO_BUY)) {
			// 执行采购
			nextActivity = ReBuyActivity.class;
		}

		if (urlContent.equals(BBTO_DELIVER)) {
			// 执行帮送东西
			nextActivity = ActivitySend.class;
		}

		if (urlContent.equals(BBTO_PICKUP)) {
			// 执行帮取东西
			nextActivity = ActivityTake.class;
		}

		if (urlContent.equals(BBTO_RABBIT)) {
			// 找兔子
			nextActivity = FindHelperMapActivity.class;
		}

		if (urlContent.equals(BBTO_CPOUPON_LIST)) {
			// 代金卷
			nextActivity = ActivityCupon.class;
		}

		if (urlContent.equals(BBTO_SETTING)) {
			// 设置
			nextActivity = ActivitySetting.class;
		}

		// 设置城市
		if (urlContent.contains(BBTO_SETTING_CITY)) {
			nextActivity = ActivityRegion.class;
		}

		// 消息通知
		if (urlContent.equals(BBTO_NOTIFICATUION)) {
			KMApplication mKMApplication = KMApplication.getInstance();
			String messageUrl = mKMApplication.getWebDomain()
					+ "my/notification";
			WebViewLauncher.openWebView(mContext, messageUrl,
					mKMApplication.getToken(),
					mContext.getString(R.string.messages));
		} else if (urlContent.contains(BBTO_ASSITANT)) {
			// 聊天
			String name = "";
			// Text after bbto:assistantmessage becomes the chat title; literal slashes in it were
			// already stripped, so only percent-encoded ones survive decoding.
			if (urlContent.contains(BBTO_ASSITANT_MSG)) {
				name = urlContent.replace(BBTO_ASSITANT_MSG, "");
			}
			// Chat opens only when the IM kit exists, its login has not failed and auto-login is
			// not disconnected. When the stored im_visitor flag is false, chat opens straight
			// away. A visitor session also needs a token and phone, and falls back to
			// ActivityAssistant without them.
			if (LoginHelper.getInstance().getIMKit() != null
					&& LoginHelper.getInstance().getIMKit().getIMCore()
							.getLoginState() != YWLoginState.fail
					&& LoginHelper.getInstance().getAutoLoginState() != YWLoginState.disconnect) {
				if (!KMApplication.getInstance().getSharedPreferences()
						.getBoolean("im_visitor")) {
					EServiceContact contact = new EServiceContact(
							IMConfig.getCustomServiceAcount(),
							IMConfig.getCustomServiceId());
					Intent intent = LoginHelper.getInstance().getIMKit()
							.getChattingActivityIntent(contact);

					if (!TextUtils.isEmpty(name)) {
						try {
							// A malformed percent sequence throws IllegalArgumentException; it is
							// caught so chat still opens, just without a title.
							name = URLDecoder.decode(name, "utf-8");
							intent.putExtra("title", name);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}

					}
					if (isOutIn)
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else if (!TextUtils.isEmpty(KMApplication.getInstance()
						.getToken())
						&& !TextUtils.isEmpty(KMApplication.getInstance()
								.getUserInfo().getUserPhone())) {
					EServiceContact contact = new EServiceContact(
							IMConfig.getCustomServiceAcount(),
							IMConfig.getCustomServiceId());
					Intent intent = LoginHelper.getInstance().getIMKit()
							.getChattingActivityIntent(contact);

					if (!TextUtils.isEmpty(name)) {
						try {
							name = URLDecoder.decode(name, "utf-8");
							intent.putExtra("title", name);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}

					}
					if (isOutIn)
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					Intent mIntent = new Intent(mContext,
							ActivityAssistant.class);
					if (isOutIn)
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(mIntent);
				}
			} else if (!TextUtils.isEmpty(KMApplication.getInstance()
					.getToken())) {
				// IM is not ready but a token exists, so the IM login is started instead and no
				// chat screen is opened by this call.
				LoginInputView.loginIM(mContext, null);
			} else {
				// With no token the session is cleared and ActivityAssistant is shown.
				KMApplication.getInstance().logout();
				Intent mIntent = new Intent(mContext, ActivityAssistant.class);
				if (isOutIn)
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
			}

		} else {
			if (nextActivity != null) {
				Intent intent = new Intent(mContext, nextActivity);
				if (isOutIn)
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} else {
				// No command matched, so the caller falls back to path parsing.
				result = false;
			}
		}
		return result;
	}
}
