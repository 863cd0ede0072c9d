package com.oblanix.user.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.oblanix.user.R;

import org.apache.http.message.BasicNameValuePair;

/**
 * <p>Description: Start activity util
 *
 */
public class KMIntent {

    private static final String TAG = KMIntent.class.getSimpleName();
    /** NO animation */
    public static final int ANIMATION_NONE = 0;
    /** Push left in animation */
    public static final int ANIMATION_LEFT_ENTER = 1;
    /** Push left out animation */
    public static final int ANIMATION_LEFT_EXIT = 2;
    /** Push right in animation */
    public static final int ANIMATION_RIGHT_ENTER = 3;
    /** Push right out animation */
    public static final int ANIMATION_RIGHT_EXIT = 4;
    /** Push top in animation */
    public static final int ANIMATION_TOP_ENTER = 5;
    /** Push top out animation */
    public static final int ANIMATION_TOP_EXIT = 6;
    /** Push bottom in animation */
    public static final int ANIMATION_BOTTOM_ENTER = 7;
    /** Push bottom out animation */
    public static final int ANIMATION_BOTTOM_EXIT = 8;

    /** Start a activity without any animation */
    public static Activity startActivity(Activity activity, Class<?> cls) {
        // The one-null array forces the varargs overload; the null entry is skipped, so no extras
        // are added.
        return startActivity(activity, cls, ANIMATION_NONE, ANIMATION_NONE, new BasicNameValuePair[] { null });
    }

    /** Start a activity with animation and without any parameter */
    public static Activity startActivity(Activity activity, Class<?> cls, int enter, int exit) {
        // Calling startActivity(activity, cls, enter, exit) here would resolve to this same method
        // and recurse; the explicit array selects the varargs overload.
        return startActivity(activity, cls, enter, exit, new BasicNameValuePair[] { null });
    }

    /** Start a activity with more parameters but without any animation */
    public static Activity startActivity(Activity activity, Class<?> cls,
            BasicNameValuePair... values) {
        return startActivity(activity, cls, ANIMATION_NONE, ANIMATION_NONE, values);
    }

    /** Start a activity with animation and some parameters */
    public static Activity startActivity(Activity activity, Class<?> cls, int enter, int exit,
            BasicNameValuePair... values) {
        // With no uri and no mime type, the base method ends up calling setType(null), which
        // leaves data and type unset.
        return startActivity(activity, cls, enter, exit, null, null, null, values);
    }

    /** Start a activity with a action, but do not need data field to pass */
    public static Activity startActivity(Activity activity, Class<?> cls, String action) {
        // The empty varargs array adds no extras.
        return startActivity(activity, cls, ANIMATION_NONE, ANIMATION_NONE, action, null, null);
    }

    /** Start a activity with a action and data field */
    public static Activity startActivity(Activity activity, Class<?> cls, String action, Uri uri,
            String mimeType) {
        return startActivity(activity, cls, ANIMATION_NONE, ANIMATION_NONE, action, uri, mimeType);
    }

    /**
     * Base method, this will call system api Activity.startActivity(Intent)<br>
     * API document recommend <br>
     * {@link #startActivity(Activity, Class)}<br>
     * {@link #startActivity(Activity, Class, int, int)}<br>
     * {@link #startActivity(Activity, Class, BasicNameValuePair...)}<br>
     * {@link #startActivity(Activity, Class, int, int, BasicNameValuePair...)}<br>
     */
    public static Activity startActivity(Activity activity, Class<?> cls, int enter, int exit,
            String action, Uri uri, String mimeType, BasicNameValuePair... values) {
        // Returns null without starting anything; on success the given activity is returned.
        if (activity == null || cls == null) {
            return null;
        }
        Intent i = new Intent(activity, cls);
        if (!TextUtils.isEmpty(action)) {
            i.setAction(action);
        }

        boolean hasUri = false, hasMime = false, hasUrl = false;
        hasUri = uri == null ? false : true;
        hasMime = TextUtils.isEmpty(mimeType) ? false : true;
        // Intent.setData and setType each clear the other, so setDataAndType is the only way to
        // keep both.
        hasUrl = hasUri && hasMime;

        if (hasUrl) {
            i.setDataAndType(uri, mimeType);
        }

        if (!hasUrl) {
            if (hasUri) {
                i.setData(uri);
            } else {
                // Reached whenever uri is null, even if mimeType is null or empty.
                i.setType(mimeType);
            }
        }

        if (values != null && values.length != 0) {
            int len = values.length;
            BasicNameValuePair value = null;
            for (int j = 0; j < len; j++) {
                value = values[j];
                // Null pairs are skipped, which the one-null arrays above rely on; a repeated name
                // overwrites the earlier extra.
                if (value != null) {
                    i.putExtra(value.getName(), value.getValue());
                }
            }
        }

        activity.startActivity(i);
        // Must come right after startActivity to apply to this transition; an id of 0 means no
        // animation.
        activity.overridePendingTransition(getAnimation(enter), getAnimation(exit));
        return activity;
    }
    
	/**
	 * The result comes back to the activity's onActivityResult with requestCode; no extras are
	 * passed.
	 */
	public static Activity startAcitityForResult(Activity activity, Class<?> cls, int requestCode, 
			int enter, int exit)
	{
		if (activity == null || cls == null)
        {
            return null;
        }
        Intent i = new Intent(activity, cls);
        
        activity.startActivityForResult(i, requestCode);
        activity.overridePendingTransition(getAnimation(enter), getAnimation(exit));
        return activity;
	}
	
    /** Start a activity with a action and without any parameter */
    public static Activity startActivity(Activity activity, String action) {
        return startActivity(activity, action, null, null);
    }

    /** Start a activity with a action and url field */
    public static Activity startActivity(Activity activity, String action, Uri uri) {
        return startActivity(activity, action, uri, null);
    }

    /**
     * Base method, this will call system api Activity.startActivity(Intent)
     */
    public static Activity startActivity(Activity activity, String action, Uri uri, String mimeType) {
        // An empty action is rejected before building the implicit intent.
        if (activity == null || TextUtils.isEmpty(action)) {
            return null;
        }
        Intent i = new Intent(action);

        boolean hasUri = false, hasMime = false, hasUrl = false;
        hasUri = uri == null ? false : true;
        hasMime = TextUtils.isEmpty(mimeType) ? false : true;
        hasUrl = hasUri && hasMime;

        if (hasUrl) {
            i.setDataAndType(uri, mimeType);
        }

        if (!hasUrl) {
            if (hasUri) {
                i.setData(uri);
            } else {
                i.setType(mimeType);
            }
        }

        // No animation override; if nothing answers the action, callers must handle
        // ActivityNotFoundException.
        activity.startActivity(i);
        return activity;
    }

    /** Start a activity through a context */
    public static void startActivity(Context context, Class cls, String key, String value) {
        startActivity(context, cls, key, value, INTENT_FLAGS_NONE);
    }

    /** Start a activity through a context with flags set */
    public static void startActivity(Context context, Class cls, String key, String value,
            int flags) {
        // If any check fails, nothing starts and the arguments are only logged.
        if (context != null && cls != null && !TextUtils.isEmpty(key)
                && !TextUtils.isEmpty(value)) {
            Intent intent = new Intent(context, cls);
            intent.putExtra(key, value);
            if (flags != INTENT_FLAGS_NONE) {
                // setFlags replaces all flags; starting from a non-Activity context needs
                // FLAG_ACTIVITY_NEW_TASK passed in here.
                intent.setFlags(flags);
            }
            context.startActivity(intent);
        } else {
            Logger.logError(
                    TAG,
                    " startActivity # the context=" + context + " , the clazz=" + cls
                            + " , the key=" + key + " , the value=" + value);
        }
    }

    /** Start a activity with animation up in down out */
    public static void overridePendingTransitionUpInDownOut(Activity activity) {
        overridePendingTransition(activity, R.anim.slide_up_in, R.anim.slide_down_out);
    }

    /**
     * Takes animation resource ids directly, unlike the ANIMATION_* codes taken elsewhere.
     */
    public static void overridePendingTransition(Activity activity, int enter, int exit) {
        if (activity == null) {
            Logger.logError(TAG, TAG + " # overridePendingTransition # activity=" + activity);
            return;
        }
        activity.overridePendingTransition(enter, exit);
    }

    /**
     * ANIMATION_NONE and any unknown code give 0, which overridePendingTransition treats as no
     * animation.
     */
    private static int getAnimation(int animation) {
        int animId = 0;
        switch (animation) {
            case ANIMATION_LEFT_ENTER:
                animId = R.anim.intent_push_left_in;
                break;
            case ANIMATION_LEFT_EXIT:
                animId = R.anim.intent_push_left_out;
                break;
            case ANIMATION_RIGHT_ENTER:
                animId = R.anim.intent_push_right_in;
                break;
            case ANIMATION_RIGHT_EXIT:
                animId = R.anim.intent_push_right_out;
                break;
            case ANIMATION_TOP_ENTER:
                animId = R.anim.intent_push_top_in;
                break;
            case ANIMATION_TOP_EXIT:
                animId = R.anim.intent_push_top_out;
                break;
            case ANIMATION_BOTTOM_ENTER:
                animId = R.anim.intent_push_bottom_in;
                break;
            case ANIMATION_BOTTOM_EXIT:
                animId = R.anim.intent_push_bottom_out;
                break;
        }
        return animId;
    }

    /**
     * Sentinel meaning the intent's flags are left unchanged.
     */
    public static final int INTENT_FLAGS_NONE = -9999;
}
