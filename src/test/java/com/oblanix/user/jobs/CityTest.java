/*
 * Tests the service city: the regions screen opened from the home label and from the Me tab,
 * switching city (unpacking its resources and reloading ads), a failed switch keeping the old
 * city, the detected-city prompt on a later start, the region map's zone and the city vote. The
 * helpers chain home() into regions(), and pick() taps a city row by its shown name.
 * Backend.failConfig makes config downloads fail, and tearDown resets it along with the app
 * process so that a failure cannot leak into the next test.
 */
package com.oblanix.user.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.oblanix.backend.Backend;
import com.oblanix.user.AppDriver;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.FilePaths;
import com.oblanix.user.network.Entity.CitySetting;
import com.oblanix.user.ui.activity.ActivityRegion;
import com.oblanix.user.ui.activity.MapRegionActivity;
import com.oblanix.user.ui.activity.NewHomeActivity;
import com.oblanix.user.ui.activity.VoteCityActivity;
import com.oblanix.user.ui.activity.WelcomePageActivity;
import com.oblanix.user.ui.dialog.DialogSure;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Service city, service-area map, city vote. */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

	@After
	public void tearDown() throws Exception {
		AppDriver.newProcess();
		// The failure switch on Backend is shared state, so it is cleared after every test.
		Backend.failConfig = 0;
	}

	private static KMApplication app() {
		return KMApplication.getInstance();
	}

	/** The device's last fix, as the location stand-in hands it to the app. */
	private static void locateAt(double lat, double lng) {
		// The same position is set for both the GPS and the network provider, so the app gets it
		// whichever provider it asks.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location fix = new Location(provider);
			fix.setLatitude(lat);
			fix.setLongitude(lng);
			fix.setTime(System.currentTimeMillis());
			shadowOf(lm).setLastKnownLocation(provider, fix);
		}
	}

	private static Activity home() {
		Activity screen = AppDriver.launch();
		// The first-run guide appears only on the first launch of a process; later launches land
		// on home directly.
		if (screen instanceof WelcomePageActivity) {
			screen.findViewById(R.id.btn_welcome).performClick();
			screen = AppDriver.follow(screen);
		}
		assertEquals(NewHomeActivity.class, screen.getClass());
		return screen;
	}

	private static Activity regions(Activity home) {
		home.findViewById(R.id.tv_city).performClick();
		Activity region = AppDriver.follow(home);
		assertEquals(ActivityRegion.class, region.getClass());
		return region;
	}

	/** The regions screen from Me -> region. */
	private static Activity regionsFromMe() {
		Activity home = home();
		home.findViewById(R.id.f_my).performClick();
		// The Me tab builds its views after the tap, so 300 ms of clock run before its region
		// entry is looked up.
		AppDriver.waitFor(() -> false, 300);
		home.findViewById(R.id.mine_region).performClick();
		Activity region = AppDriver.follow(home);
		assertEquals(ActivityRegion.class, region.getClass());
		return region;
	}

	/** Taps the list row of the city on the regions screen. */
	private static void pick(Activity region, String name) {
		ListView list = region.findViewById(R.id.city_list);
		List<String> names = AppDriver.texts(list);
		assertTrue(names.toString(), names.contains(name));
		// The row is tapped at the index where its name appears among the list's texts; an absent
		// name fails with the full list.
		shadowOf(list).performItemClick(names.indexOf(name));
	}

	@Test
	public void homeCityLabelSwitchesCityAndUnpacksItsResources() {
		// The position lies in Guangzhou, so the regions screen must show it as the located city
		// while the list still offers both cities.
		locateAt(23.13, 113.26);
		Activity region = regions(home());
		assertEquals("Guangzhou", ((TextView) region.findViewById(R.id.tv_locate_city)).getText().toString());
		assertEquals("[Guangzhou, Shanghai]", AppDriver.texts(region.findViewById(R.id.city_list)).toString());

		// Ads are cleared before the switch, so a non-null value at the end shows that switching
		// loads the new city's ads.
		app().setAdsData(null);
		pick(region, "Shanghai");
		assertTrue(AppDriver.waitFor(region::isFinishing, 10000));
		assertEquals("sh", app().getCityShortName());
		assertEquals("Shanghai", app().getGpsCity());
		// The switch unpacks the city's files under CITY_STORAGE_DIR plus its short name and
		// points the city manager at that directory.
		assertEquals(FilePaths.CITY_STORAGE_DIR + "sh", app().getCityManager().getCityDir());
		assertTrue(new File(FilePaths.CITY_STORAGE_DIR + "sh/json/regions.json").exists());
		assertNotNull(app().getAdsData());
	}

	@Test
	public void failedSwitchKeepsOldCityAndShowsNetworkError() {
		Activity home = home();
		Activity region = regions(home);
		// Guangzhou is chosen first, so the city that must survive the failed switch is known.
		pick(region, "Guangzhou");
		assertTrue(AppDriver.waitFor(region::isFinishing, 10000));

		Activity again = regions(home);
		// With failConfig set to 1, the test expects the Shanghai switch to fail: the network
		// error toast appears, the screen stays open, the short name stays "gz" and the selection
		// mark stays on the first row.
		Backend.failConfig = 1;
		pick(again, "Shanghai");
		assertTrue(AppDriver.waitFor(() -> again.getString(R.string.network_error1).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(again.isFinishing());
		assertEquals("gz", app().getCityShortName());
		ListView list = again.findViewById(R.id.city_list);
		assertTrue(((CitySetting) list.getAdapter().getItem(0)).isSelect());
		assertFalse(((CitySetting) list.getAdapter().getItem(1)).isSelect());
	}

	@Test
	public void detectedCityPromptOnHomeSwitchesCity() {
		locateAt(31.23, 121.47);
		Activity guide = AppDriver.launch();
		guide.findViewById(R.id.btn_welcome).performClick();
		Intent toHome = shadowOf(guide).getNextStartedActivity();
		// The first launch is completed and destroyed, so the next launch skips the guide and
		// reaches the prompt on home.
		ActivityController<NewHomeActivity> first = Robolectric.buildActivity(NewHomeActivity.class, toHome).setup();
		AppDriver.settle();
		first.pause().stop().destroy();

		Activity home = home();
		// The prompt is shown after a delay on home, so 500 ms of main-looper time run before the
		// dialogs are searched.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Dialog prompt = null;
		// Keeps the last DialogSure that is still showing, so dismissed dialogs from earlier steps
		// are passed over.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof DialogSure && d.isShowing()) {
				prompt = d;
			}
		}
		assertNotNull(prompt);
		assertTrue(AppDriver.texts(prompt.getWindow().getDecorView()).toString().contains("Shanghai"));
		prompt.findViewById(R.id.btn_sure).performClick();
		assertTrue(AppDriver.waitFor(() -> "sh".equals(app().getCityShortName()), 10000));
		AppDriver.settle();
		assertEquals("Shanghai", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());
	}

	@Test
	public void regionMapDrawsTheCityDeliveryZone() {
		Activity home = home();
		Activity region = regions(home);
		pick(region, "Guangzhou");
		assertTrue(AppDriver.waitFor(region::isFinishing, 10000));

		Activity again = regions(home);
		// The map entry is an action-bar item, which is found from the decor view rather than from
		// the content.
		again.getWindow().getDecorView().findViewById(R.id.ab_item_1).performClick();
		Activity map = AppDriver.follow(again);
		assertEquals(MapRegionActivity.class, map.getClass());
		MapView view = (MapView) ((ViewGroup) map.findViewById(R.id.v_map)).getChildAt(0);
		assertFalse(view.getMap().polygons.isEmpty());
		// The zone is the first polygon drawn on the map; its 4 points and first corner come from
		// the city's region data.
		List<LatLng> zone = view.getMap().polygons.get(0).getPoints();
		assertEquals(4, zone.size());
		assertEquals(22.90, zone.get(0).latitude, 1e-6);
		assertEquals(113.00, zone.get(0).longitude, 1e-6);
	}

	@Test
	public void voteForNewCityIsSent() {
		Activity region = regionsFromMe();
		region.findViewById(R.id.btn_vote).performClick();
		Activity vote = AppDriver.follow(region);
		assertEquals(VoteCityActivity.class, vote.getClass());
		// A nanoTime suffix makes the city name new, so Backend.votes(city) returns only this
		// test's vote.
		String city = "Town" + System.nanoTime();
		((TextView) vote.findViewById(R.id.et_which_city)).setText(city);
		((TextView) vote.findViewById(R.id.et_mobile)).setText("13700001111");
		((TextView) vote.findViewById(R.id.et_email)).setText("v@example.com");
		vote.findViewById(R.id.tv_tral).performClick();
		vote.findViewById(R.id.btn_submit).performClick();
		assertTrue(AppDriver.waitFor(vote::isFinishing, 10000));
		List<String[]> votes = Backend.votes(city);
		assertEquals(1, votes.size());
		// The recorded vote holds the city, mobile and email as typed, followed by the fourth
		// value the form sends.
		assertEquals("[" + city + ", 13700001111, v@example.com, 3]", Arrays.toString(votes.get(0)));
	}

	@Test
	public void voteNeedsCityThenMobile() {
		Activity region = regionsFromMe();
		region.findViewById(R.id.btn_vote).performClick();
		Activity vote = AppDriver.follow(region);
		// An empty form is refused for the city first; once a city is filled in, it is refused for
		// the mobile, and no vote reaches the backend.
		vote.findViewById(R.id.btn_submit).performClick();
		assertEquals(vote.getString(R.string.vote_remind_3), ShadowToast.getTextOfLatestToast());
		((TextView) vote.findViewById(R.id.et_which_city)).setText("Somewhere");
		vote.findViewById(R.id.btn_submit).performClick();
		assertEquals(vote.getString(R.string.vote_remind_4), ShadowToast.getTextOfLatestToast());
		assertFalse(vote.isFinishing());
		assertTrue(Backend.votes("Somewhere").isEmpty());
	}
}
