/*
 * Tests the chat entry points against Backend and the IM kit: the helper chat from an order's map,
 * customer service from the Me tab, a visitor login on the assistant screen, and the assistant
 * conversation (sending, replies, server pushes, history, resending after a failure, photos and
 * places). It also covers refused input and calling the city hotline. loggedInHome() registers a
 * user through the app's own login screen, and openAssistant() opens the conversation the way a
 * push link does. YWIMKit.loginCalls records IM logins, and lastImLogin() reads the latest one.
 * This file's waitFor() advances the main looper's clock along with wall time, so delayed app work
 * runs while a test waits.
 */
package com.oblanix.user.jobs;

import static com.oblanix.user.AppDriver.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.ui.ChattingActivity;
import com.oblanix.backend.Backend;
import com.oblanix.backend.Chat;
import com.oblanix.bbtim.im.SendStatus;
import com.oblanix.bbtim.im.entity.MessageData;
import com.oblanix.user.AppDriver;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.aliim.AliImConfig;
import com.oblanix.user.bbtim.activity.ConversationActivity;
import com.oblanix.user.bbtim.adapter.ImListAdapter;
import com.oblanix.user.ui.activity.ActivityAssistant;
import com.oblanix.user.ui.activity.ActivityMapLine;
import com.oblanix.user.ui.activity.LoginActivity;
import com.oblanix.user.ui.activity.NewHomeActivity;
import com.oblanix.user.ui.activity.PoiSearchActivityNew;
import com.oblanix.user.ui.activity.WelcomePageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Chat with the helper, customer service and the assistant, and calling customer service. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Supplies the random part of the phone number that loggedInHome() registers.
	 */
	private static final Random RND = new Random();

	@After
	public void newProcess() {
		AppDriver.newProcess();
	}

	@Test
	public void chatWithTheHelperOpensForTheHelpersAccount() throws Exception {
		NewHomeActivity home = loggedInHome();
		String token = KMApplication.getInstance().getToken();
		// The order is placed over the API and then moved to a state with a helper assigned;
		// Order/info then returns that helper, whose name and extcs1 account are checked.
		String order = buyOrder(token);
		Backend.setOrderState(order, "buy_tasker_goto_buy");
		JSONObject helper = api("Order/info", "token", token, "order_id", order).getJSONObject("data").getJSONObject("tasker");

		home.findViewById(R.id.f_order).performClick();
		// A freshly registered user has only this one order, so the order list must reach a count
		// of exactly 1.
		assertTrue(waitFor(() -> home.findViewById(R.id.order_list) != null
				&& ((ListView) home.findViewById(R.id.order_list)).getCount() == 1, 8000));
		ListView orders = home.findViewById(R.id.order_list);
		// performItemClick needs a row view, so the adapter builds row 0 for the click.
		orders.performItemClick(orders.getAdapter().getView(0, null, orders), 0, 0);
		Activity map = AppDriver.start(shadowOf(home).getNextStartedActivity());
		assertEquals(ActivityMapLine.class, map.getClass());
		assertTrue(waitFor(() -> AppDriver.texts(map.getWindow().getDecorView()).contains(helper.optString("name")), 8000));
		// The map screen must show the helper's name before its message button is tapped, because
		// the chat's title and account come from the same helper data.
		map.findViewById(R.id.btn_msg).performClick();

		Intent chat = startedChat(map);
		// The chat opens with the helper's extcs1 as the peer account and the helper's name as its
		// title, and the IM login uses "u" followed by the user's id.
		assertEquals(helper.getString("extcs1"), chat.getStringExtra(ChattingActivity.EXTRA_USER_ID));
		assertEquals(helper.getString("name"), chat.getStringExtra("titleText"));
		assertEquals("login:u" + KMApplication.getInstance().getUserInfo().getUserId(), lastImLogin());
	}

	@Test
	public void customerServiceChatOpensForTheUsersAccount() {
		NewHomeActivity home = loggedInHome();
		View mineIm = meTab(home).findViewById(R.id.mine_im);
		assertTrue(mineIm.isShown());
		mineIm.performClick();
		// The entry is disabled right after the tap, so a second tap cannot start a second chat.
		assertFalse(mineIm.isEnabled());

		Intent chat = startedChat(home);
		assertEquals(AliImConfig.getCsAccount(), chat.getStringExtra(ChattingActivity.EXTRA_USER_ID));
		assertEquals("login:u" + KMApplication.getInstance().getUserInfo().getUserId(), lastImLogin());
	}

	@Test
	public void visitorSignsInAndChatsWithCustomerService() {
		startedHome();
		// The assistant screen, as the Me tab's chat entry opens it for someone without a session.
		Activity assistant = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ActivityAssistant.class));
		// The visitor page needs only a name; the login button then signs the visitor into IM.
		View visitor = visitorPage(assistant);
		((EditText) visitor.findViewById(R.id.et_name)).setText("Guest");
		visitor.findViewById(R.id.btn_login).performClick();

		Intent chat = startedChat(assistant);
		assertEquals(AliImConfig.getCsAccount(), chat.getStringExtra(ChattingActivity.EXTRA_USER_ID));
		// Visitor logins are recorded as "login:visitor" followed by digits; the assistant screen
		// finishes once the chat starts.
		assertTrue(lastImLogin(), lastImLogin().matches("login:visitor\\d+"));
		assertTrue(assistant.isFinishing());
	}

	@Test
	public void checksVisitorWithoutNameIsRefused() {
		startedHome();
		Activity assistant = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ActivityAssistant.class));
		View visitor = visitorPage(assistant);
		// The number of logins is taken before the tap, so an unchanged count shows that the
		// refused visitor never reached the IM kit.
		int logins = YWIMKit.loginCalls.size();
		visitor.findViewById(R.id.btn_login).performClick();
		// A condition that is never true turns waitFor into a 1 s pause with the clock running, so
		// any delayed handling of the tap has run before the checks.
		waitFor(() -> false, 1000);
		assertEquals(assistant.getString(R.string.im_login_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(logins, YWIMKit.loginCalls.size());
		assertNull(shadowOf(assistant).getNextStartedActivity());
	}

	@Test
	public void assistantChatSendsHistoryAndPushedMessage() {
		NewHomeActivity home = loggedInHome();
		String userId = KMApplication.getInstance().getUserInfo().getUserId();

		ActivityController<ConversationActivity> first = openAssistant(home);
		ConversationActivity chat = first.get();
		// Two texts are sent, one with % and + characters, and the assistant's reply to each is
		// expected as "You said: " plus the text.
		send(chat, "first question");
		send(chat, "50% + 10% off?");
		// The replacement's assistant answers each text it receives.
		assertTrue(waitFor(() -> texts(chat).containsAll(
				List.of("You said: first question", "You said: 50% + 10% off?")), 8000));
		// Chat.push delivers a server message from the account "BBBOT" to the conversation
		// "CSBOT-BBTOU" + userId, which has to match the one the app joins for this user.
		Chat.push("CSBOT-BBTOU" + userId, "BBBOT", "pushed from the server");
		assertTrue(waitFor(() -> texts(chat).contains("pushed from the server"), 8000));
		chat.onBackPressed();
		// The first screen is fully destroyed before the second push, so that message can only
		// appear in the reopened screen through history.
		first.pause().stop().destroy();
		Chat.push("CSBOT-BBTOU" + userId, "BBBOT", "pushed while away");

		ConversationActivity again = openAssistant(home).get();
		assertTrue(waitFor(() -> texts(again).containsAll(
				List.of("first question", "50% + 10% off?", "pushed from the server", "pushed while away")), 8000));
	}

	@Test
	public void failedTextIsResentAndPhotoAndPlaceAreSent() throws Exception {
		NewHomeActivity home = loggedInHome();
		ConversationActivity chat = openAssistant(home).get();

		// With failSends set to 1, the test expects the send of "lost words" to fail and the row
		// to show the error icon.
		Chat.failSends.set(1);
		send(chat, "lost words");
		MessageData lost = row(chat, "lost words");
		View list = chat.findViewById(R.id.l_list);
		assertTrue(waitFor(() -> lost.getSendStatues() == SendStatus.FAILED && visibleView(list, R.id.img_send_erro) != null, 8000));
		// Tapping the error icon resends the same row: the reply arrives and the same MessageData
		// object turns SUCCESS.
		visibleView(list, R.id.img_send_erro).performClick();
		assertTrue(waitFor(() -> texts(chat).contains("You said: lost words"), 8000));
		assertEquals(SendStatus.SUCCESS, lost.getSendStatues());

		// A 40×30 PNG is written to the app's external files dir and returned as the pick result,
		// as a gallery would return it.
		File picture = new File(chat.getExternalFilesDir(null), "shot.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent pick = addMenu(chat, R.id.btn_request);
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// photoSent() accepts only a row whose image url is on the backend's /files/ path and
		// whose send succeeded, so the upload must have finished.
		assertTrue(waitFor(() -> photoSent(chat), 8000));

		// The device position has to be set before the place search opens, because that screen
		// lists places near it.
		placeDevice(23.1291, 113.2644);
		Intent placeSearch = addMenu(chat, R.id.btn_order);
		assertEquals(PoiSearchActivityNew.class.getName(), placeSearch.getComponent().getClassName());
		ActivityController<PoiSearchActivityNew> poi = Robolectric.buildActivity(PoiSearchActivityNew.class, placeSearch).setup();
		ListView places = poi.get().findViewById(R.id.list_add);
		assertTrue(waitFor(() -> places.getAdapter().getCount() > 0, 8000));
		places.performItemClick(null, 0, 0);
		poi.get().findViewById(R.id.btn_confirm).performClick();
		Intent place = shadowOf(poi.get()).getResultIntent();
		// The search screen's own result code and intent are handed back to the chat as the result
		// of its request.
		shadowOf(chat).receiveResult(placeSearch, shadowOf(poi.get()).getResultCode(), place);
		// The chat sends the place as "add" followed by "adddetail", trimmed, and the assistant
		// echoes it.
		String text = place.getStringExtra("add") + place.getStringExtra("adddetail");
		assertTrue(waitFor(() -> texts(chat).contains("You said: " + text.trim()), 8000));
	}

	@Test
	public void checksEmptyTextIsNotSentAndNoNetworkIsTold() {
		NewHomeActivity home = loggedInHome();
		ConversationActivity chat = openAssistant(home).get();
		// The row count is taken before the empty send, so an unchanged count shows that nothing
		// was added.
		int shown = rows(chat).size();

		EditText area = chat.findViewById(R.id.et_area);
		area.setText("x");
		// Typing and then clearing the text checks that the send button hides again once the field
		// is empty.
		area.setText("");
		assertFalse(chat.findViewById(R.id.btn_send).isShown());
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(shown, rows(chat).size());

		ConnectivityManager network = chat.getSystemService(ConnectivityManager.class);
		// A null active network makes the app see no connection; the send must then show the
		// no-network toast.
		shadowOf(network).setActiveNetworkInfo(null);
		send(chat, "offline words");
		assertEquals(chat.getString(R.string.no_network_notice), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callCustomerServiceDialsTheCityHotline() throws Exception {
		NewHomeActivity home = startedHome().get();
		// The expected number is the default city's cs_hotline, read from the same asset the app
		// uses when no city has been chosen.
		String hotline = defaultCity().getString("cs_hotline");
		meTab(home).findViewById(R.id.mine_cs).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.texts(call.getWindow().getDecorView()).toString().contains(hotline));
		call.findViewById(R.id.btn_sure).performClick();
		Intent dial = shadowOf(home).getNextStartedActivity();
		// Confirming the dialog starts ACTION_VIEW with a "tel:" URI, which opens the dialer
		// without placing the call.
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:" + hotline, dial.getDataString());
	}

	// ---- helpers ----

	/** The chat screen of the IM SDK that the activity starts (the IM login may come first). */
	private static Intent startedChat(Activity from) {
		// The lambda can only assign to an element of an effectively final array, so the captured
		// intent is kept in next[0].
		Intent[] next = new Intent[1];
		assertTrue(waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 8000));
		assertEquals(ChattingActivity.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Taps "try it" on the assistant screen; returns the visitor page it opens. */
	private static View visitorPage(Activity assistant) {
		assistant.findViewById(R.id.btn_try).performClick();
		ViewGroup pages = assistant.findViewById(R.id.l_detail);
		// After "try it" the detail container must hold exactly two pages; the visitor page is the
		// second.
		assertEquals(2, pages.getChildCount());
		return pages.getChildAt(1);
	}

	private static String lastImLogin() {
		List<String> calls = YWIMKit.loginCalls;
		// Scans from the end, so the most recent entry starting with "login:" wins; other entries
		// are skipped.
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i).startsWith("login:")) {
				return calls.get(i);
			}
		}
		// With no login recorded, an empty string is returned, so the assertions fail on a
		// mismatch instead of a null.
		return "";
	}

	/** A buy order placed over the API as the buy form does; returns its id. */
	private static String buyOrder(String token) throws Exception {
		// Saves a delivery address, then a buy address, then places the order with both address
		// ids; the token must belong to a logged-in user.
		String to = api("User/save_user_address", "token", token, "address", "1 Home Road", "name", "Me",
				"mobile", "13900000000", "latitude", "23.13", "longitude", "113.27").getJSONObject("data").getString("address_id");
		String from = api("User/save_user_buy_address", "token", token, "address", "Market Street",
				"latitude", "23.12", "longitude", "113.30").getJSONObject("data").getString("address_id");
		return api("Order/buy_add", "token", token, "name", "Milk and bread", "destination", to, "wheretobuy", from,
				"items_price_range", "1", "weight_range", "1").getJSONObject("data").getString("order_id");
	}

	/** From the launcher through the first-run guide to the home screen. */
	private static ActivityController<NewHomeActivity> startedHome() {
		Activity guide = AppDriver.launch();
		// On a fresh process the launcher must land on the first-run guide; its button records the
		// intent that home is built from.
		assertEquals(WelcomePageActivity.class, guide.getClass());
		guide.findViewById(R.id.btn_welcome).performClick();
		return Robolectric.buildActivity(NewHomeActivity.class, shadowOf(guide).getNextStartedActivity()).setup();
	}

	private static View meTab(NewHomeActivity home) {
		home.findViewById(R.id.f_my).performClick();
		// The Me tab is filled in after the tap, so the test waits for its user-info view and
		// returns that view's root for lookups.
		assertTrue(waitFor(() -> home.findViewById(R.id.lay_user_info) != null, 4000));
		return home.findViewById(R.id.lay_user_info).getRootView();
	}

	/** The description of the city the app runs in on a fresh start (no city chosen). */
	private static JSONObject defaultCity() throws Exception {
		// Opening the asset inside try-with-resources closes it even when the JSON fails to parse.
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("City/default/description.json")) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Starts the app, passes the first-run guide and registers a new user on the app's login screen. */
	private static NewHomeActivity loggedInHome() {
		ActivityController<NewHomeActivity> controller = startedHome();
		NewHomeActivity home = controller.get();
		meTab(home).findViewById(R.id.lay_user_info).performClick();
		// Home is paused while the login screen runs and resumed afterwards, so it takes up the
		// new session the way it would after returning from login.
		controller.pause();
		Activity login = AppDriver.start(shadowOf(home).getNextStartedActivity());
		assertEquals(LoginActivity.class, login.getClass());
		((EditText) login.findViewById(R.id.phone_value)).setText("139" + (10000000 + RND.nextInt(89999999)));
		login.findViewById(R.id.vcode_send).performClick();
		EditText vcode = login.findViewById(R.id.vcode_value);
		// The verification code is filled in by the app, and the nickname row shows only for a new
		// number, so both are awaited before confirming.
		assertTrue(waitFor(() -> vcode.length() > 0 && login.findViewById(R.id.lay_nick).isShown(), 8000));
		((EditText) login.findViewById(R.id.nick_value)).setText("Chatter");
		login.findViewById(R.id.login_confirm).performClick();
		// The login screen finishes on success; a failed login times out here and fails the test.
		assertTrue(waitFor(login::isFinishing, 8000));
		controller.resume();
		return home;
	}

	/** Opens the assistant chat as the push notification of a bbto:assistant link does. */
	private static ActivityController<ConversationActivity> openAssistant(NewHomeActivity home) {
		// FLAG_ACTIVITY_NEW_TASK matches a start from the application context, as a notification
		// makes it; the extras route home to the assistant.
		Intent push = new Intent(home.getApplicationContext(), NewHomeActivity.class);
		push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		push.putExtra("isSwithUrl", "ture");
		push.putExtra("url", "bbto:assistant");
		Activity target = AppDriver.start(push);
		Intent[] next = new Intent[1];
		// Home forwards the link by starting ConversationActivity, which is captured and then
		// built with its own controller.
		assertTrue(waitFor(() -> (next[0] = shadowOf(target).getNextStartedActivity()) != null, 4000));
		assertEquals(ConversationActivity.class.getName(), next[0].getComponent().getClassName());
		// From here frames follow the app's clock (see waitFor): in a frozen clock the chat list's
		// smooth scroll never ends.
		ShadowChoreographer.setPaused(true);
		ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class, next[0]).setup();
		// The time a user takes to start typing: the chat joins, subscribes and loads its history.
		waitFor(() -> false, 2000);
		return chat;
	}

	private static void send(ConversationActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_area)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	private static List<MessageData> rows(ConversationActivity chat) {
		// Reads the message rows straight from the chat list's ImListAdapter rather than from the
		// views, so rows that are scrolled off screen count as well.
		return ((ImListAdapter) ((ListView) chat.findViewById(R.id.l_list)).getAdapter()).getDdataList();
	}

	private static MessageData row(ConversationActivity chat, String text) {
		// Returns the first row whose body text matches; when none does, the error lists all row
		// texts.
		for (MessageData m : rows(chat)) {
			if (text.equals(m.getBody().getText())) {
				return m;
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(chat));
	}

	private static boolean photoSent(ConversationActivity chat) {
		for (MessageData m : rows(chat)) {
			String url = m.getBody().getImg_url();
			if (url != null && url.startsWith(Backend.HOST + "/files/") && m.getSendStatues() == SendStatus.SUCCESS) {
				return true;
			}
		}
		return false;
	}

	/** Taps the chat's add button and an item of the menu it pops up; returns the screen that item asks for. */
	private static Intent addMenu(ConversationActivity chat, int item) {
		// The add button pops up a menu; the item's tap must start an activity, which is returned
		// so its result can be fed back.
		chat.findViewById(R.id.tv_add).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(item).performClick();
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/** Gives the device a last known position, as a phone with location on has. */
	private static void placeDevice(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = app.getSystemService(LocationManager.class);
		// A network-provider location with 20 m accuracy and the current time; the provider is
		// also enabled, because a disabled provider's last location may be ignored.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	private static View visibleView(View root, int id) {
		// Depth-first search that returns the first view with the id that isShown() reports, which
		// requires every ancestor to be visible too.
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = visibleView(((ViewGroup) root).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Collects each row's body text in list order; rows without text add null.
	 */
	private static List<String> texts(ConversationActivity chat) {
		List<String> out = new ArrayList<>();
		for (MessageData m : rows(chat)) {
			out.add(m.getBody().getText());
		}
		return out;
	}

	/** Like AppDriver.waitFor, but the app's clock runs along, so its timers (retries, delays) fire. */
	private static boolean waitFor(BooleanSupplier done, long millis) {
		// Each round idles the main looper for the real time since the last round, at least 1 ms;
		// after 25 ms of wall time, for example, it runs 25 ms of posted tasks.
		long last = System.currentTimeMillis();
		long end = last + millis;
		while (System.currentTimeMillis() < end) {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
			last = now;
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				// Checks about every 20 ms. An interrupt ends the wait as a failure, and after the
				// deadline the condition gets one last check.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return done.getAsBoolean();
	}
}
