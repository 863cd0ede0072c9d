// Stand-in for the grantap permission library (not served by any registry; names as the project calls them): the screen-less activity that asks Android for the permissions and tells the pending listener.
package com.example.captain_miao.grantap;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.example.captain_miao.grantap.listeners.PermissionListener;

public class PermissionRequestActivity extends Activity {
	static final String TAG = "GrantapStandIn";
	public static final String EXTRA_PERMISSIONS = "permissions";
	static PermissionListener pending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		PermissionListener listener = pending;
		pending = null;
		finish();
		if (listener != null) {
			if (granted) {
				listener.permissionGranted();
			} else {
				listener.permissionDenied();
			}
		}
	}
}
