/*
 * Opens WebViewActivity with url, token and title extras. openWebView adds NEW_TASK so any
 * Context, not just an Activity, can start it, and SINGLE_TOP reuses an instance already on top.
 * openWebViewForResult casts the context to Activity, so a non-Activity context throws
 * ClassCastException, and the result returns to that Activity under requestCode.
 */
package com.oblanix.user.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.oblanix.user.common.Logger;
import com.oblanix.user.ui.activity.WebViewActivity;

public class WebViewLauncher {

    public static void openWebView(Context context,String url,String token,String title){
        Intent intent=new Intent(context,WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("token",token);
        intent.putExtra("title",title);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openWebViewForResult(Context context, String url,String token,String title, int requestCode) {
        Logger.logInfo("url+"+url);
        Intent intent=new Intent(context,WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("token",token);
        intent.putExtra("title",title);
        ((Activity)context).startActivityForResult(intent,requestCode);
    }
}
