/*
 * Declares a callback that gets the ImageView; the view handler calls loadBitmapAfter when the
 * result arrives.
 */
package com.welretor.util.image;

import android.widget.ImageView;

public class BitmapManager {

	public interface BitmapManangerCallback {
		void loadBitmapBefor(ImageView iv);

		void loadBitmapAfter(ImageView iv);
	}
}
