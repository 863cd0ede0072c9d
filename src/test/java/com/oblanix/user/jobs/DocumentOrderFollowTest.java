/*
 * Robolectric tests that follow a document order after it is placed. Each test signs in with
 * OrdersTest.homeLoggedIn, places an order through the backend API with place(), and moves it
 * along by forcing states with Backend.setOrderState. It then calls poll so the open screen
 * refetches the order, waits on the UI with AppDriver.waitFor, and reads the final server record
 * with info(). The tests cover the detail screen, the coupon and pay popup, the map and review,
 * cancelling, and back presses.
 */
package com.oblanix.user.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.oblanix.backend.Backend;
import com.oblanix.user.AppDriver;
import com.oblanix.user.R;
import com.oblanix.user.network.Entity.VxtOrderDetail;
import com.oblanix.user.network.SingleOrderPoller;
import com.oblanix.user.ui.activity.ActivityCupon;
import com.oblanix.user.ui.activity.ActivityVxtReview;
import com.oblanix.user.ui.activity.DocumentOrderDetailActivity;
import com.oblanix.user.ui.activity.DocumentmapLineActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Following a document order after it is placed. */
@RunWith(RobolectricTestRunner.class)
public class DocumentOrderFollowTest {

	/**
	 * Runs after every test, even a failed one, so each test starts from AppDriver.newProcess.
	 */
	@After
	public void newProcess() {
		AppDriver.newProcess();
	}

	@Test
	public void detailFollowsTheStatesThenPaysWithACoupon() throws Exception {
		// Must come first: place() and info() send OrdersTest.token.
		OrdersTest.homeLoggedIn();
		JSONObject placed = place();
		String id = placed.getJSONObject("data").getString("vxt_order_id");
		// The detail screen gets the add response, parsed as a VxtOrderDetail, in the "data"
		// extra, just as it would right after placing.
		Activity detail = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), DocumentOrderDetailActivity.class)
				.putExtra("data", VxtOrderDetail.parse(placed)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.l_no_rabbit).getVisibility());

		// Changing the backend state alone leaves the screen unchanged until poll asks the app to
		// refetch this order.
		Backend.setOrderState(id, "1202");
		poll(id);
		TextView helper = detail.findViewById(R.id.tv_name);
		assertTrue(AppDriver.waitFor(() -> helper.getText().toString().startsWith("Helper"), 5000));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.l_has_rabbit).getVisibility());

		Backend.setOrderState(id, "1205");
		poll(id);
		// The pay view replaces the waiting view; both come from the same layout.
		assertTrue(AppDriver.waitFor(() -> due(detail).equals("55.0"), 5000));
		// The coupon row opens ActivityCupon for a result. That result is handed back by hand
		// below, because the two activities are started separately here.
		detail.findViewById(R.id.tv_coupon).performClick();
		ShadowActivity.IntentForResult forCoupon = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(ActivityCupon.class.getName(), forCoupon.intent.getComponent().getClassName());
		Activity coupons = AppDriver.start(forCoupon.intent);
		ListView list = coupons.findViewById(R.id.list_cupon);
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() > 0, 5000));
		// Picks the first coupon. Once that result reaches the detail screen, the amount due drops
		// from 55.0 to 47.0.
		list.performItemClick(null, 0, 0);
		shadowOf(detail).receiveResult(forCoupon.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		assertTrue(AppDriver.waitFor(() -> due(detail).equals("47.0"), 5000));

		detail.findViewById(R.id.b_btn_sure).performClick();
		// popup() is null until a popup has been shown, so it is checked before its content is
		// searched for the pay button.
		assertTrue(AppDriver.waitFor(() -> popup() != null && popup().getContentView().findViewById(R.id.btn_pay) != null, 5000));
		PopupWindow pay = popup();
		AppDriver.settle();
		pay.getContentView().findViewById(R.id.btn_pay).performClick();
		assertTrue(AppDriver.waitFor(() -> pay.getContentView().findViewById(R.id.l_pay_sucs).getVisibility() == View.VISIBLE, 5000));
		pay.getContentView().findViewById(R.id.btn_close).performClick();
		// Closing the success view opens the map screen.
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(DocumentmapLineActivity.class.getName(), map.getComponent().getClassName());
		JSONObject o = info(id);
		assertEquals("1206", o.getString("state_code"));
		// The server keeps two decimals ("47.00"), while the screen showed "47.0".
		assertEquals("47.00", o.getString("paid_amount"));
	}

	@Test
	public void mapTracksTheHelperThenReviewAfterDelivery() throws Exception {
		OrdersTest.homeLoggedIn();
		String id = place().getJSONObject("data").getString("vxt_order_id");
		Backend.setOrderState(id, "1205");
		// Pays through the API instead of the popup: payment_order returns a payment_id, and the
		// notify call with that id completes the payment.
		String payment = AppDriver.api("Payment/payment_order", "token", OrdersTest.token, "type_id", "6", "payway", "3",
				"order_id", id).getJSONObject("data").getString("payment_id");
		AppDriver.api("AvailCallBack/notify", "token", OrdersTest.token, "payment_id", payment);
		Backend.setOrderState(id, "1209");
		Activity map = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), DocumentmapLineActivity.class)
				.putExtra("data", VxtOrderDetail.parse(AppDriver.api("VxtOrder/info", "token", OrdersTest.token, "vxt_order_id", id))));
		AMap amap = OrdersTest.findMap(map.findViewById(R.id.v_map)).getMap();
		JSONObject at = AppDriver.api("Order/tasker_lbs", "token", OrdersTest.token, "order_id", id).getJSONObject("data");
		// Expects the pickup point sent by place() (23.12, 113.30), the fixed point 22.2819,
		// 114.1582, and the helper position that tasker_lbs reports.
		assertTrue(AppDriver.waitFor(() -> OrdersTest.hasMarker(amap, 23.12, 113.30) && OrdersTest.hasMarker(amap, 22.2819, 114.1582)
				&& OrdersTest.hasMarker(amap, at.optDouble("latitude"), at.optDouble("longitude")), 5000));
		map.findViewById(R.id.btn_call).performClick();
		// The call button starts an intent whose data is a "tel:" URI beginning with 138.
		assertTrue(shadowOf(map).getNextStartedActivity().getData().toString().startsWith("tel:138"));

		Backend.setOrderState(id, "tasker_password_receipt");
		poll(id);
		// After this state and a poll, the map screen finishes itself and hands over to the review
		// screen.
		assertTrue(AppDriver.waitFor(map::isFinishing, 5000));
		Activity review = AppDriver.follow(map);
		assertEquals(ActivityVxtReview.class, review.getClass());
		review.findViewById(R.id.btn_sub).performClick();
		// Submitting with no score only shows this toast; the next line follows the flow once a
		// score of 5 is set.
		assertEquals("请选择评分后提交", ShadowToast.getTextOfLatestToast());
		OrdersTest.rate(review, 5);
		review.findViewById(R.id.btn_sub).performClick();
		Activity done = AppDriver.follow(review);
		assertEquals(DocumentOrderDetailActivity.class, done.getClass());
		// The review leads back to a detail screen that now shows the rating section.
		assertEquals(View.VISIBLE, done.findViewById(R.id.l_rating_detail).getVisibility());
		JSONObject o = info(id);
		assertEquals("1901", o.getString("state_code"));
		assertEquals("5", o.getJSONObject("review").getString("totalscore"));
	}

	@Test
	public void cancelAWaitingDocumentOrder() throws Exception {
		OrdersTest.homeLoggedIn();
		JSONObject placed = place();
		String id = placed.getJSONObject("data").getString("vxt_order_id");
		Activity detail = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), DocumentOrderDetailActivity.class)
				.putExtra("data", VxtOrderDetail.parse(placed)));
		detail.findViewById(R.id.b_btn_cancel).performClick();
		// The cancel button opens a dialog, and that dialog's btn_cancel confirms; the detail
		// screen then finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(AppDriver.waitFor(detail::isFinishing, 5000));
		assertEquals("1902", info(id).getString("state_code"));
	}

	@Test
	public void backClosesThePayPopupThenLeavesTheScreen() throws Exception {
		OrdersTest.homeLoggedIn();
		String id = place().getJSONObject("data").getString("vxt_order_id");
		Backend.setOrderState(id, "1205");
		Activity detail = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), DocumentOrderDetailActivity.class)
				.putExtra("data", VxtOrderDetail.parse(AppDriver.api("VxtOrder/info", "token", OrdersTest.token, "vxt_order_id", id))));
		detail.findViewById(R.id.b_btn_sure).performClick();
		assertTrue(AppDriver.waitFor(() -> popup() != null && popup().isShowing(), 5000));
		detail.onBackPressed();
		// The first back press only closes the popup and leaves no receiver registered for the
		// PAYMENTRESULT broadcast.
		assertFalse(popup().isShowing());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.oblanix.user.PAYMENTRESULT")).isEmpty());
		assertFalse(detail.isFinishing());
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
	}

	/** A document order as the document form places it: pickup in town, 1 kg of documents to Central. */
	static JSONObject place() throws Exception {
		// The from_latitude and from_longitude sent here are the pickup marker the map test looks
		// for.
		return AppDriver.api("VxtOrder/add", "token", OrdersTest.token, "service_type", "1", "goods_type", "1", "est_weight", "1",
				"from_address", "Market Street", "from_longitude", "113.30", "from_latitude", "23.12", "to_district", "101",
				"to_address", "1 Queen's Road", "receipt_name", "Ann Lee", "receipt_phone", "85291234567", "goods_remark", "Contracts");
	}

	static PopupWindow popup() {
		// The most recent popup window Robolectric recorded, or null if none was shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static String due(Activity detail) {
		// The amount as displayed, for example "55.0" before a coupon.
		return ((TextView) detail.findViewById(R.id.tv_need_topay)).getText().toString();
	}

	/** What the single-order poller does every two minutes while a document order screen is open. */
	static void poll(String id) {
		SingleOrderPoller.instance.refreshOrder(id);
	}

	static JSONObject info(String id) throws Exception {
		// Returns only the "data" object, whose state_code, paid_amount and review the tests
		// compare.
		return AppDriver.api("VxtOrder/info", "token", OrdersTest.token, "vxt_order_id", id).getJSONObject("data");
	}
}
