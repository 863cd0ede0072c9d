/*
 * These Robolectric tests cover the order form's extras and its payments: a voice remark, photos,
 * a picked contact, coupons, and paying by balance, WeChat or Alipay. Each test first sets up the
 * device: placeDevice gives a location fix, and phoneWithContactsCameraAndMic adds permissions,
 * storage and the contacts and media providers. Next a user signs up through the real login
 * screen, and then buyForm opens the form. Results are read from the backend's /_test hooks. The
 * api helper always sends the token the app currently holds, so it must run after logIn. Results
 * for activities started for a result are handed back by hand with receiveResult.
 */
package com.oblanix.user.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.oblanix.backend.Backend;
import com.oblanix.user.AppDriver;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.network.Entity.BeanSelect;
import com.oblanix.user.network.Entity.VxtOrderDetail;
import com.oblanix.user.ui.activity.ActivityCupon;
import com.oblanix.user.ui.activity.ActivityOrderDetail;
import com.oblanix.user.ui.activity.DocumentOrderDetailActivity;
import com.oblanix.user.ui.activity.LoginActivity;
import com.oblanix.user.ui.activity.NewBuyActivity;
import com.oblanix.user.ui.activity.PoiSearchActivityNew;
import com.oblanix.user.ui.pop.NewPopRadio;
import com.oblanix.user.ui.pop.PopImgUpload;
import com.oblanix.user.ui.pop.PopPay;
import com.oblanix.user.ui.pop.VxtPopPay;
import com.oblanix.user.ui.view.UploadImage;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

/** Voice remark, photo and contact on an order; coupons; pay an order. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/**
	 * Adds a step to each phone number, so two sign-ups in the same microsecond still differ. It
	 * is never reset.
	 */
	private static int phones;

	@After
	public void newProcess() {
		AppDriver.newProcess();
	}

	@Test
	@Config(shadows = Mic.class)
	public void voiceRemarkPhotoAndContactGoIntoTheOrder() throws Exception {
		// Permissions, storage and providers have to be in place before the form asks for the mic,
		// camera or contacts.
		phoneWithContactsCameraAndMic();
		Activity home = home();
		logIn();
		Activity buy = buyForm(home, "Milk");

		recordRemark(buy);
		// The button was held for 1.5 s of wall-clock time. Allowing for timing, the shown length
		// is expected to be between 00:01 and 00:03.
		assertTrue(((TextView) buy.findViewById(R.id.tv_audio)).getText().toString().matches("00:0[1-3]"));

		buy.findViewById(R.id.btn_uploadimg).performClick();
		takePhoto(buy);
		assertTrue(AppDriver.waitFor(() -> buy.findViewById(R.id.l_uploadimg).getVisibility() == View.VISIBLE, 8000));

		buy.findViewById(R.id.btn_tell_list).performClick();
		ShadowActivity.IntentForResult picker = nextForResult(buy);
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		// The picked URI carries id 7, which matches the single contact that Contacts returns.
		shadowOf(buy).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));

		JSONObject order = orderFromPayPopup(buy);
		assertTrue(order.toString(), order.getString("remark_audio").endsWith(".mp3"));
		assertEquals(1, order.getJSONArray("user_photos").length());
		// the photo is brought to the 550-pixel side that the upload prepares it to
		assertEquals(550, ImageIO.read(new URL(order.getJSONArray("user_photos").getString(0))).getWidth());
		// The name and number come from the Contacts provider rows, so the picked contact becomes
		// the order's destination.
		assertEquals("Carol Chan", order.getJSONObject("destination").getString("name"));
		assertEquals("13812345678", order.getJSONObject("destination").getString("phone"));
	}

	@Test
	@Config(shadows = Mic.class)
	public void voiceRemarkPlaysWhenTheOrderIsOpenedAgain() throws Exception {
		phoneWithContactsCameraAndMic();
		// Every media source reports a length of 2000 ms, so the player shows a length without
		// decoding the file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Activity home = home();
		logIn();
		Activity buy = buyForm(home, "Tea");
		recordRemark(buy);
		// Closing the pay popup without paying still places the order and opens its detail screen,
		// whose intent is reused to open it twice.
		payPopup(buy).getContentView().findViewById(R.id.btn_close).performClick();
		Intent detail = shadowOf(buy).getNextStartedActivity();

		Activity first = AppDriver.start(detail);
		TextView firstPlay = first.findViewById(R.id.btn_playordio);
		assertTrue(AppDriver.waitFor(() -> "2".contentEquals(firstPlay.getText()), 8000)); // downloaded: its length shows
		first.finish();
		Backend.failFiles = 1; // opened again while the file cannot be fetched: the copy on the phone plays
		Activity again = AppDriver.start(detail);
		TextView play = again.findViewById(R.id.btn_playordio);
		String failed = again.getString(R.string.erro_network);
		assertTrue(AppDriver.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 8000));
		play.performClick();
		// The play button's background is expected to switch to preview_btn_voice_p. That shows
		// playback started even though the download failed.
		assertEquals(R.drawable.preview_btn_voice_p, shadowOf(play.getBackground()).getCreatedFromResId());
	}

	@Test
	public void twoPhotosStayOnTheFormWhenThePhoneIsTurned() throws Exception {
		phoneWithContactsCameraAndMic();
		Activity home = home();
		logIn();
		// This clears any pending start so the next one taken is the buy form.
		shadowOf(home).getNextStartedActivity();
		home.findViewById(R.id.btn_buy).performClick();
		// The form is built through a controller here, and not AppDriver.start, so recreate can
		// rebuild it later.
		ActivityController<NewBuyActivity> form = Robolectric.buildActivity(NewBuyActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		UploadImage grid = form.get().findViewById(R.id.l_uploadimg);
		form.get().findViewById(R.id.btn_uploadimg).performClick();
		takePhoto(form.get());
		// One photo gives two cells, so the grid also holds an extra cell at position 1. Clicking
		// that cell opens the photo popup again.
		assertTrue(AppDriver.waitFor(() -> grid.getCount() == 2, 8000));
		grid.performItemClick(null, 1, 1);
		takePhoto(form.get());
		assertTrue(AppDriver.waitFor(() -> grid.getCount() == 3, 8000));
		String first = ((BeanSelect) grid.getItemAtPosition(0)).getUrl(), second = ((BeanSelect) grid.getItemAtPosition(1)).getUrl();

		form.recreate(); // the phone is turned: the form is built again from its saved state
		UploadImage again = form.get().findViewById(R.id.l_uploadimg);
		assertEquals(View.VISIBLE, again.getVisibility());
		// Once the grid shows, the separate upload button is hidden, and that must survive the
		// rebuild too.
		assertEquals(View.GONE, form.get().findViewById(R.id.btn_uploadimg).getVisibility());
		assertEquals(3, again.getCount());
		assertEquals(first, ((BeanSelect) again.getItemAtPosition(0)).getUrl());
		assertEquals(second, ((BeanSelect) again.getItemAtPosition(1)).getUrl());
	}

	@Test
	@Config(shadows = Mic.class)
	public void tooShortRecordingIsDropped() {
		phoneWithContactsCameraAndMic();
		Activity home = home();
		Activity buy = buyForm(home, null);
		buy.findViewById(R.id.btn_ordio).performClick();
		View record = ((NewPopRadio) popup()).getContentView().findViewById(R.id.btn_record);
		// A down followed at once by an up makes a recording too short to keep, so no remark
		// appears.
		touch(record, MotionEvent.ACTION_DOWN);
		touch(record, MotionEvent.ACTION_UP);
		AppDriver.settle();
		assertEquals(buy.getString(R.string.voice_memo_too_short), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, buy.findViewById(R.id.l_audio).getVisibility());
	}

	@Test
	public void couponsListRedeemAndSelectForAnOrder() {
		placeDevice();
		Activity home = home();
		logIn();
		Activity coupons = couponScreen(home);
		ListView list = coupons.findViewById(R.id.list_cupon);
		// A new user is expected to start with two coupons.
		assertEquals(2, list.getAdapter().getCount());
		((EditText) coupons.findViewById(R.id.et_couponid)).setText("welcome 10");
		coupons.findViewById(R.id.btn_exchange).performClick();
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 3, 8000));
		// The code has a space inside it, which is sent as typed. On success the list grows to
		// three and a dialog confirms.
		assertTrue(dialogTexts().contains(coupons.getString(R.string.redeem_success)));

		// f_maim takes the home screen back to the tab that holds the buy button.
		home.findViewById(R.id.f_maim).performClick();
		Activity buy = buyForm(home, "Tea");
		buy.findViewById(R.id.tv_coupon).performClick();
		ShadowActivity.IntentForResult request = nextForResult(buy);
		Activity select = AppDriver.start(request.intent);
		assertEquals(ActivityCupon.class, select.getClass());
		ListView choices = select.findViewById(R.id.list_cupon);
		assertTrue(AppDriver.waitFor(() -> choices.getAdapter().getCount() == 3, 8000));
		choices.performItemClick(null, 0, 0);
		// Robolectric does not deliver the coupon screen's result by itself, so its code and
		// intent are passed back by hand.
		shadowOf(buy).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("New user 8 off", ((TextView) buy.findViewById(R.id.tv_coupon)).getText().toString());
		assertEquals("$2", ((TextView) buy.findViewById(R.id.tv_need_topay)).getText().toString());

		JSONObject order = orderFromPayPopup(buy);
		// The amount due with the coupon is what the backend records as user_pay_amount.
		assertEquals("2.00", order.optString("user_pay_amount"));
	}

	@Test
	public void emptyOrUnknownCouponCodeIsRefused() {
		placeDevice();
		Activity home = home();
		logIn();
		Activity coupons = couponScreen(home);
		ListView list = coupons.findViewById(R.id.list_cupon);
		coupons.findViewById(R.id.btn_exchange).performClick();
		// An empty code is refused at once with no request, so the toast is there without waiting.
		assertEquals(coupons.getString(R.string.input_coupon_code), ShadowToast.getTextOfLatestToast());

		((EditText) coupons.findViewById(R.id.et_couponid)).setText("NOSUCHCODE");
		coupons.findViewById(R.id.btn_exchange).performClick();
		// An unknown code goes to the backend, and its message comes back as the toast. The list
		// keeps its two coupons.
		assertTrue(AppDriver.waitFor(() -> "This coupon code is not valid".equals(ShadowToast.getTextOfLatestToast()), 8000));
		AppDriver.settle();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void orderPaidByBalanceFromThePayPopup() throws Exception {
		placeDevice();
		Activity home = home();
		Backend.setBalance(logIn(), 200);
		Activity buy = buyForm(home, "Bread");
		PopPay pay = payPopup(buy);
		View methods = pay.getContentView();
		assertEquals(View.VISIBLE, methods.findViewById(R.id.pay_ali).getVisibility());
		assertEquals(View.GONE, methods.findViewById(R.id.pay_paypal).getVisibility());
		// With a balance of 200, balance is the method already chosen when the popup opens.
		assertTrue(((RadioButton) methods.findViewById(R.id.pay_balance)).isChecked());
		assertEquals("Balance$200.00", ((TextView) methods.findViewById(R.id.pay_balance)).getText().toString());

		methods.findViewById(R.id.btn_pay).performClick();
		assertTrue(AppDriver.waitFor(() -> methods.findViewById(R.id.l_pay_sucs).getVisibility() == View.VISIBLE, 8000));
		// Three seconds of main-looper time let the success panel close the popup and open the
		// order detail.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(pay.isShowing());
		Intent detail = shadowOf(buy).getNextStartedActivity();
		assertEquals(ActivityOrderDetail.class.getName(), detail.getComponent().getClassName());
		JSONObject order = backend("order?order_id=" + detail.getStringExtra("data"));
		assertEquals("buy_user_pay_service_price", order.getString("state"));
		// The backend holds the order in its service-price-paid state, with 10.00 taken from the
		// balance.
		assertEquals("10.00", order.getString("paid_amount"));
	}

	@Test
	public void weChatAndAlipayAnswerUnpaidAndTheAppSaysSo() throws Exception {
		placeDevice();
		Activity home = home();
		// A balance of 5 leaves WeChat as the method chosen at the start, as the next check shows.
		Backend.setBalance(logIn(), 5);
		Activity buy = buyForm(home, "Eggs");
		PopPay pay = payPopup(buy);
		View methods = pay.getContentView();
		assertTrue(((RadioButton) methods.findViewById(R.id.pay_weixin)).isChecked());

		// sentRequests and orders count the calls that reach the WeChat and Alipay test doubles.
		// Each payment attempt should add exactly one.
		int sent = WXAPIFactory.sentRequests.size();
		ShadowToast.reset();
		methods.findViewById(R.id.btn_pay).performClick();
		String failed = buy.getString(R.string.payment_failed);
		assertTrue(AppDriver.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertEquals(sent + 1, WXAPIFactory.sentRequests.size());

		methods.findViewById(R.id.pay_ali).performClick();
		int orders = PayTask.orders.size();
		AppDriver.waitFor(() -> false, 2100); // the same toast again only after 2 s
		ShadowToast.reset();
		methods.findViewById(R.id.btn_pay).performClick();
		assertTrue(AppDriver.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertEquals(orders + 1, PayTask.orders.size());

		// Failed payments leave the popup open. Closing it then opens the detail of the order that
		// is still unpaid.
		assertTrue(pay.isShowing());
		methods.findViewById(R.id.btn_close).performClick();
		JSONObject order = backend("order?order_id=" + shadowOf(buy).getNextStartedActivity().getStringExtra("data"));
		assertEquals("buy_user_create_order", order.getString("state"));
		assertEquals("0.00", order.getString("paid_amount"));
	}

	@Test
	public void documentOrderWithCouponUnpaidByWeChatThenPaidByBalance() throws Exception {
		Activity home = home();
		Backend.setBalance(logIn(), 55);
		// A document order is created over the API with the app's token and moved to the
		// price-update state, so it is waiting for payment.
		JSONObject added = api("VxtOrder/add", "service_type", "1", "goods_type", "1", "est_weight", "2",
				"from_address", "Tianhe Road 123", "from_latitude", "23.13", "from_longitude", "113.32", "to_district", "102",
				"to_address", "Wan Chai Road 8", "receipt_name", "Dan", "receipt_phone", "85290001111", "goods_remark", "Deeds");
		String id = added.getJSONObject("data").getString("vxt_order_id");
		Backend.setOrderState(id, "vxt_tasker_update_price");
		VxtOrderDetail row = new VxtOrderDetail();
		row.setData(VxtOrderDetail.parse(api("VxtOrder/info", "vxt_order_id", id)).getData());
		// The detail screen is given the order as a VxtOrderDetail under "data". Only its data
		// part is copied from the API reply.
		Activity detail = AppDriver.start(new Intent(home, DocumentOrderDetailActivity.class).putExtra("data", row));

		detail.findViewById(R.id.tv_coupon).performClick();
		ShadowActivity.IntentForResult request = nextForResult(detail);
		Activity select = AppDriver.start(request.intent);
		ListView choices = select.findViewById(R.id.list_cupon);
		assertTrue(AppDriver.waitFor(() -> choices.getAdapter().getCount() == 2, 8000));
		choices.performItemClick(null, 0, 0);
		shadowOf(detail).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		TextView due = detail.findViewById(R.id.tv_need_topay);
		// After the coupon, 55.0 is due. That is exactly the balance set above, so paying by
		// balance can succeed.
		assertTrue(AppDriver.waitFor(() -> "55.0".contentEquals(due.getText()), 8000));

		detail.findViewById(R.id.b_btn_sure).performClick();
		assertTrue(AppDriver.waitFor(() -> popup() instanceof VxtPopPay, 8000));
		View pay = popup().getContentView();
		assertTrue(AppDriver.waitFor(() -> ((TextView) pay.findViewById(R.id.btn_pay)).getText().toString().endsWith("$55.00"), 8000));
		pay.findViewById(R.id.pay_weixin).performClick();
		ShadowToast.reset();
		pay.findViewById(R.id.btn_pay).performClick();
		String failed = detail.getString(R.string.payment_failed);
		assertTrue(AppDriver.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 8000));
		pay.findViewById(R.id.pay_balance).performClick();
		// The balance attempt follows a failed WeChat attempt in the same popup. The popup must
		// still accept a second payment.
		pay.findViewById(R.id.btn_pay).performClick();
		assertTrue(AppDriver.waitFor(() -> pay.findViewById(R.id.l_pay_sucs).getVisibility() == View.VISIBLE, 8000));
		JSONObject order = backend("order?order_id=" + id);
		// The backend reports the paid document order as state_code "1206", with 55.00 paid.
		assertEquals("1206", order.getString("state_code"));
		assertEquals("55.00", order.getString("paid_amount"));
	}

	// ---- the phone ----

	/** The device microphone: the recorder writes its file and hears sound. */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder {
		/**
		 * Writing the AMR header and 2000 zero bytes to the output path leaves a real, non-empty
		 * file for the app to upload.
		 */
		@Implementation
		protected void start() {
			super.start();
			try (OutputStream out = new FileOutputStream(getOutputPath())) {
				out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
				out.write(new byte[2000]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Implementation
		protected int getMaxAmplitude() {
			return 3000;
		}
	}

	/** The address book with one contact, Carol Chan. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (uri.getPath().startsWith("/data/phones")) {
				MatrixCursor phones = new MatrixCursor(new String[]{"contact_id", "data1", "data2"});
				phones.addRow(new Object[]{7, "13812345678", 2});
				return phones;
			}
			MatrixCursor contacts = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
			contacts.addRow(new Object[]{7, "Carol Chan", 1});
			return contacts;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The media store: a file handed to the camera is scanned as it is. */
	public static class Media extends Contacts {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/**
	 * The location setup goes first. The two providers are registered under the contacts authority
	 * and MediaStore's authority, so the app's contact and media calls reach these classes.
	 */
	private static void phoneWithContactsCameraAndMic() {
		placeDevice();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** A last known position in Guangzhou, as a phone with location on has. */
	private static void placeDevice() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = app.getSystemService(LocationManager.class);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(23.1290);
		fix.setLongitude(113.2640);
		fix.setAccuracy(20);
		// The fix is stamped with the current time so it looks like a recent fix.
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	// ---- the user ----

	private static Activity home() {
		// The guide screen's welcome button leads on to the home screen that follow returns.
		Activity guide = AppDriver.launch();
		guide.findViewById(R.id.btn_welcome).performClick();
		return AppDriver.follow(guide);
	}

	/** A new user signs up on the app's login screen; returns the phone number. */
	private static String logIn() {
		// The number is 135 plus eight digits of the microsecond clock plus the counter. For
		// example, 1234567890 microseconds with the counter at 0 gives 13534567890, and the
		// nickname from index 7 is "Bo 7890".
		String phone = "135" + String.format("%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
		Activity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.phone_value)).setText(phone);
		login.findViewById(R.id.vcode_send).performClick();
		EditText code = login.findViewById(R.id.vcode_value);
		// The code field is filled by the app after the send button, so the test waits for it and
		// does not type it.
		assertTrue(AppDriver.waitFor(() -> code.length() > 0, 8000));
		((EditText) login.findViewById(R.id.nick_value)).setText("Bo " + phone.substring(7));
		login.findViewById(R.id.login_confirm).performClick();
		// The login screen finishes once sign-up succeeds, which is the only sign the test waits
		// for.
		assertTrue(AppDriver.waitFor(login::isFinishing, 8000));
		return phone;
	}

	/** Home, "buy for me"; with a title, the delivery address is also picked from the nearby list. */
	private static Activity buyForm(Activity home, String title) {
		// Clears any start still queued on home so the next intent is the buy form.
		shadowOf(home).getNextStartedActivity();
		home.findViewById(R.id.btn_buy).performClick();
		Activity buy = AppDriver.start(shadowOf(home).getNextStartedActivity());
		assertEquals(NewBuyActivity.class, buy.getClass());
		if (title != null) {
			((EditText) buy.findViewById(R.id.et_title)).setText(title);
			buy.findViewById(R.id.tv_add_to).performClick();
			ShadowActivity.IntentForResult request = nextForResult(buy);
			assertEquals(PoiSearchActivityNew.class.getName(), request.intent.getComponent().getClassName());
			Activity poi = AppDriver.start(request.intent);
			ListView places = poi.findViewById(R.id.list_add);
			assertTrue(AppDriver.waitFor(() -> places.getAdapter().getCount() > 0, 8000));
			// The first nearby place is taken as the delivery address. The picker's result is
			// handed back to the form by hand.
			places.performItemClick(null, 0, 0);
			poi.findViewById(R.id.btn_confirm).performClick();
			shadowOf(buy).receiveResult(request.intent, shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());
			AppDriver.settle();
		}
		return buy;
	}

	/** Holds the record button of the voice popup for 1.5 s; the remark shows on the form. */
	private static void recordRemark(Activity form) {
		form.findViewById(R.id.btn_ordio).performClick();
		View record = ((NewPopRadio) popup()).getContentView().findViewById(R.id.btn_record);
		touch(record, MotionEvent.ACTION_DOWN);
		// The call is used only as a 1.5 s pause with the button held down; its false result is
		// ignored.
		AppDriver.waitFor(() -> false, 1500);
		touch(record, MotionEvent.ACTION_UP);
		assertTrue(AppDriver.waitFor(() -> form.findViewById(R.id.l_audio).getVisibility() == View.VISIBLE, 8000));
	}

	/** Picks "take a photo" in the open photo popup; the camera shoots a 1600x1200 picture. */
	private static void takePhoto(Activity form) throws Exception {
		((PopImgUpload) popup()).getContentView().findViewById(R.id.btn_photo).performClick();
		ShadowActivity.IntentForResult camera = nextForResult(form);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap shot = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xff3366cc);
		// The JPEG goes to the path the app put in EXTRA_OUTPUT. That is why the result intent can
		// be null: the app reads the photo from that file.
		try (OutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	private static PopPay payPopup(Activity form) {
		form.findViewById(R.id.btn_pay).performClick();
		// The pay popup opens after the order is placed, so waiting up to 10 s allows for the
		// backend reply.
		assertTrue(AppDriver.waitFor(() -> popup() instanceof PopPay && popup().isShowing(), 10000));
		PopPay pay = (PopPay) popup();
		AppDriver.settle();
		return pay;
	}

	/** Places the order, closes the pay popup unpaid and reads the order the detail screen opens. */
	private static JSONObject orderFromPayPopup(Activity form) {
		// Closing without paying leaves the order unpaid but placed. The detail intent carries its
		// id under "data".
		payPopup(form).getContentView().findViewById(R.id.btn_close).performClick();
		Intent detail = shadowOf(form).getNextStartedActivity();
		assertEquals(ActivityOrderDetail.class.getName(), detail.getComponent().getClassName());
		try {
			return backend("order?order_id=" + detail.getStringExtra("data"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Me tab, "Coupons". */
	private static Activity couponScreen(Activity home) {
		home.findViewById(R.id.f_my).performClick();
		AppDriver.settle();
		// Clears the queue after the tab switch so the next start taken is the coupon screen.
		shadowOf(home).getNextStartedActivity();
		home.findViewById(R.id.mine_coupon).performClick();
		Activity coupons = AppDriver.start(shadowOf(home).getNextStartedActivity());
		assertEquals(ActivityCupon.class, coupons.getClass());
		ListView list = coupons.findViewById(R.id.list_cupon);
		// Waits until the coupon list has loaded at least one entry before handing the screen
		// back.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() > 0, 8000));
		return coupons;
	}

	/** The activity started for a result; the same start is also taken off the plain queue. */
	private static ShadowActivity.IntentForResult nextForResult(Activity activity) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The same start also sits on the plain queue. Removing it here keeps a later
		// getNextStartedActivity from returning it again.
		shadowOf(activity).getNextStartedActivity();
		return request;
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// The event lands at the centre of the view, which must already be laid out for the point
		// to fall inside it.
		MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static PopupWindow popup() {
		// The latest popup of the whole application is returned. It can still be an older popup if
		// the new one has not opened yet.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives an empty string when no dialog has been shown or the latest one is closed, so
		// contains checks simply fail.
		return dialog == null || !dialog.isShowing() ? "" : AppDriver.texts(dialog.getWindow().getDecorView()).toString();
	}

	private static JSONObject backend(String hook) throws Exception {
		// The hook is appended to the /_test path unencoded, so callers put any query string into
		// it themselves.
		try (InputStream in = new URL(Backend.HOST + "/_test/" + hook).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A call to the backend's API with the session the app holds. */
	private static JSONObject api(String endpoint, String... kv) throws Exception {
		// The app's current token always comes first. A token passed in kv is sent again after it,
		// and kv must hold key and value pairs.
		StringBuilder form = new StringBuilder("token=" + KMApplication.getInstance().getToken());
		for (int i = 0; i < kv.length; i += 2) {
			// Only values are URL-encoded, so keys must already be safe form names.
			form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Backend.API + "/" + endpoint).openConnection();
		// Enabling output makes the request a POST carrying the form as its body.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
