/*
 * Drives the account flows end to end under Robolectric against the local backend. Each test
 * launches the app through AppDriver, taps real views and waits on the main looper until screens
 * change. It then checks both the app's state in KMApplication and the server's side through
 * direct form posts. homeOnMe, logIn and post are the shared steps. Fresh phone numbers keep each
 * test off accounts registered before, and newProcess after each test resets singletons so the
 * next launch starts clean.
 */
package com.oblanix.user.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblanix.bbtim.Util.BitmapUtils;
import com.oblanix.user.AppDriver;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.CameraHelper;
import com.oblanix.user.ui.activity.LoginActivity;
import com.oblanix.user.ui.activity.NewHomeActivity;
import com.oblanix.user.ui.activity.OpenCheckActivity;
import com.oblanix.user.ui.activity.SelectServiceCityActivity;
import com.oblanix.user.ui.activity.UserInfoEditActivity;
import com.oblanix.user.ui.activity.WelcomePageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** City pick from the start notice, log in / register, profile and avatar, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Direct API root used by post to read server state without going through the app.
	 */
	private static final String API = "http://localhost:18080/1.3.64/";

	/**
	 * Example: nanoTime 12,345,678,901,234 ns / 1000 = 12,345,678,901 µs, mod 1e8 = 45,678,901,
	 * giving 13945678901; zero-padding to eight digits keeps every number eleven digits long.
	 */
	private static String newPhone() {
		return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
	}

	private static KMApplication app() {
		return KMApplication.getInstance();
	}

	/** Starts the app (passing the first-run guide) and shows the Me tab. */
	private static Activity homeOnMe() {
		Activity screen = AppDriver.launch();
		// The guide's button is tapped as a user would, then the activities it starts are followed
		// to home.
		if (screen instanceof WelcomePageActivity) {
			screen.findViewById(R.id.btn_welcome).performClick();
			screen = AppDriver.follow(screen);
		}
		assertEquals(NewHomeActivity.class, screen.getClass());
		screen.findViewById(R.id.f_my).performClick();
		// The condition never turns true, so this always spends the full 300 ms letting the tab
		// switch settle.
		AppDriver.waitFor(() -> false, 300);
		return screen;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Gets the code for the phone and confirms; a new phone is registered with the nickname. */
	private static void logIn(Activity login, String phone, String nick) {
		((TextView) login.findViewById(R.id.phone_value)).setText(phone);
		login.findViewById(R.id.vcode_send).performClick();
		// A non-null nick means a new phone, whose nickname row must appear once the code is
		// requested; null means an existing account with no such row.
		if (nick != null) {
			assertTrue(AppDriver.waitFor(() -> login.findViewById(R.id.lay_nick).getVisibility() == View.VISIBLE, 10000));
		}
		// The code field filling shows the backend's reply arrived; the test never types a code
		// itself.
		assertTrue(AppDriver.waitFor(() -> text(login, R.id.vcode_value).length() > 0, 10000));
		if (nick != null) {
			((TextView) login.findViewById(R.id.nick_value)).setText(nick);
		}
		login.findViewById(R.id.login_confirm).performClick();
		// Success is the login screen finishing; a failure leaves it open and the wait fails after
		// 10 s.
		assertTrue(AppDriver.waitFor(login::isFinishing, 10000));
	}

	/**
	 * Posts the form unencoded, with no content type set, and returns the JSON without checking
	 * error, so tests can assert on refusals.
	 */
	private static JSONObject post(String endpoint, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(API + endpoint).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Runs after each test so the next launch starts as a new process would.
	 */
	@After
	public void newProcess() {
		AppDriver.newProcess();
	}

	@Test
	public void noLocationNoticeLeadsToCityPickAndRestartWithThatCity() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With GPS off the launch must stop at the permission notice instead of the guide.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Activity notice = AppDriver.launch();
		assertEquals(OpenCheckActivity.class, notice.getClass());
		assertEquals(notice.getString(R.string.location_permission_required), text(notice, R.id.permission_title));

		notice.findViewById(R.id.explore_now).performClick();
		Activity pick = AppDriver.follow(notice);
		assertEquals(SelectServiceCityActivity.class, pick.getClass());
		ListView list = pick.findViewById(R.id.citylist);
		// Waiting for exactly two rows means the city reply has been bound, not just that an
		// adapter was set.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
		assertEquals("[Guangzhou, Shanghai]", AppDriver.texts(list).toString());

		// Position 1 is Shanghai in the list checked above; its short name and label must be
		// saved.
		shadowOf(list).performItemClick(1);
		Activity next = AppDriver.follow(pick);
		assertEquals(WelcomePageActivity.class, next.getClass());
		assertEquals("sh", app().getCityShortName());
		assertEquals("Shanghai", app().getGpsCity());
		// A second launch skips the notice, since the chosen city is kept.
		assertEquals(WelcomePageActivity.class, AppDriver.launch().getClass());
	}

	@Test
	public void newPhoneRegistersFromMeHeaderAndStaysLoggedIn() {
		Activity home = homeOnMe();
		home.findViewById(R.id.lay_user_info).performClick();
		Activity login = AppDriver.follow(home);
		assertEquals(LoginActivity.class, login.getClass());

		String phone = newPhone();
		logIn(login, phone, "Ann");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The confirm button reading as register shows the new-phone path was taken.
		assertEquals(login.getString(R.string.button_register), text(login, R.id.login_confirm));
		assertFalse(app().getToken().isEmpty());
		assertEquals(phone, app().getUserInfo().getUserPhone(true));
		// Only the u prefix of the saved IM login id is checked.
		assertTrue(app().getSharedPreferences().getString("im_login_id").startsWith("u"));

		// Launching again without newProcess checks that the session survives and the header shows
		// the nickname.
		Activity again = homeOnMe();
		assertTrue(AppDriver.texts(again.findViewById(R.id.lay_user_info)).contains("Ann"));
	}

	@Test
	public void emptyFieldsAreRefusedAndRegisterModeLinksTerms() {
		Activity home = homeOnMe();
		// The order tab's own login button is the way in here.
		home.findViewById(R.id.f_order).performClick();
		AppDriver.waitFor(() -> false, 300);
		home.findViewById(R.id.btn_login).performClick();
		Activity login = AppDriver.follow(home);

		// Fields are checked in the order phone, code, nickname; each confirm is refused with the
		// toast for the first one missing.
		login.findViewById(R.id.login_confirm).performClick();
		assertEquals(login.getString(R.string.phone_format_error), ShadowToast.getTextOfLatestToast());

		((TextView) login.findViewById(R.id.phone_value)).setText(newPhone());
		login.findViewById(R.id.login_confirm).performClick();
		assertEquals(login.getString(R.string.please_input_verification_code), ShadowToast.getTextOfLatestToast());

		login.findViewById(R.id.vcode_send).performClick();
		assertTrue(AppDriver.waitFor(() -> text(login, R.id.vcode_value).length() > 0, 10000));
		assertEquals(View.VISIBLE, login.findViewById(R.id.lay_nick).getVisibility());
		login.findViewById(R.id.login_confirm).performClick();
		assertEquals(login.getString(R.string.please_input_nickname), ShadowToast.getTextOfLatestToast());
		// None of the refused attempts produced a token.
		assertTrue(app().getToken().isEmpty());

		TextView agreement = login.findViewById(R.id.register_agreement);
		ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
		// getNextStartedActivity removes each intent it returns, so the second check sees only the
		// second link's intent.
		links[0].onClick(agreement);
		assertEquals("http://localhost:18080/web/about/tnc", shadowOf(login).getNextStartedActivity().getStringExtra("url"));
		links[1].onClick(agreement);
		assertEquals("http://localhost:18080/web/about/privacy", shadowOf(login).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void profileEditSavesFieldsAndUploadsAvatar() throws Exception {
		Activity home = homeOnMe();
		home.findViewById(R.id.lay_user_info).performClick();
		// Logging in returns to home, so the same header now opens the profile editor.
		logIn(AppDriver.follow(home), newPhone(), "Bob");
		home.findViewById(R.id.lay_user_info).performClick();
		Activity edit = AppDriver.follow(home);
		assertEquals(UserInfoEditActivity.class, edit.getClass());

		// The avatar picker needs camera permission and mounted storage before it offers its
		// choices.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		edit.findViewById(R.id.user_avatar).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.btn_local).performClick();
		Intent gallery = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
		// A solid-colour JPEG is written so the Uri handed back points to a real file.
		Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/pic.jpg");
		picked.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picked)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The chooser's result is delivered as if the user picked this file; the app answers by
		// asking for a crop.
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The app keeps the first test's storage path for the crop; this process runs several tests.
		new File(BitmapUtils.storagePath + CameraHelper.CAMERA_DIR).mkdirs();
		// The crop result carries the bitmap itself under data, which the app saves and uploads.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(AppDriver.waitFor(() -> edit.getString(R.string.upload_file_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
		String avatar = app().getUserInfo().getInfoDetail().getUserAvatar();
		// The stored avatar URL is fetched to check that the server keeps it as a JPEG.
		HttpURLConnection c = (HttpURLConnection) new URL(avatar).openConnection();
		assertEquals("image/jpeg", c.getContentType());

		((TextView) edit.findViewById(R.id.nick)).setText("Bobby");
		((TextView) edit.findViewById(R.id.first_name)).setText("Robert");
		((TextView) edit.findViewById(R.id.last_name)).setText("Stone");
		((TextView) edit.findViewById(R.id.email)).setText("bob@example.com");
		// The action bar's home button saves the edits and closes the screen; its finishing marks
		// the save as done.
		edit.getWindow().getDecorView().findViewById(R.id.ab_home).performClick();
		assertTrue(AppDriver.waitFor(edit::isFinishing, 10000));
		// Reading the profile back from the server rather than the app shows the fields were
		// actually sent.
		JSONObject info = post("User/info", "token=" + app().getToken()).getJSONObject("data").getJSONObject("detail");
		assertEquals("Bobby", info.getString("name"));
		assertEquals("Robert", info.getString("firstname"));
		assertEquals("Stone", info.getString("lastname"));
		assertEquals("bob@example.com", info.getString("email"));
		assertEquals(avatar, info.getString("avatar"));
		// The app's cached profile must follow the edit too.
		assertEquals("Bobby", app().getUserInfo().getInfoDetail().getUserName());
	}

	@Test
	public void logoutButtonEndsTheSession() throws Exception {
		Activity home = homeOnMe();
		home.findViewById(R.id.lay_user_info).performClick();
		logIn(AppDriver.follow(home), newPhone(), "Cid");
		String token = app().getToken();
		home.findViewById(R.id.lay_user_info).performClick();
		Activity edit = AppDriver.follow(home);
		edit.findViewById(R.id.logout).performClick();
		assertTrue(AppDriver.waitFor(edit::isFinishing, 10000));
		// Logout clears the token and user info inside the app.
		assertTrue(app().getToken().isEmpty());
		assertNull(app().getUserInfo());
		// The server now refuses the old token with error 1, so logout reached the backend as
		// well.
		assertEquals(1, post("User/info", "token=" + token).getInt("error"));
	}

	@Test
	public void expiredTokenLogsOutAndDialogOkOpensLogin() throws Exception {
		String phone = newPhone();
		Activity home = homeOnMe();
		home.findViewById(R.id.lay_user_info).performClick();
		logIn(AppDriver.follow(home), phone, "Dee");
		// Logging out on the server alone leaves the app holding a token the server no longer
		// accepts.
		post("User/logout", "token=" + app().getToken());

		// Reopening the Me tab sends a request with that token; the refusal makes the app clear it
		// and show the expiry dialog.
		homeOnMe();
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertTrue(app().getToken().isEmpty());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).toString().contains("expired"));
		dialog.findViewById(R.id.btn_sure).performClick();
		// The login intent is read from the application rather than from an activity.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		Activity login = AppDriver.start(next);
		// Logging in again with the same phone and no nickname takes the existing-account path.
		logIn(login, phone, null);
		assertEquals(phone, app().getUserInfo().getUserPhone(true));
		assertFalse(app().getToken().isEmpty());
	}
}
