// Stand-in for the grantap permission library (not served by any registry; names as the project calls them): tells whether all the permissions are granted.
package com.example.captain_miao.grantap.a;

import android.content.Context;
import android.content.pm.PackageManager;

public class b {
	public static boolean a(Context context, String... permissions) {
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
