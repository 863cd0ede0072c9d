// Stand-in for the grantap permission library (not served by any registry; names as the project calls them): a request builder; a() answers at once when all are granted, else asks Android through PermissionRequestActivity.
package com.example.captain_miao.grantap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.captain_miao.grantap.listeners.PermissionListener;

import java.util.Arrays;

public class c {
	private final Context context;
	private String[] permissions = new String[0];
	private String message;
	private PermissionListener listener;

	private c(Context context) {
		this.context = context;
	}

	public static c a(Context context) {
		return new c(context);
	}

	public c a(String[] permissions) {
		this.permissions = permissions;
		return this;
	}

	public c b(String message) {
		this.message = message;
		return this;
	}

	public c a(PermissionListener listener) {
		this.listener = listener;
		return this;
	}

	public void a() {
		Log.i(PermissionRequestActivity.TAG, "request " + Arrays.toString(permissions) + " (" + message + ")");
		if (com.example.captain_miao.grantap.a.b.a(context, permissions)) {
			if (listener != null) {
				listener.permissionGranted();
			}
			return;
		}
		PermissionRequestActivity.pending = listener;
		Intent intent = new Intent(context, PermissionRequestActivity.class);
		intent.putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, permissions);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
