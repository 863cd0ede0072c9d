/*
 * Shows a city-specific background image in an ImageView and caches lookup tables in static fields
 * for the whole process: price ranges, weight ranges, goods types and the service-terms text, all
 * taken from the application's CityResources. For the background, a string from getBackgroundImage
 * is decoded either as a file path or as an asset name, optionally enlarged by big, and passed to
 * ImageUtils.setImageSrc. parseGlobalLookupJson fills all four caches at once. The price,
 * goods-type and terms getters also load on their first call if the cache is empty, but
 * getWeightRange does not.
 */
package com.oblanix.user.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.oblanix.user.KMApplication;
import com.oblanix.user.assets.CityResources;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.network.Entity.GoodsType;
import com.oblanix.user.network.Entity.PriceRange;
import com.oblanix.user.network.Entity.WeightRange;

import java.io.IOException;
import java.io.InputStream;

/**
 * 全局通用配置(保存一些全局的配置信息和数据)
 */
public class AppGlobalConfig {

	/**
	 * Static caches stay null until parseGlobalLookupJson or the matching lazy getter has run.
	 */
	private static WeightRange[] mWeightRange;
	private static PriceRange[] mPriceRange;
	private static GoodsType[] mGoodsType;
	private static String mServiceTerms;

	/**
	 * 设置主界面的背景
	 */
	public static void setGlobalBackground(Context context, ImageView image) {

		// With isScale false the image is shown at its decoded size.
		setGlobalBackground(context, image, false);

	}

	/**
	 * 设置主界面的背景(根据屏幕放大)
	 */
	public static void setGlobalBackground(Context context, ImageView image,
			boolean isScale) {

		// The application context must be a KMApplication; any other type throws
		// ClassCastException.
		CityResources cityBg = ((KMApplication) context.getApplicationContext())
				.getCityManager();

		String strPic = cityBg.getBackgroundImage(context);

		// For a non-default city, strPic is a file path. An empty string sets nothing and leaves
		// the ImageView as it was.
		if (!cityBg.isDefaultCity(strPic)) {
			if (strPic.length() != 0) {
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, which halves
					// memory for a full-screen background; dithering reduces visible banding.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inDither = true;

					Bitmap bitmap = BitmapFactory.decodeFile(strPic, options);
					if (isScale) {
						bitmap = big(bitmap, context);
					}

					BitmapDrawable bd = new BitmapDrawable(
							context.getResources(), bitmap);

					ImageUtils.setImageSrc(context, image, bd);
				} catch (OutOfMemoryError e) {
					Logger.logError(e.toString());
				} catch (Exception e) {
					Logger.logError(e.toString());
				}
			}
		} else {
			// 默认背景从assets中读取
			InputStream ims = null;
			try {
				// In the default branch strPic names a file under assets, and it is decoded with
				// default options, unlike the file branch.
				ims = context.getAssets().open(strPic);
				Bitmap b = BitmapFactory.decodeStream(ims);
				if (isScale) {
					b = big(b, context);
				}

				BitmapDrawable bd = new BitmapDrawable(context.getResources(),
						b);

				ImageUtils.setImageSrc(context, image, bd);

			} catch (IOException e) {
				Logger.logError(e.toString());
			} catch (Exception e) {
				Logger.logError(e.toString());
			} finally {
				// The stream is closed on every path, including failures; an error while closing
				// is ignored.
				if (ims != null) {
					try {
						ims.close();
					} catch (IOException e) {
					}
				}
			}
		}

	}

	/**
	 * 放大显示背景(宽度缩放为屏幕宽度的5/4)
	 */
	public static Bitmap big(Bitmap b, Context context) {
		if (b == null) {
			return null;
		}
		// The target width is 5/4 of the screen width. For example, on a 1080 px screen x = 1350,
		// so a 900×600 bitmap gets sx = 1.5 and becomes 1350×900.
		float x = context.getResources().getDisplayMetrics().widthPixels * 5.0f / 4;
		int w = b.getWidth();
		int h = b.getHeight();
		float sx = x / w;
		Matrix matrix = new Matrix();
		Logger.logInfo("======" + sx);
		// The same factor is used on both axes to keep the aspect ratio, so the scaled image is
		// usually wider than the screen. The filter flag in createBitmap smooths the result.
		matrix.postScale(sx, sx);
		// create the bitmap
		return Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
	}

	/**
	 * 预加载一些基础项目
	 */
	public static void parseGlobalLookupJson() {
		// Reads through KMApplication.getInstance rather than a passed context. Each call reloads
		// and overwrites all four caches.
		CityResources cityManager = KMApplication.getInstance()
				.getCityManager();
		mPriceRange = cityManager.loadPriceRanges();
		mWeightRange = cityManager.loadWeightRanges();
		mGoodsType = cityManager.loadGoodsTypes();
		mServiceTerms = cityManager.loadText(KMApplication.getInstance(), "service_items");
	}

	/**
	 * 获取配置的价钱区间
	 */
	public static PriceRange[] getPriceRange() {
		// Loads on first use, so callers get data even if parseGlobalLookupJson has not run.
		if(mPriceRange == null){
			CityResources cityManager = KMApplication.getInstance()
					.getCityManager();
			mPriceRange = cityManager.loadPriceRanges();
		}
		return mPriceRange;
	}

	/**
	 * 获取配置的重量区间
	 */
	public static WeightRange[] getWeightRange() {
		// Unlike the other getters there is no lazy load here, so this returns null until
		// parseGlobalLookupJson has run.
		return mWeightRange;
	}

	/**
	 * 获取配置的物品类型
	 */
	public static GoodsType[] getGoodsType() {
		if(mGoodsType == null){
			CityResources cityManager = KMApplication.getInstance()
					.getCityManager();
			mGoodsType = cityManager.loadGoodsTypes();
		}
		return mGoodsType;
	}

	/**
	 * 获取配置的服务条款条文
	 */
	public static String getTextServiceTerms() {
		// If loadText returns null, the cache stays null and every later call tries to load again.
		if(mServiceTerms == null){
			CityResources cityManager = KMApplication.getInstance()
					.getCityManager();
			mServiceTerms = cityManager.loadText(KMApplication.getInstance(), "service_items");
		}
		return mServiceTerms;
	}
}
