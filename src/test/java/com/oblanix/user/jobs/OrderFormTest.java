/*
 * Drives the app's buy, send and take order forms under Robolectric, from the first-run guide and
 * home screen to the pay popup, then reads the saved order back through a test hook of the
 * backend. Screens are walked by taking the intent the current activity recorded as started and
 * starting it with AppDriver or a kept ActivityController. Answers of pickers, coupon lists and
 * search screens are handed back by hand with receiveResult. Because labels and lists fill from
 * network answers, the helpers poll with AppDriver.waitFor rather than asserting at once. Two
 * further tests cover the pay button's checks and the address picker's history, favourites, labels
 * and clearing.
 */
package com.oblanix.user.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblanix.backend.Backend;
import com.oblanix.user.AppDriver;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.ui.activity.ActivityAddress;
import com.oblanix.user.ui.activity.ActivityOrderDetail;
import com.oblanix.user.ui.activity.BaseOrderActivity;
import com.oblanix.user.ui.activity.LoginActivity;
import com.oblanix.user.ui.activity.NewBuyActivity;
import com.oblanix.user.ui.activity.NewSendActivity;
import com.oblanix.user.ui.activity.NewTakeActivity;
import com.oblanix.user.ui.activity.PoiSearchActivityNew;
import com.oblanix.user.ui.pop.PopPay;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/** Buy, send and take order forms, and picking an address, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderFormTest {

	/**
	 * Counter mixed into every generated phone number, incremented on each logIn call, so two
	 * sign-ups in the same microsecond still get different numbers.
	 */
	private static int phones;

	@After
	public void newProcess() {
		// Runs after every test, including failed ones.
		AppDriver.newProcess();
	}

	@Test
	public void buyForMeFromHomeToPayPopupAndOrderDetail() throws Exception {
		// The fix is placed before the home screen opens, so any position lookup made while the
		// forms start can already find it.
		placeDevice(23.1290, 113.2640);
		Activity home = home();
		// The login screen is started directly from home, so the form's later pay tap meets a
		// logged-in user and goes to the pay popup instead of to login.
		logIn(AppDriver.start(new Intent(home, LoginActivity.class)));
		home.findViewById(R.id.btn_buy).performClick();
		// Tapping the buy button only records the started intent; open runs that activity.
		Activity buy = open(home).get();
		assertEquals(NewBuyActivity.class, buy.getClass());

		// a hot tag of UserV3Index/service_listing gives the title, its keyword chip adds to it
		AdapterView<?> grid = first(buy.findViewById(R.id.l_grid), AdapterView.class);
		// With a null view, position 0 and id 0, this taps the first hot tag, whose name becomes
		// the title before the chip adds to it.
		grid.performItemClick(null, 0, 0);
		chip(buy, "Soy milk");
		// The title is the tag, a colon, then the chip text.
		assertEquals("Buy Breakfast:Soy milk", text(buy, R.id.et_title));

		// Row 0 of the nearby list becomes the delivery address and row 1 the place to buy, and
		// the fee row then shows the distance between them.
		pick(buy, R.id.tv_add_to, 0);
		pick(buy, R.id.tv_add_from, 1);
		assertShows("Service fee\n0.7 km", buy, R.id.tv_distance);
		((EditText) buy.findViewById(R.id.et_remark)).setText("Less sugar");
		((EditText) buy.findViewById(R.id.et_tips)).setText("5");
		// Expected total with the tip of 5 and no coupon.
		assertShows("$15", buy, R.id.tv_need_topay);
		// a coupon taken and then given up takes nothing off when the tip is typed again
		coupon(buy, coupons -> ((ListView) coupons.findViewById(R.id.list_cupon)).performItemClick(null, 0, 0));
		assertShows("$7", buy, R.id.tv_need_topay);
		coupon(buy, coupons -> coupons.findViewById(R.id.btn_select_no).performClick());
		((EditText) buy.findViewById(R.id.et_tips)).setText("5");
		// Typing the same tip again makes the form work out the total anew, which must come back
		// to $15.
		assertShows("$15", buy, R.id.tv_need_topay);
		buy.findViewById(R.id.btn_pay).performClick();
		// Creating the order goes over the network, hence the longer ten-second wait.
		assertTrue(AppDriver.waitFor(() -> popup() instanceof PopPay && popup().isShowing(), 10000));

		// Closing the pay popup sends the user to the order detail, whose intent carries the new
		// order id in the "data" extra.
		popup().getContentView().findViewById(R.id.btn_close).performClick();
		Intent detail = shadowOf(buy).getNextStartedActivity();
		assertEquals(ActivityOrderDetail.class.getName(), detail.getComponent().getClassName());
		// The backend's test hook returns the stored order as JSON, so the fields the form sent
		// can be checked.
		JSONObject order = backend("order?order_id=" + detail.getStringExtra("data"));
		assertEquals("Buy Breakfast:Soy milk", order.getString("name"));
		assertEquals("Less sugar", order.getString("remark_text"));
		// The tip of 5 is stored with two decimals.
		assertEquals("5.00", order.getString("tips_amount"));
		assertTrue(order.getJSONObject("destination").getString("address").contains("Sun Yat-sen Memorial Hall"));
		assertTrue(order.getJSONObject("wheretobuy").getString("address").contains("Yuexiu Park"));
		// The detail screen is also started, to check that it loads and shows the order's title.
		Activity shown = AppDriver.start(detail);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(shown.getWindow().getDecorView()).contains("Buy Breakfast:Soy milk"), 8000));
	}

	@Test
	public void sendFromHomeToPayPopup() throws Exception {
		placeDevice(23.1190, 113.2670);
		Activity home = home();
		logIn(AppDriver.start(new Intent(home, LoginActivity.class)));
		home.findViewById(R.id.btn_send).performClick();
		Activity send = open(home).get();
		assertEquals(NewSendActivity.class, send.getClass());

		chip(send, "Bouquet");
		pick(send, R.id.tv_add_from, 0);
		// Send takes the start address from row 0 and the delivery address from row 2 of the
		// nearby list.
		pick(send, R.id.tv_add_to, 2);
		((EditText) send.findViewById(R.id.tv_name)).setText("Bo Receiver");
		((EditText) send.findViewById(R.id.tv_phone)).setText("13800000001");
		send.findViewById(R.id.btn_pay).performClick();
		assertTrue(AppDriver.waitFor(() -> popup() instanceof PopPay && popup().isShowing(), 10000));

		popup().getContentView().findViewById(R.id.btn_close).performClick();
		JSONObject order = backend("order?order_id=" + shadowOf(send).getNextStartedActivity().getStringExtra("data"));
		// The send form's type as the backend stores it.
		assertEquals("4", order.getString("type_id"));
		assertEquals("Bouquet", order.getString("name"));
		assertEquals("Bo Receiver", order.getJSONObject("destination").getString("name"));
		// For a send, the start address is stored under "wheretosend" and the receiver under
		// "destination".
		assertTrue(order.getJSONObject("wheretosend").getString("address").contains("Haizhu Square"));
	}

	@Test
	public void takeFromHomeToPayPopup() throws Exception {
		placeDevice(23.1290, 113.2640);
		Activity home = home();
		logIn(AppDriver.start(new Intent(home, LoginActivity.class)));
		home.findViewById(R.id.btn_take).performClick();
		Activity take = open(home).get();
		assertEquals(NewTakeActivity.class, take.getClass());

		chip(take, "Keys");
		pick(take, R.id.tv_add_from, 2);
		pick(take, R.id.tv_add_to, 0);
		((EditText) take.findViewById(R.id.tv_name_1)).setText("Cy Sender");
		((EditText) take.findViewById(R.id.tv_phone_1)).setText("13800000002");
		take.findViewById(R.id.btn_pay).performClick();
		assertTrue(AppDriver.waitFor(() -> popup() instanceof PopPay && popup().isShowing(), 10000));

		popup().getContentView().findViewById(R.id.btn_close).performClick();
		JSONObject order = backend("order?order_id=" + shadowOf(take).getNextStartedActivity().getStringExtra("data"));
		// The take form's type as the backend stores it.
		assertEquals("2", order.getString("type_id"));
		assertEquals("Keys", order.getString("name"));
		// For a take, the sender's contact typed in the "_1" fields is stored under "wheretosend"
		// and the delivery address under "destination".
		assertEquals("Cy Sender", order.getJSONObject("wheretosend").getString("name"));
		assertTrue(order.getJSONObject("destination").getString("address").contains("Sun Yat-sen Memorial Hall"));
	}

	/** The checks of the pay button: title, addresses, login, contacts, service area. */
	@Test
	public void payChecksTitleAddressLoginContactAndServiceArea() {
		// No device position and no login: addresses are answered directly, and the login step is
		// itself one of the checks.
		Activity home = home();
		home.findViewById(R.id.btn_send).performClick();
		// The controller is kept so the form can be paused and resumed after the login screen.
		ActivityController<? extends Activity> controller = open(home);
		Activity send = controller.get();
		View pay = send.findViewById(R.id.btn_pay);

		// An empty title is rejected first, before any address check.
		pay.performClick();
		assertEquals("Please enter the item name", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.et_title)).setText("Flowers");
		pay.performClick();
		assertEquals("Please enter the detailed address", ShadowToast.getTextOfLatestToast());

		// Both addresses are given as synthetic picker answers, without opening the picker.
		answer(send, R.id.tv_add_from, "Haizhu Square, Yuexiu District", 23.1190, 113.2670);
		answer(send, R.id.tv_add_to, "Yuejiang West Road, Haizhu District", 23.1066, 113.3245);
		pay.performClick();
		// Not yet logged in, so the pay tap starts the login screen rather than any popup.
		Intent login = shadowOf(send).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		logIn(AppDriver.start(login));
		// After login, the form goes through pause and resume, as it would on returning to it from
		// the login screen.
		controller.pause().resume();

		pay.performClick();
		assertEquals("Please enter the receiver's name and phone", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.tv_name)).setText("Di Receiver");
		((EditText) send.findViewById(R.id.tv_phone)).setText("13800000003");
		((EditText) send.findViewById(R.id.tv_name_1)).setText("");
		pay.performClick();
		assertEquals("Please enter the sender's name", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.tv_name_1)).setText("Ed Sender");

		// A start address far away is reported first, before the delivery address is checked.
		answer(send, R.id.tv_add_from, "Tian'anmen Square, Dongcheng District", 39.9087, 116.3975);
		answer(send, R.id.tv_add_to, "Yuejiang West Road, Haizhu District", 23.1066, 113.3245);
		pay.performClick();
		// The area checks answer with a dialog, not a toast.
		assertEquals("The sending address is outside our service area.", dialogText());
		// Dismissed so the next getLatestDialog returns the new dialog.
		ShadowDialog.getLatestDialog().dismiss();
		answer(send, R.id.tv_add_from, "Haizhu Square, Yuexiu District", 23.1190, 113.2670);
		answer(send, R.id.tv_add_to, "Tian'anmen Square, Dongcheng District", 39.9087, 116.3975);
		pay.performClick();
		assertEquals("The delivery address is outside our service area.", dialogText());
		// A failed check leaves the pay button enabled for another try.
		assertTrue(pay.isEnabled());
	}

	@Test
	public void pickAddressNearbyOrBySearchInCity() {
		placeDevice(23.1290, 113.2640);
		Activity home = home();
		home.findViewById(R.id.btn_send).performClick();
		Activity send = open(home).get();

		send.findViewById(R.id.tv_add_to).performClick();
		// The address field starts the picker for a result; AppDriver.start runs it.
		ShadowActivity.IntentForResult request = shadowOf(send).getNextStartedActivityForResult();
		Activity poi = AppDriver.start(request.intent);
		ListView nearby = poi.findViewById(R.id.list_add);
		// The nearby list fills around the device position.
		assertTrue(AppDriver.waitFor(() -> nearby.getAdapter().getCount() > 0, 8000));

		// the place search: ActivityAddress, first near the device, then "keyword" order in the city
		poi.findViewById(R.id.btn_search).performClick();
		ShadowActivity.IntentForResult search = shadowOf(poi).getNextStartedActivityForResult();
		Activity address = AppDriver.start(search.intent);
		assertEquals(ActivityAddress.class, address.getClass());
		ListView found = address.findViewById(R.id.list_add);
		assertTrue(AppDriver.waitFor(() -> found.getAdapter().getCount() > 0, 8000));
		EditText keyword = address.findViewById(R.id.keyword);
		keyword.setText("Canton");
		// The search key runs the keyword search, which at first yields no rows; switching to
		// keyword order then yields the single match.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(AppDriver.waitFor(() -> found.getAdapter().getCount() == 0, 8000));
		address.findViewById(R.id.btn_order_key).performClick();
		assertTrue(AppDriver.waitFor(() -> found.getAdapter().getCount() == 1, 8000));
		found.performItemClick(null, 0, 0);
		// The search screen's answer is handed back to the picker.
		shadowOf(poi).receiveResult(search.intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());

		// The picker now shows the place chosen in the search.
		assertEquals("Yuejiang West Road, Haizhu District", text(poi, R.id.tv_currentadd));
		((EditText) poi.findViewById(R.id.et_detail)).setText("Canton Tower, gate B");
		poi.findViewById(R.id.btn_confirm).performClick();
		Intent result = shadowOf(poi).getResultIntent();
		// The picker ends with MAPRESULTCODE and the chosen latitude, compared to within 1e-6.
		assertEquals(BaseOrderActivity.MAPRESULTCODE, shadowOf(poi).getResultCode());
		assertEquals(23.1066, result.getDoubleExtra("lat", 0), 1e-6);
		shadowOf(send).receiveResult(request.intent, shadowOf(poi).getResultCode(), result);
		// The field shows the address followed directly by the typed detail, with no separator.
		assertEquals("Yuejiang West Road, Haizhu DistrictCanton Tower, gate B", text(send, R.id.tv_add_to));
	}

	/** On a common phone size: with the form's start address the picker also shows its detail row above the list. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void addressHistoryFavouritesLabelsAndClearing() throws Exception {
		placeDevice(23.1290, 113.2640);
		Activity home = home();
		home.findViewById(R.id.btn_take).performClick();
		Activity take = open(home).get();
		take.findViewById(R.id.tv_add_to).performClick();
		Activity poi = AppDriver.start(shadowOf(take).getNextStartedActivityForResult().intent);
		poi.findViewById(R.id.btn_history).performClick();
		// Before login there is no history to show.
		assertEquals("No recent addresses", text(poi, R.id.tv_nodata));
		poi.finish();

		// addresses the user ordered to before (User/save_user_address), then the same screen logged in
		String phone = logIn(AppDriver.start(new Intent(home, LoginActivity.class)));
		// Two saved addresses give a history of three rows: both addresses, newest first, and the
		// clearing footer.
		saveAddress(phone, "Haizhu Square", 23.1190, 113.2670);
		saveAddress(phone, "Pearl Bakery", 23.1282, 113.2741);
		take.findViewById(R.id.tv_add_to).performClick();
		poi = AppDriver.start(shadowOf(take).getNextStartedActivityForResult().intent);
		ListView list = poi.findViewById(R.id.list_add);
		poi.findViewById(R.id.btn_history).performClick();
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 3, 8000));
		assertEquals("Pearl Bakery", ((TextView) list.getChildAt(0).findViewById(R.id.add_name)).getText().toString());

		// label the first as "home": it moves to the favourites
		list.getChildAt(0).findViewById(R.id.delete_item).performClick();
		Dialog types = ShadowDialog.getLatestDialog();
		types.findViewById(R.id.tv_home).performClick();
		types.findViewById(R.id.btn_sure).performClick();
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 2, 8000));
		poi.findViewById(R.id.btn_favourite).performClick();
		// Waits until the favourites list is shown and laid out, so child 0 exists before it is
		// read.
		assertTrue(AppDriver.waitFor(() -> list.isShown() && list.getAdapter().getCount() == 1 && list.getChildCount() == 1, 8000));
		assertEquals("Pearl Bakery", ((TextView) list.getChildAt(0).findViewById(R.id.add_name)).getText().toString());

		// remove the label, then clear the history
		list.getChildAt(0).findViewById(R.id.delete_item).performClick();
		// Confirming on the labelled row removes the label and empties the favourites.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 0, 8000));
		poi.findViewById(R.id.btn_history).performClick();
		// The unlabelled address is back in the history, which again holds two addresses and the
		// footer.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 3, 8000));
		// the list's footer, below the map: "Clear search history"
		View footer = list.getAdapter().getView(2, null, list);
		assertEquals("Clear search history", ((TextView) footer).getText().toString());
		footer.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		// After clearing, the list is hidden and the empty text shows instead.
		assertTrue(AppDriver.waitFor(() -> list.getVisibility() == View.GONE, 8000));
		assertEquals("No recent addresses", text(poi, R.id.tv_nodata));
	}

	// ---- helpers ----

	private static <T> T first(View root, Class<T> type) {
		// A one-element array lets the lambda store the view it found.
		Object[] found = new Object[1];
		// The result of waitFor is ignored; the assertNotNull below reports a miss.
		AppDriver.waitFor(() -> (found[0] = find(root, type, null)) != null, 8000);
		assertNotNull(found[0]);
		return type.cast(found[0]);
	}

	private static Object find(View v, Class<?> type, String text) {
		// Depth-first search returning the first match in child order; a text is compared only
		// when given, and then the matched view must be a TextView.
		if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Object f = find(((ViewGroup) v).getChildAt(i), type, text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Taps a keyword chip of the hot tags (TipsView). */
	private static void chip(Activity form, String text) {
		View chips = form.findViewById(R.id.gird_hot);
		// The chip text is the failure message, so a missing chip is named.
		assertTrue(text, AppDriver.waitFor(() -> find(chips, TextView.class, text) != null, 8000));
		click(chips, text);
	}

	private static void click(View root, String text) {
		TextView view = (TextView) find(root, TextView.class, text);
		assertNotNull(text, view);
		view.performClick();
	}

	/** Waits for the text a network answer puts into a view. */
	private static void assertShows(String expected, Activity a, int id) {
		// The wait's result is ignored so that assertEquals reports the text actually shown.
		AppDriver.waitFor(() -> expected.equals(text(a, id)), 8000);
		assertEquals(expected, text(a, id));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		// Reads the message view of the most recently shown dialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
	}

	/** Opens the coupon list from the form, lets the user choose there and hands the answer back. */
	private static void coupon(Activity form, Consumer<Activity> choose) {
		form.findViewById(R.id.tv_coupon).performClick();
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		Activity coupons = AppDriver.start(request.intent);
		ListView list = coupons.findViewById(R.id.list_cupon);
		// The adapter may still be null before the coupons load, hence both checks.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000));
		choose.accept(coupons);
		// The coupon screen's answer reaches the form as if it had finished normally.
		shadowOf(form).receiveResult(request.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
	}

	private static PopupWindow popup() {
		// The latest popup of the whole application, which may be an older one; callers check its
		// type and whether it is showing.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Gives the device a last known position (network provider), as a phone with location on has. */
	private static void placeDevice(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted so the app may read the fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = app.getSystemService(LocationManager.class);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		// The provider must be enabled as well as hold a last known location.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	/** From the launcher through the first-run guide to the home screen. */
	private static Activity home() {
		Activity guide = AppDriver.launch();
		guide.findViewById(R.id.btn_welcome).performClick();
		return AppDriver.follow(guide);
	}

	/** A new user signs up on the login screen (the backend answers the code, the app fills it in). */
	private static String logIn(Activity login) {
		// Eleven digits: "139" and eight more from microseconds plus the counter, modulo 100000000
		// and zero-padded; for example 1234567 gives "13901234567".
		String phone = "139" + String.format("%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
		((EditText) login.findViewById(R.id.phone_value)).setText(phone);
		login.findViewById(R.id.vcode_send).performClick();
		EditText code = login.findViewById(R.id.vcode_value);
		// The backend answers the code and the app fills it in, so a non-empty field means it
		// arrived.
		assertTrue(AppDriver.waitFor(() -> code.length() > 0, 8000));
		((EditText) login.findViewById(R.id.nick_value)).setText("Ann " + phone.substring(7));
		login.findViewById(R.id.login_confirm).performClick();
		// A finishing login screen marks a successful sign-up.
		assertTrue(AppDriver.waitFor(login::isFinishing, 8000));
		return phone;
	}

	/** Starts the activity the given one started, keeping its controller. */
	private static ActivityController<? extends Activity> open(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		try {
			// asSubclass throws a ClassCastException if the started component is not an Activity.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// setup takes the activity through create, start and resume to a visible state;
			// returning the controller lets callers drive it further.
			return Robolectric.buildActivity(type, next).setup();
		} catch (ClassNotFoundException e) {
			// The checked exception is rethrown unchecked so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** Taps an address field, picks a row of the nearby list and confirms; the result goes back to the form. */
	private static void pick(Activity form, int field, int row) {
		form.findViewById(field).performClick();
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		// Every address field here must open the nearby-places picker.
		assertEquals(PoiSearchActivityNew.class.getName(), request.intent.getComponent().getClassName());
		Activity poi = AppDriver.start(request.intent);
		ListView list = poi.findViewById(R.id.list_add);
		// Waits until the requested row exists.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() > row, 8000));
		// Taps the row with a null view, using the row number as both position and id.
		list.performItemClick(null, row, row);
		poi.findViewById(R.id.btn_confirm).performClick();
		// Confirming must finish the picker, which makes its result available.
		assertTrue(poi.isFinishing());
		shadowOf(form).receiveResult(request.intent, shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());
		// The condition never holds, so this waits out the full second, giving the form time to
		// handle the new address.
		AppDriver.waitFor(() -> false, 1000);
	}

	/** Taps an address field and answers as the address picker does when a place is confirmed there. */
	private static void answer(Activity form, int field, String address, double lat, double lng) {
		form.findViewById(field).performClick();
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		// Extras in the shape the picker returns; an empty detail leaves only the address in the
		// field.
		Intent result = new Intent().putExtra("add", address).putExtra("adddetail", "")
				.putExtra("lat", lat).putExtra("lon", lng).putExtra("add_id", 0);
		// Uses the same result code the picker answers with when a place is confirmed.
		shadowOf(form).receiveResult(request.intent, BaseOrderActivity.MAPRESULTCODE, result);
		AppDriver.waitFor(() -> false, 500);
	}

	private static JSONObject backend(String hook) throws Exception {
		// A GET on the backend's test path, whose body is parsed as one JSON object.
		try (InputStream in = new URL(Backend.HOST + "/_test/" + hook).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** An address as an earlier order saved it (User/save_user_address with the app's session). */
	private static void saveAddress(String phone, String place, double lat, double lng) throws Exception {
		// The form body carries the app's session token; only the address, itself a small JSON
		// object, is URL-encoded.
		String form = "token=" + KMApplication.getInstance().getToken() + "&name=Ann&mobile=" + phone + "&address="
				+ URLEncoder.encode(new JSONObject().put("specific", "").put("address", place).toString(), "UTF-8")
				+ "&latitude=" + lat + "&longitude=" + lng;
		// setDoOutput switches HttpURLConnection from GET to POST.
		HttpURLConnection c = (HttpURLConnection) new URL(Backend.API + "/User/save_user_address").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the answer sends the request; an "error" of 0 means the address was saved.
		assertEquals(0, new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("error"));
	}
}
