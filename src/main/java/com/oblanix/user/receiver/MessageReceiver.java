/*
 * Receives push SDK callbacks and turns them into app actions. Each shown notification is saved
 * through NotificationService with its ids, text and a timestamp. Register, unregister and tag
 * results are only logged. A clicked notification whose custom JSON holds a url opens
 * NewHomeActivity at that url. A pass-through message with custom content is handled only while a
 * user is logged in. It is parsed as PushContent, may be posted as a status-bar notification
 * through showMsg, and starts KMService with its order id.
 */
package com.oblanix.user.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.Logger;
import com.oblanix.user.network.Entity.PushContent;
import com.oblanix.user.notification.NotificationService;
import com.oblanix.user.notification.XGNotification;
import com.oblanix.user.service.KMService;
import com.oblanix.user.ui.activity.NewHomeActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";	
	/**
	 * Ticker text shown when showMsg posts a notification.
	 */
	private static CharSequence TICKERTEXT = "BB.TO";
	/**
	 * These notification fields are overwritten on each showMsg call and read only inside it.
	 */
	Notification notification;
	PendingIntent contentIntent ;
    Intent notificationIntent;
    NotificationManager mNotificationManager;
    private long when ;
    Context contextIntent;
	private Intent intent = new Intent(
			"com.oblanix.user.BUY_USER_CONFIRM_PRICE");

	/**
	 * Only logs the text; the context is not used.
	 */
	private void show(Context context, String text) {
		Logger.logDebug(text);		
	}
	
	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		XGNotification notific = new XGNotification();
		notific.setMsg_id(notifiShowedRlt.getMsgId());
		notific.setTitle(notifiShowedRlt.getTitle());
		notific.setContent(notifiShowedRlt.getContent());
		notific.setNotificationActionType(notifiShowedRlt.getNotificationActionType());
		notific.setActivity(notifiShowedRlt.getActivity());
		// Timestamp uses the device's local time on a 24-hour clock, in the pattern year-month-day
		// hour:minute:second.
		notific.setUpdate_time( new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
		NotificationService.getInstance(context).save(notific);
	}
	
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	// 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被点击
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			// 通知在通知栏被点击
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
			// 通知被清除
			text = "通知被清除 :" + message;
		}
		// 获取自定义key-value
		String customContent = message.getCustomContent();

        Logger.logInfo("===:"+customContent);

		// The url jump is checked only when the notification was clicked, so a cleared notification
		// does not open the main screen.
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE
				&& customContent != null && customContent.length() != 0) {
			// Custom content must be a JSON object; malformed text is printed and no screen is
			// opened.
			try {
				JSONObject obj = new JSONObject(customContent);
				// url为前台配置的key，有则打开主界面并跳转到该地址
				if (!obj.isNull("url")) {
					// isNull is true for a missing key or a JSON null, so this runs only when a
					// url value is present.
					String value = obj.getString("url");
					Intent intent = new Intent(context.getApplicationContext(),NewHomeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The flag is passed as a string extra, not a boolean.
					intent.putExtra("isSwithUrl" ,"ture");
					intent.putExtra("url" ,value);
					context.getApplicationContext().startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Text stays empty when the action type is neither clicked nor deleted, so an empty line
		// is logged.
		Log.d(LogTag, text);
	}

	// 注册回调
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message + "注册成功";
			message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}


	// 在通知栏显示通知，点击打开主界面
	private void showMsg(CharSequence contentTitle,CharSequence contentText) {
		try{
			// Uses the application context because this method has no context parameter.
			contextIntent = KMApplication.getInstance().getApplicationContext();
            notificationIntent = new Intent(contextIntent, NewHomeActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent made here
            // before the new one is created.
            contentIntent = PendingIntent.getActivity(contextIntent, 0, notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            mNotificationManager = (NotificationManager) contextIntent.getSystemService(Context.NOTIFICATION_SERVICE);
            when =java.lang.System.currentTimeMillis();
            notification = new Notification(R.drawable.app_icon, TICKERTEXT, when);
            notification.setLatestEventInfo(contextIntent, contentTitle, contentText, contentIntent);
            // AUTO_CANCEL removes the notification once it is tapped; because notify always uses
            // id 1, each new message replaces the previous one.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND;
            // 发Notification到通知栏，其中1为Notification对象的ID，用于后面撤销Notification使用。
            mNotificationManager.notify(1, notification);
		}catch(Exception e){
			// Any failure while posting is printed and ignored, so onTextMessage carries on and
			// still starts the service.
			e.printStackTrace();
		}
	}

	// 消息透传
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		 Logger.logDebug(LogTag, text);
		// 获取自定义key-value
		String strCustomContent = message.getCustomContent();
		// Messages without custom content are only logged.
		if (strCustomContent != null && strCustomContent.length() != 0) {
			try {
				System.out.println("接到推送：" + strCustomContent);
				KMApplication centeral =  KMApplication.getInstance() ;

				// When the application is missing or no user is logged in, nothing is shown and no
				// polling starts.
				if (centeral==null ||!centeral.isLogin())
					return;
				
				JSONObject obj = new JSONObject(strCustomContent);
				PushContent push = PushContent.parse(obj);
				String orderId = push.getOrderId();
				
				String strContext = message.getContent();
				String title = message.getTitle();
				// The status-bar notification needs both a title and content; the service is
				// started either way.
				if(title!=null && strContext!=null){
					showMsg(title,strContext);
				}
				 
				//通知服务轮询状态
				Intent serviceIntent = new Intent(context,KMService.class);
				serviceIntent.putExtra("order_id", orderId);
				context.startService(serviceIntent);

			} catch (JSONException e) {
				// Malformed custom content stops before the notification is posted and before the
				// service starts.
				e.printStackTrace();
			}
		}
	}

    /**
     * True when the top activity's class name contains the OrderWorkingActivity name as a
     * substring.
     */
    boolean isWorkingLayout(Context context){
    	boolean b=false;
    	String topactivity=getTopActivityName(context);
    	if(topactivity.contains("com.oblanix.user.ui.activity.OrderWorkingActivity"))
    		b=true;
    	return b;
	}
	 
	 /**
	  * Asks for at most one running task and reads its top activity; expects the list to be
	  * non-empty and topActivity to be set.
	  */
	 public  String getTopActivityName(Context context){
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningActivityInfo = am.getRunningTasks(1);
		ActivityManager.RunningTaskInfo rti = runningActivityInfo.get(0);
		ComponentName component = rti.topActivity ;
		return component.getClassName();
	}
}
