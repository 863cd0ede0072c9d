package com.oblanix.user.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.widget.ImageView;

import com.oblanix.user.R;
import com.oblanix.user.common.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;

import java.io.File;

public class ImageLoader2 {
	/**
	 * 加载图片
	 * 
	 * @param url
	 *            图片的url
	 * @param imageView
	 * @param isPad
	 *            是否是Pad
	 */
	public static void loadImage(Context context, String url, ImageView imageView, boolean isPad) {
		// Pad and phone load the same way.
		Glide.with(context).load(url).asBitmap().into(imageView);
	}

	/**
	 * 加载本地文件
	 * 
	 * @param path
	 *            本地文件的url
	 * @param imageView
	 */
	public static void loadLocalFile(Context context, String path, ImageView imageView) {
		// new File throws NullPointerException for a null path. If the file is missing, nothing is
		// loaded and the view keeps its current image.
		File file = new File(path);
		if (file.exists()) {
			Glide.with(context).load(file).into(imageView);
		}
	}

	/**
	 * 加载缩略图(260x325)
	 * @param context
	 * @param url
	 * @param imageView
	 * @param isPad
	 *            是否是Pad
	 */
	public static void loadThumbnail(Context context, String url, ImageView imageView, boolean isPad) {
		// The 260 by 325 size is asked only on pad. Phones load as loadImage does.
		if (isPad) {
			Glide.with(context).load(url).asBitmap().override(260,325).into(imageView);
		} else {
			Glide.with(context).load(url).asBitmap().into(imageView);
		}
	}

	/**
	 * 加载资源图片
	 * @param imageView
	 */
	public static void loadResourceId(Context context, int resoureId, ImageView imageView) {
			Glide.with(context).load(Integer.valueOf(resoureId)).asBitmap().into(imageView);
	}

	/**
	 * 加载图片带占位符
	 *
	 * @param url
	 *            图片的url
	 * @param placeHolderId
	 *            占位符
	 */
	public static void loadWithPlaceholder(Context context, String url, ImageView imageView, int placeHolderId) {
		Glide.with(context).load(url).asBitmap().placeholder(placeHolderId).into(imageView);
	}

	/**
	 * 加载assert文件中的图片到控件ImageView
	 *
	 * @param context
	 *            上下文
	 * @param assertFile
	 *            assert文件中资源文件地址
	 * @param imageView
	 *            控件载体
	 * @param resizeHeight
	 */
	public static void loadAssetImage(Context context, String assertFile, ImageView imageView, int resizeHeight) {
		String mAssetsUrl = "file:///android_asset/" + assertFile;
		Glide.with(context).load(mAssetsUrl).asBitmap().override(150, resizeHeight).into(imageView);
	}

	
	/**
	 * 加载图片并且设置含圆角
	 *
	 * @param url
	 *            图片地址
	 * @param imageView
	 *            显示图片控件
	 * @param placeHolderId
	 *            图片占位符
	 */
	public static void loadRoundedImage(final Context context, String url, final ImageView imageView, int placeHolderId,
			final boolean isSetBackground, final boolean isNeedRou, final float roundDimension) {
		
		Glide.with(context).load(url).asBitmap().error(R.drawable.image_bg_n).placeholder(placeHolderId).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
			public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
				setBitmap(bitmap, glideAnimation);
			};

			public void setBitmap(Bitmap bitmap, GlideAnimation glideAnimation) {
				// isSetBackground wins: when it is true, isNeedRou and roundDimension are ignored
				// and the bitmap goes to the background unrounded.
				if (isSetBackground) {
					// View.setBackground exists only from API level 16, so older devices use the
					// deprecated setBackgroundDrawable.
					if (Build.VERSION.SDK_INT < 16) {
						imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					} else {
						imageView.setBackground(new BitmapDrawable(bitmap));
					}
				} else {
					if (isNeedRou) {
						imageView.setImageBitmap(AppUtils.getRoundedCornerBitmap(bitmap, context, roundDimension));
					} else {
						imageView.setImageBitmap(bitmap);
					}
				}
			};
		});
		
	}
}
