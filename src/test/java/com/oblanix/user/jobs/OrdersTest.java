/*
 * These Robolectric tests follow a buy, send or assistant order from the Orders tab through its
 * later screens, as a signed-in user. Each test runs homeLoggedIn first: it opens the app, signs
 * up a new phone number over the API, and stores the session in the static token that every later
 * api call, order and state use. Orders are placed and paid over the API. Backend.setOrderState
 * moves an order on, and push makes the app notice the change. Each check then reads either the
 * screens or the backend's Order/info.
 */
package com.oblanix.user.jobs;

import static com.oblanix.user.AppDriver.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.oblanix.backend.Backend;
import com.oblanix.user.AppDriver;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.Entity.UserInfo;
import com.oblanix.user.network.Entity.UserLogin;
import com.oblanix.user.service.KMService;
import com.oblanix.user.ui.activity.ActivityMapLine;
import com.oblanix.user.ui.activity.ActivityOrderDetail;
import com.oblanix.user.ui.activity.ActivityReview;
import com.oblanix.user.ui.activity.AssitDetailActivity;
import com.oblanix.user.ui.activity.BillDetailActivity;
import com.oblanix.user.ui.activity.NewBuyActivity;
import com.oblanix.user.ui.dialog.DialogSure;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The orders of a logged-in user from the Orders tab. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	@After
	public void newProcess() {
		AppDriver.newProcess();
	}

	@Test
	public void listShowsTabsBadgeAndRoutesTaps() {
		// The three orders are left in different states, so each one lands in a different place.
		// The searching order keeps the state that payment gives it. The pricing order waits on
		// the user to confirm a price, and the done order has been received.
		Activity home = homeLoggedIn();
		String searching = buyOrder();
		String pricing = buyOrder();
		Backend.setOrderState(pricing, "buy_tasker_update_price");
		String done = buyOrder();
		Backend.setOrderState(done, "user_receipt");
		ordersTab(home);
		ListView list = home.findViewById(R.id.order_list);
		// The default tab is expected to list only the two unfinished orders. The done order in
		// user_receipt only appears after btn_finish switches the list.
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 2, 5000));
		// The badge is found as icon_tag beside l_tab, through their shared parent, and not by a
		// global id lookup.
		TextView badge = ((View) home.findViewById(R.id.l_tab).getParent()).findViewById(R.id.icon_tag);
		assertTrue(AppDriver.waitFor(() -> badge.getVisibility() == View.VISIBLE, 3000));
		assertEquals("1", badge.getText().toString());

		// The list is not in creation order, so position 0 is the pricing order. It opens the map
		// screen with its id under "data", while the searching order at position 1 opens the
		// detail screen.
		Intent tap = tap(home, list, 0);
		assertEquals(ActivityMapLine.class.getName(), tap.getComponent().getClassName());
		assertEquals(pricing, tap.getStringExtra("data"));
		tap = tap(home, list, 1);
		assertEquals(ActivityOrderDetail.class.getName(), tap.getComponent().getClassName());
		assertEquals(searching, tap.getStringExtra("data"));

		home.findViewById(R.id.btn_finish).performClick();
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 1, 5000));
		assertTrue(AppDriver.texts(list).contains(home.getString(R.string.waiting_for_review)));
		tap = tap(home, list, 0);
		// The finished list hands the whole order to its next screen as a serialized
		// BuyOrderEntity under "orderInfo", and not just its id.
		assertEquals(done, ((BuyOrderEntity) tap.getSerializableExtra("orderInfo")).getOrder_id());

		// The cancelled tab has no orders in this test, so the no-data view is the expected
		// result.
		home.findViewById(R.id.btn_cancel).performClick();
		assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.v_nodata).getVisibility() == View.VISIBLE, 5000));
	}

	@Test
	public void pullUpLoadsTheNextPage() {
		Activity home = homeLoggedIn();
		// Eleven orders are one more than the first page of ten, so the last one can only come
		// from a second page.
		for (int i = 0; i < 11; i++) {
			buyOrder();
		}
		ordersTab(home);
		ListView list = home.findViewById(R.id.order_list);
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 10, 5000));
		View refresh = home.findViewById(R.id.l_refresh);
		// Selecting row 9, the last loaded row, puts the list at its bottom, which a pull-up needs
		// before it loads more.
		list.setSelection(9);
		AppDriver.settle();
		// The drag runs upward from y 400 to y 50 over the refresh layout, acting as a pull-up
		// that asks for the next page.
		drag(refresh, 400, 50);
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 11, 5000));
	}

	@Test
	public void detailShowsSearchingOverlayThenTheOrder() {
		Activity home = homeLoggedIn();
		String id = buyOrder();
		ordersTab(home);
		ListView list = home.findViewById(R.id.order_list);
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 1, 5000));
		// The searching animation restarts itself for as long as the screen is open; frames are stepped by hand.
		ShadowChoreographer.setPaused(true);
		Activity detail = AppDriver.start(tap(home, list, 0));
		AppDriver.settle();
		// l_ordering is the overlay shown while the order is still looking for a helper.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.l_ordering).getVisibility());
		assertEquals("Paid, finding a helper", ((TextView) detail.findViewById(R.id.tv_detail)).getText().toString());
		// Clicking ab_item_1 brings up the order itself. Its texts should hold the item name given
		// in order and the order id set into the order_id string.
		detail.findViewById(R.id.ab_item_1).performClick();
		List<String> texts = AppDriver.texts(detail.findViewById(R.id.l_detail));
		assertTrue(texts.toString(), texts.contains("Milk and bread"));
		assertTrue(texts.toString(), texts.contains(detail.getString(R.string.order_id, id)));
	}

	@Test
	public void assistantOrderOpensAssistantDetail() throws Exception {
		Activity home = homeLoggedIn();
		// An assistant order is created over the API with only its content and is not paid. The
		// detail screen is therefore expected to offer the confirm-payment button.
		api("OrderAssistant/add", "token", token, "content", "Queue for concert tickets");
		ordersTab(home);
		ListView list = home.findViewById(R.id.order_list);
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 1, 5000));
		Activity detail = AppDriver.start(tap(home, list, 0));
		assertEquals(AssitDetailActivity.class, detail.getClass());
		List<String> texts = AppDriver.texts(detail.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Queue for concert tickets"));
		assertTrue(texts.toString(), texts.contains(detail.getString(R.string.button_confirm_payment)));
	}

	@Test
	public void mapShowsRouteAndHelperAndCallsHim() throws Exception {
		Activity home = homeLoggedIn();
		String id = buyOrder();
		Backend.setOrderState(id, "buy_tasker_goto_buy");
		ordersTab(home);
		ListView list = home.findViewById(R.id.order_list);
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 1, 5000));
		Activity map = AppDriver.start(tap(home, list, 0));
		assertEquals(ActivityMapLine.class, map.getClass());
		AMap amap = findMap(map.findViewById(R.id.v_map)).getMap();
		JSONObject helper = api("Order/tasker_lbs", "token", token, "order_id", id).getJSONObject("data");
		// The first two points are the buy-from address (23.12, 113.30) and the delivery address
		// (23.13, 113.27) that order saves. The third is wherever the backend reports the helper
		// to be. The marker list fills in asynchronously, hence the wait.
		assertTrue(AppDriver.waitFor(() -> hasMarker(amap, 23.12, 113.30) && hasMarker(amap, 23.13, 113.27)
				&& hasMarker(amap, helper.optDouble("latitude"), helper.optDouble("longitude")), 5000));
		List<String> texts = AppDriver.texts(map.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("The helper is going to buy"));
		map.findViewById(R.id.btn_call).performClick();
		Intent call = shadowOf(map).getNextStartedActivity();
		// Only the tel: scheme is checked, so the helper's actual number does not matter here.
		assertTrue(call.getData().toString(), call.getData().toString().startsWith("tel:"));

		// Once the order moves to a price update and the push arrives, the map screen closes
		// itself and opens the bill.
		Backend.setOrderState(id, "buy_tasker_update_price");
		push(id);
		assertTrue(AppDriver.waitFor(() -> map.isFinishing(), 5000));
		Intent next = shadowOf(map).getNextStartedActivity();
		assertEquals(BillDetailActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void confirmThePriceThenPayForTheGoods() throws Exception {
		Activity home = homeLoggedIn();
		String id = buyOrder();
		Backend.setOrderState(id, "buy_tasker_update_price");
		Backend.setItemsPrice(id, 36.5);
		ordersTab(home);
		ListView list = home.findViewById(R.id.order_list);
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 1, 5000));
		// The pricing order opens the map screen first. follow takes the bill screen that the map
		// screen opens in turn.
		Activity bill = AppDriver.follow(AppDriver.start(tap(home, list, 0)));
		assertEquals(BillDetailActivity.class, bill.getClass());
		bill.findViewById(R.id.btn_confirm).performClick();
		// Confirming goes through a confirmation dialog; its sure button sends the confirmation to
		// the backend.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		Activity map = AppDriver.follow(bill);
		assertEquals(ActivityMapLine.class, map.getClass());
		assertEquals("buy_user_confirm_price", state(id));

		Backend.setOrderState(id, "buy_tasker_will_delivery");
		push(id);
		Activity pay = AppDriver.follow(map);
		assertEquals(BillDetailActivity.class, pay.getClass());
		pay.findViewById(R.id.btn_confirm).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The pay button becomes enabled only after the popup has loaded, so clicking it earlier
		// would do nothing.
		assertTrue(AppDriver.waitFor(() -> popup.getContentView().findViewById(R.id.btn_pay).isEnabled(), 5000));
		AppDriver.settle();
		popup.getContentView().findViewById(R.id.btn_pay).performClick();
		assertTrue(AppDriver.waitFor(() -> popup.getContentView().findViewById(R.id.l_pay_sucs).getVisibility() == View.VISIBLE, 5000));
		// Three seconds of main-looper time let the delayed step after the success panel run. That
		// step is what opens the order detail that follow then picks up.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Activity detail = AppDriver.follow(pay);
		assertEquals(ActivityOrderDetail.class, detail.getClass());
		assertEquals("buy_user_pay_items_price", state(id));
	}

	@Test
	public void signForReceiptOpensTheReview() throws Exception {
		Activity home = homeLoggedIn();
		// A send order uses Order/send_add, and its pick-up address goes in wheretosend instead of
		// wheretobuy.
		String id = order("Order/send_add", "wheretosend");
		Backend.setOrderState(id, "send_tasker_will_delivery");
		ordersTab(home);
		ListView list = home.findViewById(R.id.order_list);
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 1, 5000));
		Activity bill = AppDriver.follow(AppDriver.start(tap(home, list, 0)));
		assertEquals(BillDetailActivity.class, bill.getClass());
		// In the delivery state, the bill's confirm button becomes a sign-for-receipt button.
		assertEquals(bill.getString(R.string.confirm_order_sign), ((TextView) bill.findViewById(R.id.btn_confirm)).getText().toString());
		bill.findViewById(R.id.btn_confirm).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		Activity review = AppDriver.follow(bill);
		assertEquals(ActivityReview.class, review.getClass());
		assertEquals("user_receipt", state(id));
	}

	@Test
	public void cancelWithAChosenReason() throws Exception {
		Activity home = homeLoggedIn();
		String id = buyOrder();
		ordersTab(home);
		ListView list = home.findViewById(R.id.order_list);
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 1, 5000));
		// The searching animation never ends, so frames are stepped by hand.
		ShadowChoreographer.setPaused(true);
		Activity detail = AppDriver.start(tap(home, list, 0));
		detail.findViewById(R.id.btn_cancel).performClick();
		// The cancel screen is given the order id under "order_id". Starting it by hand lets this
		// test drive it.
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(id, next.getStringExtra("order_id"));
		Activity cancel = AppDriver.start(next);
		ListView reasons = cancel.findViewById(R.id.reason_list);
		// The choreographer is still paused, so only stepFrames can move time forward for the
		// reason list to load.
		assertTrue(stepFrames(() -> reasons.getCount() == 4, 5000));
		// The third reason, at position 2, is expected at the backend as cancel_type "3".
		reasons.performItemClick(reasons.getAdapter().getView(2, null, reasons), 2, 2);
		cancel.findViewById(R.id.btn_sub).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).toString().contains("Cancel this order?"));
		confirm.findViewById(R.id.btn_sure).performClick();
		// The first dialog asks whether to cancel. A second DialogSure appears after the cancel
		// call returns, and its sure button closes the cancel screen.
		assertTrue(stepFrames(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof DialogSure, 5000));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertTrue(cancel.isFinishing());
		JSONObject o = info(id);
		assertEquals("user_cancel", o.getString("state"));
		assertEquals("3", o.getString("cancel_type"));
	}

	@Test
	public void reviewBelowFourStarsWithReasonsThenHomePrompt() throws Exception {
		Activity home = homeLoggedIn();
		String id = buyOrder();
		Backend.setOrderState(id, "user_receipt");
		ordersTab(home);
		home.findViewById(R.id.btn_finish).performClick();
		ListView list = home.findViewById(R.id.order_list);
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 1, 5000));
		Activity review = AppDriver.follow(AppDriver.start(tap(home, list, 0)));
		assertEquals(ActivityReview.class, review.getClass());
		// A 3-star rating is below four stars, so the screen shows the grid of reasons to choose
		// from.
		rate(review, 3);
		AdapterView<?> reasons = review.findViewById(R.id.grid_reason);
		assertTrue(AppDriver.waitFor(() -> reasons.getAdapter().getCount() == 5, 5000));
		// Position 4 is the fifth reason, and it is expected back as review_type "5".
		reasons.performItemClick(null, 4, 4);
		((EditText) review.findViewById(R.id.et_suggest)).setText("came a bit late");
		review.findViewById(R.id.btn_sub).performClick();
		Activity detail = AppDriver.follow(review);
		assertEquals(ActivityOrderDetail.class, detail.getClass());
		JSONObject o = info(id);
		assertEquals("user_review", o.getString("state"));
		assertEquals("3", o.getJSONObject("review").getString("totalscore"));
		assertEquals("5", o.getJSONObject("review").getJSONArray("review_type").getString(0));
		// The backend is expected to hold the suggestion with its spaces gone: "came a bit late"
		// is stored as "cameabitlate".
		assertEquals("cameabitlate", o.getJSONObject("review").getString("review_reason"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.l_rating_detail).getVisibility());

		// A second received order that has not been reviewed makes a fresh launch show a prompt.
		// Its sure button is expected to switch to the Orders tab.
		String second = buyOrder();
		Backend.setOrderState(second, "user_receipt");
		Activity again = AppDriver.launch();
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogSure
				&& ShadowDialog.getLatestDialog().isShowing(), 5000));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertTrue(((RadioButton) again.findViewById(R.id.f_order)).isChecked());
	}

	@Test
	public void deleteAndResubmitFromTheLongPress() throws Exception {
		Activity home = homeLoggedIn();
		String done = buyOrder();
		Backend.setOrderState(done, "user_review");
		String cancelled = buyOrder();
		// Cancelled over the API with cancel_type "1", so this order shows only on the cancelled
		// tab.
		api("Order/cancel", "token", token, "order_id", cancelled, "cancel_type", "1");
		ordersTab(home);
		home.findViewById(R.id.btn_finish).performClick();
		ListView list = home.findViewById(R.id.order_list);
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 1, 5000));
		longPress(list, 0);
		// On a finished buy order, the long-press dialog's sure button resubmits it. It opens the
		// buy form filled with the old order.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		Intent again = shadowOf(home).getNextStartedActivity();
		assertEquals(NewBuyActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(done, ((BuyOrderEntity) again.getSerializableExtra("data")).getOrder_id());

		home.findViewById(R.id.btn_cancel).performClick();
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 1 && ((BuyOrderEntity) list.getItemAtPosition(0)).getOrder_id().equals(cancelled), 5000));
		longPress(list, 0);
		// On a cancelled order, the same dialog's cancel button deletes it. The backend's state
		// "3" list must then be empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.v_nodata).getVisibility() == View.VISIBLE, 5000));
		assertEquals(0, api("Order/user_order_list", "token", token, "state", "3").getJSONArray("data").length());
	}

	@Test
	public void checksNoRatingToastAndAssistantOrderIsNotResubmitted() throws Exception {
		Activity home = homeLoggedIn();
		String id = api("OrderAssistant/add", "token", token, "content", "Walk the dog").getJSONObject("data").getString("order_id");
		Backend.setOrderState(id, "user_receipt");
		ordersTab(home);
		home.findViewById(R.id.btn_finish).performClick();
		ListView list = home.findViewById(R.id.order_list);
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 1, 5000));
		longPress(list, 0);
		// An assistant order cannot be resubmitted. Instead of opening a form, a notice dialog
		// tells the user to contact the assistant.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.texts(notice.getWindow().getDecorView()).contains(home.getString(R.string.please_contact_assistant)));
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		Activity review = AppDriver.follow(AppDriver.start(tap(home, list, 0)));
		assertEquals(ActivityReview.class, review.getClass());
		review.findViewById(R.id.btn_sub).performClick();
		// Submitting with no rating shows only the toast, and the order keeps its user_receipt
		// state.
		assertEquals("请选择评分后提交", ShadowToast.getTextOfLatestToast());
		assertEquals("user_receipt", state(id));
	}

	// ---- helpers ----

	static String token;

	/**
	 * The guide screen comes first; its welcome button leads to the home screen.
	 */
	static Activity homeLoggedIn() {
		Activity guide = AppDriver.launch();
		guide.findViewById(R.id.btn_welcome).performClick();
		Activity home = AppDriver.follow(guide);
		// The phone number is 139 followed by the last eight digits of System.nanoTime. For
		// example, 1234567890123 gives 13967890123, which keeps numbers from repeating across
		// tests.
		login(String.format("139%08d", System.nanoTime() % 100000000L));
		return home;
	}

	/** A push about the order, as the helper side's change sends it: KMService fetches and broadcasts it. */
	static void push(String orderId) {
		// The service runs one start command for the order id, just as a real push would start it.
		Robolectric.buildService(KMService.class, new Intent().putExtra("order_id", orderId)).create().startCommand(0, 1);
	}

	/**
	 * Like AppDriver.waitFor while the choreographer is paused (the searching animation restarts itself
	 * for as long as its screen is open): the clock moves one frame at a time.
	 */
	static boolean stepFrames(BooleanSupplier done, long millis) {
		// The deadline uses wall-clock time. Each pass moves the main looper on by one 16 ms frame
		// and then sleeps 10 ms so replies from the backend can arrive. An interrupt gives false,
		// and the condition is checked once more after time runs out.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return done.getAsBoolean();
	}

	static void longPress(ListView list, int position) {
		// The long-click listener is called directly with a freshly built item view, using the
		// position as the id. The list must already have a listener set.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
	}

	/** Drags the rating bar of the screen to the stars given, as a finger does. */
	static void rate(Activity activity, int stars) {
		SeekBar bar = activity.findViewById(R.id.progress);
		// The progress is set to stars times 20 minus 10, so 3 stars gives 50. setProgress alone
		// does not call onStopTrackingTouch, so the listener is called by hand.
		bar.setProgress(stars * 20 - 10);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	static JSONObject info(String id) throws Exception {
		// The state, cancel and review fields checked above come from the data object of this
		// reply.
		return api("Order/info", "token", token, "order_id", id).getJSONObject("data");
	}

	static String state(String id) throws Exception {
		return info(id).getString("state");
	}

	static Intent tap(Activity host, ListView list, int position) {
		// The item view is built fresh from the adapter and the position doubles as the id. The
		// started intent is taken off the queue, so the next call sees only newer starts.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent next = shadowOf(host).getNextStartedActivity();
		assertTrue("nothing started", next != null);
		return next;
	}

	static void drag(View v, float fromY, float toY) {
		// The events run in a straight line over 120 ms: a down at fromY, ten moves at 10 ms
		// steps, then an up. From 400 to 50 the first move is at 365 and the last is at 50. x
		// stays at 100.
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	static boolean hasMarker(AMap map, double lat, double lng) {
		// The marker list is copied before it is walked, because the map can add markers while
		// waitFor is polling. A match allows 1e-6 degrees of difference.
		for (Marker m : new ArrayList<>(map.markers)) {
			if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A depth-first search that returns the first MapView it finds under v, or null when there is
	 * none.
	 */
	static MapView findMap(View v) {
		if (v instanceof MapView) {
			return (MapView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				MapView m = findMap(((ViewGroup) v).getChildAt(i));
				if (m != null) {
					return m;
				}
			}
		}
		return null;
	}

	static Activity ordersTab(Activity home) {
		// Settling after the tab click lets the tab's list start its first load before callers
		// look for it.
		home.findViewById(R.id.f_order).performClick();
		AppDriver.settle();
		return home;
	}

	static void login(String phone) {
		try {
			// The register-code reply carries the code itself under data.vcode, so the sign-up can
			// finish without an SMS.
			String code = api("Vcode/register", "phone", phone).getJSONObject("data").getString("vcode");
			UserLogin login = UserLogin.parse(api("User/register", "phone", phone, "vcode", code, "name", "Tester"));
			Backend.setBalance(phone, 200); // the orders of these tests are paid from the wallet
			token = login.getToken();
			UserInfo info = UserInfo.parse(api("User/info", "token", token));
			// Both the user info and the token go into the application object, so the app's own
			// requests use this new session.
			KMApplication.getInstance().setUserInfo(info);
			KMApplication.getInstance().setToken(token);
		} catch (Exception e) {
			// Checked exceptions are wrapped here so the helpers and tests that call this need no
			// throws clause.
			throw new IllegalStateException(e);
		}
	}

	static String buyOrder() {
		return order("Order/buy_add", "wheretobuy");
	}

	/** An order placed over the API as the order forms do, paid from the wallet; returns its id. */
	static String order(String path, String fromField) {
		// The delivery address at (23.13, 113.27) and the buy-from address at (23.12, 113.30) are
		// what the map test expects to see as markers.
		try {
			String to = api("User/save_user_address", "token", token, "address", "1 Home Road", "name", "Me",
					"mobile", "13900000000", "latitude", "23.13", "longitude", "113.27")
					.getJSONObject("data").getString("address_id");
			String from = api("User/save_user_buy_address", "token", token, "address", "Market Street",
					"latitude", "23.12", "longitude", "113.30").getJSONObject("data").getString("address_id");
			String id = api(path, "token", token, "name", "Milk and bread", "destination", to, fromField, from,
					"items_price_range", "1", "weight_range", "1").getJSONObject("data").getString("order_id");
			// Payment is created with payway "3". The AvailCallBack/notify call then stands in for
			// the payment callback so the backend treats the order as paid, which the "Paid,
			// finding a helper" text relies on.
			String pay = api("Payment/payment_order", "token", token, "type_id", "1", "payway", "3", "order_id", id)
					.getJSONObject("data").getString("payment_id");
			api("AvailCallBack/notify", "token", token, "payment_id", pay);
			return id;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

}

