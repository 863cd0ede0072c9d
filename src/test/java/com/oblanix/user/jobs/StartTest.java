/*
 * Checks the launch sequence in a new app process. The first launch shows the first-run guide, and
 * its button leads to the home screen with its Home, Orders and Me tabs. A second launch goes
 * straight to home. AppDriver.newProcess runs after the test, as in the other classes here.
 */
package com.oblanix.user.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.oblanix.user.AppDriver;
import com.oblanix.user.R;
import com.oblanix.user.ui.activity.NewHomeActivity;
import com.oblanix.user.ui.activity.WelcomePageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Start: the launcher, the first-run guide, the home screen and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void newProcess() {
		AppDriver.newProcess();
	}

	@Test
	public void firstRunShowsGuideThenHomeAndSecondStartSkipsGuide() {
		// In a new process with no earlier run, the launcher lands on the guide.
		Activity guide = AppDriver.launch();
		assertEquals(WelcomePageActivity.class, guide.getClass());
		guide.findViewById(R.id.btn_welcome).performClick();
		Activity home = AppDriver.follow(guide);
		assertEquals(NewHomeActivity.class, home.getClass());
		List<String> texts = AppDriver.texts(home.getWindow().getDecorView());
		// Passing the text list as the message shows every text found if a tab label is missing.
		assertTrue(texts.toString(), texts.contains("Home") && texts.contains("Orders") && texts.contains("Me"));

		// Launching again without a new process skips the guide.
		Activity again = AppDriver.launch();
		assertEquals(NewHomeActivity.class, again.getClass());
	}
}
