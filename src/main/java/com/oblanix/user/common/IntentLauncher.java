/*
 * Wraps Activity navigation. The startActivity overloads fill in defaults (no animation, no
 * action, data or type, no extras) and all lead to the eight-argument version. That version builds
 * an explicit Intent, starts it, then applies enter and exit animations looked up by
 * getTransitionRes from the PUSH_* codes. startActivityForResult does the same with a request
 * code, startActivityForAction builds an implicit Intent from an action string, and
 * startActivityWithExtra sends one string extra with optional flags. The methods that return an
 * Activity return the caller's activity after a launch, and null when a required argument is null
 * or empty.
 */
package com.oblanix.user.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.oblanix.user.R;

import org.apache.http.message.BasicNameValuePair;

public class IntentLauncher {

	private static final String TAG = IntentLauncher.class.getSimpleName();
	
	/**
	 * Sentinel for startActivityWithExtra meaning "leave the intent flags unset"; any other value
	 * replaces the flags through setFlags.
	 */
	public static final int NO_FLAGS = -9999;
	
	/**
	 * getTransitionRes maps NONE, like any unknown code, to resource 0, which
	 * overridePendingTransition treats as no animation.
	 */
	public static final int NONE = 0;
	
	/**
	 * The PUSH_* codes are passed as pushEnter and pushExit and translated into anim resources by
	 * getTransitionRes.
	 */
	public static final int PUSH_LEFT_IN = 1;
	
	public static final int PUSH_LEFT_OUT = 2;
	
	public static final int PUSH_RIGHT_IN = 3;
	
	public static final int PUSH_RIGHT_OUT = 4;	
	
	public static final int PUSH_TOP_IN = 5;
	
	public static final int PUSH_TOP_OUT = 6;
	
	public static final int PUSH_BOTTOM_IN = 7;
	
	public static final int PUSH_BOTTOM_OUT = 8;
	
	public static Activity startActivity(Activity cActivity, Class<?> cClass) {
		// Passes an array holding one null rather than an empty array; the null entry is skipped
		// when extras are copied.
		return startActivity(cActivity, cClass, NONE, NONE, new BasicNameValuePair[] { null });
	}
	
	public static Activity startActivity(Activity cActivity, Class<?> cClass, int pushEnter, int pushExit) {
		return startActivity(cActivity, cClass, pushEnter, pushExit, new BasicNameValuePair[] { null });
	}
	
	public static Activity startActivity(Activity cActivity, Class<?> cClass, BasicNameValuePair... extras) {
		return startActivity(cActivity, cClass, NONE, NONE, extras);
	}
	
	public static Activity startActivity(Activity cActivity, Class<?> cClass, int pushEnter, int pushExit, BasicNameValuePair... extras) {
		// Null action, Uri and type leave the intent with no action and no data.
		return startActivity(cActivity, cClass, pushEnter, pushExit, null, null, null, extras);
	}
	
	public static Activity startActivity(Activity cActivity, Class<?> cClass, String intentAction) {
		// No extras are passed here, so the varargs array is empty and the extras loop never runs.
		return startActivity(cActivity, cClass, NONE, NONE, intentAction, null, null);
	}
	
	public static Activity startActivity(Activity cActivity, Class<?> cClass, String intentAction, Uri uriData, String intentType) {
		return startActivity(cActivity, cClass, NONE, NONE, intentAction, uriData, intentType);
	}
	
	public static Activity startActivity(Activity cActivity, Class<?> cClass, int pushEnter, int pushExit, String intentAction, Uri uriData, String intentType, BasicNameValuePair... extras) {
		// Stays null unless both the activity and the target class are non-null and the launch
		// happens.
		Activity intentFor = null;
		if (cActivity != null && cClass != null) {
			Intent intent = new Intent(cActivity, cClass);
			if (!TextUtils.isEmpty(intentAction)){
				intent.setAction(intentAction);
			}
			
			boolean bHasUri = false;
			// setDataAndType is needed when both are given, because setData alone clears any type
			// and setType alone clears any data.
			if(uriData != null && !TextUtils.isEmpty(intentType)){
				bHasUri = true;
				intent.setDataAndType(uriData, intentType);
			}
			
			if(!bHasUri){
				if(uriData != null){
					intent.setData(uriData);
				}else{
					intent.setType(intentType);
				}
			}
			
			if (extras != null && extras.length != 0) {
				for (BasicNameValuePair el : extras) {
					// Null pairs are skipped; each remaining pair becomes a string extra keyed by
					// its name.
					if (el != null) {
						intent.putExtra(el.getName(), el.getValue());
					}
				}
			}
			cActivity.startActivity(intent);
			// This must follow startActivity, because it applies to the transition that was just
			// started. For example, PUSH_LEFT_IN and PUSH_LEFT_OUT resolve to intent_push_left_in
			// and intent_push_left_out.
			cActivity.overridePendingTransition(getTransitionRes(pushEnter), getTransitionRes(pushExit));
			intentFor = cActivity;
		}
		return intentFor;
	}

	/**
	 * 有结果返回的Activity跳转示例
	 * 被跳转的Activity实现方法</br>
	 * @Override public void setResult() { Intent intent = new Intent();
	 * intent.putExtra(Config.Extra.RECENT_GROUP, group); setResult(RESULT_OK,
	 * intent); }</br>
	 * 
	 * <p/>
	 * 调用的Activity实现方法</br>
	 * @Override public void onActivityResult() { if (resultCode != RESULT_OK) {
	 *           return; } switch (requestCode) { case REQUEST_CODE_SHOW_RECENT:
	 *           if(data != null){ Bundle bundle = data.getExtras();
	 *           if(bundle != null){ group = (GroupInfo)
	 *           bundle.getSerializable(Config.Extra.RECENT_GROUP); } } break; }
	 *           }</br>
	 * 
	 * @param cActivity 要跳转的Activity
	 * @param cClass 跳转后的Activity
	 * @param requestCode 调用者请求代码
	 * @param pushEnter Activity进入效果
	 * @param pushExit Activity退出效果
	 * @return 跳转的Activity
	 */
	public static Activity startActivityForResult(Activity cActivity, Class<?> cClass, int requestCode, int pushEnter, int pushExit) {
		Activity intentFor = null;
		if (cActivity != null && cClass != null) {
			Intent intent = new Intent(cActivity, cClass);
			// The result comes back to cActivity's onActivityResult tagged with requestCode.
			cActivity.startActivityForResult(intent, requestCode);
			cActivity.overridePendingTransition(getTransitionRes(pushEnter), getTransitionRes(pushExit));
			intentFor = cActivity;
		}
		return intentFor;
	}
	
	/**
	 * 默认action跳转网页
	 * @param intentType 跳转网页跟Uri和type类型有关
	 */
	public static Activity startActivityForAction(Activity act, String action, Uri uriData, String intentType) {
		// Returns null without launching when act is null or action is null or empty.
		Activity intentFor = null;
		if (act != null && !TextUtils.isEmpty(action)) {
			// An implicit intent with no component; the system picks a handler for the action,
			// data and type.
			Intent intent = new Intent(action);	
			boolean bHasUri = false;
			if(uriData != null && !TextUtils.isEmpty(intentType)){
				bHasUri = true;
				intent.setDataAndType(uriData, intentType);
			}
			
			if(!bHasUri){
				if(uriData != null){
					intent.setData(uriData);
				}else{
					intent.setType(intentType);
				}
			}
			
			// No transition override here, so the system default animation is used.
			act.startActivity(intent);
			
			intentFor = act;			
		}
		return intentFor;
	}

	/**
	 * 默认action跳转网页
	 */
	public static Activity startActivityForAction(Activity act , String action , Uri uriData){
		// A null type means a non-null Uri is set as data only.
		return startActivityForAction(act, action, uriData, null);
	}
	
	/**
	 * 默认action跳转
	 */
	public static Activity startActivityForAction(Activity act , String action){
		return startActivityForAction(act, action, null, null);
	}

	/**
	 * 通过传入的键名在intent 传递Extra
	 */
	public static void startActivityWithExtra(Context context, Class cActivity , String uri , String value){
		startActivityWithExtra(context, cActivity, uri, value, NO_FLAGS);
	}
	
	/**
	 * 通过传入的键名在intent 传递Extra
	 */
	public static void startActivityWithExtra(Context context, Class cActivity , String uri , String value,int intentFlag){
		// When the context or class is null, or the key or value is blank by CommonUtils.isBlank,
		// the arguments are logged and nothing is launched.
		if(context == null || cActivity == null || CommonUtils.isBlank(uri) || CommonUtils.isBlank(value)){
			Logger.logError(TAG," startActivity # the context="+context+" , the clazz="+cActivity+" , the key="+uri+" , the value="+value);
			return;
		}
		
		Intent newIntent = new Intent(context, cActivity);
		newIntent.putExtra(uri, value);
		// Flags are replaced only when the caller passed something other than NO_FLAGS.
		if(intentFlag != NO_FLAGS){
			newIntent.setFlags(intentFlag);
		}
		// When the context is not an Activity, Android requires FLAG_ACTIVITY_NEW_TASK, which must
		// come in through intentFlag.
		context.startActivity(newIntent);
	}

	public static void applySlideUpTransition(Activity activity) {
		// This takes effect only when called right after startActivity or finish.
		applyTransition(activity, R.anim.slide_up_in, R.anim.slide_down_out);
	}

	public static void applyTransition(Activity activity, int enterAnim, int exitAnim) {
		// A null activity is logged instead of throwing.
		if (activity == null) {
			Logger.logError(TAG,TAG+" # overridePendingTransition # activity="+activity);
		} else {
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
	}
	
	/**
	 * Translates a PUSH_* code into its anim resource id. Any unlisted code, including NONE, falls
	 * to default and returns 0; for example, key=5 returns intent_push_top_in.
	 */
	private static int getTransitionRes(int key){
		int nRes = 0;
		switch (key) {
		case PUSH_LEFT_IN:
			nRes = R.anim.intent_push_left_in;
			break;
		case PUSH_LEFT_OUT:
			nRes = R.anim.intent_push_left_out;
			break;
		case PUSH_RIGHT_IN:
			nRes = R.anim.intent_push_right_in;
			break;
		case PUSH_RIGHT_OUT:
			nRes = R.anim.intent_push_right_out;
			break;		
		case PUSH_TOP_IN:
			nRes = R.anim.intent_push_top_in;
			break;
			
		case PUSH_TOP_OUT:
			nRes = R.anim.intent_push_top_out;
			break;	
			
		case PUSH_BOTTOM_IN:
			nRes = R.anim.intent_push_bottom_in;
			break;
			
		case PUSH_BOTTOM_OUT:
			nRes = R.anim.intent_push_bottom_out;
			break;					
		default:
			break;
		}
		return nRes;
	}
}
