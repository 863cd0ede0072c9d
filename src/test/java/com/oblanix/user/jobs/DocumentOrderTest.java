/*
 * Robolectric tests that fill in the document order form from the home screen. openForm goes from
 * the launcher through the guide to the form, quote picks the pickup point, time slot and district
 * and returns the quoted price, fillContact sets the text fields, and signUpOnPage registers a new
 * user on the login page the form shows. The @Before and @After pair moves the default time zone
 * so today's pickup slots are still open, then puts it back.
 */
package com.oblanix.user.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblanix.user.AppDriver;
import com.oblanix.user.R;
import com.oblanix.user.network.Entity.VxtOrderDetail;
import com.oblanix.user.network.Entity.VxtOrderDetail_Data;
import com.oblanix.user.ui.activity.DocumentOrderDetailActivity;
import com.oblanix.user.ui.activity.NewActivityVxt;
import com.oblanix.user.ui.activity.PoiSearchActivityNew;
import com.oblanix.user.ui.pop.CityAreaSelectPop;
import com.oblanix.user.ui.pop.DataTimeSelectPop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/** A document delivery (VXT) order from the home screen to its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class DocumentOrderTest {

	/**
	 * Added to the phone number so two sign-ups within the same microsecond still get different
	 * numbers.
	 */
	private static int phones;
	/**
	 * The default zone saved by morning() and restored by restore().
	 */
	private TimeZone zone;

	/** Today's pickup slots close at 10 o'clock, so the device clock reads about 8 in the morning. */
	@Before
	public void morning() {
		zone = TimeZone.getDefault();
		int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
		// The offset puts local time near 8. If the UTC hour is 3: floorMod(8-3+12, 24) = 17,
		// minus 12 gives +5, so "GMT+05:00" and 3+5 = 8. If the UTC hour is 22: floorMod(-2, 24) =
		// 22, giving +10, and 22+10 = 32, which is 8 the next day.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", Math.floorMod(8 - utcHour + 12, 24) - 12)));
	}

	@After
	public void restore() {
		// Restored before newProcess so later tests see the original zone.
		TimeZone.setDefault(zone);
		AppDriver.newProcess();
	}

	@Test
	public void documentOrderFromHomeThroughSignUpToDetail() {
		Activity form = openForm();
		form.findViewById(R.id.b_tv_type).performClick();
		((ListView) ((ViewGroup) popup().getContentView()).getChildAt(1)).performItemClick(null, 1, 1);
		((EditText) form.findViewById(R.id.et_get_add)).setText("Flat 3");
		// The price is read before the contact fields are filled, so it can be compared with the
		// saved order.
		String price = quote(form);
		fillContact(form, "Ann Lee", "13900001111", "Contract papers");

		// While logged out, the first press shows the login page inside the form; the second
		// press, after sign-up, places the order.
		form.findViewById(R.id.btn_nextstep).performClick();
		signUpOnPage(form);
		form.findViewById(R.id.btn_nextstep).performClick();

		Activity detail = AppDriver.follow(form);
		assertEquals(DocumentOrderDetailActivity.class, detail.getClass());
		// Placing the order finishes the form and opens the detail screen.
		assertTrue(form.isFinishing());
		VxtOrderDetail_Data order = ((VxtOrderDetail) detail.getIntent().getSerializableExtra("data")).getData();
		assertEquals("Contract papers", order.getGoods_remark());
		assertEquals("Ann Lee", order.getReceipt_name());
		assertEquals("13900001111", order.getReceipt_phone());
		assertEquals("1200", order.getState_code());
		// Position 1 in the type popup is expected to give goods_type "2".
		assertEquals("2", order.getGoods_type());
		// The saved address is the district text and the typed "Flat 3" joined with no separator.
		assertEquals(((TextView) form.findViewById(R.id.tv_get_add)).getText() + "Flat 3", order.getTo_address());
		// The saved price drops ".00", so "55.00" must appear as "55" in the quoted text.
		assertTrue(price + " vs " + order.getService_price(), price.contains(order.getService_price().replace(".00", "")));
		assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("Looking for a courier"));
	}

	@Test
	public void missingPriceSenderOrRemarkShowsRemind() {
		Activity form = openForm();
		form.findViewById(R.id.btn_nextstep).performClick();
		// Signing up first lets the later presses reach the field checks instead of the login
		// page.
		signUpOnPage(form);
		String remind = form.getString(R.string.t_remind_5);

		fillContact(form, "Ann Lee", "13900001111", "Contract papers");
		// Contact and remark are set, but no price has been quoted yet.
		assertRemind(form, remind);

		quote(form);
		fillContact(form, "", "13900001111", "Contract papers");
		assertRemind(form, remind);

		fillContact(form, "Ann Lee", "13900001111", "");
		assertRemind(form, remind);
		// None of the three presses moved on to another screen.
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	// ---- helpers ----

	private static void assertRemind(Activity form, String remind) {
		// The same toast is shown again once the last one has been up for 2 s.
		AppDriver.waitFor(() -> false, 2100);
		// Cleared so a toast from an earlier press cannot satisfy the check.
		ShadowToast.reset();
		form.findViewById(R.id.btn_nextstep).performClick();
		AppDriver.settle();
		assertEquals(remind, ShadowToast.getTextOfLatestToast());
	}

	/** From the launcher through the first-run guide to home, then "Send documents". */
	private static Activity openForm() {
		// AppDriver.launch opens the guide screen on this run, so the welcome button leads to
		// home.
		Activity guide = AppDriver.launch();
		guide.findViewById(R.id.btn_welcome).performClick();
		Activity home = AppDriver.follow(guide);
		home.findViewById(R.id.btn_vxt).performClick();
		Activity form = AppDriver.follow(home);
		assertEquals(NewActivityVxt.class, form.getClass());
		return form;
	}

	/** Picks the pickup address, the first time slot of today and a destination district; returns the price shown. */
	private static String quote(Activity form) {
		form.findViewById(R.id.tv_send_add).performClick();
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		// Also drains the same start from the plain started-activity queue, so the later
		// assertNull in missingPriceSenderOrRemarkShowsRemind finds it empty.
		shadowOf(form).getNextStartedActivity();
		assertEquals(PoiSearchActivityNew.class.getName(), request.intent.getComponent().getClassName());
		Activity poi = AppDriver.start(request.intent);
		ListView places = poi.findViewById(R.id.list_add);
		// The POI list loads asynchronously; the test waits up to 8 s.
		assertTrue(AppDriver.waitFor(() -> places.getAdapter().getCount() > 0, 8000));
		places.performItemClick(null, 0, 0);
		poi.findViewById(R.id.btn_confirm).performClick();
		// The picked place is handed back to the form by hand as the activity result.
		shadowOf(form).receiveResult(request.intent, shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());

		form.findViewById(R.id.tv_data_time).performClick();
		PopupWindow time = popup();
		assertTrue(time instanceof DataTimeSelectPop);
		((ListView) time.getContentView().findViewById(R.id.list_datatime)).performItemClick(null, 0, 0);

		form.findViewById(R.id.tv_get_add).performClick();
		// The district popup opens asynchronously. A city and then an area are picked, both the
		// first row.
		assertTrue(AppDriver.waitFor(() -> popup() instanceof CityAreaSelectPop, 8000));
		PopupWindow district = popup();
		((ListView) district.getContentView().findViewById(R.id.list_city)).performItemClick(null, 0, 0);
		((ListView) district.getContentView().findViewById(R.id.list_area)).performItemClick(null, 0, 0);

		TextView price = form.findViewById(R.id.tv_service_price);
		// The price field is filled asynchronously; an empty text means no quote has arrived yet.
		assertTrue(AppDriver.waitFor(() -> price.length() > 0, 8000));
		return price.getText().toString();
	}

	private static void fillContact(Activity form, String name, String phone, String remark) {
		((EditText) form.findViewById(R.id.et_sender)).setText(name);
		((EditText) form.findViewById(R.id.et_sendphone)).setText(phone);
		((EditText) form.findViewById(R.id.et_remark)).setText(remark);
	}

	/** A new user signs up on the login page the form shows when logged out; the page then closes. */
	private static void signUpOnPage(Activity form) {
		EditText phone = form.findViewById(R.id.phone_value);
		assertNotNull(phone);
		// "137" followed by 8 zero-padded digits, making 11 digits in all.
		phone.setText("137" + String.format("%08d", (System.nanoTime() / 1000 + phones++) % 100000000));
		form.findViewById(R.id.vcode_send).performClick();
		EditText code = form.findViewById(R.id.vcode_value);
		// The test relies on the code field being filled after sending, and waits up to 8 s.
		assertTrue(AppDriver.waitFor(() -> code.length() > 0, 8000));
		((EditText) form.findViewById(R.id.nick_value)).setText("Ann");
		form.findViewById(R.id.login_confirm).performClick();
		// The login page has closed once its phone field is no longer in the form.
		assertTrue(AppDriver.waitFor(() -> form.findViewById(R.id.phone_value) == null, 8000));
	}

	private static PopupWindow popup() {
		// The most recent popup window, or null before any has been shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
