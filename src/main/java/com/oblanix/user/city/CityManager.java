/*
 * Resolves where the current city's resources live, either a downloaded folder on external storage
 * named after the application's city or the bundled asset folder City/default, and loads the icon
 * font, option lists, service text, background image path and descriptions from there.
 * getCurrentDirectory recomputes the directory on each call, and checkIsDefaultBg then chooses
 * between reading assets as UTF-8 and memory-mapping a file. getMutiLanguageFile swaps the option
 * lists and the text file for a language-suffixed variant when one exists. Read failures and JSON
 * errors in the loaders are printed and yield null.
 */
package com.oblanix.user.city;

import android.content.Context;
import android.graphics.Typeface;

import com.oblanix.user.KMApplication;
import com.oblanix.bbtim.Util.FileUtils;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.network.Entity.BgSpecial;
import com.oblanix.user.network.Entity.CityBgDescription;
import com.oblanix.user.network.Entity.CityDescription;
import com.oblanix.user.network.Entity.GoodsType;
import com.oblanix.user.network.Entity.PriceRange;
import com.oblanix.user.network.Entity.WeightRange;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityManager {

    /**
     * Used for every asset read in this class except getBackgroundDescription, which takes its own
     * context.
     */
    private Context mContext = null;

    /**
     * The city argument isn't stored. The directory is looked up from the application on every
     * call, so a city change takes effect at once.
     */
    public CityManager(Context context, String city) {

        mContext = context;
    }

    public String getCurrentDirectory() {

        String cityPath = null;
        String path = CityConfig.PATH_HEAD_DEFAULT;//If can't find the file directory, will use default path
        String city = KMApplication.getInstance().getCity();

        // A null or empty city, or a city whose folder isn't on external storage, keeps the asset
        // default. For example, city "sh" uses PATH_HEAD_SDCARD + "sh" only when that folder
        // exists.
        if (city != null && city.length() > 0) {

            cityPath = CityConfig.PATH_HEAD_SDCARD + city;
            //The city directory exists
            if (FileUtils.isFileExists(cityPath)) {

                path = cityPath;
            }
        }

        return path;
    }

    public Typeface getIconFonts() {

        Typeface iconfont = null;
        String cityPath = getCurrentDirectory();

        //Using custom icon font
        if (cityPath.contains(CityConfig.PATH_HEAD_DEFAULT)) {

            // The default directory is inside assets, so the font is read from
            // "City/default/font/icons.ttf" through AssetManager. A city folder is read as a plain
            // file.
            iconfont = Typeface.createFromAsset(mContext.getAssets(), cityPath + CityConfig.PATH_FONT);

        } else {

            // A city folder must contain font/icons.ttf for this to load.
            iconfont = Typeface.createFromFile(cityPath + CityConfig.PATH_FONT);
        }

        return iconfont;
    }

    /**
     * 得到货物类型选项内容
     */
    public GoodsType[] getGoodsType() {

        String path = getCurrentDirectory();
        // True for the asset default directory, which is read through AssetManager. A city folder
        // is read from disk instead.
        boolean isDefaultPath = checkIsDefaultBg(path);
        String jString = null;
        StringBuilder buf = new StringBuilder();

        if (isDefaultPath) {

            // mContext is needed only for asset reads, so only this branch checks it.
            if (mContext == null) {

                return null;
            }

            try {

                // The path may end in a language variant such as "/json/lookup/goods_type.zh.json"
                // when that file exists.
                InputStream json = mContext.getAssets().open(path + getMutiLanguageFile(CityConfig.PATH_JSON_GOODS_TYPE));
                BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));

                String str;

                while ((str = in.readLine()) != null) {

                    buf.append(str);
                }

                in.close();
                jString = buf.toString();

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }

        } else {

            //Get JSON file from disk cache
            try {

                File yourFile = new File(path + getMutiLanguageFile(CityConfig.PATH_JSON_GOODS_TYPE));
                FileInputStream stream = new FileInputStream(yourFile);

                try {

                    FileChannel fc = stream.getChannel();
                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    // The mapped bytes are decoded with the platform default charset, whereas the
                    // asset branch decodes UTF-8.
                    jString = Charset.defaultCharset().decode(bb).toString();//Convert byte[] to JSONString

                } finally {

                    stream.close();
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        // jString is null when either read failed, and the caller then gets null.
        if (jString == null) {

            return null;
        }

        JSONArray jArray;
        GoodsType[] types = null;

        try {

            jArray = new JSONArray(jString);
            int len = jArray.length();
            // One slot per array element, so an empty JSON array gives an empty array, not null.
            types = new GoodsType[len];

            for (int i = 0; i < len; i++) {

                // Each element must be a JSON object. This cast isn't covered by the JSONException
                // handler.
                types[i] = GoodsType.parse((JSONObject) jArray.get(i));
            }

        } catch (JSONException e) {

            e.printStackTrace();
            // One bad element discards the whole array rather than returning a partial one.
            types = null;
        }

        return types;
    }

    /**
     * 得到重量范围选项内容
     */
    public WeightRange[] getWeightRange() {

        // Same steps as getGoodsType with the weight-range file: pick assets or disk by directory,
        // read, then parse each array element.
        String path = getCurrentDirectory();
        boolean isDefaultPath = checkIsDefaultBg(path);
        String jString = null;
        StringBuilder buf = new StringBuilder();

        if (isDefaultPath) {

            if (mContext == null) {

                return null;
            }

            try {

                InputStream json = mContext.getAssets().open(path + getMutiLanguageFile(CityConfig.PATH_JSON_WEIGHT_RANGE));
                BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));

                String str;

                while ((str = in.readLine()) != null) {

                    buf.append(str);
                }

                in.close();
                jString = buf.toString();

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }

        } else {

            //Get JSON file from disk cache
            try {

                File yourFile = new File(path + getMutiLanguageFile(CityConfig.PATH_JSON_WEIGHT_RANGE));
                FileInputStream stream = new FileInputStream(yourFile);

                try {

                    FileChannel fc = stream.getChannel();
                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    jString = Charset.defaultCharset().decode(bb).toString();//Convert byte[] to JSONString

                } finally {
                    stream.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (jString == null) {

            return null;
        }

        JSONArray jArray;
        WeightRange[] ranges = null;

        try {

            jArray = new JSONArray(jString);
            int len = jArray.length();
            ranges = new WeightRange[len];

            for (int i = 0; i < len; i++) {

                ranges[i] = WeightRange.parse((JSONObject) jArray.get(i));
            }

        } catch (JSONException e) {

            e.printStackTrace();
            ranges = null;
        }

        return ranges;
    }

    /**
     * 得到价格范围选项内容
     */
    public PriceRange[] getPriceRange() {

        // Same steps as getGoodsType with the price-range file.
        String path = getCurrentDirectory();
        boolean isDefaultPath = checkIsDefaultBg(path);
        String jString = null;
        StringBuilder buf = new StringBuilder();

        if (isDefaultPath) {

            if (mContext == null) {

                return null;
            }

            try {

                InputStream json = mContext.getAssets().open(path + getMutiLanguageFile(CityConfig.PATH_JSON_PRICE_RANGE));
                BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));

                String str;

                while ((str = in.readLine()) != null) {

                    buf.append(str);
                }

                in.close();
                jString = buf.toString();

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }

        } else {

            //Get JSON file from disk cache
            try {

                File yourFile = new File(path + getMutiLanguageFile(CityConfig.PATH_JSON_PRICE_RANGE));
                FileInputStream stream = new FileInputStream(yourFile);

                try {

                    FileChannel fc = stream.getChannel();
                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    jString = Charset.defaultCharset().decode(bb).toString();//Convert byte[] to JSONString

                } finally {
                    stream.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (jString == null) {

            return null;
        }

        JSONArray jArray;
        PriceRange[] ranges = null;

        try {

            jArray = new JSONArray(jString);
            int len = jArray.length();
            ranges = new PriceRange[len];


            for (int i = 0; i < len && jArray.get(i) != null; i++) {

                ranges[i] = PriceRange.parse((JSONObject) jArray.get(i));
            }

        } catch (JSONException e) {

            e.printStackTrace();
            ranges = null;
        }

        return ranges;
    }

    /**
     * Get the path of the background picture
     */
    public String getBackground(Context context) {

        String fileName = null;
        // The description and the image folders both come from this one directory.
        String rootPath = getCurrentDirectory();

        // description is null when description.json can't be read or parsed. No special
        // background is used in that case.
        CityBgDescription description = getBackgroundDescription(context, rootPath);
        //Always 1, which selects the night background
        int isNight = 1;

        String bgPath;
        String bgFile;
        // A special background applies only when the description parsed and today falls in an
        // entry whose folder exists.
        BgSpecial special = description == null ? null : checkSpecialDateNow(description, rootPath);
        //Rule:explicit special > default

        if(special == null){

            // For the default directory this is "City/default/img/bg/default". A special entry
            // uses its own folder under "/img/bg" instead.
            bgPath = rootPath + CityConfig.PATH_IMG_BG_DEFAULT;

        } else {

            bgPath = rootPath + CityConfig.PATH_IMG_BG + "/" + special.getDirName();
        }

        String density = AppUtils.getDensity(context);

        if (isNight == 1) {

            // With density string D, the night file is "Dn.jpg" and the day file is "D.jpg".
            fileName = density + "n.jpg";
        } else {

            fileName = density + ".jpg";
        }

        bgFile = bgPath + "/" + fileName;

        // Fallback order is the night file in the chosen folder, then the day file there, then the
        // day file in the default background folder under rootPath. That last path is returned
        // without checking that it exists.
        if (FileUtils.isFileExists(bgFile) == false && isNight == 1) {

            //Use non-night time background
            bgFile = bgPath + "/" + density + ".jpg";

            //Use non-night default background
            if (FileUtils.isFileExists(bgFile) == false) {

                bgFile = rootPath + CityConfig.PATH_IMG_BG_DEFAULT + "/" + density + ".jpg";
            }
        }

        return bgFile;
    }

    /**
     * Get the background description information
     */
    public CityBgDescription getBackgroundDescription(Context context, String rootPath) {

        String path = rootPath;

        // rootPath decides the source: assets for the default directory, the file system for a
        // city folder.
        boolean isDefaultPath = checkIsDefaultBg(path);

        String jString = null;
        StringBuilder buf = new StringBuilder();

        if (isDefaultPath) {

            try {
                InputStream json = context.getAssets().open(path + CityConfig.PATH_IMG_BG_DESCRIPTION);
                BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
                String str;

                while ((str = in.readLine()) != null) {
                    buf.append(str);
                }
                in.close();
                jString = buf.toString();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {

            //Get JSON file from disk cache
            try {

                File yourFile = new File(path + CityConfig.PATH_IMG_BG_DESCRIPTION);
                FileInputStream stream = new FileInputStream(yourFile);

                try {

                    FileChannel fc = stream.getChannel();
                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    jString = Charset.defaultCharset().decode(bb).toString();//Convert byte[] to JSONString, and then convert to JSONObject

                } finally {

                    stream.close();
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        CityBgDescription description;

        try {

            // A failed read leaves jString null and gives a null description, as does bad JSON.
            description = jString == null ? null : CityBgDescription.parse(new JSONObject(jString));

        } catch (JSONException e) {

            description = null;
            e.printStackTrace();
        }

        return description;
    }

    /**
     * Get the city description information,
     * param:city
     */
    public CityDescription getDescription(String city) {

        CityDescription curdescription = null;
        // Always reads from the given city's folder on external storage, never from assets. A
        // missing description.json returns null.
        String path = CityConfig.PATH_HEAD_SDCARD + city;
        String jString = null;
        //Get JSON file from disk cache
        try {

            File yourFile = new File(path + CityConfig.PATH_CONFIG_DESCRIPTION);

            if (!yourFile.exists()) {
                return curdescription;
            }

            FileInputStream stream = new FileInputStream(yourFile);

            try {

                FileChannel fc = stream.getChannel();
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                jString = Charset.defaultCharset().decode(bb).toString();//Convert byte[] to JSONString, and then convert to JSONObject

            } finally {

                stream.close();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        if (jString != null) {

            try {

                JSONObject jobject = new JSONObject(jString);
                curdescription = CityDescription.parse(jobject);

            } catch (JSONException e1) {

                e1.printStackTrace();
            }
        }

        return curdescription;
    }

    /**
     * Discriminate day or night by the configured am/pm times
     *@return night:1, day:0
     */
    public int checkDayOrNight(CityBgDescription descript) {
        // Only the first two characters are used as the hour, so each string must start with a
        // two-digit hour. For example, am "06:30" and pm "18:00" give 6 and 18.
        int amTime = Integer.valueOf(descript.getAmTime().substring(0, 2));
        int pmTime = Integer.valueOf(descript.getPmTime().substring(0, 2));
        int timeNow = Integer.valueOf(AppUtils.getCurrentTime().substring(0, 2));

        // Night when the hour is before am or at or after pm: with 6 and 18, hour 19 or 5 gives 1
        // and hour 12 gives 0.
        if (timeNow < amTime || timeNow >= pmTime) {
            return 1;
        }

        return 0;
    }

    /**
     * Check whether it is the special days today
     *
     * @return If special, return the special entry; otherwise return null
     */
    public BgSpecial checkSpecialDateNow(CityBgDescription descript, String rootPath) {

        BgSpecial[] arr = descript.getBgSpecial();

        if (arr == null || arr.length == 0) {

            return null;
        }

        // The date string is read as a number, so "0214" becomes 214, and an entry from "0201" to
        // "0228" (201 to 228) matches it. An entry can match only when its start is not greater
        // than its end.
        int today = Integer.valueOf(AppUtils.getCurrentMonthDay());
        int sDate, eDate;
        BgSpecial retSpecial = null;

        for (BgSpecial spe : arr) {

            // Start and end dates go through the same number conversion as today, and a
            // non-numeric value throws NumberFormatException.
            sDate = Integer.valueOf(spe.getSDate());
            eDate = Integer.valueOf(spe.getEDate());

            // The first matching entry in array order wins, and later entries are not checked.
            if (today >= sDate && today <= eDate) {

                retSpecial = spe;
                break;
            }
        }

        if (retSpecial != null) {

            String path = rootPath + CityConfig.PATH_IMG_BG + "/" + retSpecial.getDirName();

            // If the first match has no folder, null is returned rather than trying a later entry.
            if (FileUtils.isFileExists(path) == true) {

                return retSpecial;
            }
        }

        return null;
    }

    /**
     * Check if it is using the default icon and a picture path:City/default
     *
     * @return default path: true
     */
    public boolean checkIsDefaultBg(String path) {

        // A plain substring test. A city folder named "default" gives ".../City/default", which
        // also counts as the default path.
        return path.contains(CityConfig.PATH_HEAD_DEFAULT);
    }

    /**
     * Get user service details
     */
    public String getServiceTerms() {

        // The asset default directory is read through AssetManager as UTF-8, a city folder
        // through File.
        String path = getCurrentDirectory();
        // Stays null on every failure path, and null is what the caller then receives.
        String jString = null;

        //Get JSON file from disk cache
        try {

            // Built on both branches but used only when reading from a city folder.
            File yourFile = new File(path + getMutiLanguageFile(CityConfig.PATH_JSON_TEXT));

            if (checkIsDefaultBg(path)) {

                // A null mContext throws inside the try and is caught, so the method returns null.
                InputStream json = mContext.getAssets().open(path + getMutiLanguageFile(CityConfig.PATH_JSON_TEXT));
                BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
                StringBuilder buf = new StringBuilder();
                String str;

                while ((str = in.readLine()) != null) {

                    buf.append(str);
                }

                in.close();
                jString = buf.toString();

            } else {

                if (!yourFile.exists()) {

                    // A city folder without the text file returns null.
                    return jString;
                }

                FileInputStream stream = new FileInputStream(yourFile);

                try {

                    FileChannel fc = stream.getChannel();
                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    jString = Charset.defaultCharset().decode(bb).toString();//Convert byte[] to JSONString

                } finally {

                    stream.close();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        if (jString != null) {

            try {

                JSONObject json = new JSONObject(jString);
                // Only the "service_items" string is returned. A missing key or bad JSON gives
                // null.
                jString = json.getString("service_items");

            } catch (JSONException e) {

                jString = null;
                e.printStackTrace();
            }
        }

        return jString;
    }

    /**
     * Get the correct multilingual file
     */
    public String getMutiLanguageFile(String defaultPath) {

        String languageFile = new String(defaultPath);

        // Paths other than the three lookup lists and the text file, such as the font or a
        // description, are returned unchanged.
        if (!defaultPath.equals(CityConfig.PATH_JSON_GOODS_TYPE) &&
                !defaultPath.equals(CityConfig.PATH_JSON_PRICE_RANGE) &&
                !defaultPath.equals(CityConfig.PATH_JSON_WEIGHT_RANGE) &&
                !defaultPath.equals(CityConfig.PATH_JSON_TEXT) )

            return defaultPath;

        String lan = "." + AppUtils.getLanguage();
        // e.g. "/json/text.json" with language "zh" becomes "/json/text.zh.json". It is used only
        // if it exists under the current directory (in assets for the default one); otherwise the
        // base name is kept.
        languageFile = languageFile.replace(".json", lan + ".json");
        // Judge file is exist
        File file = new File(getCurrentDirectory() + languageFile);

        // The file check covers a city folder and assetExists covers the asset default, so the
        // variant is used wherever it is present.
        if (file.exists() || assetExists(getCurrentDirectory() + languageFile)) {

            defaultPath = languageFile;
        }

        return defaultPath;
    }

    private boolean assetExists(String path) {

        // Asset lookups apply only to the default directory and need a context. Anything else
        // reports false.
        if (!checkIsDefaultBg(path) || mContext == null) {
            return false;
        }
        try {
            // Opening and closing the stream is the existence probe, and any IOException means the
            // asset is absent.
            mContext.getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
