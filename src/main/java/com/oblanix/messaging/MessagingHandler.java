/*
 * Handles push callbacks by turning message JSON into notifications, service starts and activity
 * launches. An incoming message is parsed into PushContent, and only for a logged-in user its
 * order id is passed to KMService, with a ticker notification shown first when a title and
 * description are present. A notification arrival builds its own notification only in MODE_CUSTOM.
 * A token callback registers the device through KMApplication.pushRegister, and the listener marks
 * registration as done when the server answers with "error" equal to "0". Both notification taps
 * and direct launches use buildUrlIntent, which yields an intent only when the JSON carries a
 * "url".
 */
package com.oblanix.messaging;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.CommonUtils;
import com.oblanix.user.network.Entity.PushContent;
import com.oblanix.user.service.KMService;
import com.oblanix.user.ui.activity.NewHomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "InlinedApi" })
@SuppressWarnings("deprecation")
public class MessagingHandler implements InterHandle {
	// Passed as the first argument of pushRegister.
	private final static String TAG = "MessagingHandler";

	private static CharSequence TICKER_TEXT = "BB.TO";

	@Override
	public void onMessageReceive(Context context, String message, String title,
			String description) {
		handlePushMessage(context, message, title, description);
	}

	@Override
	public void onNotifictionReceive(Context context, String message,
			String title, String description) {
		// In MODE_DEFAULT nothing is shown here, and only the log step runs.
		if (MessagingConfig.notificationMode == MessagingConfig.MODE_CUSTOM) {
			showPushNotification(context, message, title, description);
		}
		handlePushLog(context, message, description);
	}

	@Override
	public void sendTokenServer(Context context, String token) {
		// Two tokens are sent: the push token from this callback and the session token held by
		// KMApplication. registerPush drops the call when either one is blank.
		registerPush(context.getApplicationContext(), token, KMApplication
				.getInstance().getToken(), createRegisterListener(context),
				createRegisterErrorListener());
	}

	public void openPushUrl(Context context, String url) {
		launchPushUrl(context, url);
	}

	private void handlePushLog(Context context, String title,
			String description) {

	}

	private void launchPushUrl(Context context, String url) {
		Intent msgIntent = buildUrlIntent(context, url);
		// A null intent means the message had no "url" or was not valid JSON, so nothing is
		// launched.
		if (msgIntent != null) {
			context.getApplicationContext().startActivity(msgIntent);
		}
	}

	private void handlePushMessage(Context context, String message,
			String title, String description) {
		if (message == null || message.length() == 0) {
			return;
		}

		try {
			KMApplication app = KMApplication.getInstance();
			// Messages are dropped silently while the application is unavailable or no user is
			// logged in, so neither a notification nor the service runs.
			if (app == null) {
				return;
			}
			if (!app.isLogin()) {
				return;
			}
			// Malformed JSON throws here and is caught below, which skips both the notification
			// and the service start.
			JSONObject jsObjectmessage = new JSONObject(message);
			PushContent pushMessage = PushContent.parse(jsObjectmessage);
			String order_id = pushMessage.getOrderId();

			// The ticker needs both texts, but the service start does not depend on them.
			if (title != null && description != null) {
				showTickerNotification(title, description);
			}
			Intent intent = new Intent(context, KMService.class);
			intent.putExtra("order_id", order_id);
			context.startService(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void showNotification(Context context, CharSequence title,
			CharSequence msg, PendingIntent pendingIntent) {
		context = context.getApplicationContext();
		PendingIntent defaultIntent = null;
		// With no intent supplied, a tap opens NewHomeActivity. FLAG_CANCEL_CURRENT replaces any
		// matching earlier PendingIntent with request code 0.
		if (pendingIntent == null) {
			Intent intent = null;
			intent = new Intent(context, NewHomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除其上的活动
			defaultIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
		}
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = null;
		// Below API 16 the support builder is used; both branches set the same fields.
		if (android.os.Build.VERSION.SDK_INT < 16) {
			notification = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.app_icon).setContentTitle(title)
					.setContentText(msg)
					.setContentIntent(defaultIntent != null ? defaultIntent : pendingIntent)
					.setDefaults(Notification.DEFAULT_ALL)
					.setPriority(Notification.PRIORITY_MAX).build();
		} else {
			notification = new Notification.Builder(context)
					.setSmallIcon(R.drawable.app_icon).setContentTitle(title)
					.setContentText(msg)
					.setContentIntent(defaultIntent != null ? defaultIntent : pendingIntent)
					.setDefaults(Notification.DEFAULT_ALL)
					.setPriority(Notification.PRIORITY_MAX).build();
		}
		// The fixed id 200 makes each call replace the previous notification from this method,
		// separate from id 1 used by showTickerNotification.
		nm.notify(200, notification);
	}

	private void playNotificationSound(Context mContext) {

		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(mContext,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			player.prepare();
			player.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showPushNotification(Context context, String title,
			String description, String message) {

		PendingIntent defaultIntent = null;
		// Without a url intent no notification is shown at all.
		Intent msgIntent = buildUrlIntent(context, message);
		if (msgIntent != null) {
			// Because this PendingIntent is non-null, showNotification does not build its default
			// home-screen intent.
			defaultIntent = PendingIntent.getActivity(context, 0, msgIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			showNotification(context, title, description, defaultIntent);
		}
	}

	// For example, {"url":"x"} gives an intent carrying the extras isSwithUrl and url="x", while
	// {"url":null}, a missing key or empty input gives null.
	private Intent buildUrlIntent(Context context, String message) {
		Intent msgIntent = null;
		if (message == null || message.length() == 0) {
			return msgIntent;
		}
		try {
			JSONObject messageInfo = new JSONObject(message);
			// isNull is true both for a missing key and for an explicit JSON null.
			if (!messageInfo.isNull("url")) {
				String url = messageInfo.getString("url");
				msgIntent = new Intent(context.getApplicationContext(),
						NewHomeActivity.class);
				// NEW_TASK is needed because launchPushUrl starts this intent from the application
				// context, not from an activity.
				msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				msgIntent.putExtra("isSwithUrl", "ture");
				msgIntent.putExtra("url", url);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgIntent;
	}

	public Response.Listener<JSONObject> createRegisterListener(
			final Context context) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				onRegisterResult(response);
			}

			// 注册结果：0=成功，其他=失败
			public void onRegisterResult(JSONObject response) {
				try {
					// A missing "error" key throws and is caught below; a failure or an exception
					// leaves the registration flag unchanged.
					if (response.getString("error").equals("0")) {
						((KMApplication) context.getApplicationContext()).setBBTPushRegister(true);
						Log.d("register_push", "注册成功!");
					} else {
						Log.d("register_push", "注册失败!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
	}

	public Response.ErrorListener createRegisterErrorListener() {
		return new Response.ErrorListener() {

			// Network errors are ignored, so the registration flag keeps its previous value.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
	}

	private void registerPush(Context context, String deviceToken,
			String token, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		KMApplication app=KMApplication.getInstance();
		String deviceid=AppUtils.getDeviceId(app);
		String versionCode=String.valueOf(AppUtils.getVersionCode(app));
		// The device id and version code are read before this check, even when registration is
		// skipped.
		if (CommonUtils.isBlank(token) || CommonUtils.isBlank(deviceToken))
			return;
		app.pushRegister(TAG, context, deviceid, versionCode, deviceToken, token, listener, errorListener);
	}

	private void showTickerNotification(CharSequence title, CharSequence msg) {
		try {
			// The application context is used instead of the caller's, so the notification does
			// not depend on a live activity.
			Context mContext = KMApplication.getInstance()
					.getApplicationContext();
			Notification.Builder builder = new Notification.Builder(mContext);
			Intent intent = new Intent(mContext, NewHomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,
					0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			Notification notification = null;
			NotificationManager nm = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			long when = System.currentTimeMillis();
			builder.setContentTitle(title);
			builder.setContentText(msg);
			builder.setSmallIcon(R.drawable.app_icon);
			builder.setContentIntent(contentIntent);
			builder.setTicker(TICKER_TEXT);
			builder.setWhen(when);
			// build() exists from API 16; older platforms use getNotification().
			if (Build.VERSION.SDK_INT >= 16) {
				notification = builder.build();
			} else {
				notification = builder.getNotification();
			}
			// These assignments replace any flags and defaults already set, leaving only
			// auto-cancel on tap and the default sound.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_SOUND;
			// The fixed id 1 makes each ticker notification replace the previous one.
			nm.notify(1, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
