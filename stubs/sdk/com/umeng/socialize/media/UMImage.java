// Stand-in for the Umeng share SDK (not served by any registry): an image to share, by URL or resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final String url;
	private final int resourceId;

	public UMImage(Context context, String url) {
		this.url = url;
		this.resourceId = 0;
	}

	public UMImage(Context context, int resourceId) {
		this.url = null;
		this.resourceId = resourceId;
	}

	@Override
	public String toString() {
		return url != null ? url : "res:" + resourceId;
	}
}
