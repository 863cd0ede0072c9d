/*
 * Keeps static caches of city data (price ranges, weight ranges, goods types and the service-items
 * text) read from the application's city manager, and loads the city background image into an
 * ImageView. loadCityData refreshes all four caches together. The getters lazily load on null,
 * except weight ranges, which only loadCityData fills. getCityPrice reads the current city's
 * description on every call.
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
import com.oblanix.user.network.Entity.CityDescription;
import com.oblanix.user.network.Entity.GoodsType;
import com.oblanix.user.network.Entity.PriceRange;
import com.oblanix.user.network.Entity.WeightRange;

import java.io.IOException;
import java.io.InputStream;

public class CityConfigHelper {

    /**
     * Static caches shared by all callers and replaced all at once by loadCityData.
     */
    private static String serviceItemsPath;

    private static PriceRange[] priceRanges;

    private static WeightRange[] weightRanges;

    private static GoodsType[] goodsTypes;

    public static void loadCityImage(Context context, ImageView imageView) {
        loadCityImageScaled(context, imageView, false);
    }

    /**
     * The default city image comes from assets, any other name is decoded as a file path, and an
     * empty name leaves the view unchanged; decode errors are only logged.
     */
    public static void loadCityImageScaled(Context context, ImageView imageView, boolean scale) {
        KMApplication app = (KMApplication) context.getApplicationContext();
        CityResources manager = app.getCityManager();
        String fileName = manager.getBackgroundImage(context);

        if (manager.isDefaultCity(fileName)) {
            try (InputStream is = context.getAssets().open(fileName)) {
                Bitmap bm = BitmapFactory.decodeStream(is);
                if (scale) bm = scaleBitmap(bm, context);
                ImageUtils.setImageDrawable(context, imageView, new BitmapDrawable(context.getResources(), bm));
            } catch (IOException ex) {
                Logger.logError(ex.toString());
            } catch (Exception ex) {
                Logger.logError(ex.toString());
            }
        } else {
            if (fileName.length() != 0) {
                try {
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inJustDecodeBounds = false;
                    // RGB_565 takes 2 bytes per pixel instead of 4, halving memory;
                    // OutOfMemoryError is still caught below.
                    option.inPreferredConfig = Bitmap.Config.RGB_565;
                    option.inDither = true;
                    Bitmap bm = BitmapFactory.decodeFile(fileName, option);
                    if (scale) bm = scaleBitmap(bm, context);
                    ImageUtils.setImageDrawable(context, imageView, new BitmapDrawable(context.getResources(), bm));
                } catch (OutOfMemoryError e) {
                    Logger.logError(e.toString());
                } catch (Exception ex) {
                    Logger.logError(ex.toString());
                }
            }
        }
    }

    /**
     * Scales both axes by one factor so the width becomes 5/4 of the screen: a 1080 px screen
     * gives 1350, so a 900x600 bitmap uses 1.5 and becomes 1350x900; null passes through.
     */
    public static Bitmap scaleBitmap(Bitmap bm, Context context) {
        if (bm == null) return null;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        float targetWidth = 5 * width / 4f;
        int w = bm.getWidth();
        int h = bm.getHeight();
        float sc = targetWidth / w;
        Matrix matrix = new Matrix();
        Logger.logInfo("======" + sc);
        matrix.postScale(sc, sc);
        return Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
    }

    //加载城市数据
    public static void loadCityData(){
        //load city resources
        KMApplication app = KMApplication.getInstance();
        // Call again after the city resources change, as CheckUpdateConfig does after unzipping.
        CityResources res = app.getCityManager();
        priceRanges = res.loadPriceRanges();
        weightRanges = res.loadWeightRanges();
        goodsTypes = res.loadGoodsTypes();
        serviceItemsPath = res.loadText(KMApplication.getInstance(), "service_items");
    }


    //起始价格数据
    public static PriceRange[] getPriceRanges(){
        if(priceRanges==null)
            priceRanges = KMApplication.getInstance().getCityManager().loadPriceRanges();

        return priceRanges;
    }

    //重量选择数据
    public static WeightRange[] getWeightRanges(){
        // No lazy load here, so this stays null until loadCityData has run.
        return weightRanges;
    }
    //物品种类
    public static GoodsType[] getGoodsTypes(){
        if(goodsTypes==null)
            goodsTypes = KMApplication.getInstance().getCityManager().loadGoodsTypes();

        return goodsTypes;
    }

    //service items
    public static String getServiceItemsPath(Context contextt){
        if(serviceItemsPath==null){
            serviceItemsPath = KMApplication.getInstance().getCityManager().loadText(contextt, "service_items");
        }

        return serviceItemsPath;
    }

    /**
     * Maps a service type to a price field of the current city's description; any other type gives
     * an empty string.
     */
    public static String getCityPrice(Context context,int type) {
        KMApplication app = KMApplication.getInstance();
        CityDescription desc = app.getCityManager().loadCityDescription(KMApplication.getInstance().getCityShortName());
        String price = "";
        switch (type) {
            case ServiceTypes.TYPE_BUY:
                price = desc.getBuy_price();
                break;
            case ServiceTypes.TYPE_TAKE:
                price = desc.getDeliver_price();
                break;
            case ServiceTypes.TYPE_DELIVER:
                price = desc.getPickup_price();
                break;
            default:
                price = "";
                break;
        }
        return price;
    }
}
