// Stand-in for the grantap permission library (not served by any registry; names as the project calls them): hears the answer to a permission request.
package com.example.captain_miao.grantap.listeners;

public interface PermissionListener {
	void permissionGranted();

	void permissionDenied();
}
