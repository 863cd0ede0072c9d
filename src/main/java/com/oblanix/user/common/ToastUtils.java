/*
 * Shows toasts: showToast and showToastResource make a new Toast on each call, while
 * showMessageOnce reuses one static Toast built from the application context and holds back a
 * repeat of the same text within 2000 ms.
 */
package com.oblanix.user.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 
 * Toast的显示
 *
 */
public class ToastUtils {
  private static Toast toast;
  private static long lastShownTime = 0;
  private static long currentTime = 0;

  private static String lastMessage;

  public static void showToast(Context context, String toastMsg,int during) {
    if (context != null) {
      Toast.makeText(context, toastMsg,during).show();
    }
  }



  public static void showToastResource(Context context, int resource,int during) {
    if (context != null) {
      Toast.makeText(context, context.getResources().getString(resource),
              during).show();
    }
  }

  /**
   * Has an effect only after showMessageOnce has created the shared toast.
   */
  public static void setToastGravity(int gravity) {
    if (toast != null)
      toast.setGravity(gravity, 0, 0);
  }

  public static void showMessageOnce(Context context, String msg) {
    if (!TextUtils.isEmpty(msg)) {
      if (toast == null) {
        toast = Toast.makeText(context.getApplicationContext(), msg,
                Toast.LENGTH_SHORT);
        toast.show();
        lastMessage = msg;
        lastShownTime = System.currentTimeMillis();
      } else {
        currentTime = System.currentTimeMillis();
        if (msg.equals(lastMessage)) {
          // lastShownTime is updated even when the repeat is held back, so the same text at 0,
          // 1500 and 3000 ms shows only once: each gap is 1500 ms.
          if (currentTime - lastShownTime > 2000) {
            toast.show();
          }
        } else {
          lastMessage = msg;
          toast.setText(msg);
          toast.show();
        }
        lastShownTime = currentTime;
      }
    }
  }

  public static void showResourceMessage(Context context, int id) {
    try {
      showMessageOnce(context, context.getString(id));
    } catch (Exception e) {
      // If getString throws, for example for an unknown resource id, the numeric id itself is
      // shown as text.
      showMessageOnce(context, "" + id);
    }
  }

}
