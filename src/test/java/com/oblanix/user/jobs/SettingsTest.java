/*
 * Drives the app through Robolectric against the test backend to check three areas: scanning a QR
 * code from the coupons screen and from Me, the settings screen's cache clearing and city resource
 * download, and the update prompt shown at launch. QR codes reach the scanner as synthetic camera
 * frames built by frame. The backend's version flags and config behaviour are switched through its
 * test URLs, by version and by the fail_config hook. The navigation helpers home, me, register and
 * waitStarted come from WebAndLinksTest. After each test the backend goes back to no update and no
 * config failure, and a new app process starts.
 */
package com.oblanix.user.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oblanix.backend.Backend;
import com.oblanix.user.AppDriver;
import com.oblanix.user.R;
import com.oblanix.user.config.StoragePaths;
import com.oblanix.user.ui.activity.ActivityCupon;
import com.oblanix.user.ui.activity.ActivitySetting;
import com.oblanix.user.ui.activity.ScanActivity;
import com.oblanix.user.ui.activity.WelcomePageActivity;
import com.oblanix.zxing.CameraManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

/** Scan a QR code, settings (clear cache, city resources), the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@After
	public void noUpdateAndForgetGlideTag() throws Exception {
		// Turns the update and forced-update flags off, so the next launch anywhere shows no
		// update dialog.
		version("0", "0", Backend.WEB + "/download");
		// Sets the config failure hook's count back to 0, after harmlessMistakesAreSaidOrIgnored
		// raised it to 1.
		new URL(Backend.HOST + "/_test/fail_config?count=0").openStream().close();
		AppDriver.newProcess();
	}

	@Test
	public void scanFromCouponsRedeemsScannedCodeAndFromMeFollowsScannedLink() {
		// A fresh phone number makes each run register a new user on the shared backend.
		Activity home = WebAndLinksTest.register(WebAndLinksTest.home(), phone());
		WebAndLinksTest.me(home).findViewById(R.id.mine_coupon).performClick();
		Activity coupons = AppDriver.start(WebAndLinksTest.waitStarted(home));
		assertEquals(ActivityCupon.class, coupons.getClass());
		coupons.findViewById(R.id.ab_item_1).performClick();
		// The coupons screen starts the scanner for a result. The shadow only records that
		// request, so the test starts the scanner itself from the recorded intent.
		ShadowActivity.IntentForResult scan = shadowOf(coupons).getNextStartedActivityForResult();
		assertEquals(88, scan.requestCode);
		ScanActivity scanner = (ScanActivity) AppDriver.start(scan.intent);
		// The torch button is found by position: the second child of the first view under the
		// content root.
		Button torch = (Button) ((ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		torch.performClick();
		// Checks that the camera's flash mode really changed, not just the button label.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, CameraManager.get().getCamera().getParameters().getFlashMode());
		assertEquals("Turn torch off", torch.getText().toString());
		// One frame encoding SEND5 is enough for the scanner to decode it and finish with result
		// code 99 and the text in the "result" extra.
		frame("SEND5");
		assertTrue(scanner.isFinishing());
		assertEquals(99, shadowOf(scanner).getResultCode());
		Intent result = shadowOf(scanner).getResultIntent();
		assertEquals("SEND5", result.getStringExtra("result"));
		// Hands the scanner's result back to the coupons screen as if the scanner had returned,
		// which leads to the redemption dialog awaited below.
		shadowOf(coupons).receiveResult(scan.intent, 99, result);
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Coupon redeemed"), 5000));

		WebAndLinksTest.me(home).findViewById(R.id.mine_scan).performClick();
		ScanActivity plain = (ScanActivity) AppDriver.start(WebAndLinksTest.waitStarted(home));
		frame("bbto://setting");
		assertTrue(plain.isFinishing());
		assertEquals(ActivitySetting.class.getName(), shadowOf(plain).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsClearOldCacheAndDownloadCityResources() throws Exception {
		Activity home = WebAndLinksTest.home();
		WebAndLinksTest.me(home).findViewById(R.id.mine_setting).performClick();
		Activity settings = AppDriver.start(WebAndLinksTest.waitStarted(home));
		assertEquals(ActivitySetting.class, settings.getClass());

		// The cache directory is built under external storage from StoragePaths.cacheDir. mkdirs
		// makes it exist even on fresh emulated storage.
		File cache = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + StoragePaths.cacheDir);
		cache.mkdirs();
		File old = new File(cache, "old.jpg");
		File fresh = new File(cache, "fresh.jpg");
		assertTrue(old.createNewFile() && fresh.createNewFile());
		// Backdates old.jpg by 3 * 24 * 3600 * 1000 = 259,200,000 ms, three days, while fresh.jpg
		// keeps the current time. The asserts below show that only the backdated file is deleted.
		old.setLastModified(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
		settings.findViewById(R.id.btn_clear).performClick();
		// the old files go off the main thread while the progress dialog shows
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppDriver.waitFor(() -> "Cache cleared".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(old.exists());
		assertTrue(fresh.exists());

		// Clears the earlier "Cache cleared" toast, so the next wait can only match a toast from
		// the download.
		ShadowToast.reset();
		settings.findViewById(R.id.btn_down).performClick();
		assertTrue(AppDriver.waitFor(() -> "Completed".equals(ShadowToast.getTextOfLatestToast()), 8000));
	}

	@Test
	public void updatePromptAtStartOptionalCanBeDeclinedOrTakenForcedOnlyTaken() throws Exception {
		// update=1 with force=0 asks for an optional update prompt.
		version("1", "0", Backend.WEB + "/download");
		Activity splash = start();
		AlertDialog optional = updateDialog();
		assertEquals("有版本更新,是否马上下载?", shadowOf(optional).getMessage().toString());
		// The optional prompt has a negative button, and declining must not stop the start.
		optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// declined: the app goes on to the first-run guide
		assertEquals(WelcomePageActivity.class, AppDriver.follow(splash).getClass());

		splash = start();
		// Accepting opens the download address in a viewer and kills the app's own process.
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent download = WebAndLinksTest.waitStarted(splash);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Backend.WEB + "/download", download.getDataString());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// Forgets the earlier kill, so the wasKilled check below is only about the forced prompt.
		ShadowProcess.clearKilledProcesses();
		// force=1 turns the same update into a forced one.
		version("1", "1", Backend.WEB + "/download");
		splash = start();
		AlertDialog forced = updateDialog();
		assertEquals("有重大更新,为不影响使用,请更新!", shadowOf(forced).getMessage().toString());
		// A forced prompt hides its negative button, leaving accepting as the only way on.
		assertFalse(forced.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Backend.WEB + "/download", WebAndLinksTest.waitStarted(splash).getDataString());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** The mistakes the code checks for: a forced update without an address, a frame without a code, no server. */
	@Test
	public void harmlessMistakesAreSaidOrIgnored() throws Exception {
		// A forced update with an empty download address: the app shows a toast instead of a
		// dialog and carries on to the guide.
		version("1", "1", "");
		Activity splash = start();
		assertTrue(AppDriver.waitFor(() -> "地址错误".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(WelcomePageActivity.class, AppDriver.follow(splash).getClass());
		// Turns the update off again, so the home() launch below gets no prompt.
		version("0", "0", Backend.WEB + "/download");

		Activity home = WebAndLinksTest.home();
		WebAndLinksTest.me(home).findViewById(R.id.mine_scan).performClick();
		ScanActivity scanner = (ScanActivity) AppDriver.start(WebAndLinksTest.waitStarted(home));
		// A blank frame with no QR code decodes to nothing, so the scanner stays open and starts
		// nothing.
		frame(null);
		assertFalse(scanner.isFinishing());
		assertNull(shadowOf(scanner).getNextStartedActivity());

		WebAndLinksTest.me(home).findViewById(R.id.mine_setting).performClick();
		Activity settings = AppDriver.start(WebAndLinksTest.waitStarted(home));
		// Sets the backend's config failure hook to count 1 before the download is tapped.
		new URL(Backend.HOST + "/_test/fail_config?count=1").openStream().close();
		ShadowToast.reset();
		settings.findViewById(R.id.btn_down).performClick();
		// the screen's "download failed" is replaced at once by the config check's own network message
		String network = settings.getString(R.string.network_error1);
		assertTrue(AppDriver.waitFor(() -> network.equals(ShadowToast.getTextOfLatestToast()), 8000));
		// The progress dialog is closed even though the download failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ---- helpers ----

	private static int seq;

	private static String phone() {
		// Builds an 11-digit number from "1380" and seven digits. The digits come from the clock
		// in 10 ms steps plus a counter, so two calls within the same 10 ms still differ. For
		// example, a sum of 123456789 gives 123456789 % 10000000 = 3456789, and so 13803456789.
		return String.format("1380%07d", (System.currentTimeMillis() / 10 + seq++) % 10000000);
	}

	/** Sets the config's version flags through the backend's test hook. */
	private static void version(String update, String force, String download) throws Exception {
		// Makes sure the backend is running before its test hook is called.
		Backend.ensureStarted();
		// The download address is URL-encoded because it carries its own ':' and '/' as a query
		// value. The response is opened only to send the request, then closed.
		new URL(Backend.HOST + "/_test/version?update=" + update + "&force=" + force + "&download="
				+ URLEncoder.encode(download, "UTF-8")).openStream().close();
	}

	/** Starts the launcher activity without following it. */
	private static Activity start() {
		// Drops any earlier alert dialog, so updateDialog and the null check in
		// harmlessMistakesAreSaidOrIgnored see only what this launch shows.
		ShadowAlertDialog.reset();
		// Uses the package's launch intent, so whichever activity the manifest marks as launcher
		// is started.
		return AppDriver.start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	private static AlertDialog updateDialog() {
		// The prompt appears only after the version check answers, so this polls for up to 8
		// seconds for a showing alert dialog.
		assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 8000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Feeds the open camera one NV21 preview frame (640x480) showing the text as a QR code (null: none). */
	private static void frame(String text) {
		int w = 640, h = 480;
		// NV21 holds a luma plane of w * h bytes followed by interleaved chroma of half that size,
		// so 640 * 480 * 3 / 2 = 460,800 bytes.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// 128 is neutral chroma, which leaves the picture grey-scale.
		Arrays.fill(nv21, (byte) 128);
		// The luma plane, the first 307,200 bytes, is set to 255, a white background.
		Arrays.fill(nv21, 0, w * h, (byte) 255);
		if (text != null) {
			BitMatrix m;
			try {
				m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			} catch (WriterException e) {
				throw new AssertionError(e);
			}
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					if (m.get(x, y)) {
						// Dark modules become black luma pixels. The offsets centre the 300x300
						// code in the frame: (640 - 300) / 2 = 170 and (480 - 300) / 2 = 90.
						nv21[(y + 90) * w + x + 170] = 0;
					}
				}
			}
		}
		// Delivers the frame through the shadow camera's preview callback, as if the camera had
		// captured it. The scanner must already have the camera open.
		shadowOf(CameraManager.get().getCamera()).invokePreviewCallback(nv21);
	}
}
