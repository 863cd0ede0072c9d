/*
 * Checks, under Robolectric, how the app's background pieces behave once joined: push-token
 * registration, push broadcasts reaching the receiver, order messages that post a notification and
 * start KMService, the home badge, polling on document-order screens, home ads, the device
 * location and analytics calls. Each test builds its own state from the helpers. home() runs the
 * launcher and the first-run guide into NewHomeActivity, and login() registers a random phone
 * number over the API and stores the session in KMApplication. buyOrder(), vxtOrder() and
 * documentScreen() read the phone and token that login() sets, so login() has to run before any of
 * them. After each test, AppDriver.newProcess() resets the app so the next test starts from a
 * fresh launch.
 */
package com.oblanix.user.jobs;

import static com.oblanix.user.AppDriver.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.oblanix.backend.Backend;
import com.oblanix.user.AppDriver;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.bbtim.ImLoginManager;
import com.oblanix.user.network.Entity.Ads;
import com.oblanix.user.network.Entity.UserInfo;
import com.oblanix.user.network.Entity.UserLogin;
import com.oblanix.user.network.Entity.VxtOrderDetail;
import com.oblanix.user.service.KMService;
import com.oblanix.user.ui.activity.DocumentOrderDetailActivity;
import com.oblanix.user.ui.activity.NewHomeActivity;
import com.oblanix.user.ui.activity.WebViewActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Random;

/** The background parts as the running app joins them. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/**
	 * One random source serves login(), so each test registers a different phone number in nearly
	 * every run.
	 */
	private static final Random RND = new Random();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Both fields stay null until login() fills them; the order helpers send them as API
	 * parameters.
	 */
	private String phone;
	private String token;

	@After
	public void newProcess() {
		AppDriver.newProcess();
	}

	@Test
	public void pushTokenGoesToTheBackendOnceWhileLoggedIn() {
		ActivityController<NewHomeActivity> home = home();
		// The push token arrives asynchronously once home starts, so the test waits for it before
		// logging in; only then can the resumed home have a token to register.
		assertTrue(AppDriver.waitFor(() -> !KMApplication.getInstance().getPushToken().isEmpty(), 4000));
		login();
		// The resume after login, with both a session and a token present, is the step the test
		// expects to start registration with the backend.
		home.pause().resume();
		assertTrue(AppDriver.waitFor(() -> KMApplication.getInstance().getBBtPushRegister(), 8000));
		assertEquals(XGPushConfig.getToken(app), Backend.pushToken(phone));
		// A second resume after a successful registration must not register again: settle() lets
		// any pending work finish, and the backend still counts exactly one registration.
		home.pause().resume();
		AppDriver.settle();
		assertEquals(1, Backend.pushRegistrations(phone));
	}

	@Test
	public void registerResultAtTheReceiverSendsTheTokenToo() {
		home();
		login();
		// The broadcast carries a token that differs from XGPushConfig's, so the assertion below
		// shows that the receiver sends the token from the register feedback.
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK, "register")
				.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, "token" + phone));
		assertTrue(AppDriver.waitFor(() -> KMApplication.getInstance().getBBtPushRegister(), 8000));
		assertEquals("token" + phone, Backend.pushToken(phone));
	}

	@Test
	public void notificationWithLinkOpensHomeThenTheLink() {
		home();
		String url = Backend.WEB + "/pricelist";
		// A clicked notification whose custom content holds a url must start NewHomeActivity
		// first; home then opens WebViewActivity with that url as its "url" extra.
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"url\":\"" + url + "\"}"));
		// The receiver runs on the main looper, which Robolectric only drains when asked, so the
		// started activity is recorded only after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(NewHomeActivity.class.getName(), opened.getComponent().getClassName());
		Activity link = AppDriver.follow(AppDriver.start(opened));
		assertEquals(WebViewActivity.class, link.getClass());
		assertEquals(url, link.getIntent().getStringExtra("url"));
	}

	@Test
	public void orderMessageNotifiesAndRefreshesThatOrder() throws Exception {
		login();
		// The order exists and its state is changed before the message arrives, so the refresh
		// that the service triggers has to return the new state rather than the one the app
		// cached.
		String order = buyOrder();
		home();
		Backend.setOrderState(order, "buy_tasker_accept");
		app.sendBroadcast(orderMessage(order));
		shadowOf(Looper.getMainLooper()).idle();
		// The order notification is expected under notification id 1; its title comes from the
		// message's EXTRA_TITLE.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Order " + order, shadowOf(n).getContentTitle().toString());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(KMService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the service start, so the service is built from the recorded
		// intent and given one start command (startId 1). The test then waits for the cached order
		// to take the new state and for the service to stop itself.
		ServiceController<KMService> service = Robolectric.buildService(KMService.class, started).create().startCommand(0, 1);
		assertTrue(AppDriver.waitFor(() -> KMApplication.getInstance().getOrderItem(order) != null
				&& "buy_tasker_accept".equals(KMApplication.getInstance().getOrderItem(order).getState()), 8000));
		assertTrue(AppDriver.waitFor(() -> shadowOf(service.get()).isStoppedBySelf(), 2000));
	}

	@Test
	public void pushesThatOpenNothing() throws Exception {
		home();
		// An order message while logged out, a clicked notification without a link and a cleared one with a link.
		app.sendBroadcast(orderMessage("1"));
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"order_id\":\"1\"}"));
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 2L)
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"url\":\"bbto:setting\"}"));
		// All three broadcasts are handled in this single idle; none may post notification 1,
		// start a service or open a screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void badgeCountsTheOrdersWaitingForTheUser() throws Exception {
		login();
		// Two orders are placed in different states, and the badge must read "1", so only the
		// order in the first state counts as waiting for the user.
		String waiting = buyOrder();
		Backend.setOrderState(waiting, "buy_tasker_update_price");
		Backend.setOrderState(buyOrder(), "buy_tasker_accept");
		// The unread count is read from the API before home starts, so it can be compared with the
		// count the app stores after its own request.
		int unread = api("Message/user_new_message_num", "token", token).getJSONObject("data").getInt("new_message_num");
		NewHomeActivity home = home().get();
		TextView badge = home.findViewById(R.id.icon_tag);
		assertTrue(AppDriver.waitFor(() -> badge.getVisibility() == View.VISIBLE, 8000));
		assertEquals("1", badge.getText().toString());
		assertTrue(AppDriver.waitFor(() -> KMApplication.getInstance().getNewMessageNum() == unread, 4000));
	}

	@Test
	public void documentOrderScreensFollowThePolledState() throws Exception {
		login();
		home();
		// documentScreen() hands the screen stale data and then moves the order on, so the pay
		// text can only appear once the screen polls. The second screen checks that polling starts
		// again after the first one is destroyed.
		ActivityController<DocumentOrderDetailActivity> first = documentScreen(vxtOrder());
		assertTrue(AppDriver.waitFor(() -> shows(first.get(), R.string.t_pay), 8000));
		// Closing a document order screen stops the poller; the next one opened must be polled again.
		first.pause().stop().destroy();
		Activity second = documentScreen(vxtOrder()).get();
		assertTrue(AppDriver.waitFor(() -> shows(second, R.string.t_pay), 8000));
	}

	@Test
	public void homeStoresTheHomeAds() {
		home();
		// Ads load asynchronously after home starts; the first item's name comes from the
		// backend's home ads.
		assertTrue(AppDriver.waitFor(() -> KMApplication.getInstance().getAdsData() != null, 8000));
		Ads ads = KMApplication.getInstance().getAdsData();
		assertEquals("Welcome", ads.getItems()[0].getName());
	}

	@Test
	public void deviceFixReachesTheApp() throws Exception {
		// Permissions are granted and a last known GPS position is set before home starts, because
		// home reads the last known location while starting.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(22.2799, 114.1588));
		home();
		assertTrue(AppDriver.waitFor(() -> KMApplication.getInstance().getLocationLat().equals("22.2799"), 4000));
		assertEquals("114.1588", KMApplication.getInstance().getLocationLon());
		// Outside the config's cities the fix has no city, so home goes on locating until one in Guangzhou.
		shadowOf(manager).simulateLocation(fix(23.1066, 113.3245));
		assertTrue(AppDriver.waitFor(() -> KMApplication.getInstance().getLocationLat().equals("23.1066"), 4000));
		assertEquals("Yuejiang West Road, Haizhu District, Guangzhou", KMApplication.getInstance().getLocationAddr());
		// The located address is also saved as JSON under KMApplication.LAST_LOCATION; its "city"
		// field must match the resolved city.
		String stored = PreferenceManager.getDefaultSharedPreferences(app).getString(KMApplication.LAST_LOCATION, "");
		assertEquals("Guangzhou", new JSONObject(stored).getString("city"));
		// Once a position inside a known city has been resolved, home removes every location
		// listener, so locating stops.
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void analyticsSeesStartResumeAndPause() {
		List<String> calls = com.umeng.analytics.b.calls;
		// The list already holds the calls made while the application started. Its size is taken
		// before home() so that only the calls home adds are searched.
		assertEquals("d(Context):" + KMApplication.class.getName(), calls.get(calls.size() - 1));
		int start = calls.size();
		ActivityController<NewHomeActivity> home = home();
		assertTrue(calls.subList(start, calls.size()).contains("b(Context):" + NewHomeActivity.class.getName()));
		// Pausing home must add exactly these two entries, in this order, at the end of the list.
		home.pause();
		assertEquals(List.of("b(String):HomeFragmentBaseActivit", "a(Context):" + NewHomeActivity.class.getName()),
				calls.subList(calls.size() - 2, calls.size()));
	}

	@Test
	public void assistantChatBindsTheImService() {
		login();
		home();
		// The extras "isSwithUrl" = "ture" and url "bbto:assistant" are what the app reads to open
		// the assistant. The test waits for the IM login, a bound conversation service and then
		// the application's IM login flag.
		Intent link = new Intent(app, NewHomeActivity.class).putExtra("isSwithUrl", "ture").putExtra("url", "bbto:assistant");
		AppDriver.start(link);
		assertTrue(AppDriver.waitFor(() -> ImLoginManager.getInstance().isLoggedIn()
				&& ImLoginManager.getInstance().getConversationManager().getService() != null, 4000));
		assertTrue(AppDriver.waitFor(() -> KMApplication.getInstance().getImLogin(), 8000));
	}

	// ---- helpers ----

	/** Starts the app from the launcher, passes the first-run guide and opens home with the guide's intent. */
	private static ActivityController<NewHomeActivity> home() {
		// setup() runs create, start and resume on home, built from the intent that the guide's
		// button recorded as its next activity.
		Activity guide = AppDriver.launch();
		guide.findViewById(R.id.btn_welcome).performClick();
		return Robolectric.buildActivity(NewHomeActivity.class, shadowOf(guide).getNextStartedActivity()).setup();
	}

	/** Registers a new user over the API and keeps the session as the login screen does. */
	private void login() {
		try {
			// The suffix 10000000 + nextInt(89999999) lies in 10000000..99999998, which is always
			// 8 digits, so the phone has 11 digits, for example 13710000000 for a draw of 0.
			phone = "137" + (10000000 + RND.nextInt(89999999));
			// The backend returns the verification code in the response, so registration needs no
			// SMS.
			String code = api("Vcode/register", "phone", phone).getJSONObject("data").getString("vcode");
			token = UserLogin.parse(api("User/register", "phone", phone, "vcode", code, "name", "Tester")).getToken();
			KMApplication.getInstance().setUserInfo(UserInfo.parse(api("User/info", "token", token)));
			KMApplication.getInstance().setToken(token);
		} catch (Exception e) {
			// Checked API and JSON exceptions are wrapped, so tests that call login() do not need
			// to declare them.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Saves a delivery address and a buy address for the logged-in user, then places a buy order
	 * between them and returns its order_id; it needs login() first.
	 */
	private String buyOrder() throws Exception {
		String to = api("User/save_user_address", "token", token, "address", "1 Home Road", "name", "Me",
				"mobile", phone, "latitude", "22.28", "longitude", "114.16").getJSONObject("data").getString("address_id");
		String from = api("User/save_user_buy_address", "token", token, "address", "Market Street",
				"latitude", "22.29", "longitude", "114.17").getJSONObject("data").getString("address_id");
		return api("Order/buy_add", "token", token, "name", "Milk", "destination", to, "wheretobuy", from,
				"items_price_range", "1", "weight_range", "1").getJSONObject("data").getString("order_id");
	}

	/** A document order a helper has taken; the backend then asks the user to pay it. */
	private String vxtOrder() throws Exception {
		// Creates the document order for the logged-in user and reads its vxt_order_id, then sets
		// its state through Backend.
		String id = api("VxtOrder/add", "token", token, "to_district", "101", "from_address", "2 Pier Road",
				"from_latitude", "22.28", "from_longitude", "114.16", "receipt_name", "Ann", "receipt_phone", phone,
				"pickup_time", "today#18:00", "service_type", "1", "est_weight", "1").getJSONObject("data").getString("vxt_order_id");
		Backend.setOrderState(id, "1202");
		return id;
	}

	/** The document order screen as the order list opens it; the backend moves the order on meanwhile. */
	private ActivityController<DocumentOrderDetailActivity> documentScreen(String id) throws Exception {
		// The detail is fetched before the state changes, so the screen starts from the older
		// state and has to poll to see the newer one.
		VxtOrderDetail data = VxtOrderDetail.parse(api("VxtOrder/info", "token", token, "vxt_order_id", id));
		Backend.setOrderState(id, "1205");
		return Robolectric.buildActivity(DocumentOrderDetailActivity.class,
				new Intent(app, DocumentOrderDetailActivity.class).putExtra("data", data)).setup();
	}

	private static boolean shows(Activity screen, int text) {
		// Searches every text under the screen's decor view for the string resource, so a match
		// anywhere on screen counts.
		return AppDriver.texts(screen.getWindow().getDecorView()).contains(screen.getString(text));
	}

	/**
	 * Builds a push-message broadcast whose custom content is a JSON object carrying the order_id,
	 * content, action and order_type that the receiver reads.
	 */
	private static Intent orderMessage(String order) throws Exception {
		return new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
				.putExtra(XGPushBaseReceiver.EXTRA_TITLE, "Order " + order)
				.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "A helper took your order")
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, new JSONObject().put("order_id", order)
						.put("content", "A helper took your order").put("action", "tasker_accept").put("order_type", "1").toString());
	}

	private static Location fix(double lat, double lng) {
		// A GPS-provider location at the given coordinates, with 10 m accuracy and the current
		// time as its timestamp.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		return l;
	}

}
