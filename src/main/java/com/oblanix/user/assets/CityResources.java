/*
 * Loads per-city configuration and artwork (goods types, weight and price ranges, text, delivery
 * zones, background images and an icon font). Each item comes either from a downloaded city
 * directory under FilePaths.CITY_STORAGE_DIR or, when none exists for the current city, from the
 * bundled "City/default" asset tree. getCityDir picks the source on each call. isDefaultCity on
 * that string then decides whether a loader reads through the AssetManager as UTF-8 line by line,
 * or memory-maps a file and decodes it with the platform default charset. resolveLocalizedPath
 * rewrites four lookup and text paths to a language-suffixed name before reading. Most loaders log
 * failures and return null rather than throwing, so callers must handle null results.
 */
package com.oblanix.user.assets;

import android.content.Context;
import android.graphics.Typeface;

import com.oblanix.bbtconfig.BuildInfo;
import com.oblanix.map.BBTLatLng;
import com.oblanix.map.GeoUtils;
import com.oblanix.user.KMApplication;
import com.oblanix.user.common.AppUtils;
import com.oblanix.bbtim.Util.FileUtils;
import com.oblanix.user.network.Entity.AppConfig;
import com.oblanix.user.network.Entity.BgSpecial;
import com.oblanix.user.network.Entity.CityBgDescription;
import com.oblanix.user.network.Entity.CityDescription;
import com.oblanix.user.network.Entity.DeliveryZone;
import com.oblanix.user.network.Entity.GoodsType;
import com.oblanix.user.network.Entity.MapReqion;
import com.oblanix.user.network.Entity.PriceRange;
import com.oblanix.user.network.Entity.WeightRange;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityResources {
    /**
     * Returned by findRegionName when the regions file was read but no zone polygon contains the
     * point, or when that text failed to parse.
     */
    private static final String DEFAULT_REGION_NAME = "other";
    /**
     * Supplied by the constructor. It is used for asset access in the loaders that take no Context
     * argument, by findSpecialBg for its assetExists check, and by resolveLocalizedPath to ask
     * BuildInfo whether this is the domestic package. Loaders that take a Context use that
     * argument for their own asset reads instead.
     */
    private Context context;

    public CityResources(Context context, String cityDirRelPath) {
        this.context = context;
    }

    /**
     * Recomputed on every call, so a change of city in KMApplication takes effect on the next
     * load. The storage directory is returned only if it exists on disk. A null or empty short
     * name, or a city not present in storage, yields "City/default", which is a relative asset
     * path rather than a file-system path.
     */
    public String getCityDir() {
        String cityShortName  = KMApplication.getInstance().getCityShortName();
        if(cityShortName!=null && cityShortName.length()>0){
            // Formed by plain concatenation, so CITY_STORAGE_DIR must end with a separator for the
            // result to name a child directory.
            String cityDir=FilePaths.CITY_STORAGE_DIR+cityShortName;
            if(FileUtils.isFileExists(cityDir))
                return cityDir;
        }
        return "City/default";
    }
    /**
     * Uses the same substring test as isDefaultCity: the bundled font is read through the
     * AssetManager and a downloaded one from the file system. Nothing here catches exceptions, so
     * any failure in either Typeface factory reaches the caller.
     */
    public Typeface loadIconTypeface() {
        String cityDir = getCityDir();
        if(cityDir.contains("City/default")){
            return Typeface.createFromAsset(context.getAssets(), cityDir+"/font/iconfont.ttf");
        }else{
            return Typeface.createFromFile(cityDir + "/font/iconfont.ttf");
        }

    }

    /**
     * Reads the goods-type list as a JSON array and builds one GoodsType per element with
     * GoodsType.parse, in array order. Returns null when the context is null in the asset case,
     * when the file cannot be read, or when the text or any element is not valid JSON.
     */
    public GoodsType[] loadGoodsTypes() {
        String weight_range = null;
        String cityDir = getCityDir();
        // Bundled assets need the context; a downloaded city is read from disk without it.
        if (isDefaultCity(cityDir)) {
            if(context == null)
                return null;
            StringBuilder jsonStringBuilder = new StringBuilder();
            try {
                // With checkAssets true and the bundled city, resolveLocalizedPath returns the
                // language-suffixed name unchecked. If that localized asset is absent, open throws
                // IOException and the method ends with null rather than using the plain file.
                // Lines are joined without their line breaks, which JSON does not need between
                // tokens.
                InputStream stream = context.getAssets().open(cityDir + resolveLocalizedPath(true,"/json/lookup/goods_type.json"));
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    jsonStringBuilder.append(line);
                }
                reader.close();
                weight_range = jsonStringBuilder.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // For a downloaded city, resolveLocalizedPath has already confirmed that the
                // localized file exists, or else returned the plain name.
                File jsonFile = new File(cityDir + resolveLocalizedPath(true,"/json/lookup/goods_type.json"));
                FileInputStream fis = new FileInputStream(jsonFile);
                FileChannel fc = fis.getChannel();
                try {
                    // Maps the whole file read-only and decodes it with the platform default
                    // charset, not the UTF-8 used for assets. A missing file surfaces as
                    // FileNotFoundException from the stream constructor and is logged by the catch
                    // below.
                    MappedByteBuffer bbuf = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    weight_range = Charset.defaultCharset().decode(bbuf).toString();
                } finally {
                    // Closing the stream in finally also closes its channel, whether or not
                    // mapping succeeded.
                    fis.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        org.json.JSONArray jsonArray;
        GoodsType[] goodsTypes = null;

        // A read failure leaves the text null, so parsing is skipped and null is returned.
        if (weight_range != null) {
            try {
                jsonArray = new org.json.JSONArray(weight_range);
                int jsonLength = jsonArray.length();
                // Elements are written into a temporary array, and goodsTypes is set only after
                // every element parsed. A JSONException midway therefore yields null rather than a
                // half-filled array.
                GoodsType[] parsedTypes = new GoodsType[jsonLength];
                for (int i = 0; i < jsonLength; i++) {
                    parsedTypes[i] = GoodsType.parse((org.json.JSONObject) jsonArray.get(i));
                }
                goodsTypes = parsedTypes;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return goodsTypes;
    }

    /**
     * Follows the same read-and-parse sequence as loadGoodsTypes against weight_range.json,
     * producing one WeightRange per array element, or null on any read or JSON failure.
     */
    public WeightRange[] loadWeightRanges() {
        String weight_range = null;
        String cityDir = getCityDir();
        if (isDefaultCity(cityDir)) {
            if(context == null)
                return null;
            StringBuilder jsonStringBuilder = new StringBuilder();
            try {
                InputStream stream = context.getAssets().open(cityDir +resolveLocalizedPath(true,"/json/lookup/weight_range.json"));
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    jsonStringBuilder.append(line);
                }
                reader.close();
                weight_range = jsonStringBuilder.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                File jsonFile = new File(cityDir + resolveLocalizedPath(true,"/json/lookup/weight_range.json"));
                FileInputStream fis = new FileInputStream(jsonFile);
                FileChannel fc = fis.getChannel();
                try {
                    MappedByteBuffer bbuf = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    weight_range = Charset.defaultCharset().decode(bbuf).toString();
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        org.json.JSONArray jsonArray;
        WeightRange[] weightRanges = null;

        if (weight_range != null) {
            try {
                jsonArray = new org.json.JSONArray(weight_range);
                int jsonLength = jsonArray.length();
                WeightRange[] parsedRanges = new WeightRange[jsonLength];
                for (int i = 0; i < jsonLength; i++) {
                    parsedRanges[i] = WeightRange.parse((org.json.JSONObject) jsonArray.get(i));
                }
                weightRanges = parsedRanges;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return weightRanges;
    }

    /**
     * Follows the same sequence against price_range.json, producing one PriceRange per array
     * element.
     */
    public PriceRange[] loadPriceRanges() {
        String price_range = null;
        String cityDir = getCityDir();
        if (isDefaultCity(cityDir)) {
            if(context == null)
                return null;
            StringBuilder jsonStringBuilder = new StringBuilder();
            try {
                InputStream stream = context.getAssets().open(cityDir + resolveLocalizedPath(true,"/json/lookup/price_range.json"));
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    jsonStringBuilder.append(line);
                }
                reader.close();
                price_range = jsonStringBuilder.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                File jsonFile = new File(cityDir + resolveLocalizedPath(true,"/json/lookup/price_range.json"));
                FileInputStream fis = new FileInputStream(jsonFile);
                FileChannel fc = fis.getChannel();
                try {
                    MappedByteBuffer bbuf = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    price_range = Charset.defaultCharset().decode(bbuf).toString();
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        org.json.JSONArray jsonArray;
        PriceRange[] priceRanges = null;

        if (price_range != null) {
            try {
                jsonArray = new org.json.JSONArray(price_range);
                int jsonLength = jsonArray.length();
                PriceRange[] parsedRanges = new PriceRange[jsonLength];
                for (int i = 0; i < jsonLength && jsonArray.get(i) != null; i++) {
                    parsedRanges[i] = PriceRange.parse((org.json.JSONObject) jsonArray.get(i));
                }
                priceRanges = parsedRanges;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return priceRanges;
    }

    /**
     * Builds an asset path for the background picture, always from the bundled "City/default" tree
     * whatever the current city. If findSpecialBg finds an active special entry, its directory is
     * used; otherwise the "default" directory. For a season name S, the candidates are tried in
     * order: dir/Sn.jpg, then dir/S.jpg, then City/default/img/bg/default/S.jpg. The last is
     * returned without an existence check.
     */
    public String getBackgroundImage(Context context) {
        CityBgDescription description = loadBgDescription(context, "City/default");
        String cityDir = "City/default";

        // findSpecialBg dereferences the description, so this relies on the bundled
        // description.json being readable and valid. Its directory check uses the context field,
        // while the checks below use the argument.
        BgSpecial bgSpecial = findSpecialBg(description, cityDir);

        String imageDirPath;
        if (bgSpecial == null) {
            imageDirPath = cityDir+"/img/bg/" + "default";
        } else {
            imageDirPath = cityDir+"/img/bg/" + bgSpecial.getDirName();
        }
        String seasonName = AppUtils.getSeasonName(context);
        String imageName = seasonName + "n" + ".jpg";

        String imageFilePath = imageDirPath + "/" + imageName;

        // The "n" variant takes priority; if only S.jpg exists in the chosen directory, that name
        // is used instead.
        if (!assetExists(context, imageFilePath)) {
            imageName = seasonName + ".jpg";
            imageFilePath = imageDirPath + "/" + imageName;
            if (!assetExists(context, imageFilePath)) {

                // When neither name exists in a special directory, this falls back to the default
                // directory. When the default directory was already chosen, it recomputes the same
                // path.
                imageDirPath = "City/default" + "/img/bg/" + "default";
                imageName = seasonName + ".jpg";
                imageFilePath = imageDirPath + "/" + imageName;
            }
        }

        return imageFilePath;
    }

    /**
     * Unlike the other loaders, it takes the directory from the caller instead of getCityDir, and
     * its asset branch uses the context argument. The file is a single JSON object parsed by
     * CityBgDescription.parse. Null comes back when the file cannot be read or is not valid JSON.
     */
    public CityBgDescription loadBgDescription(Context context, String cityDir) {
        String description = null;

        if (isDefaultCity(cityDir)) {
            StringBuilder jsonStringBuilder = new StringBuilder();
            try {
                InputStream stream = context.getAssets().open(cityDir + "/img/bg/description.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    jsonStringBuilder.append(line);
                }
                reader.close();
                description = jsonStringBuilder.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                File jsonFile = new File(cityDir + "/img/bg/description.json");
                FileInputStream fis = new FileInputStream(jsonFile);
                FileChannel fc = fis.getChannel();
                try {
                    MappedByteBuffer bbuf = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    description = Charset.defaultCharset().decode(bbuf).toString();
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        CityBgDescription cityBgDescription = null;

        if (description != null) {
            try {
                cityBgDescription = CityBgDescription.parse(new org.json.JSONObject(description));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cityBgDescription;
    }


    /**
     * Builds the storage path from the given name directly, without the existence check that
     * getCityDir performs. A missing file makes the stream constructor throw
     * FileNotFoundException, which switches to the bundled default description and returns its
     * parse immediately. Any other failure while reading the downloaded file is logged and leads
     * to the null check below.
     */
    public CityDescription loadCityDescription(String cityName) {
        String description = null;

        try {
            String cityDir = FilePaths.CITY_STORAGE_DIR + cityName;
            File jsonFile = new File(cityDir + "/description.json");

            FileInputStream fis = new FileInputStream(jsonFile);
            FileChannel fc = fis.getChannel();
            try {
                MappedByteBuffer bbuf = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                description = Charset.defaultCharset().decode(bbuf).toString();
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            // fall back to the bundled default description
            try {
                StringBuilder jsonStringBuilder = new StringBuilder();
                // Read with the context field, since this method takes no Context argument.
                InputStream stream = context.getAssets().open("City/default" + "/description.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    jsonStringBuilder.append(line);
                }
                reader.close();
                description = jsonStringBuilder.toString();
            } catch (IOException e0) {
                e0.printStackTrace();
            }
            try {
                // Returning here skips the shared parse below. If this parse fails, flow continues
                // there and parses the same text once more, giving null.
                return CityDescription.parse(new org.json.JSONObject(description));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after a successful read of the downloaded file, or after a fallback that failed
        // to parse.
        CityDescription cityDescription = null;

        if (description != null) {
            try {
                cityDescription = CityDescription.parse(new org.json.JSONObject(description));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cityDescription;
    }

    /**
     * Compares whole hours only: the first two characters of each time string are parsed as an
     * integer, so every string must begin with a two-digit hour or this throws. With amTime
     * "06:00", pmTime "18:00" and a current time of "05:59", 5 < 6 gives 1. At "18:00", 18 >= 18
     * also gives 1. At "12:30", 6 <= 12 < 18 gives 0.
     */
    public int isNightTime(CityBgDescription description) {
        int amTime = Integer.valueOf(description.getAmTime().substring(0, 2));
        int pmTime = Integer.valueOf(description.getPmTime().substring(0, 2));
        int currentTime = Integer.valueOf(AppUtils.getCurrentTime().substring(0, 2));
        if (currentTime < amTime || currentTime >= pmTime) {
            // night time
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Scans the description's special list in order for the first entry whose inclusive range from
     * sDate to eDate contains today's value from AppUtils.getCurrentMonthDay, compared as
     * integers. For example, today 1225 with a range from 1220 to 1231 matches, because 1220 <=
     * 1225 <= 1231. A range whose start exceeds its end matches no value.
     */
    public BgSpecial findSpecialBg(CityBgDescription description, String cityDir) {
        BgSpecial[] bgSpecialArray = description.getBgSpecial();
        if (bgSpecialArray == null || bgSpecialArray.length == 0) {
            return null;
        }

        int currentDate = Integer.valueOf(AppUtils.getCurrentMonthDay());
        BgSpecial bgSpecial = null;

        for (BgSpecial bs : bgSpecialArray) {
            int sDate = Integer.valueOf(bs.getSDate());
            int eDate = Integer.valueOf(bs.getEDate());

            if (currentDate >= sDate && currentDate <= eDate) {
                bgSpecial = bs;
                break;
            }
        }

        // The existence test follows the source: assetExists for the bundled tree, the file system
        // for a downloaded city. If the first matching entry's directory is absent, the method
        // returns null instead of trying later entries.
        if (bgSpecial != null && (isDefaultCity(cityDir)
                ? assetExists(context, cityDir + "/img/bg/" + bgSpecial.getDirName())
                : FileUtils.isFileExists(cityDir + "/img/bg/" + bgSpecial.getDirName()))) {
            return bgSpecial;
        } else {
            return null;
        }
    }

    /**
     * A substring test, so any path containing "City/default" counts as the bundled tree,
     * including getCityDir's fallback value.
     */
    public boolean isDefaultCity(String cityDir) {
        return cityDir.contains("City/default");
    }

    /**
     * AssetManager.list returns the children of an asset directory, so a non-empty result proves
     * the directory exists. For a plain file, or an empty or absent directory, the list is empty,
     * and opening the path decides instead. A null context, or any IOException such as open
     * failing on an absent path, counts as not existing.
     */
    private boolean assetExists(Context context, String path) {
        if (context == null)
            return false;
        try {
            String[] children = context.getAssets().list(path);
            if (children != null && children.length > 0)
                return true;
            InputStream stream = context.getAssets().open(path);
            stream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the same text.json that loadCityText parses, but returns only one string field. Gives
     * "" when the key is absent from a valid object. Gives null when the downloaded file is
     * absent, reading fails, or the text is not a JSON object.
     */
    public String loadText(Context context, String key) {
        String config = null;
        String cityDir = getCityDir();

        if (isDefaultCity(cityDir)) {
            StringBuilder jsonStringBuilder = new StringBuilder();
            try {
                InputStream stream = context.getAssets().open(cityDir + resolveLocalizedPath(true,"/json/text.json"));
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    jsonStringBuilder.append(line);
                }
                reader.close();
                config = jsonStringBuilder.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // resolvePath passes false for checkAssets, but for a downloaded city the
                // localized file is verified on disk either way.
                File jsonFile = new File(cityDir + resolvePath("/json/text.json"));
                // An absent downloaded file returns null at once, without logging.
                if(!jsonFile.exists())
                    return null;
                FileInputStream fis = new FileInputStream(jsonFile);
                FileChannel fc = fis.getChannel();
                try {
                    MappedByteBuffer bbuf = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    config = Charset.defaultCharset().decode(bbuf).toString();
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (config != null)
                return new org.json.JSONObject(config).optString(key, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Parses the whole localized text.json into an AppConfig. The catch takes Exception, not only
     * JSONException, so any failure inside AppConfig.fromJson also yields null.
     */
    public AppConfig loadCityText(Context context) {
        String config = null;
        String cityDir = getCityDir();

        if (isDefaultCity(cityDir)) {
            StringBuilder jsonStringBuilder = new StringBuilder();
            try {
                InputStream stream = context.getAssets().open(cityDir + resolveLocalizedPath(true,"/json/text.json"));
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    jsonStringBuilder.append(line);
                }
                reader.close();
                config = jsonStringBuilder.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                File jsonFile = new File(cityDir + resolvePath("/json/text.json"));
                if(!jsonFile.exists())
                    return null;
                FileInputStream fis = new FileInputStream(jsonFile);
                FileChannel fc = fis.getChannel();
                try {
                    MappedByteBuffer bbuf = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    config = Charset.defaultCharset().decode(bbuf).toString();
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (config != null)
                return AppConfig.fromJson(new JSONObject(config));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * regions.json is not localized; its text is a JSON array handed to DeliveryZone.parseList.
     * Null means an absent downloaded file, a read failure, or any exception while parsing.
     */
    public List<DeliveryZone> loadRegions(Context context) {
        String config = null;
        String cityDir = getCityDir();

        if (isDefaultCity(cityDir)) {
            StringBuilder jsonStringBuilder = new StringBuilder();
            try {
                InputStream stream = context.getAssets().open(cityDir + "/json/regions.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    jsonStringBuilder.append(line);
                }
                reader.close();
                config = jsonStringBuilder.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                File jsonFile = new File(cityDir + "/json/regions.json");
                // Returns null before reading when the downloaded city has no regions file.
                if(!jsonFile.exists())
                    return null;
                FileInputStream fis = new FileInputStream(jsonFile);
                FileChannel fc = fis.getChannel();
                try {
                    MappedByteBuffer bbuf = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    config = Charset.defaultCharset().decode(bbuf).toString();
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (config != null) {
                return  DeliveryZone.parseList(new JSONArray(config));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the four listed paths are localized; any other relPath is returned unchanged. The
     * language comes from AppUtils.getLanguage, with zh_TW mapped to zh_HK, and a non-domestic
     * package always uses zh_HK. For example, a domestic build in en_US turns "/json/text.json"
     * into "/json/text.en_US.json". With the bundled city and checkAssets true, the localized name
     * is kept unchecked. Otherwise it is kept only if that file exists on disk, else relPath is
     * returned.
     */
    public String resolveLocalizedPath(boolean checkAssets, String relPath){
        String localizedRelPath=new String(relPath);
        if (relPath.equals("/json/lookup/goods_type.json") ||
                relPath.equals("/json/lookup/price_range.json") ||
                relPath.equals("/json/lookup/weight_range.json") ||
                relPath.equals("/json/text.json")) {
            boolean isDomesticPackage = BuildInfo.isDomesticPackage(context);
            String lang = AppUtils.getLanguage();
            if ("zh_TW".equals(lang)) {
                lang = "zh_HK";
            }
            String supportedLanguage = !isDomesticPackage ? "zh_HK" : lang;
            String suffix = "." + supportedLanguage + ".json";
            // replace substitutes every ".json" occurrence; each of the four accepted paths
            // contains exactly one.
            localizedRelPath = localizedRelPath.replace(".json", suffix);
            if (isDefaultCity(getCityDir()) && checkAssets) {
                // nothing to do
            } else {
                // With checkAssets false and the bundled city, this tests a java.io.File built
                // from the relative asset path, not an AssetManager entry.
                File f = new File(getCityDir() +localizedRelPath);
                if (!f.exists()) {   // if the localized file does not exist, use default path.
                    localizedRelPath = relPath;
                }
            }
        }

        return localizedRelPath;
    }

    /**
     * Always verifies the localized file with java.io.File before using it, then falls back to
     * relPath.
     */
    public String resolvePath(String relPath){
        return resolveLocalizedPath(false, relPath);
    }

    /**
     * Always reads the bundled bbto_region.json, whatever the current city. The current city's
     * name is looked up through CityLoader for en_US and passed to MapReqion.parse for each region
     * object in order; the first non-null result is returned. Returns null when the context is
     * null, the asset cannot be read, the text is not a JSON array, or no region yields a value.
     */
    public MapReqion loadMapRegion() {
        if (context == null)
            return null;

        MapReqion mapReqion = null;
        org.json.JSONArray regions_array;
        org.json.JSONObject region;
        String json_str = null;
        StringBuilder jsonStringBuilder = new StringBuilder();

        try {
            InputStream stream = context.getAssets().open("City/default" + "/json/bbto_region.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            String line = null;

            while ((line = reader.readLine()) != null)
                jsonStringBuilder.append(line);

            reader.close();
            json_str = jsonStringBuilder.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (json_str != null) {
            try {
                regions_array = new org.json.JSONArray(json_str);
                int array_cnt = regions_array.length();
                //iterate region array
                String city= KMApplication.getInstance().getCityShortName();
                CityLoader cloader = CityLoader.getInstance(context);
                String lang = "en_US";
                String regionEnglishName = cloader.getCityName(lang, city);
                for (int i = 0; i < array_cnt; i++) {
                    region = regions_array.getJSONObject(i);
                    mapReqion = MapReqion.parse(region, regionEnglishName);
                    if (mapReqion != null)
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mapReqion;
    }

    /* Returns the region of the zone that contains the point,
     * DEFAULT_REGION_NAME if no zone contains it,
     * or null if the regions json could not be read. */
    public String findRegionName(BBTLatLng bound_point) {

        //read region json
        String cityDir = getCityDir();
        // Reads regions.json from the same source as loadRegions. If the asset read fails,
        // json_str stays null and the method ends with null.
        String json_str = null;
        if (isDefaultCity(cityDir)) {
            StringBuilder jsonStringBuilder = new StringBuilder();
            try {
                InputStream stream = context.getAssets().open(cityDir + "/json/regions.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    jsonStringBuilder.append(line);
                }
                reader.close();
                json_str = jsonStringBuilder.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                File jsonFile = new File(cityDir + "/json/regions.json");
                // An absent downloaded regions file returns null before any parsing.
                if(!jsonFile.exists())
                    return null;
                FileInputStream fis = new FileInputStream(jsonFile);
                FileChannel fc = fis.getChannel();
                try {
                    MappedByteBuffer bbuf = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    json_str = Charset.defaultCharset().decode(bbuf).toString();
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (json_str != null) {
            try {
                // Zones are tested in file order and the first polygon containing the point wins,
                // so where zones overlap, the earlier one decides.
                List<DeliveryZone> mapReqions =  DeliveryZone.parseList(new JSONArray(json_str));
                for(DeliveryZone zone :mapReqions){
                    if(GeoUtils.isPointInPolygon(bound_point,DeliveryZone.toLatLngs(zone))){
                        return zone.getRegion();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Also reached when the JSON fails to parse, so malformed text yields
            // DEFAULT_REGION_NAME rather than null.
            return DEFAULT_REGION_NAME;
        }
        return null;
    }
}
