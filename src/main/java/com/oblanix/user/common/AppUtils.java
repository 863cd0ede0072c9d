/*
 * Static helpers grouped by theme: locale strings, app version and device identity, network, GPS
 * and login navigation, pixel and bitmap work, and parsing and formatting of times. Many public
 * methods are aliases that delegate to one implementation, so a change to getLanguage,
 * getVersionName, getDeviceId or formatTime reaches all of their callers. Server times go through
 * seconds, which maps unparsable text to -1, so callers can show an empty text instead of failing.
 * "HH:mm" clock texts are handled by shiftTime and minutesOfDay in the default time zone and
 * locale.
 */
package com.oblanix.user.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.oblanix.bbtim.Util.BitmapUtils;
import com.oblanix.bbtim.testim.ImDateUtil;
import com.oblanix.user.KMApplication;
import com.oblanix.user.assets.DateFormats;
import com.oblanix.user.ui.activity.LoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * App-wide helpers: locale, app and device identity, device state, display and time texts.
 * Times from the server are epoch seconds as text.
 */
public class AppUtils {

	/**
	 * Returned unchanged by getLocationType, getCoordType and getLocationProvider.
	 */
	private static final String LOCATION_TYPE = "amap";

	// ---- locale ----

	public static String getLanguage() {
		// Locale.toString uses an underscore form such as "zh_CN" or just "en"; each locale getter
		// below returns this same whole string.
		return Locale.getDefault().toString();
	}

	public static String getCurrentLanguage() {
		return getLanguage();
	}

	public static String getLocaleString() {
		return getLanguage();
	}

	public static String getAppLanguage() {
		return getLanguage();
	}

	/** The language tag CityLoader.getCityName reads names by. */
	public static String getCountry() {
		return getLanguage();
	}

	public static String getCountryCode() {
		return getLanguage();
	}

	public static String getCityList() {
		return getLanguage();
	}

	public static Locale getCurrentLocale() {
		return Locale.getDefault();
	}

	// ---- app and device identity ----

	private static PackageInfo getPackageInfo(Context context) {
		// Any failure gives null, so getVersionName falls back to "" and getVersionCode to 0.
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// versionName may be absent from the manifest, hence the second null check.
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getAppVersion(Context context) {
		return getVersionName(context);
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersion(Context context) {
		return String.valueOf(getVersionCode(context));
	}

	public static String getAppFlag(Context context) {
		return getDeviceId(context);
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// TextUtils.isEmpty covers both null and "", and either falls back to the UUID kept for
		// the install.
		return TextUtils.isEmpty(id) ? getUuid(context) : id;
	}

	/** A UUID made on first use and kept for the install. */
	public static String getUuid(Context context) {
		android.content.SharedPreferences prefs = context.getSharedPreferences("app_utils", Context.MODE_PRIVATE);
		String uuid = prefs.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// apply writes in the background; the value returned is already the one stored.
			prefs.edit().putString("uuid", uuid).apply();
		}
		return uuid;
	}

	public static String getRegToken(Context context, String phone) {
		// String.hashCode is a 32-bit value fixed by the Java spec, so the same device and phone
		// always give the same token; toHexString prints it unsigned, e.g. -1 gives "ffffffff".
		return Integer.toHexString((getDeviceId(context) + phone).hashCode());
	}

	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null || am.getRunningAppProcesses() == null) {
			// Null when no manager or no process list is available, and also when the pid is not
			// listed.
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}

	public static String getOsInfo(boolean withModel) {
		// E.g. "Android " plus the release, then a space and the model only when withModel is
		// true.
		return "Android " + Build.VERSION.RELEASE + (withModel ? " " + Build.MODEL : "");
	}

	public static String getUserAgentSuffix(Context context) {
		// An empty version name leaves just "bbtu_Android/".
		return "bbtu_Android/" + getVersionName(context);
	}

	public static String getUserAgent(Context context) {
		return getUserAgentSuffix(context);
	}

	// ---- device state and navigation ----

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// False when there is no manager or no active network.
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		return isNetworkConnected(context);
	}

	public static boolean isGpsEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts; network location alone gives false.
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static String getLocationType() {
		return LOCATION_TYPE;
	}

	public static String getCoordType() {
		return LOCATION_TYPE;
	}

	public static String getLocationProvider() {
		return LOCATION_TYPE;
	}

	public static void goToLogin() {
		Intent intent = new Intent(KMApplication.getInstance(), LoginActivity.class);
		// Required because the application context is not an activity and so has no task to start
		// in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		KMApplication.getInstance().startActivity(intent);
	}

	/** Clears what logout leaves: the web pages' cookies. */
	public static void clearSession() {
		// Runs asynchronously with no callback, so cookies may still exist right after this
		// returns.
		android.webkit.CookieManager.getInstance().removeAllCookies(null);
	}

	// ---- display and bitmaps ----

	public static int dpToPx(Context context, int dp) {
		return BitmapUtils.dpToPx(context, dp);
	}

	public static int dipToPx(Context context, float dp) {
		return BitmapUtils.dpToPx(context, dp);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getTextWidth(TextView textView) {
		// Measures the whole text as one line with the view's paint; padding and wrapping are not
		// included.
		return (int) textView.getPaint().measureText(textView.getText().toString());
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, Context context, float radius) {
		// ARGB_8888 keeps the alpha channel that the transparent corners need.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float r = dipToPx(context, radius);
		// The rounded rectangle drawn with the default opaque paint is a mask; SRC_IN then keeps
		// bitmap pixels only inside it, so the corners stay transparent, and the radius is in dp.
		canvas.drawRoundRect(new RectF(rect), r, r, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static String getContactPhone(Context context, Cursor cursor) {
		return ImDateUtil.getContactPhone(cursor, context);
	}

	/** The screen's density bucket ("mdpi", "hdpi", "xhdpi", ...), the base name of a background image. */
	public static String getDensity(Context context) {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		// Thresholds 160, 240, 320 and 480 dpi: anything at or below 160 is "mdpi", and e.g. 420
		// dpi gives "xxhdpi".
		return dpi <= DisplayMetrics.DENSITY_MEDIUM ? "mdpi" : dpi <= DisplayMetrics.DENSITY_HIGH ? "hdpi"
				: dpi <= DisplayMetrics.DENSITY_XHIGH ? "xhdpi" : dpi <= DisplayMetrics.DENSITY_XXHIGH ? "xxhdpi" : "xxxhdpi";
	}

	/** Base name of the season's background image. */
	public static String getSeasonName(Context context) {
		int month = Calendar.getInstance().get(Calendar.MONTH);
		String[] seasons = {"winter", "spring", "summer", "autumn"};
		// Calendar.MONTH counts from 0, so shifting by one groups December to February as winter,
		// March to May as spring, and so on; e.g. December (11) gives 12 % 12 / 3 = 0.
		return seasons[(month + 1) % 12 / 3];
	}

	// ---- date and time ----

	private static String now(String pattern) {
		// A fresh formatter each call, so no SimpleDateFormat is shared between threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	public static String getCurrentTime() {
		return now("HH:mm");
	}

	public static String getCurrentMonthDay() {
		// E.g. "0125" on 25 January.
		return now("MMdd");
	}

	private static long seconds(String time) {
		try {
			// Null and non-numeric text throw and give -1; negative numbers also pass through, so
			// callers checking t < 0 treat them alike.
			return Long.parseLong(time);
		} catch (Exception e) {
			return -1;
		}
	}

	public static String formatDate(String time) {
		long t = seconds(time);
		return t < 0 ? "" : DateFormats.formatDate(t);
	}

	public static String formatTime(String time) {
		long t = seconds(time);
		return t < 0 ? "" : DateFormats.formatDateTime(t);
	}

	/** The time ("" = now) shifted by the minutes, as "HH:mm". */
	public static String formatTime(String time, int minutes) {
		return shiftTime(time, minutes);
	}

	/** "HH:mm" ("" = now) shifted by the minutes. */
	public static String shiftTime(String time, int minutes) {
		// Starts from now, so an empty time shifts the current hour and minute.
		Calendar c = Calendar.getInstance();
		if (!TextUtils.isEmpty(time)) {
			// Needs "H:mm"-like text; without a colon hm[1] is out of range, and non-digits make
			// parseInt throw.
			String[] hm = time.split(":");
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
			c.set(Calendar.MINUTE, Integer.parseInt(hm[1].trim()));
		}
		// add carries across midnight, e.g. "23:50" plus 20 gives "00:10".
		c.add(Calendar.MINUTE, minutes);
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(c.getTime());
	}

	private static long minutesOfDay(String time) throws ParseException {
		// Lenient parsing, e.g. "08:30" gives 510 and "24:30" rolls over to 30.
		Date d = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(time.trim());
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/** Whether "HH:mm" time lies in [start, end]; a range past midnight wraps. */
	public static boolean isInTimeRange(String start, String end, String time) throws ParseException {
		long s = minutesOfDay(start), e = minutesOfDay(end), t = minutesOfDay(time);
		// Both ends are inclusive. E.g. 22:00 to 06:00 (1320, 360): 23:00 (1380) is inside by t >=
		// s, 12:00 (720) is outside; equal start and end match only that minute.
		return s <= e ? t >= s && t <= e : t >= s || t <= e;
	}

	public static boolean isTimeBetween(String time, String from, String to) throws ParseException {
		// Same test with the arguments in a different order.
		return isInTimeRange(from, to, time);
	}

	/** Whether the ETA (epoch seconds) falls on the day the order was added. */
	public static boolean isToday(String eta, String addtime) {
		long e = seconds(eta), a = seconds(addtime);
		if (e < 0 || a < 0) {
			// If either time cannot be parsed, the ETA is taken as today.
			return true;
		}
		// Same day means the same text from DateFormats.formatDate.
		return DateFormats.formatDate(e).equals(DateFormats.formatDate(a));
	}

	public static String formatEta(String eta) {
		return formatTime(eta);
	}

	/** The service time (minutes) and the ETA time of day. */
	public static String formatServiceTime(String serviceTime, String eta) {
		long t = seconds(eta);
		// Seconds become milliseconds for Date.
		String at = t < 0 ? "" : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(t * 1000L));
		// E.g. "30" with an unparsable ETA gives "30 min", and with a valid one "30 min / 14:05".
		return serviceTime + " min" + (at.isEmpty() ? "" : " / " + at);
	}

	public static String[] mergePhotos(String[] tasker, String[] user) {
		// A null array counts as empty, so the result is never null; tasker photos come first,
		// then user photos.
		int a = tasker == null ? 0 : tasker.length, b = user == null ? 0 : user.length;
		String[] all = new String[a + b];
		if (a > 0) System.arraycopy(tasker, 0, all, 0, a);
		if (b > 0) System.arraycopy(user, 0, all, a, b);
		return all;
	}
}
