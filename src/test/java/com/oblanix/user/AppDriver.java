package com.oblanix.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.login.YWLoginState;
import com.android.volley.RequestQueue;
import com.bumptech.glide.request.target.ViewTarget;
import com.oblanix.backend.Backend;
import com.oblanix.bbtim.request.RequestManager;
import com.oblanix.user.aliim.LoginHelper2;
import com.oblanix.user.bbtim.ImLoginManager;
import com.oblanix.user.cache.DatabaseManager;
import com.oblanix.user.network.ScheduledEventHandler;
import com.oblanix.user.network.SingleOrderPoller;
import com.oblanix.user.network.VolleyRequestUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app as a user would: from the launcher, following the activities it starts. */
public final class AppDriver {
	private AppDriver() {
	}

	/**
	 * Robolectric starts the app anew for every test in one JVM: what a new process would not
	 * carry over goes (Glide's view tag id, which may be set once a process, the database helper,
	 * the pollers, the request queue and the IM logins).
	 */
	public static void newProcess() {
		ReflectionHelpers.setStaticField(ViewTarget.class, "tagId", null);
		ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
		ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
		ReflectionHelpers.setStaticField(DatabaseManager.class, "dbHelper", null);
		if (ScheduledEventHandler.instance != null) {
			ScheduledEventHandler.instance.stop();
			ScheduledEventHandler.instance = null;
		}
		if (SingleOrderPoller.instance != null) {
			SingleOrderPoller.instance.stopPolling();
			SingleOrderPoller.instance = null;
		}
		for (String queue : new String[] {"defaultQueue", "stackQueue", "secondaryQueue"}) {
			dropQueue(VolleyRequestUtil.class, queue);
		}
		dropQueue(RequestManager.class, "defaultQueue");
		dropQueue(RequestManager.class, "multipartQueue");
		ImLoginManager.getInstance().logout();
		LoginHelper2.getInstance().setIMKit(null);
		LoginHelper2.getInstance().setLoginState(YWLoginState.idle);
	}

	private static void dropQueue(Class<?> owner, String field) {
		RequestQueue queue = ReflectionHelpers.getStaticField(owner, field);
		if (queue != null) {
			// cancelled first, so that a reply still on its way is not delivered to the next test's screens
			queue.cancelAll(request -> true);
			queue.stop();
			ReflectionHelpers.setStaticField(owner, field, null);
		}
	}

	/** A form POST to the backend replacement's API, as the app sends it; fails unless error is 0. */
	public static JSONObject api(String path, String... kv) throws Exception {
		Backend.ensureStarted();
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Backend.API + "/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			JSONObject o = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			if (o.getInt("error") != 0) {
				throw new IllegalStateException(path + ": " + o);
			}
			return o;
		}
	}

	/** Starts the backend replacement and the launcher activity of the manifest. */
	public static Activity launch() {
		Backend.ensureStarted();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return follow(start(intent));
	}

	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the app work (main looper and network) for up to the given time, or until done. */
	public static boolean waitFor(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}

	public static void settle() {
		waitFor(() -> false, 1500);
	}

	/** Follows the activities started from this one until one starts no other. */
	public static Activity follow(Activity activity) {
		Activity current = activity;
		while (true) {
			final Activity a = current;
			final Intent[] next = new Intent[1];
			waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 4000);
			if (next[0] == null || next[0].getComponent() == null) {
				return current;
			}
			current = start(next[0]);
		}
	}

	/** The texts of the visible text views, in screen order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = 1080, h = 1920;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
