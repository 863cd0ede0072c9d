package com.oblanix.user.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblanix.user.AppDriver;
import com.oblanix.user.R;
import com.oblanix.user.ui.activity.AdsListActivity;
import com.oblanix.user.ui.activity.NewBuyActivity;
import com.oblanix.user.ui.activity.NewHomeActivity;
import com.oblanix.user.ui.activity.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The home screen - service hours, banner and popup ads, the home list and its links. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@After
	public void newProcess() {
		AppDriver.newProcess();
	}

	@Test
	public void homeShowsHoursAdsAndListWhoseTapsOpenTheirScreens() {
		Activity guide = AppDriver.launch();
		guide.findViewById(R.id.btn_welcome).performClick();
		Activity home = AppDriver.follow(guide);
		assertEquals(NewHomeActivity.class, home.getClass());

		// the city's rabbit_hour working_day "09:00-21:00", on a 12-hour clock
		assertEquals("Service hours  09:00 AM - 09:00 PM", ((TextView) home.findViewById(R.id.tv_service_time)).getText().toString());

		// the popup ad (Promo/list place_type 3): a tap opens the promotion list with its link
		assertTrue(AppDriver.waitFor(() -> popup() != null && popup().isShowing(), 8000));
		popup().getContentView().findViewById(R.id.ads_content).performClick();
		Intent ads = shadowOf(home).getNextStartedActivity();
		assertEquals(AdsListActivity.class.getName(), ads.getComponent().getClassName());
		assertTrue(ads.getStringExtra("url"), ads.getStringExtra("url").endsWith("/web/pricelist"));

		// the banner ad (place_type 2): a tap opens its page
		home.findViewById(R.id.v_img).performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());

		// the list of UserV3Index/main_listing, loaded 500 ms after the tab shows; its first picture links bbto:buy
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ListView list = home.findViewById(R.id.l_list);
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() > 0, 8000));
		list.getChildAt(0).findViewById(R.id.img_1).performClick();
		Intent buy = shadowOf(home).getNextStartedActivity();
		assertEquals(NewBuyActivity.class.getName(), buy.getComponent().getClassName());
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
