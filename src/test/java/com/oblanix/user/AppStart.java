package com.oblanix.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.oblanix.user.ui.activity.WelcomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The README's start command: launches the app from its launcher against the backend
 * replacement, follows the screens it opens (tapping through the first-run guide), prints the
 * texts of the screens it reaches and writes the last one's picture to target/screen.png. Not
 * part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Activity screen = AppDriver.launch();
		if (screen instanceof WelcomePageActivity) {
			// First run: the guide; its start button leads on, as a user taps it.
			print(screen);
			screen.findViewById(R.id.btn_welcome).performClick();
			screen = AppDriver.follow(screen);
		}
		// As a user waits, the app's own time passes with the clock (the home list and the city
		// label load 500 ms after the tab shows) while its requests are answered.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		print(screen);
		File png = new File("target/screen.png");
		AppDriver.screenshot(screen, png);
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	private static void print(Activity screen) {
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : AppDriver.texts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}
