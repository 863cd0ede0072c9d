/*
 * Drives the account web pages, payment, sharing, promotions and deep links through Robolectric
 * against the test backend. Pages are checked through the shadow WebView's last loaded URL and by
 * fetching that URL with get. The page bridge named Android is called by reflection through js, as
 * a page script would call it. Links reach the home screen as a notification would deliver them,
 * through linkTarget, and each screen started is read back with waitStarted. SettingsTest reuses
 * home, me, register and waitStarted, and every test ends by starting a new app process.
 */
package com.oblanix.user.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.oblanix.backend.Backend;
import com.oblanix.user.AppDriver;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.bbtim.activity.ConversationActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.oblanix.user.ui.activity.ActivityCupon;
import com.oblanix.user.ui.activity.ActivitySetting;
import com.oblanix.user.ui.activity.AssitDetailActivity;
import com.oblanix.user.ui.activity.EMallActivity;
import com.oblanix.user.ui.activity.AdsListActivity;
import com.oblanix.user.ui.activity.LoginActivity;
import com.oblanix.user.ui.activity.NewBuyActivity;
import com.oblanix.user.ui.activity.NewHomeActivity;
import com.oblanix.user.ui.activity.WebPayActivity;
import com.oblanix.user.ui.activity.WebViewActivity;
import com.oblanix.user.ui.activity.WelcomePageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Account web pages and their JS bridge, top-up, share, promotions, deep links. */
@RunWith(RobolectricTestRunner.class)
public class WebAndLinksTest {

	/**
	 * Counter added to the clock in phone, so numbers made within the same 10 ms differ.
	 */
	private static int seq;

	// ---- the jobs ----

	@After
	public void newProcess() {
		AppDriver.newProcess();
	}

	@Test
	public void meEntriesOpenWebPagesWithWorkingBridgeAndUnreadDot() throws Exception {
		// register returns a new home screen instance, so later taps use that one.
		Activity home = register(home(), phone());
		View me = me(home);
		// A newly registered user has an unread message, shown as the dot on Me. The test waits up
		// to 5 seconds for it.
		assertTrue(AppDriver.waitFor(() -> me.findViewById(R.id.message_prompt).getVisibility() == View.VISIBLE, 5000));

		WebViewActivity web = open(home, R.id.mine_message);
		assertEquals(Backend.WEB + "/my/notification", shadowOf(webView(web)).getLastLoadedUrl());
		assertEquals("Messages", web.getActionBarTitle().toString());
		// The bridge gives the page the same token the app holds, and get then uses it to load the
		// page as the user.
		String token = (String) js(web, "getAsyncToken");
		assertEquals(KMApplication.getInstance().getToken(), token);
		assertTrue(get(Backend.WEB + "/my/notification?token=" + token).contains("Welcome"));
		// showToast from the page shows its text as an Android toast.
		js(web, "showToast", "Hello from the page");
		assertEquals("Hello from the page", ShadowToast.getTextOfLatestToast());
		// The version the bridge reports starts with the package's versionName.
		assertTrue(((String) js(web, "getAppVersion")).startsWith(KMApplication.getInstance().getPackageManager()
				.getPackageInfo(web.getPackageName(), 0).versionName));
		assertEquals(KMApplication.getInstance().getCityShortName(), js(web, "getLocalCity"));
		assertEquals("en_US", js(web, "getAppLanguage"));
		// afterRate makes the app show a dialog containing the rating confirmation text.
		js(web, "afterRate");
		assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("评价成功"));

		// the page read the messages: the dot goes when Me shows again
		home = home();
		// The dot is checked on a new home screen, so Me reloads its unread state.
		View me2 = me(home);
		assertTrue(AppDriver.waitFor(() -> me2.findViewById(R.id.message_prompt).getVisibility() != View.VISIBLE, 5000));

		// assertPage checks the loaded URL and the action bar title, and that the URL answers 200.
		assertPage(open(home, R.id.mine_account), "/my/account", "Balance");
		assertPage(open(home, R.id.mine_share), "/share", "Share");
		assertPage(open(home, R.id.mine_charge), "/pricelist", "Price list");
		assertPage(open(home, R.id.mine_about), "/about", "About us");
	}

	@Test
	public void topUpFromBalancePageReachesPaymentChannelsAndLeavesBalanceUnpaid() throws Exception {
		Activity home = register(home(), phone());
		WebViewActivity web = open(home, R.id.mine_account);
		String token = (String) js(web, "getAsyncToken");
		String before = get(Backend.WEB + "/my/account?token=" + token);
		// The balance page must show zero and call Android.topup, the bridge method the next calls
		// imitate.
		assertTrue(before, before.contains("Balance: 0.00") && before.contains("Android.topup("));

		// Counts orders before the call, so the check below looks only at this one. The same is
		// done for WeChat requests.
		int alipay = PayTask.orders.size();
		// With 50 and 1, the top-up goes through PayTask, which records one order with
		// total_amount=50.00, and the call ends in a "Payment failed" toast.
		js(web, "topup", 50f, 1);
		assertTrue(AppDriver.waitFor(() -> "Payment failed".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(alipay + 1, PayTask.orders.size());
		assertTrue(PayTask.orders.get(alipay).contains("total_amount=50.00"));

		AppDriver.waitFor(() -> false, 2100); // the same toast again only after 2 s
		ShadowToast.reset();
		int weixin = WXAPIFactory.sentRequests.size();
		// weixinPay with 20 sends one request through the WeChat API.
		js(web, "weixinPay", 20f);
		assertTrue(AppDriver.waitFor(() -> "Payment failed".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(weixin + 1, WXAPIFactory.sentRequests.size());

		// With 30 and 8, the top-up opens a WebPayActivity instead.
		js(web, "topup", 30f, 8);
		Intent pay = waitStarted(web);
		assertEquals(WebPayActivity.class.getName(), pay.getComponent().getClassName());
		WebPayActivity page = (WebPayActivity) AppDriver.start(pay);
		String url = shadowOf(webView(page)).getLastLoadedUrl();
		// The pay page loads the backend's PayPal checkout for a new payment_id, which the backend
		// reports as unpaid.
		assertTrue(url, url.startsWith(Backend.API + "/PayPal/setExpressCheckout?payment_id="));
		assertTrue(get(url).contains("Status: unpaid"));
		AppDriver.waitFor(() -> false, 2100);
		ShadowToast.reset();
		// The cancel link is handled by the app (true), finishes the pay page and shows "Payment
		// failed".
		assertTrue(shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), "bbto://action/paymentCancel"));
		assertTrue(page.isFinishing());
		assertTrue(AppDriver.waitFor(() -> "Payment failed".equals(ShadowToast.getTextOfLatestToast()), 5000));

		// None of the three attempts changed the balance page.
		assertEquals(before, get(Backend.WEB + "/my/account?token=" + token));
	}

	@Test
	public void shareFromPageOpensSystemChooserWithPageText() throws Exception {
		Activity home = register(home(), phone());
		WebViewActivity web = open(home, R.id.mine_share);
		// The share page calls doShareNative with a JSON string, which the next line imitates.
		assertTrue(get(Backend.WEB + "/share").contains("Android.doShareNative(JSON.stringify({text:"));
		js(web, "doShareNative", "{\"text\":\"Redeem WELCOME10 for 10 off\"}");
		// The text field of the JSON ends up in an ACTION_SEND of text/plain, wrapped in a system
		// chooser.
		Intent chooser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Redeem WELCOME10 for 10 off", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void promotionsListRowsAndRedeemCodeAfterLogin() {
		// home() only gets the app past the guide; no user is logged in here.
		home();
		AdsListActivity ads = (AdsListActivity) AppDriver.start(linkTarget(Backend.WEB + "/promotion"));
		ListView list = ads.findViewById(R.id.list_ads);
		// The backend's promotion list has 3 rows, so this waits until the adapter has loaded
		// them.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 3, 5000));
		assertTrue(AppDriver.texts(list.getAdapter().getView(1, null, list)).contains("Buy for less"));

		((EditText) ads.findViewById(R.id.et_couponid)).setText("SEND5");
		// Redeeming while logged out opens the login screen, which carries the code as the
		// couponid extra.
		ads.findViewById(R.id.btn_exchange).performClick();
		Activity login = AppDriver.start(waitStarted(ads));
		assertEquals("SEND5", login.getIntent().getStringExtra("couponid"));
		// After login the app goes to the coupon screen, which redeems the carried code and lists
		// it.
		Intent cupon = logIn(login, phone());
		assertEquals(ActivityCupon.class.getName(), cupon.getComponent().getClassName());
		Activity coupons = AppDriver.start(cupon);
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Coupon redeemed"), 5000));
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(coupons.getWindow().getDecorView()).contains("Send 5 off"), 5000));

		// logged in now, a row's link goes straight to the coupon page
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent row = waitStarted(ads);
		assertEquals(ActivityCupon.class.getName(), row.getComponent().getClassName());
		assertEquals("BUY20", row.getStringExtra("idTocoupon"));
	}

	@Test
	public void deepLinksReachTheirScreens() throws Exception {
		Activity home = register(home(), phone());
		assertEquals(NewHomeActivity.class.getName(), linkTarget("bbto://").getComponent().getClassName());
		assertEquals(ActivitySetting.class.getName(), linkTarget("bbto://setting").getComponent().getClassName());
		assertEquals(AdsListActivity.class.getName(), linkTarget(Backend.WEB + "/promotion").getComponent().getClassName());
		Intent web = linkTarget(Backend.WEB + "/about");
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(Backend.WEB + "/about", web.getStringExtra("url"));
		Intent code = linkTarget("SEND5");
		assertEquals(ActivityCupon.class.getName(), code.getComponent().getClassName());
		assertEquals("SEND5", code.getStringExtra("idTocoupon"));
		assertEquals(Backend.WEB + "/my/notification", linkTarget("bbto://mynotification").getStringExtra("url"));
		Intent redeem = linkTarget(Backend.WEB + "/redeem/BUY20");
		assertEquals("BUY20", redeem.getStringExtra("idTocoupon"));

		Intent custom = linkTarget(Backend.WEB + "/custom_order/1");
		assertEquals(NewBuyActivity.class.getName(), custom.getComponent().getClassName());
		// Creates an order through the API as the logged-in user and takes its order_id, so the
		// orderDetail link has a real order to open.
		String order = new org.json.JSONObject(post("OrderAssistant/add", "content=Two+stamps")).getJSONObject("data").getString("order_id");
		Intent detail = linkTarget(Backend.WEB + "/orderDetail/" + order);
		assertEquals(AssitDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(order, detail.getStringExtra("data"));

		// Sets the city short name to gz before the shop links. Both open EMallActivity, and the
		// merchant link also passes its number as shopId.
		KMApplication.getInstance().setCityShortName("gz");
		assertEquals(EMallActivity.class.getName(), linkTarget(Backend.WEB + "/shopper").getComponent().getClassName());
		Intent shop = linkTarget(Backend.WEB + "/shopper/merchant/2");
		assertEquals(EMallActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("2", shop.getStringExtra("shopId"));

		// actions only a web page can ask for
		WebViewActivity page = open(home, R.id.mine_about);
		WebView view = webView(page);
		// getUserLocation is answered by loading a javascript: URL that calls setUserLocation with
		// the app's "lat,lon".
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "bbto://action/getUserLocation"));
		assertEquals("javascript:setUserLocation('" + KMApplication.getInstance().getLocationLat() + ","
				+ KMApplication.getInstance().getLocationLon() + "')", shadowOf(view).getLastLoadedUrl());
		// A normal site link returns false, so the WebView loads it itself.
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, Backend.WEB + "/about/tnc"));
		// Each result link finishes a fresh pay page and shows its own toast. The toast is reset
		// first, so one run can't satisfy the other's wait.
		for (String result : new String[]{"paymentSuccess", "paymentFailure"}) {
			WebPayActivity pay = (WebPayActivity) AppDriver.start(new Intent(page, WebPayActivity.class)
					.putExtra("url", Backend.API + "/PayPal/setExpressCheckout?payment_id=0").putExtra("title", "Paypal"));
			ShadowToast.reset();
			assertTrue(shadowOf(webView(pay)).getWebViewClient().shouldOverrideUrlLoading(webView(pay), "bbto://action/" + result));
			assertTrue(pay.isFinishing());
			String toast = result.equals("paymentSuccess") ? "Payment successful" : "Payment failed";
			assertTrue(AppDriver.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 3000));
		}
	}

	@Test
	public void pageChatLinkWithEmptyTextOpensTheChat() {
		Activity home = register(home(), phone());
		WebViewActivity page = open(home, R.id.mine_about);
		WebView view = webView(page);
		// The empty text after im_text/ still opens the chat, just without a title extra.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "bbto://action/im_text/"));
		Intent chat = waitStarted(page);
		assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
		assertFalse(chat.hasExtra("title"));
	}

	@Test
	public void orderFormLinksOpenTermsAndPrices() {
		Activity home = home();
		// The buy button opens the order form, whose two links open the price list and the terms
		// as web pages.
		home.findViewById(R.id.btn_buy).performClick();
		Activity buy = AppDriver.start(waitStarted(home));
		buy.findViewById(R.id.btn_rules_web).performClick();
		assertEquals(Backend.WEB + "/pricelist", waitStarted(buy).getStringExtra("url"));
		buy.findViewById(R.id.tv_remind_click).performClick();
		assertEquals(Backend.WEB + "/about/tnc", waitStarted(buy).getStringExtra("url"));
	}

	/** The mistakes the pages' and screens' code checks for. */
	@Test
	public void harmlessMistakesDoNothingOrSayWhy() throws Exception {
		Activity home = register(home(), phone());
		WebViewActivity web = open(home, R.id.mine_share);
		// Text that isn't JSON starts nothing.
		js(web, "doShareNative", "not json");
		assertNull(shadowOf(web).getNextStartedActivity());
		// A zero amount is refused with a prompt for the amount.
		js(web, "topup", 0f, 1);
		assertTrue(AppDriver.waitFor(() -> "Please enter the amount to top up".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// An empty URL is still reported as handled, so the WebView doesn't load it.
		assertTrue(shadowOf(webView(web)).getWebViewClient().shouldOverrideUrlLoading(webView(web), ""));

		AdsListActivity ads = (AdsListActivity) AppDriver.start(linkTarget(Backend.WEB + "/promotion"));
		// Redeeming with the code field left empty starts nothing, not even the login screen.
		ads.findViewById(R.id.btn_exchange).performClick();
		assertNull(shadowOf(ads).getNextStartedActivity());
	}

	// ---- helpers ----

	private static String phone() {
		// Works like SettingsTest.phone but with the 1390 prefix, so the two classes never produce
		// the same number. For example, a sum of 170000000005 gives 5 and so 13900000005.
		return String.format("1390%07d", (System.currentTimeMillis() / 10 + seq++) % 10000000);
	}

	/** The home screen after the launcher (and the first-run guide). */
	static Activity home() {
		// A launch lands on the guide on a first run, otherwise straight on home.
		Activity a = AppDriver.launch();
		if (a instanceof WelcomePageActivity) {
			a.findViewById(R.id.btn_welcome).performClick();
			a = AppDriver.follow(a);
		}
		assertEquals(NewHomeActivity.class, a.getClass());
		return a;
	}

	static View me(Activity home) {
		home.findViewById(R.id.f_my).performClick();
		// The Me tab's content can arrive later, so this waits up to 3 seconds for one of its
		// entries to exist.
		AppDriver.waitFor(() -> home.findViewById(R.id.mine_about) != null, 3000);
		// Returns the window root, so every Me entry and the unread dot can be found from it.
		return home.findViewById(R.id.lay_user_info).getRootView();
	}

	/** Registers a new user through Me and the login screen; answers a fresh home screen. */
	static Activity register(Activity home, String phone) {
		// Tapping the user panel while logged out starts the login screen, which is then started
		// from the recorded intent.
		me(home).findViewById(R.id.lay_user_info).performClick();
		logIn(AppDriver.start(shadowOf(home).getNextStartedActivity()), phone);
		// Relaunches to get a home screen that reflects the new login, and opens Me on it so its
		// entries are ready.
		Activity again = home();
		me(again);
		return again;
	}

	/** Registers a new phone on the login screen; answers what the screen started, if anything. */
	static Intent logIn(Activity login, String phone) {
		((EditText) login.findViewById(R.id.phone_value)).setText(phone);
		// Sending the code fills the code field, and for an unknown phone the nickname field
		// appears; the wait below needs both.
		login.findViewById(R.id.vcode_send).performClick();
		EditText code = login.findViewById(R.id.vcode_value);
		assertTrue(AppDriver.waitFor(() -> code.length() > 0 && login.findViewById(R.id.lay_nick).getVisibility() == View.VISIBLE, 5000));
		((EditText) login.findViewById(R.id.nick_value)).setText("Web user");
		login.findViewById(R.id.login_confirm).performClick();
		// The login screen finishes after confirming, in some flows after starting a follow-up
		// screen, such as the coupon screen with a carried code.
		assertTrue(AppDriver.waitFor(login::isFinishing, 5000));
		// Null when the login screen started nothing.
		return shadowOf(login).getNextStartedActivity();
	}

	/** An API call as the app makes it, with the logged-in user's token. */
	static String post(String endpoint, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Backend.API + "/" + endpoint).openConnection();
		// setDoOutput makes HttpURLConnection send a POST, with the form plus the current token as
		// the request body.
		c.setDoOutput(true);
		c.getOutputStream().write((form + "&token=" + KMApplication.getInstance().getToken()).getBytes(StandardCharsets.UTF_8));
		// The answer is read once the input stream is opened, which also completes the request.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Taps a Me entry and starts the web page it opens. */
	static WebViewActivity open(Activity home, int entry) {
		me(home).findViewById(entry).performClick();
		// Me entries open their pages through WebViewActivity, and the intent is checked before it
		// is started.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		return (WebViewActivity) AppDriver.start(intent);
	}

	static void assertPage(WebViewActivity web, String path, String title) throws Exception {
		String url = shadowOf(webView(web)).getLastLoadedUrl();
		assertEquals(Backend.WEB + path, url);
		assertEquals(title, web.getActionBarTitle().toString());
		get(url);
	}

	static WebView webView(Activity web) {
		// The page's WebView is the container's first child.
		return (WebView) ((FrameLayout) web.findViewById(R.id.webView_container)).getChildAt(0);
	}

	/** Calls the page bridge "Android" as the page's script would. */
	static Object js(Activity web, String name, Object... args) throws Exception {
		// Looks up the object registered on the WebView under the name Android.
		Object bridge = shadowOf(webView(web)).getJavascriptInterface("Android");
		// Matches by name, argument count and @JavascriptInterface. Boxed arguments such as 50f
		// are unboxed by invoke to the method's float parameters.
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length
					&& m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
				// setAccessible lets the call through even when the bridge class or method isn't
				// public.
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new AssertionError("no bridge method " + name);
	}

	/** Home started as a push notification with a link starts it (MessagingHandler); answers what the link started. */
	static Intent linkTarget(String url) {
		// Carries the link in the extras a notification would set. FLAG_ACTIVITY_NEW_TASK lets the
		// intent start from the application context rather than from an activity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewHomeActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("isSwithUrl", "ture").putExtra("url", url);
		return waitStarted(AppDriver.start(intent));
	}

	static Intent waitStarted(Activity a) {
		// A one-element array lets the lambda store the intent it finds.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent from the shadow's queue, so the first non-null
		// result is kept rather than read again.
		AppDriver.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 5000);
		assertNotNull("nothing started from " + a.getClass().getSimpleName(), next[0]);
		return next[0];
	}

	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// A non-200 answer fails the test, with the URL as its message.
		assertEquals(url, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
