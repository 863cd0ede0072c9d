/*
 * Acts as the process-wide Application object and as a central gateway for settings and server
 * calls. onCreate builds the Volley queues and image loader, the notification sounds, the
 * preference mirror, the database and city resources, and, only in the package's default process,
 * the chat SDK hooks and analytics. Most session and configuration values live in private fields
 * that initSetting loads once from the default SharedPreferences; most setters change the field
 * and write the same key back, so getters never read disk. Almost every request method fills a
 * parameter map, usually adds the session token from getToken, and passes it to
 * VolleyRequestUtil.postMap with mAppDomain plus a path, so a domain must be stored through
 * setAppDomian before those calls can reach the server. Other classes reach all of this through
 * the static getInstance.
 */
package com.oblanix.user;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.wxlib.util.SysUtil;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.TableObjectRequest;
import com.android.volley.toolbox.Volley;
import com.oblanix.analytics.AnalyticsInterf;
import com.oblanix.analytics.AnalyticsProvider;
import com.oblanix.bbtconfig.BuildInfo;
import com.oblanix.bbtim.Util.FileUtils;
import com.oblanix.bbtim.im.BBTCallback;
import com.oblanix.map.BBTLatLng;
import com.oblanix.map.LocationInfo;
import com.oblanix.user.aliim.ChattingOperationCustom;
import com.oblanix.user.aliim.ChattingUICustom;
import com.oblanix.user.aliim.LoginHelper2;
import com.oblanix.user.aliim.NotificationInitHelper;
import com.oblanix.user.assets.CityCodes;
import com.oblanix.user.assets.CityLoader;
import com.oblanix.user.assets.CityResources;
import com.oblanix.user.bbtim.ImLoginManager;
import com.oblanix.user.bbtim.activity.ConversationActivity;
import com.oblanix.user.cache.DatabaseManager;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.CommonUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.PreferenceStore;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.bbtim.request.BitmapDiskCache;
import com.oblanix.user.network.CustomHttpStack;
import com.oblanix.user.network.FileDownloadRequest;
import com.oblanix.user.network.MultipartRequest;
import com.oblanix.user.network.OrderCache;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.network.Entity.Ads;
import com.oblanix.user.network.Entity.Banner;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.Entity.GlobalConfig;
import com.oblanix.user.network.Entity.PushContent;
import com.oblanix.user.network.Entity.ServiceRegion;
import com.oblanix.user.network.Entity.TextBundle;
import com.oblanix.user.network.Entity.UserInfo;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance exists per process. The static helpers and getInstance depend on onCreate having
 * assigned mInstance and run initSound, so they must not be used before the application is
 * created.
 */
public class KMApplication extends Application
{

    public static String   TEST_CSID    = "1";
    public static String   TEST_USERID  = "demo_user";

    /**
     * Static, so every caller sees the same last location. It is restored from the LAST_LOCATION
     * JSON in initSetting and replaced by updateLocation. While it is null, each getLocation*
     * method returns an empty string instead of a value.
     */
    private static LocationInfo mLocation = null;

    /**
     * Keys in the default SharedPreferences. initSetting reads most of them into the fields below,
     * and the setters write back under the same names, so renaming a key strands whatever value is
     * already stored on an installed device.
     */
    public static final String IM_LOGIN_ID = "im_login_id";
    public static final String IM_LOGIN_PW = "im_login_pw";
    public static final String COUNTRY_CODE = "country_code";
    public static final String GLOBAL_CONFIG = "global_config";
    public static final String NOT_IM_VISITOR = "im_visitor";

    public static final String LAST_CONFIG_TIME = "last_config_time";
    public static final String LAST_RESOURCE_TIME = "last_resource_time";

    public static final String LAST_VERSION = "last_version";
    public static final String LOGIN_STATUS = "user_login_status";
    public static final String APP_API_DOMAIN = "app_api_domain";
    public static final String APP_WEB_DOMAIN = "app_web_domain";
    public static final String APP_IMG_DOMAIN = "app_img_domain";
    public static final String APP_SIMG_DOMAIN = "app_simg_domain";
    public static final String LOCATION_CITY_ABBREVIATION = "location_city";
    public static final String LAST_ADS_SHOW_TIME = "last_ads_show_time";
    public static final String LAST_ADS_GET_TIME = "last_ads_get_time";
    public static final String NEW_MESSAGE_NUM = "new_message_num";
    public static final String LOCATION_CITY_MAP = "location_city_map";
    public static final String LOCATION_CITY_SHORTNAME_MAP = "location_city_shortname_map";
    public static final String ONLINE_STATUS = "user_online_status";
    public static final String ACCOUNT_KEY = "account_key";
    public static final String ACCOUNT_TOKEN = "account_token";
    public static final String ACCOUNT_PUSH_TOKEN = "push_token";
    public static final String NOTIFICATION_SOUND_KEY = "notification_sound";
    public static final String NOTIFICATION_VIBRATE_KEY = "notification_vibrate";
    public static final String USER_INFO = "user_info";
    public static final String ADS_DATA = "ads_data";
    public static final String ADS_RECMEND_DATA = "ads_recomend_data";
    public static final String LAST_LOCATION = "last_location";

    /**
     * Null until onCreate assigns it. playSound and playVibrator are static and dereference
     * getInstance() without a check, so calling them earlier throws.
     */
    private static KMApplication mInstance       = null;
    /**
     * Persisted by setLoginStatus, but isLogin decides on the token rather than on this flag.
     */
    private boolean mIsLogin = false;
    private boolean mIsSound = true;
    private boolean mIsVibrate = true;
    private boolean mPushRegister = false;
    private boolean mBBTPushRegister = false;

    private String mUserLoginKey;
    private String mToken;
    private String mPushToken;

    private String mAppDomain;
    private String mWebDomain;
    private String mCity;
    private String mCountryCode;

    /**
     * Gson-built copies of JSON strings kept in preferences. Gson returns null for an empty string
     * and for the literal null, so these are null on a fresh install and after logout has stored a
     * null user.
     */
    private UserInfo mUserInfo;
    private Ads mAdsData;
    private GlobalConfig mGlobalConfig;
    /**
     * mGpsCity and mCityShortName are restored in initSetting with an empty-string default. A
     * value is only null if a setter stored null.
     */
    private String mGpsCity;
    private String mCityShortName;
    private boolean mIsBBTIMLogin;
    private ImLoginManager mBBTImHelper;
    private String mOrderId = null;

    /**
     * Boxed Long. initSetting assigns it from getLong, so it is non-null once settings are loaded,
     * and getNewMessageNum can unbox it.
     */
    private Long mNewMsgNum;
    private long mAdsLastGetTime;
    private long mPopupAdsLastShowTime;
    private int mTaskerOnlineNum;
    /**
     * The default SharedPreferences for this package. It is the single store behind every
     * persisted field here, and it is also wrapped by preferenceHelper.
     */
    private SharedPreferences mSettings;

    /**
     * Kept in a final field because SharedPreferences holds change listeners only weakly. Without
     * this strong reference the registered listener could be collected.
     */
    private final PreferenceListener mPreferenceListener = new PreferenceListener();
    /**
     * A PreferenceStore over the same mSettings. It is created right after initSetting, so it is
     * still null while initSetting runs.
     */
    private PreferenceStore preferenceHelper = null;
    /**
     * Version code seen on the previous start. initSetting compares it with the installed version
     * code to decide whether to reset ad timers and log out.
     */
    private int mLastVersion;

    /**
     * Created at the top of initSetting, before the version check there can reach logout, which
     * calls clearOrders on it.
     */
    OrderCache mOrderCache;

    /**
     * Image host names persisted with apply() rather than commit().
     */
    private String mImgDomain;
    private String mSImgDomain;

    private long mLastConfigTime;
    private long mLastResourceTime;

    /**
     * mVolleyQueue uses Volley's default stack and backs both JSON requests and mImageLoader.
     * mVolleyQueueUpload is built on CustomHttpStack and is only used for multipart uploads.
     */
    private RequestQueue mVolleyQueue;
    private ImageLoader mImageLoader;
    private RequestQueue mVolleyQueueUpload;

    private AnalyticsInterf mAnalytics;

    /**
     * Static so the static playSound and playVibrator can reach them. soundRes_one and
     * soundRes_two are the ids SoundPool.load returned for the two raw clips.
     */
    private static SoundPool sound;
    private static int soundRes_one;
    private static int soundRes_two;
    private static Vibrator vibrator;

    /**
     * Built once in onCreate and shared through getCityManager. getLocationCity uses it to turn
     * coordinates into a region name.
     */
    CityResources mCityManager;

    private Typeface typeface;

    /**
     * Becomes true only in the default process after initMainProcess. Callers can clear it again
     * through setEntryAnimalStaus.
     */
    private boolean mIsEntryAnimalAble = false;

    /**
     * Keyed by order id. Adding a second PushContent with the same order id replaces the first.
     */
    Map<String,PushContent> mPushMap = new HashMap<String, PushContent>();

    /**
     * 10 * 1000 = 10000 ms, the first-attempt timeout for every retry policy below except the
     * multipart one.
     */
    public static final int DEFAULT_TIMEOUT_MS = 10*1000;

    /**
     * The only values playSound reacts to; 1 plays the bell clip, 2 plays the beep clip, and any
     * other value plays nothing.
     */
    public static final int SOUNDTYPE_ONE = 1;
    public static final int SOUNDTYPE_TWO = 2;


    public static final String TOP_MERECHANT = "topMerchantId";

    /**
     * MultiDex.install has to run here, after super has attached the base context and before
     * onCreate or any class from a secondary dex file is loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static KMApplication getInstance() {
        return mInstance;
    }

    /**
     * This address does not depend on mAppDomain, which stays empty until setAppDomian stores one.
     * It is on the backend host that the manifest's BACKEND_HOST names.
     */
    public String getConfigUrls() {
        return BuildInfo.getBackendUrl() + "/1.3.26/GlobalConfig/get_info";
    }

    @Override
    public void onCreate() {
        // Android runs this in every process of the app. The steps above the process check
        // therefore run in the remote process as well.
        super.onCreate();

        // Volley queues and the image loader are built first; they need no preferences.
        initVolley();

        initSound();

        // Must precede initSetting. A changed version code makes initSetting call logout, and
        // logout reaches this instance through getInstance().
        mInstance = this;

        // Loads every persisted field, and may log the user out when the version code differs from
        // the stored one.
        initSetting();
        // Assigned only after initSetting. A logout triggered inside initSetting therefore sees
        // getSharedPreferences() as null and skips writing the notBusiness flag.
        preferenceHelper = new PreferenceStore(mSettings);
        // Records the current language under "lau" on every start, so the stored value follows the
        // device language.
        preferenceHelper.setString("lau", AppUtils.getLanguage());

        initDatabase();

        // initMap has an empty body, so nothing map-related is set up here.
        initMap();

        // mCity is only assigned by setCity, and initSetting never loads it. CityResources
        // therefore receives null on every start.
        mCityManager = new CityResources(this,mCity);
        // Makes Glide keep its request tag under this resource id, which leaves each view's plain
        // setTag free for other code.
        ViewTarget.setTagId(R.id.glide_tag);
        SysUtil.setApplication(this);
        // Looks up this process's name from its pid. This name is what separates the default
        // process from the others.
        String currentProcessName = AppUtils.getProcessName(this, android.os.Process.myPid());
        Logger.logError("application onCreate process:"+android.os.Process.myPid()+"   packname:"+currentProcessName+"   contexnt process:"+this.getApplicationContext().getPackageName());
        // If no name is found, the main-process setup is skipped altogether.
        if (currentProcessName != null) {
            // The default process is named exactly after the package. The remote one carries the
            // ":remote" suffix.
            boolean defaultProcess = currentProcessName.equals(this.getApplicationContext().getPackageName());
            boolean remoteProcess = currentProcessName.equals(this.getApplicationContext().getPackageName() + ":remote");
            //默认进程和remote进程均会初始化一次，判断如果在默认主进程中，才做初始化工作
            if (defaultProcess) {
                //应用的初始化
                initMainProcess();
                // The entry animation is enabled only in the process that also ran the chat SDK
                // and analytics setup.
                mIsEntryAnimalAble = true;
            }
        }
    }

    private void initMap()
    {
    }

    /**
     * Chat SDK hooks are set up first, then analytics. Both run only in the default process.
     */
    private void initMainProcess(){

        //初始化应用
        initYWSDK();
        initAnalytics();
    }


    /**
     * Registers each custom chatting and notification class with AdviceBinder against its
     * pointcut, and only then initialises LoginHelper2. Registering after the SDK is initialised
     * may leave the hooks unused.
     */
    public void initYWSDK(){
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, ChattingUICustom.class);
        AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT, NotificationInitHelper.class);
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, ChattingOperationCustom.class);
        LoginHelper2.getInstance().init(this);
    }


    /**
     * Stores the provider's instance and initialises it with this application. Because onCreate
     * only calls this in the default process, mAnalytics stays null everywhere else.
     */
    private void initAnalytics()
    {
        //init analytics
        mAnalytics = AnalyticsProvider.getAnalytics();
        mAnalytics.init(this);
    }

    /**
     * Null outside the default process and before onCreate has finished.
     */
    public AnalyticsInterf getAnalyticsHandler(){
        return mAnalytics;
    }


    /**
     * The first call reads the icon font from the APK assets. Later calls return the same cached
     * Typeface.
     */
    public Typeface getTypeface() {
        if (typeface==null){
            typeface = Typeface.createFromAsset(getAssets(),"iconfont/iconfont.ttf");
        }
        return typeface;
    }

    /**
     * Walks the running processes and lets the first one named after this package decide.
     * IMPORTANCE_BACKGROUND gives true and any other importance gives false. If no process
     * matches, the result is false.
     */
    public static boolean isBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfoList) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Logger.logInfo(String.format("Background App:", appProcess.processName));
                    return true;
                } else {
                    Logger.logInfo(String.format("Foreground App:", appProcess.processName));
                    return false;
                }

            }
        }
        return false;
    }

    public CityResources getCityManager(){

        return mCityManager;
    }

    /**
     * Writes under LOCATION_CITY_ABBREVIATION, but initSetting never reads that key back. The
     * value in mCity is therefore lost on restart.
     */
    @Deprecated
    public void setCity(String city)
    {
        mCity = city;
        Editor editor = mSettings.edit();
        editor.putString(LOCATION_CITY_ABBREVIATION, mCity);
        editor.commit();
    }

    /**
     * Derived from the GPS city, not from mCity. A blank GPS city gives "other"; anything else
     * goes through CityCodes.getCityCode.
     */
    @Deprecated
    public String getCity()
    {
        return CommonUtils.isBlank(mGpsCity) ? "other" : CityCodes.getCityCode(mGpsCity);
    }

    /**
     * Only setGpsCity assigns this. initSetting restores mGpsCity but not this flag, so after a
     * restart it reads false until setGpsCity runs again.
     */
    boolean isFoshan = false;

    public boolean getIsFoshan(){
        return isFoshan;
    }

    /**
     * The city must be non-null because equals is called on it. Matching is exact and
     * case-sensitive: "foshan" and the Chinese name set the flag, while "Foshan" clears it.
     */
    @Deprecated
    public void setGpsCity(String city)
    {
        if (city.equals("佛山市") || city.equals("foshan")){
            isFoshan = true;
        }else {
            isFoshan = false;
        }
        mGpsCity = city;
        Editor editor = mSettings.edit();
        editor.putString(LOCATION_CITY_MAP, mGpsCity);
        editor.commit();
    }

    @Deprecated
    public String getGpsCity()
    {
        // Replaces null with an empty string and keeps it, so later calls and getCity see a blank
        // city instead of null.
        if (mGpsCity==null){
            mGpsCity="";
        }
        return mGpsCity;
    }

    public String getGpsCityStr(){
        if (mGpsCity==null){
            mGpsCity="";
        }
        return mGpsCity;
    }

    /**
     * Persisted under LOCATION_CITY_SHORTNAME_MAP. getPhoneWithCountryCode and isSupportEMall read
     * this value to pick the region.
     */
    public void setCityShortName(String city){
        mCityShortName = city;
        Editor editor = mSettings.edit();
        editor.putString(LOCATION_CITY_SHORTNAME_MAP, mCityShortName);
        editor.commit();
    }

    /**
     * Only a null value becomes "other". initSetting loads "" as the default, so a fresh install
     * returns "" here, not "other".
     */
    public String getCityShortName(){
        if (mCityShortName==null){
            mCityShortName="other";
        }
        return mCityShortName;
    }

    /**
     * The SoundPool allows up to 10 simultaneous streams on the music stream. load() decodes in
     * the background and returns ids right away, so a play issued before decoding finishes may
     * stay silent.
     */
    private void initSound() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        sound = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        soundRes_one = sound.load(this, R.raw.bell, 1);
        soundRes_two = sound.load(this, R.raw.beep, 1);
    }

    /**
     * Reads the stored NOTIFICATION_VIBRATE_KEY through PreferenceStore on every call rather than
     * reading mIsVibrate. setIsVibrate writes that same key, so both stay in step.
     */
    public static void playVibrator(long time) {
        if (KMApplication.getInstance().getSharedPreferences().getBoolean(NOTIFICATION_VIBRATE_KEY)){
            vibrator.vibrate(time);
        }
    }

    /**
     * Plays once, at full volume on both channels, with priority 0, no loop and normal rate. It is
     * gated by the stored NOTIFICATION_SOUND_KEY.
     */
    public static void playSound(int type){
        if (KMApplication.getInstance().getSharedPreferences().getBoolean(NOTIFICATION_SOUND_KEY)) {
            switch (type) {
                case SOUNDTYPE_ONE:
                    sound.play(soundRes_one, 1, 1, 0, 0, 1);
                    break;
                case SOUNDTYPE_TWO:
                    sound.play(soundRes_two, 1, 1, 0, 0, 1);
                    break;
            }
        }
    }

    public static String getImgName(String img){
        // The check is a substring test, so any value containing "http" anywhere is split,
        // including one without a scheme.
        if (img.contains("http")){
            String[] strs = img.split("/");
            StringBuffer sb = new StringBuffer();
            for (int i=3;i<strs.length;i++){
                sb.append("/"+strs[i]);
            }
            return sb.toString();
        }
        return img;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        mSettings.unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
    }

    /**
     * Returns the PreferenceStore wrapper, not the SharedPreferences object. It is null until
     * onCreate builds it.
     */
    public PreferenceStore getSharedPreferences() {
        return preferenceHelper;
    }

    /**
     * Reads every persisted value into memory in one pass. After this, the getters serve fields
     * and the setters keep the fields and the stored keys in step.
     */
    public void initSetting()
    {
        // Must come before the version check below, because logout clears this cache.
        mOrderCache = new OrderCache();

        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        mUserLoginKey = mSettings.getString(ACCOUNT_KEY, "");
        mIsLogin = mSettings.getBoolean(LOGIN_STATUS, false);
        mIsVibrate = mSettings.getBoolean(NOTIFICATION_VIBRATE_KEY, true);
        mIsSound = mSettings.getBoolean(NOTIFICATION_SOUND_KEY, true);
        mPushToken = mSettings.getString(ACCOUNT_PUSH_TOKEN, "");
        mToken = mSettings.getString(ACCOUNT_TOKEN, "");
        mAppDomain = mSettings.getString(APP_API_DOMAIN, "");
        mWebDomain = mSettings.getString(APP_WEB_DOMAIN, "");
        // From here on, the empty PreferenceListener receives every preference change.
        mSettings.registerOnSharedPreferenceChangeListener(mPreferenceListener);

        mLastConfigTime = mSettings.getLong(LAST_CONFIG_TIME, 0);
        mLastResourceTime = mSettings.getLong(LAST_RESOURCE_TIME, 0);

        mPopupAdsLastShowTime = mSettings.getLong(LAST_ADS_SHOW_TIME,0);
        mAdsLastGetTime = mSettings.getLong(LAST_ADS_GET_TIME,0);
        mNewMsgNum = mSettings.getLong(NEW_MESSAGE_NUM,0);
        mGpsCity = mSettings.getString(LOCATION_CITY_MAP,"");
        mCityShortName = mSettings.getString(LOCATION_CITY_SHORTNAME_MAP,"");
        mLastVersion = mSettings.getInt(LAST_VERSION, 0);

        mImgDomain = mSettings.getString(APP_IMG_DOMAIN,"");
        mSImgDomain = mSettings.getString(APP_SIMG_DOMAIN,"");
        mCountryCode = mSettings.getString(COUNTRY_CODE,"");

        // An absent key yields the default "", which Gson turns into null. User info, ads, config
        // and location are therefore null on a fresh install.
        Gson gson = new Gson();
        mUserInfo = gson.fromJson(mSettings.getString(USER_INFO,""),UserInfo.class);
        mAdsData = gson.fromJson(mSettings.getString(ADS_DATA,""),Ads.class);
        mGlobalConfig = gson.fromJson(mSettings.getString(GLOBAL_CONFIG,""),GlobalConfig.class);
        mLocation = gson.fromJson(mSettings.getString(LAST_LOCATION,""),LocationInfo.class);
        // The count of online taskers is not persisted; it restarts at zero on every launch.
        mTaskerOnlineNum = 0;

        // Example: a stored 0 (fresh install) against an installed version code of 12 resets both
        // ad timers, stores 12, and logs out. The same happens after every upgrade or downgrade.
        int currentVersion = AppUtils.getVersionCode(this);
        if (mLastVersion!=currentVersion){
            setLastAdsPopupTime(0);
            setLastAdsGetTime(0);

            Editor editor = mSettings.edit();
            editor.putInt(LAST_VERSION, AppUtils.getVersionCode(this));
            editor.commit();
            // This runs while preferenceHelper is still null and before the chat SDK has been
            // initialised in this start.
            logout();
        }
    }

    public void initDatabase()
    {
        DatabaseManager.init(this);
    }

    /**
     * The maximum heap in bytes is divided by 1024 to give kilobytes, then by 8. For example, a
     * 256 MB heap is 268435456 bytes, which is 262144 KB, and that gives 32768 KB.
     */
    public static int getDefaultLruCacheSize() {
        final int MEM_CACHE_DIVIDERS = 8;
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / MEM_CACHE_DIVIDERS;
        return cacheSize;
    }

    /**
     * 初始化
     */
    public void initVolley()
    {
        // The value is in kilobytes and becomes the size limit handed to BitmapDiskCache, which
        // stores images in the app cache directory.
        int memClass = getDefaultLruCacheSize();
        mVolleyQueue = Volley.newRequestQueue(this);
        // Uploads get their own queue on CustomHttpStack, so a large multipart body does not block
        // the threads of the main queue.
        mVolleyQueueUpload = Volley.newRequestQueue(this,
                new CustomHttpStack());
        // Every ImageLoad call goes through this loader. It serves hits from BitmapDiskCache and
        // sends misses on the main queue.
        mImageLoader = new ImageLoader(mVolleyQueue, new BitmapDiskCache(this.getCacheDir(), memClass));
    }

    /**
     * Falls back to creating a queue if the field is null. onCreate has normally filled it through
     * initVolley already.
     */
    public RequestQueue getHttpQueue()
    {
        if (mVolleyQueue == null)
        {
            mVolleyQueue = Volley.newRequestQueue(this);
        }
        return mVolleyQueue;
    }

    public RequestQueue getUploadHttpQueue()
    {
        if (mVolleyQueueUpload == null)
        {
            mVolleyQueueUpload = Volley.newRequestQueue(this,
                    new CustomHttpStack());
        }
        return mVolleyQueueUpload;
    }

    /**
     * stop() leaves the field set. getHttpQueue then keeps returning this stopped queue, and
     * requests added to it are not dispatched.
     */
    public void finish()
    {
        mVolleyQueue.stop();
    }

    public boolean getEntryAnimalStaus(){
        return mIsEntryAnimalAble;
    }

    public void setEntryAnimalStaus(boolean status){
        mIsEntryAnimalAble = status;
    }

    /**
     * Persists the location as JSON with a synchronous commit. Passing null stores "null", which
     * reads back as a null location on the next start.
     */
    public void updateLocation(LocationInfo locationInfo){
        mLocation = locationInfo;
        Gson gson = new Gson();
        mSettings.edit().putString(LAST_LOCATION,gson.toJson(mLocation)).commit();
    }

    /**
     * Formats the stored double with String.valueOf, for example 23.02 becomes "23.02". With no
     * location it returns "".
     */
    public String getLocationLat(){
        return mLocation==null?"":String.valueOf(mLocation.getLat());
    }

    public String getLocationLon(){
        return mLocation==null?"":String.valueOf(mLocation.getLng());
    }

    /**
     * Asks the city manager which region contains the stored coordinates. It returns "" before any
     * location is known.
     */
    public String getLocationCity(){
        return mLocation==null?"":KMApplication.getInstance().getCityManager().findRegionName(new BBTLatLng(mLocation.getLat(), mLocation.getLng()));
    }

    public String getLocationAddr(){
        return mLocation==null?"":String.valueOf(mLocation.getAddress());
    }

    /**
     * Reports the stored accuracy as a string. It returns "" when no location is known.
     */
    public String getLocationRadius(){
        return mLocation==null?"":String.valueOf(mLocation.getAccuracy());
    }

    /**
     * Updates the flag returned by getLoginStatus. isLogin and logout neither read nor reset it.
     */
    public void setLoginStatus(boolean status)
    {
        mIsLogin = status;
        Editor editor = mSettings.edit();
        editor.putBoolean(LOGIN_STATUS, mIsLogin);
        editor.commit();
    }

    /**
     * Returns "" when nothing is stored, because initSetting defaults to an empty string. Most
     * request methods send this value as their token parameter.
     */
    public String getToken() {
        return mToken;
    }

    /**
     * Storing "" makes isLogin false straight away. logout relies on this.
     */
    public void setToken(String token) {
        mToken = token;
        Editor editor = mSettings.edit();
        editor.putString(ACCOUNT_TOKEN, mToken);
        editor.commit();
    }

    /**
     * The config and resource timestamps are stored as plain longs. Their unit and their meaning
     * are decided by the callers.
     */
    public long getLastConfigTime() {
        return mLastConfigTime;
    }

    public void setLastConfigTime(long time) {
        mLastConfigTime = time;
        Editor editor = mSettings.edit();
        editor.putLong(LAST_CONFIG_TIME, mLastConfigTime);
        editor.commit();
    }

    public long getLastResourceTime() {
        return mLastResourceTime;
    }

    public void setLastResourceTime(long time) {
        mLastResourceTime = time;
        Editor editor = mSettings.edit();
        editor.putLong(LAST_RESOURCE_TIME, mLastResourceTime);
        editor.commit();
    }

    public boolean getIsVibrate(){
        return mIsVibrate;
    }

    /**
     * Writes the same key that playVibrator reads, so the change takes effect on the next
     * vibration.
     */
    public void setIsVibrate(boolean isVibrate){
        mIsVibrate = isVibrate;
        Editor editor = mSettings.edit();
        editor.putBoolean(NOTIFICATION_VIBRATE_KEY, mIsVibrate);
        editor.commit();
    }

    public boolean getIsSound(){
        return mIsSound;
    }

    /**
     * Writes the same key that playSound reads, so the change takes effect on the next sound.
     */
    public void setIsSound(boolean isSound){
        mIsSound = isSound;
        Editor editor = mSettings.edit();
        editor.putBoolean(NOTIFICATION_SOUND_KEY, mIsSound);
        editor.commit();
    }

    public int getTaskerOnlineNum(){
        return mTaskerOnlineNum;
    }

    /**
     * Kept in memory only; initSetting resets it to zero on each start.
     */
    public void setTaskerOnlineNum(int num){
        mTaskerOnlineNum = num;
    }

    /**
     * The base that nearly every request appends its path to, with no separator added. It is ""
     * until setAppDomian runs, and then the requests get relative URLs.
     */
    public String getApiDomain(){
        return mAppDomain;
    }

    /**
     * Commits synchronously, so the domain survives a crash right after it is set.
     */
    public void setAppDomian(String domain) {
        mAppDomain = domain;
        Editor editor = mSettings.edit();
        editor.putString(APP_API_DOMAIN, mAppDomain);
        editor.commit();
    }

    public String getWebDomain()
    {
        return mWebDomain;
    }

    public void setWebDomain(String domain) {
        mWebDomain = domain;
        Editor editor = mSettings.edit();
        editor.putString(APP_WEB_DOMAIN, mWebDomain);
        editor.commit();
    }

    public String getSImgDomain()
    {
        return mSImgDomain;
    }

    /**
     * Uses apply(), so the in-memory value changes at once while the disk write happens in the
     * background.
     */
    public void setSImgDomain(String domain) {
        mSImgDomain = domain;
        Editor editor = mSettings.edit();
        editor.putString(APP_SIMG_DOMAIN, mSImgDomain);
        editor.apply();
    }

    public String getImgDomain()
    {
        return mImgDomain;
    }

    /**
     * Uses apply() like setSImgDomain, so the disk write happens in the background.
     */
    public void setImgDomain(String domain) {
        mImgDomain = domain;
        Editor editor = mSettings.edit();
        editor.putString(APP_IMG_DOMAIN, mImgDomain);
        editor.apply();
    }

    public String getOrderId(){
        return mOrderId;
    }

    /**
     * Kept in memory only, so it is lost when the process dies.
     */
    public void setOrderId(String orderId){
        mOrderId = orderId;
    }

    /**
     * Returns the flag last given to setLoginStatus or loaded from LOGIN_STATUS. The argument does
     * not affect the result.
     */
    public boolean getLoginStatus(boolean login)
    {
        return mIsLogin;
    }

    /**
     * Derived from the stored push token: true exactly when it is non-blank. setPushToken("") in
     * logout therefore turns it false.
     */
    public boolean getPushRegister() {
        return !CommonUtils.isBlank(mPushToken);
    }

    /**
     * Kept in memory only. logout resets it to false.
     */
    public void setBBTPushRegister(boolean status){
        mBBTPushRegister = status;
    }

    public boolean getBBtPushRegister(){
        return mBBTPushRegister;
    }

    public void setPushToken(String token)
    {
        mPushToken = token;
        Editor editor = mSettings.edit();
        editor.putString(ACCOUNT_PUSH_TOKEN, mPushToken);
        editor.commit();
    }

    public String getPushToken(){
        return mPushToken;
    }

    /**
     * A null user is serialised as "null". initSetting turns that back into a null mUserInfo on
     * the next start.
     */
    public void setUserInfo(UserInfo user){
        mUserInfo = user;
        Gson gson = new Gson();
        mSettings.edit().putString(USER_INFO,gson.toJson(mUserInfo)).commit();
    }

    public UserInfo getUserInfo(){
        return mUserInfo;
    }

    /**
     * Persisted as JSON. isSupportEMall and getSupportCitys read the in-memory copy and need it to
     * be non-null.
     */
    public void setGlobalConfig(GlobalConfig globalConfig){
        mGlobalConfig = globalConfig;
        Gson gson = new Gson();
        mSettings.edit().putString(GLOBAL_CONFIG,gson.toJson(mGlobalConfig)).commit();
    }

    public GlobalConfig getGlobalConfig(){
        return mGlobalConfig;
    }

    public void setAdsData(Ads ads){
        mAdsData =ads;
        Gson gson = new Gson();
        mSettings.edit().putString(ADS_DATA,gson.toJson(mAdsData)).commit();
    }

    /**
     * Stored through PreferenceStore rather than mSettings directly. A null list is stored as "",
     * which getRecomend treats as no data.
     */
    public void setRecomend(List<Banner> banners){
        if(banners != null) {
            Gson gson = new Gson();
            preferenceHelper.setString(ADS_RECMEND_DATA, gson.toJson(banners));
        } else {
            preferenceHelper.setString(ADS_RECMEND_DATA, "");
        }
    }

    /**
     * Returns null, not an empty list, when nothing is stored. The anonymous TypeToken subclass
     * keeps the List<Banner> element type, so Gson builds Banner objects rather than generic maps.
     */
    public List<Banner> getRecomend() {
        List<Banner> list = null;
        if(TextUtils.isEmpty(preferenceHelper.getString(ADS_RECMEND_DATA))) {
            return list;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<Banner>>() {}.getType();  // 首先获取type对象
        list = gson.fromJson(preferenceHelper.getString(ADS_RECMEND_DATA), type);  // 再用type类new第二个参数
        return list;
    }

    public Ads getAdsData(){
        return mAdsData;
    }

    public long getLastAdsPopupTime() {
        return mPopupAdsLastShowTime;
    }

    /**
     * initSetting resets this to 0 whenever the installed version code changes.
     */
    public void setLastAdsPopupTime(long time) {
        mPopupAdsLastShowTime = time;
        Editor editor = mSettings.edit();
        editor.putLong(LAST_ADS_SHOW_TIME, mPopupAdsLastShowTime);
        editor.commit();
    }

    public long getLastAdsGetTime() {
        return mAdsLastGetTime;
    }

    /**
     * Like the popup timer, this is reset to 0 when the version code changes.
     */
    public void setLastAdsGetTime(long time) {
        mAdsLastGetTime = time;
        Editor editor = mSettings.edit();
        editor.putLong(LAST_ADS_GET_TIME, mAdsLastGetTime);
        editor.commit();
    }

    /**
     * logout resets this to 0 and persists it with a synchronous commit.
     */
    public void setNewMessageNum(long num){
        mNewMsgNum = num;
        Editor editor = mSettings.edit();
        editor.putLong(NEW_MESSAGE_NUM, mNewMsgNum);
        editor.commit();
    }

    public long getNewMessageNum(){
        return mNewMsgNum;
    }

    public void setCountryCode(String code){
        mCountryCode = code;
        Editor editor = mSettings.edit();
        editor.putString(COUNTRY_CODE, mCountryCode);
        editor.commit();
    }

    public String getCountryCode(){
        return mCountryCode;
    }

    /**
     * Adds a prefix only when the country code of the current short city name differs from the
     * stored one. For example, stored "852" against a city code of "86" turns 12345678 into "+852
     * 12345678"; equal codes return the phone unchanged.
     */
    public String getPhoneWithCountryCode(String phone){
        CityLoader cityLoader = CityLoader.getInstance(getApplicationContext());
        String city=getCityShortName();
        if (!cityLoader.getCountryCode(city).equals(mCountryCode)){
            return "+"+mCountryCode+" "+phone;
        }
        return phone;
    }

    /**
     * Scans the configured service regions. The first region whose code equals the short city name
     * decides through isShowShop; if none matches, the answer is false. A global config must
     * already be loaded.
     */
    public boolean isSupportEMall(){
        String cityName = getCityShortName();
        for (ServiceRegion serviceRegion:getGlobalConfig().getServiceRegion()                ){
            if (serviceRegion.getCode().equals(cityName)){
                return serviceRegion.isShowShop();
            }
        }
        return false;
    }

    /**
     * Copies each region code in order into an array of the same length. An empty region list
     * gives an empty array.
     */
    public String[] getSupportCitys(){
        ServiceRegion[] serviceRegions = getGlobalConfig().getServiceRegion();
        String[] citys = new String[serviceRegions.length];
        int index = 0;
        for (ServiceRegion serviceRegion:serviceRegions                ){
            citys[index] = serviceRegion.getCode();
            index++;
        }
        return citys;
    }

    /**
     * Sends the phone, the verification code, the location and the caller's country code to
     * User/login. The reg_token is derived by AppUtils from the phone. The response goes to the
     * caller's listeners, which must store the returned token themselves.
     */
    public void login(String id, Context context, String phone, String vcode, String ip,
                             String longitude, String latitude,String countryCode,Response.Listener<JSONObject> successListener,Response.ErrorListener errotListener)
    {
        String url = mAppDomain + "User/login";
        String reg_token = AppUtils.getRegToken(this,phone);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone",phone);
        params.put("vcode", vcode);
        params.put("ip",ip);
        params.put("longitude",longitude);
        params.put("latitude",latitude);
        params.put("reg_token", reg_token);
        params.put("country_code",countryCode);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errotListener);
    }
    /**
     * Clears the local session in a fixed order and always returns true. It does not contact the
     * server; logoutRemote does that.
     */
    public boolean logout(){
        // The check is needed because initSetting can call this before preferenceHelper exists.
        if (KMApplication.getInstance().getSharedPreferences()!=null){
            KMApplication.getInstance().getSharedPreferences().setBoolean("notBusiness",true);
        }
        // The chat SDK session is closed first, while the user data it may still read has not yet
        // been cleared.
        LoginHelper2.getInstance().logout2();
        // Once the token is "", isLogin reports false. Any request sent after this point carries
        // an empty token.
        setToken("");
        setPushToken("");
        setBBTPushRegister(false);
        // This persists "null", so the next start also comes up with no user.
        setUserInfo(null);
        mOrderCache.clearOrders();
        setNewMessageNum(0);
        // mBBTImHelper is only set by initBBTIm, so this step is skipped if that was never called
        // in this process.
        if (mBBTImHelper!=null){
            mBBTImHelper.logout();
        }
        return true;
    }

    /**
     * Login state is inferred from the token alone, never from mIsLogin.
     */
    public boolean isLogin(){
        String token = getToken();
        if (token!=null&&token.length()>0){
            return true;
        }
        return false;
    }

    /**
     * Uses getConfigUrls instead of mAppDomain, so this can run before any API domain has been
     * stored. The device_type and role_type values are fixed strings.
     */
    public void globalConfig(String id, Context context, String region, String app_version, Response.Listener<JSONObject> successListener,Response.ErrorListener errotListener){
        String url = getConfigUrls();

        HashMap<String,String> params = new HashMap<String, String>();
        params.put("region", region);
        params.put("device_type", "2");
        params.put("role_type", "1");
        params.put("app_version", app_version);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errotListener);

    }

    /**
     * Sends the current token, so it has to be sent before logout() clears it. Sent afterwards,
     * the server receives an empty token.
     */
    public void logoutRemote(String id, Context context, Response.Listener<JSONObject> successListener,Response.ErrorListener errotListener){
        String url = mAppDomain + "User/logout";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errotListener);
    }

    /**
     * Requests a login verification code for the phone with the fixed user_type "1".
     */
    public void loginVcode(String id,Context context,String phone,String countryCode,Response.Listener<JSONObject> successListener,Response.ErrorListener errotListener){
        String url = mAppDomain + "Vcode/login";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("phone",phone);
        params.put("user_type","1");
        params.put("country_code",countryCode);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errotListener);
    }

    /**
     * Unlike most methods here, it takes the token from the caller instead of calling getToken().
     */
    public void userHome(String id,Context context,String longitude,String latitude,String token,Response.Listener<JSONObject> successListener,Response.ErrorListener errotListener)
    {
        String url = mAppDomain + "Stat/user_home";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("longitude",longitude);
        params.put("latitude", latitude);
        params.put("token",token);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errotListener);
    }

    /**
     * Asks for a registration code the same way loginVcode asks for a login code, but on the
     * Vcode/register path.
     */
    public void registerVcode(String id,Context context,String phone,String countryCode,Response.Listener<JSONObject> successListener,Response.ErrorListener errotListener){
        String url = mAppDomain + "Vcode/register";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("phone",phone);
        params.put("user_type","1");
        params.put("country_code",countryCode);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errotListener);
    }

    /**
     * Like login, it derives reg_token from the phone. It also sends the name and email needed for
     * a new account.
     */
    public void register(String id,Context context,String phone,String vcode,String ip,String name,
                                 String longitude,String latitude,String countryCode,String email,Response.Listener<JSONObject> successListener,Response.ErrorListener errotListener)
    {
        String url = mAppDomain + "User/register";
        String reg_token = AppUtils.getRegToken(this,phone);
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("phone",phone);
        params.put("vcode",vcode);
        params.put("ip",ip);
        params.put("name",name);
        params.put("longitude",longitude);
        params.put("latitude", latitude);
        params.put("reg_token",reg_token);
        params.put("country_code",countryCode);
        params.put("email",email);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errotListener);
    }

    /**
     * Both the push token and the session token come from the caller rather than from the stored
     * fields.
     */
    public void pushRegister(String id, Context context,String app_version,String device_id,String push_token,String token,Response.Listener<JSONObject> successListener,Response.ErrorListener errotListener){
        String url = mAppDomain + "Push/user_android_push";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("app_version", app_version);
        params.put("device_id",device_id);
        params.put("push_token", push_token);
        params.put("token",token);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errotListener);
    }

    /**
     * No token is sent, so this works before login.
     */
    public void getNearbyTaskerList(String id, Context context,String latitude,String longitude,Response.Listener<JSONObject> successListener,Response.ErrorListener errotListener)
    {
        String url = mAppDomain + "Stat/get_near_tasker_list";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("latitude",latitude);
        params.put("longitude",longitude);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errotListener);
    }

    /**
     * Posts only the nickname, with no token, so it works for a visitor who is not logged in.
     */
    public void visitorIM(String id,Context context,String nickname,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "User/create_tmp_open_im_account";
        HashMap<String,String> params = new HashMap<>();
        params.put("nickname",nickname);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * The caller's type argument is sent as "state". scheduledUpdateOrderList calls this with page
     * "1", pagesize "9" and state "1".
     */
    public void orderList(String id,Context context,String page,String pagesize,String type,String token,
                                  Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "Order/user_order_list";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("page", page);
        params.put("pagesize", pagesize);
        params.put("state", type);
        params.put("token",token);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void orderInfo(String id,Context context,String order_id,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "Order/info";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("order_id",order_id);
        params.put("token",getToken());
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * Overloads the no-argument getUserInfo getter. This one fetches from the server with the
     * token the caller passes, and does not touch mUserInfo.
     */
    public void getUserInfo(String id,Context context,String token,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "User/info";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",token);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * Sent as a multipart upload through VolleyRequestUtil.uploadFiles, with the file under the
     * "avatar" part name.
     */
    public void updateAvatar(String id,Context context,File avatar, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "User/update_avatar";
        Map<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        Map<String,File> files = new HashMap<String, File>();
        files.put("avatar",avatar);
        VolleyRequestUtil.uploadFiles(id, context, files, params, url, successListener, errorListener);
    }

    /**
     * Sends the name fields and email with the stored token. The avatar argument is not put into
     * the map.
     */
    public void userUpdateInfo(String id,Context context,String name,String firstname,String lastname,String email,String avatar,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "User/update_user_info";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("name",name);
        params.put("firstname",firstname);
        params.put("lastname",lastname);
        params.put("email",email);
        params.put("token",getToken());
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * The app_type and device_type are fixed strings. Only the version comes from the caller.
     */
    public void VersionCheck(String id,Context context,String version,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Version/get_info";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("version",version);
        params.put("app_type","1");
        params.put("device_type","2");
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * Always asks for 3 items and sends no token.
     */
    public void getShopHomeRecommend(String id,Context context,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Shop/home";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("limit", "3");
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * The shop listing calls below take page and pagesize as strings, exactly as the caller passes
     * them, and send no token.
     */
    public void getShopList(String id,Context context,String category_id,String page,String pagesize,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Shop/list";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("category_id", category_id);
        params.put("page",page);
        params.put("pagesize",pagesize);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * Posts an empty map, so the result depends only on the endpoint.
     */
    public void getShopHomeType(String id,Context context,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Shop/category";
        HashMap<String,String> params = new HashMap<String, String>();
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void getShopRecList(String id,Context context,String page,String pagesize,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Shop/recommend_merchant";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("page",page);
        params.put("pagesize",pagesize);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void getShopProductTagList(String id,Context context,String product_tag_id,String page,String pagesize,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Shop/product_tag_merchant_list";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("product_tag_id",product_tag_id);
        params.put("page",page);
        params.put("pagesize",pagesize);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void getShopSceneList(String id,Context context,String user_sence_id,String page,String pagesize,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Shop/user_sence_merchant_list";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("user_sence_id",user_sence_id);
        params.put("page",page);
        params.put("pagesize",pagesize);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void getShopCategory(String id,Context context,String merchant_id,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Shop/merchant_category";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("merchant_id", merchant_id);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void getProductDetail(String id,Context context,String product_id,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Shop/product_detail";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("product_id", product_id);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void shopProductList(String id,Context context,String page,String pagesize,String merchant_id,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Shop/product_list";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("page", page);
        params.put("pagesize",pagesize);
        params.put("merchant_id",merchant_id);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void merchantInfo(String id,Context context,String merchant_id,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Shop/merchant_info";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("merchant_id",merchant_id);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void recommendProduct(String id,Context context,String page,String pagesize,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Shop/recommend_product";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("page",page);
        params.put("pagesize",pagesize);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void checkProductsStatus(String id,Context context,String product_ids,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Shop/check_products";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("product_ids",product_ids);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * Sends a checkout for shop products. remark_audio and order_custom_id are always empty
     * strings, and the address coordinates go out as "longitude" and "latitude".
     */
    public void shopOrderAccout(String id,Context context,String product,String remark_text,String name,String phone,String address,String address_longitude,String address_latitude,String user_coupon_id,String merchant_id,String tips,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "Order/shop_add";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("product", product);
        params.put("remark_text",remark_text);
        params.put("remark_audio", "");
        params.put("name",name);
        params.put("phone",phone);
        params.put("address",address);
        params.put("longitude",address_longitude);
        params.put("latitude",address_latitude);
        params.put("user_coupon_id",user_coupon_id);
        params.put("order_custom_id","");
        params.put("merchant_id",merchant_id);
        params.put("token",getToken());
        // Only the exact string "0.0" becomes "0". A value such as "0.00" passes through
        // unchanged.
        params.put("tips_amount", "0.0".equals(tips)?"0":tips);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * The weight is always "1". Only the destination coordinates are sent, under end_longitude and
     * end_latitude.
     */
    public void getShopServiceData(String id,Context context,String merchant_id,String items_price_range,String address_latitude,String address_longitude,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "Amount/get_shop_data";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("merchant_id", merchant_id);
        params.put("weight","1");
        params.put("items_price", items_price_range);
        params.put("end_longitude",address_longitude);
        params.put("end_latitude",address_latitude);
        params.put("order_custom_id","");
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * weight_range is always sent as "1", whatever the caller passes. The stored token is
     * included.
     */
    public void getBuyData(String id,Context context,String order_custom_id,String weight_range,String items_price_range,String start_latitude,String start_longitude,String end_latitude,String end_longitude,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "Amount/get_buy_data";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("weight_range", "1");
        params.put("items_price_range",items_price_range);
        params.put("start_longitude", start_longitude);
        params.put("start_latitude", start_latitude);
        params.put("end_longitude",end_longitude);
        params.put("end_latitude",end_latitude);
        params.put("order_custom_id",order_custom_id);
        params.put("token",getToken());
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * When isGetReceipt is true, the receipt point is the same as the destination: the end
     * coordinates are sent again as receipt_longitude and receipt_latitude.
     */
    public void getTakeData(String id,Context context,String order_custom_id,boolean isGetReceipt,String start_latitude,String start_longitude,String end_latitude,String end_longitude,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "Amount/get_send_data";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("weight_range", "1");
        params.put("start_longitude", start_longitude);
        params.put("start_latitude", start_latitude);
        params.put("end_longitude",end_longitude);
        params.put("end_latitude",end_latitude);
        params.put("order_custom_id",order_custom_id);
        if (isGetReceipt){
            params.put("receipt_longitude", end_longitude);
            params.put("receipt_latitude",end_latitude);
        }
        params.put("token",getToken());
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * The same shape as getTakeData, without the receipt fields, on the express price path.
     */
    public void getSendData(String id,Context context,String order_custom_id,String start_latitude,String start_longitude,String end_latitude,String end_longitude,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "Amount/get_express_data";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("weight_range", "1");
        params.put("start_longitude", start_longitude);
        params.put("start_latitude", start_latitude);
        params.put("end_longitude",end_longitude);
        params.put("end_latitude",end_latitude);
        params.put("order_custom_id",order_custom_id);
        params.put("token",getToken());
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * The parameter named token is sent as order_custom_id, and the session token comes from
     * getToken(). The weight_range argument is sent as goods_type, while weight_range itself is
     * always "1".
     */
    public void orderBuy(String id,Context context,String token,String coupon_id,String name,String weight_range,String items_price,String[] base_img,String remark_text,String remark_audio,String destination,String wheretobuy,String tips,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener)
    {
        String url = mAppDomain + "Order/buy_add";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("name",name);
        params.put("weight_range","1");
        params.put("goods_type", weight_range);
        params.put("items_price_range",items_price);
        params.put("remark_text",remark_text);
        params.put("tips_amount",	"0.0".equals(tips)?"0":tips);
        if (!TextUtils.isEmpty(remark_audio)){
            // A full URL is cut down to its path by getImgName. A value without "http" is sent as
            // it is.
            params.put("remark_audio",remark_audio.contains("http")?getImgName(remark_audio):remark_audio);
        }
        params.put("wheretobuy",wheretobuy);
        params.put("destination",destination);
        params.put("user_coupon_id",coupon_id);
        params.put("token",getToken());
        params.put("order_custom_id", token);
        // The photo indexes stay dense: slots holding "1" or "" are skipped without advancing
        // index. For example, {"1", "a.jpg", "", "b.jpg"} sends photo[0]=a.jpg and photo[1]=b.jpg.
        // Elements must be non-null, since equals is called on each one.
        int index=0;
        for (int i=0;i<base_img.length;i++){
            if (!base_img[i].equals("1")&&base_img[i].length()>0){
                String img = base_img[i].contains("http")?getImgName(base_img[i]):base_img[i];
                params.put("photo["+index+"]",img);
                index++;
            }
        }
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }


    /**
     * The same mapping as orderBuy (token goes to order_custom_id, weight_range to goods_type). It
     * adds the receipt flag and the receipt place, and posts to Order/send_add.
     */
    public void orderTake(String id,Context context,String token,String coupon_id,String isGetBill,String wheretogetbill,String name,String weight_range,String items_price,String[] base_img,String remark_text,String remark_audio,String destination,String wheretosend,String tips,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener)
    {
        String url = mAppDomain + "Order/send_add";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("name",name);
        params.put("weight_range", "1");
        params.put("goods_type", weight_range);
        params.put("items_price_range",items_price);
        params.put("remark_text",remark_text);
        params.put("tips_amount",	"0.0".equals(tips)?"0":tips);
        if (!TextUtils.isEmpty(remark_audio)){
            params.put("remark_audio",remark_audio.contains("http")?getImgName(remark_audio):remark_audio);
        }
        params.put("wheretosend",wheretosend);
        params.put("destination",destination);
        params.put("is_receipt", isGetBill);
        params.put("wheretogetreceipt", wheretogetbill);
        params.put("user_coupon_id",coupon_id);
        params.put("token",getToken());
        params.put("order_custom_id", token);
        int index=0;
        for (int i=0;i<base_img.length;i++){
            if (!base_img[i].equals("1")&&base_img[i].length()>0){
                String img = base_img[i].contains("http")?getImgName(base_img[i]):base_img[i];
                params.put("photo["+index+"]",img);
                index++;
            }
        }
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * The same parameters as orderTake, posted to Order/express_add instead.
     */
    public void orderExpress(String id,Context context,String token,String coupon_id,String isGetBill,String wheretogetbill,String name,String weight_range,String items_price,String[] base_img,String remark_text,String remark_audio,String destination,String wheretosend,String tips,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener)
    {
        String url = mAppDomain + "Order/express_add";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("name",name);
        params.put("weight_range", "1");
        params.put("goods_type", weight_range);
        params.put("items_price_range",items_price);
        params.put("remark_text",remark_text);
        params.put("tips_amount",	"0.0".equals(tips)?"0":tips);
        if (!TextUtils.isEmpty(remark_audio)){
            params.put("remark_audio",remark_audio.contains("http")?getImgName(remark_audio):remark_audio);
        }
        params.put("wheretosend",wheretosend);
        params.put("destination",destination);
        params.put("is_receipt", isGetBill);
        params.put("wheretogetreceipt", wheretogetbill);
        params.put("user_coupon_id",coupon_id);
        params.put("token",getToken());
        params.put("order_custom_id", token);
        int index=0;
        for (int i=0;i<base_img.length;i++){
            if (!base_img[i].equals("1")&&base_img[i].length()>0){
                String img = base_img[i].contains("http")?getImgName(base_img[i]):base_img[i];
                params.put("photo["+index+"]",img);
                index++;
            }
        }
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void showTipsOrNot(String id,Context context,String order_type,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener)
    {
        String url = mAppDomain + "Order/check_show_tips";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("order_type", order_type);
        params.put("token",getToken());
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * The audio is reduced to its path with getImgName when it contains "http", and it is left out
     * when empty.
     */
    public void orderAssitant(String id,Context context,String content,String audio,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "OrderAssistant/add";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("content", content);
        if (!TextUtils.isEmpty(audio)){
            params.put("audio", audio.contains("http")?getImgName(audio):audio);
        }
        params.put("token",getToken());
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * The caller's typeId is sent under the key type_id.
     */
    public void setAddType(String id,Context context,String address_id,String address_type,String typeId,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "User/set_address_type";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("address_id",address_id);
        params.put("address_type",address_type);
        params.put("type_id",typeId);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void clearAddType(String id,Context context,String address_type,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "User/truncate_address";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("address_type",address_type);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void nopayRreceipt(String id,Context context,String order_id,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "Order/user_nopay_receipt";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("order_id",order_id);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void userRreceipt(String id,Context context,String order_id,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "Order/user_receipt";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("order_id",order_id);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void getTaskerLbs(String id,Context context,String order_id,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "Order/tasker_lbs";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("order_id",order_id);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    //我要代购地址
    public void setAddBuyNormal(String id,Context context,String address,String longitude,String latitude,Response.Listener<JSONObject> successListener,Response.ErrorListener error){
        // The region is always "1". The buy-address variant sends only the address and its
        // coordinates, with no name or mobile.
        String url = mAppDomain + "User/save_user_buy_address";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("region", "1");
        params.put("address", address);
        params.put("longitude", longitude);
        params.put("latitude",latitude);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, error);
    }
    //我要运送发货地址
    public void setAddTakeNormal(String id,Context context,String mobile,String name,String address,String longitude,String latitude,Response.Listener<JSONObject> successListener,Response.ErrorListener error) {
        // The same fixed region "1" as the buy address, plus a contact name and mobile for the
        // sender.
        String url = mAppDomain + "User/save_user_send_address";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("token", getToken());
        params.put("region", "1");
        params.put("address", address);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, error);
    }

    //我要运送收货地址
    public void setAddGetBill(String id,Context context,String mobile,String name,String address,String longitude,String latitude,Response.Listener<JSONObject> successListener,Response.ErrorListener error) {
        // Same parameter set as the send address, posted to the receipt-address path.
        String url = mAppDomain + "User/save_user_receipt_address";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("token", getToken());
        params.put("region", "1");
        params.put("address", address);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, error);
    }

    //收货地址
    public void setUSERAdd(String id,Context context,String mobile,String name,String address,String longitude,String latitude,Response.Listener<JSONObject> successListener,Response.ErrorListener error)
    {
        // Same parameter set again, saved as the user's general address.
        String url = mAppDomain + "User/save_user_address";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("token",getToken());
        params.put("region", "1");
        params.put("address", address);
        params.put("longitude", longitude);
        params.put("latitude",latitude);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, error);
    }

    //主动支付
    public void paymentOrder(String id, Context context, String total, String type_id, String payway, String order_id, String coupon_id, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener)
    {
        String url = mAppDomain + "Payment/payment_order";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("type_id",type_id);
        params.put("payway", payway);
        params.put("order_id", order_id);
        params.put("coupon_id", coupon_id);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);

    }

    //预付款
    public void paymentOrderDeposit(String id,Context context,String total,String type_id,String payway,String order_id,String coupon_id,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener)
    {
        // Same path as paymentOrder, with the amount set from total added.
        String url = mAppDomain + "Payment/payment_order";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("type_id",type_id);
        params.put("payway",payway);
        params.put("order_id",order_id);
        params.put("coupon_id",coupon_id);
        params.put("amount",total);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    //获取取消订单原因
    public void getCancelReason(String id,Context context,String order_id,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Order/get_cancel_type";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("order_id",order_id);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    //取消订单(站外支付)
    public void cancelOrder(String id,Context context,String order_id,String cancel_type,String cancel_reason,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener)
    {
        // The cancel type and the free-text reason are both sent with the order id and the stored
        // token.
        String url = mAppDomain+"/Order/cancel";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("order_id",order_id);
        params.put("cancel_type",cancel_type);
        params.put("cancel_reason", cancel_reason);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void payNoCount(String id,Context context,String payment_id,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        // Posts the payment id with the token to AvailCallBack/notify.
        String url = mAppDomain+"AvailCallBack/notify";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("payment_id",payment_id);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);

    }

    public void confirmBuyBill(String id, Context context, String order_id, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "Order/user_confirm_price";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("order_id", order_id);
        VolleyRequestUtil.postMap(id, context, url, params, successListener,errorListener);
    }

    public void confirmTakeBill(String id, Context context, String order_id, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "Order/user_confirm_goods";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("order_id", order_id);
        VolleyRequestUtil.postMap(id, context, url, params, successListener,errorListener);
    }


    //获取用户现金余额/优惠劵等信息
    public void getUserCount(String id,Context context,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "User/account_info";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token", getToken());
        VolleyRequestUtil.postMap(id, context, url, params, successListener,errorListener);
    }

    //获取用户代购地址列表
    public void getUserAddBuyHistory(String id,Context context,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "User/get_user_buy_address";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token", getToken());
        VolleyRequestUtil.postMap(id, context, url, params, successListener,errorListener);
    }

    //获取用户送取地址列表
    public void getUserAddHistory(String id,Context context,String url,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        // The caller passes the path, which is appended to the API domain in place of the
        // parameter. This lets one method serve several address lists.
        url = mAppDomain + url;
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token", getToken());
        VolleyRequestUtil.postMap(id, context, url, params, successListener,errorListener);
    }

    //热门搜索标签
    public void searchHot(String id,Context context,String limit,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        // The limit string from the caller sets how many entries come back.
        String url = mAppDomain + "/Search/hot";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("limit", limit);
        VolleyRequestUtil.postMap(id, context, url, params, successListener,errorListener);
    }

    //热门搜索店铺
    public void searchRecommend(String id,Context context,String limit,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "/Search/recommend_merchant";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("limit", limit);
        VolleyRequestUtil.postMap(id, context, url, params, successListener,errorListener);
    }

    //获取优惠劵列表
    public void getCouponList(String id,Context context,String service_fee,String type,String order_type,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "Coupon/list";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("order_type", order_type);
        // Asks for up to 100 coupons in one page. The service_fee, type and order_type values come
        // from the caller.
        params.put("pagesize", "100");
        params.put("type", type);
        params.put("service_fee", service_fee);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    //可用的抵用券
    public void getCoupon(String id,Context context,String coupon_code,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "Coupon/use_coupon_code";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("code", coupon_code);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * Rating stops at the first null or empty reason rather than skipping it. For example,
     * {"late", "", "rude"} sends only review_type[0]=late. A null array sends no reasons at all.
     */
    public void orderReview(String id,Context context,String order_id,String grade,String[] reason_arr,String note_taker,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "Order/review";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("order_id",order_id);
        params.put("totalscore",grade);
        params.put("review_reason", note_taker);

        int index = 0;
        if (reason_arr!=null){
            for (int i=0;i<reason_arr.length;i++){
                String reason = reason_arr[i];
                if (reason==null||reason.length()<=0){
                    break;
                }
                params.put("review_type"+"["+index+"]", reason);
                index++;
            }
        }

        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void lookup(String id,Context context,String name,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "Lookup/get";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("name",name);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    //根据微信支付回调，通知服务器支付成功
    public void weixinCallBack(String id,Context context,String out_trade_no){
        // This and the next two notifications use the shared listeners: success is only logged,
        // and failure shows the error message as a toast. The caller gets no callback.
        String url = mAppDomain + "WxPay/kmit_notify";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("out_trade_no",out_trade_no);
        VolleyRequestUtil.postMap(id, context, url, params, reqSuccessListener(), reqErrorListener());
    }

    //根据支付宝支付回调，通知服务器支付成功
    public void aliPayCallBack(String id,Context context,String out_trade_no){
        String url = mAppDomain + "AlipayCallBack/kmit_notify";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("out_trade_no", out_trade_no);
        VolleyRequestUtil.postMap(id, context, url, params, reqSuccessListener(), reqErrorListener());
    }

    //通知服务器支付失败
    public void paymentFail(String id,Context context,String payment_id){
        String url = mAppDomain + "Payment/payment_fail";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("payment_id", payment_id);
        VolleyRequestUtil.postMap(id, context, url, params, reqSuccessListener(), reqErrorListener());
    }

    /**
     * Promo list with type "home". adsBuy reads the same path with "buy_home".
     */
    public void ads(String id,Context context,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Promo/list";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("type", "home");
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void getRecommeds(String id,Context context,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Promo/user_event";
        HashMap<String,String> params = new HashMap<String, String>();
        // Fetches a single page of up to 100 entries.
        params.put("page", "1");
        params.put("pagesize", "100");
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void adsBuy(String id,Context context,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Promo/list";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("type", "buy_home");
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void messageNewNum(String id,Context context,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Message/user_new_message_num";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void delOrder(String id,Context context,String order_id,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Order/user_del";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("order_id", order_id);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void getAdsDetail(String id,Context context,String order_id,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "OrderCustom/get";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("id", order_id);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * The category argument is sent under the key state.
     */
    public void voteCity(String id,Context context,String city,String phone,String email,String category,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Event/vote_city";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("city", city);
        params.put("phone", phone);
        params.put("email",email);
        params.put("state",category);
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void weatherIndex(String id,Context context,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Weather/index";
        HashMap<String,String> params = new HashMap<String, String>();
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * Posts the same empty map to the same path as weatherIndex. The coordinates are not part of
     * the request.
     */
    public void googleLatlonToAdd(String id,Context context,double lat, double lon,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        String url = mAppDomain + "Weather/index";
        HashMap<String,String> params = new HashMap<String, String>();
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * TextBundle slots map to fields by position: text1 service type, text2 pickup time, text4 to
     * text9 weight, origin and destination. No token is sent.
     */
    public void vxtGetTime(String id,Context context,TextBundle textBundle,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "VxtOrder/get_est";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("service_type", textBundle.getText1());
        params.put("pickup_time", textBundle.getText2());
        params.put("est_weight",textBundle.getText4());
        params.put("from_address", textBundle.getText5());
        params.put("from_longitude",textBundle.getText6());
        params.put("from_latitude",textBundle.getText7());
        params.put("to_district",textBundle.getText8());
        params.put("to_address",textBundle.getText9());
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }
    /**
     * The same slot mapping as vxtGetTime, except that text3 is the goods type instead of the
     * pickup time. text10 to text12 carry the receiver name, the receiver phone and the goods
     * note. The stored token is added.
     */
    public void vxtCreateOrder(String id,Context context,TextBundle textBundle,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "VxtOrder/add";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("service_type", textBundle.getText1());
        params.put("goods_type", textBundle.getText3());
        params.put("est_weight",textBundle.getText4());
        params.put("from_address", textBundle.getText5());
        params.put("from_longitude",textBundle.getText6());
        params.put("from_latitude",textBundle.getText7());
        params.put("to_district",textBundle.getText8());
        params.put("to_address",textBundle.getText9());
        params.put("receipt_name",textBundle.getText10());
        params.put("receipt_phone",textBundle.getText11());
        params.put("goods_remark",textBundle.getText12());
        params.put("token",getToken());
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }
    public void vxtOrderDetail(String id,Context context,String order_id,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "VxtOrder/info";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("vxt_order_id", order_id);
        params.put("token",getToken());
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }
    public void vxtOrderList(String id,Context context,String page,String pagesize,String state,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "VxtOrder/user_list";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("state", state);
        params.put("page",page);
        params.put("pagesize", pagesize);
        params.put("token",getToken());
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }
    public void vxtGetCityData(String id,Context context,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "VxtDistrict/list";
        HashMap<String,String> params = new HashMap<String, String>();
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * Same truncation rule as orderReview: the reasons end at the first null or empty entry. This
     * one uses vxt_order_id as the key.
     */
    public void vxtOrderReview(String id,Context context,String order_id,String grade,String[] reason_arr,String note_taker,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "VxtOrder/review";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("vxt_order_id", order_id);
        params.put("totalscore", grade);
        params.put("token",getToken());
        params.put("review_reason", note_taker);

        int index = 0;
        if (reason_arr!=null){
            for (int i=0;i<reason_arr.length;i++){
                String reason = reason_arr[i];
                if (reason==null||reason.length()<=0){
                    break;
                }
                params.put("review_type"+"["+index+"]", reason);
                index++;
            }
        }

        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    /**
     * vxtGetDiscountPrice and vxtUpdatePrice send the same three fields to different paths.
     */
    public void vxtGetDiscountPrice(String id,Context context,String order_id,String coupon_id,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "VxtOrder/get_discount_price";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("vxt_order_id",order_id);
        params.put("user_coupon_id",coupon_id);
        params.put("token",getToken());
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void vxtUpdatePrice(String id,Context context,String order_id,String coupon_id,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "VxtOrder/update_price";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("vxt_order_id",order_id);
        params.put("user_coupon_id",coupon_id);
        params.put("token",getToken());
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void vxtCancelOrder(String id,Context context,String order_id,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "VxtOrder/cancel";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("vxt_order_id",order_id);
        params.put("token",getToken());
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void getHomePageData(String id,Context context,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "UserV3Index/main_listing";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void getHottag(String id,Context context,String service_type,String category_id,Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        String url = mAppDomain + "UserV3Index/service_listing";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("service_type",service_type);
        // category_id is left out entirely when empty, rather than being sent as "".
        if (!TextUtils.isEmpty(category_id)){
            params.put("category_id", category_id);
        }
        VolleyRequestUtil.postMap(id, context, url, params, successListener, errorListener);
    }

    public void uploadFile(String id,Context context,File f,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
        // The file is passed to FileUtils.prepareUploadFile before the upload is queued. It is
        // then sent under the "photo" part name with a fixed upload_id.
        FileUtils.prepareUploadFile(f);
        Map<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("upload_id","12312312312");
        Map<String,File> fs = new HashMap<String, File>();
        fs.put("photo",f);
        VolleyRequestUtil.uploadFiles(id,context,fs,params,mAppDomain + "Order/user_upload_photo",successListener,errorListener);
    }

    public void uploadAudio(String id, Context context, File f, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        Map<String,String> params = new HashMap<String, String>();
        params.put("token",getToken());
        Map<String,File> fs = new HashMap<String, File>();
        fs.put("audio",f);
        // Sent like uploadFile under the "audio" part name, without the prepare step or an
        // upload_id.
        VolleyRequestUtil.uploadFiles(id,context,fs,params,mAppDomain + "Order/user_upload_audio",successListener,errorListener);
    }

    /**
     * 通用的POST请求处理
     * 
     * @param uri
     * @param listener
     * @param errorListener
     */
    public void HttpRequest(Uri.Builder uri, Listener<JSONObject> listener,
            ErrorListener errorListener)
    {
        // POSTs with a null JSON body; everything travels in the query string of the URI. Volley's
        // DefaultRetryPolicy allows one retry, and with multiplier 1.0 the timeout grows from 10 s
        // to 20 s before that retry.
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, uri
                .toString(), (JSONObject) null, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT_MS, 1, 1.0f));
        getHttpQueue().add(request);
    }

    public void HttpRequest(String url,Map<String,String> params, Listener<JSONObject> listener,
                            ErrorListener errorListener)
    {
        //url固定参数
        params.put("app_version", AppUtils.getVersionName(this));
        params.put("device_id", AppUtils.getDeviceId(this));
        params.put("language", AppUtils.getLanguage());

        TableObjectRequest request = new TableObjectRequest(Method.POST, url, params, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT_MS, 1, 1.0f));
        getHttpQueue().add(request);
    }

    public void HttpRequest(String url,int tries,Map<String,String> params, Listener<JSONObject> listener,
                            ErrorListener errorListener)
    {
        //url固定参数
        params.put("app_version", AppUtils.getVersionName(this));
        params.put("device_id", AppUtils.getDeviceId(this));
        params.put("language", AppUtils.getLanguage());

        TableObjectRequest request = new TableObjectRequest(Method.POST, url, params, listener, errorListener);
        // tries is Volley's maximum retry count. 0 means a single attempt, and each retry adds the
        // current timeout times 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT_MS, tries, 1.0f));
        getHttpQueue().add(request);
    }


    public void downLoadFile(String url, final String fileAbsolutePath,  Listener<String> listener, ErrorListener
            errorListener){

        // Uses the main queue and the default 10 s policy. Where the bytes are written is left to
        // FileDownloadRequest.
        FileDownloadRequest fileDownloadRequest = new FileDownloadRequest(url,fileAbsolutePath,listener,errorListener);
        fileDownloadRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 1, 1.0f));
        getHttpQueue().add(fileDownloadRequest);
    }


    /**
     * 带multipart形式的request
     * 
     * @param listener
     * @param errorListener
     */
    public void HttpMultiPartRequst(Map<String,File> files,Map<String,String> params,String url,
            Listener<JSONObject> listener, ErrorListener errorListener)
    {
        // Every file and parameter entry is copied into the request before it is queued. The 8000
        // ms timeout is shorter than DEFAULT_TIMEOUT_MS.
        MultipartRequest emr = new MultipartRequest(Method.POST, url,
                listener, errorListener);

        for (Map.Entry<String, File> entry : files.entrySet()) {
            emr.addFile(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, String> entry : params.entrySet()) {
            emr.addParam(entry.getKey(), entry.getValue());
        }

        emr.setRetryPolicy(new DefaultRetryPolicy(
                8000, 1, 1.0f));
        // Goes on the upload queue, which runs on CustomHttpStack.
        getUploadHttpQueue().add(emr);
    }

    /**
     * 图片加载
     * 
     * @param url
     * @param listener
     */
    public void ImageLoad(String url, ImageListener listener)
    {
        // Volley's ImageLoader calls the listener at once with a cached bitmap when there is one.
        // Otherwise it calls back later from the network request.
        mImageLoader.get(url, listener);
    }

    /**
     * Reads the whole file into a buffer sized by file.length(). It returns a stream over the
     * bytes actually read, or null if the file cannot be opened or read.
     */
    BufferedInputStream file2byte(File file)
    {
        byte[] buffer = new byte[(int) file.length()];
        try
        {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            int read = 0;
            try
            {
                // A single read() may return fewer bytes than asked for, so the loop continues
                // until the buffer is full or -1 signals the end. A file that shrinks meanwhile
                // yields only the bytes read.
                while (read < buffer.length)
                {
                    int n = bis.read(buffer, read, buffer.length - read);
                    if (n < 0)
                    {
                        break;
                    }
                    read += n;
                }
            }
            finally
            {
                // The file stream is closed even when a read fails. The returned stream is backed
                // by memory only.
                bis.close();
            }
            return new BufferedInputStream(new ByteArrayInputStream(buffer, 0, read));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Push Message
     */

    public PushContent getPushMessage(String orderId){
        return mPushMap.get(orderId);
    }

    public void removePushMessage(String orderId){
        mPushMap.remove(orderId);
    }

    /**
     * The order id from the content is the map key, so a newer push for the same order overwrites
     * the older one.
     */
    public void addPushMessage(PushContent content){
        mPushMap.put(content.getOrderId(),content);
    }

    public void clearPushMessages(){
        mPushMap.clear();
    }


    /***
     * @return order cache
     */
    public OrderCache getOrderCache(){
        return mOrderCache;
    }

    public void addOrderInfoItem(BuyOrderEntity order) {
        mOrderCache.putOrder(order);
    }

    public void setOrderInfoDirty(String orderId){
        mOrderCache.markDirty(orderId);
    }

    public void ForceUpdateAll(){
        mOrderCache.requestForceRefresh();
    }

    public void deleteInfoItem(String orderId){
        mOrderCache.removeOrder(orderId);
    }

    public BuyOrderEntity getOrderItem(String orderId){
        return mOrderCache.getOrder(orderId);
    }

    public Map<String, BuyOrderEntity> getOrderListInfo(){
        return mOrderCache.getOrders();

    }

    public void clearOrderInfoList(){
        mOrderCache.clearOrders();
    }

    public boolean hasOrderInfoDirty(){
        return mOrderCache.hasDirtyOrders();
    }


    /***
     * @param sdkVersion
     * Compatible whit sdk version
     * @return
     */
    public static boolean isMethodsCompat(int sdkVersion) {
        // True when the device API level is at least sdkVersion. For example, asking for 21 on a
        // level-19 device gives false.
        int currentVersion = Build.VERSION.SDK_INT;
        return currentVersion >= sdkVersion;

    }

    public void scheduledUpdateOrderList(String id, Context context){
        String token =  KMApplication.getInstance().getToken();

        // Sends nothing when no token is stored. The request asks for page 1 of 9 orders in state
        // "1".
        if (true == isLogin()){
        orderList(id,
                context,
                "1",
                "9",
                "1",
               getToken(),
                scheduledUpdateSuccessListener(),
                scheduledUpdateErrorListener());
            Logger.logDebug("scheduledUpdate ......");
        }

    }

    /**
     * The success listener only logs the response; nothing is stored or parsed.
     */
    public Response.Listener<JSONObject> scheduledUpdateSuccessListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject orderListJsonObject) {
                logSuccessResponse(orderListJsonObject);
            }

            public void logSuccessResponse(JSONObject ret){
                if (ret != null){
                    Logger.logDebug("scheduledUpdate success:"+ret.toString());
                }

            }
        };
    }

    public Response.ErrorListener scheduledUpdateErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure shows the same fixed toast. The error message itself is not
                // displayed.
                String err = error.getMessage();
                Logger.logDebug("scheduledUpdate error");
                ToastUtils.showMessageOnce(getApplicationContext(),"scheduledUpdate error!");
            }
        };
    }


    /**
     * The shared listener used by the payment notifications. It only logs non-null responses.
     */
    public Response.Listener<JSONObject> reqSuccessListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject orderListJsonObject) {
                logPostSuccess(orderListJsonObject);
            }

            public void logPostSuccess(JSONObject ret){
                if (ret != null){
                    Log.d("post success",ret.toString());
                }

            }
        };
    }

    public Response.ErrorListener reqErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the Volley error message as a toast.
                String err = error.getMessage();
                ToastUtils.showMessageOnce(getApplicationContext(), err);
            }
        };
    }


    public void testHttp(){
        Uri.Builder uri = Uri.parse("http://echo.jsontest.com/key/value/one/two").buildUpon();
        // POSTs to a fixed echo address through the query-string HttpRequest. It then shows the
        // "one" field of the reply, and a reply without that field raises a JSONException that is
        // caught and ignored.
        HttpRequest(uri,createMyReqSuccessListener(), createMyReqErrorListener());
    }
    public Response.Listener<JSONObject> createMyReqSuccessListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleTestResponse(response);
            }

            public void handleTestResponse(JSONObject response){
                try {
                    String key = response.getString("one");
                    ToastUtils.showMessageOnce(getApplicationContext(),key);
                }catch (JSONException e){

                }
            }
        };
    }

    public Response.ErrorListener createMyReqErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String err = error.getMessage();
                ToastUtils.showMessageOnce(getApplicationContext(),err);

            }
        };
    }

    /**
     * Does nothing when no token is stored. When a token exists, mUserInfo must also be non-null,
     * because its user id is read here.
     */
    public void initBBTIm(){
        if (isLogin()){
            mBBTImHelper = ImLoginManager.getInstance();
            mBBTImHelper.login(this, mUserInfo.getUserId(), getToken(), ConversationActivity.class, new BBTCallback() {
                @Override
                public void onSuccess(Object... args) {
                    // The flag is set from the asynchronous callback, so getImLogin reads false
                    // until the login has completed.
                    mIsBBTIMLogin = true;
                }

                @Override
                public void onError(int code, String info) {
                    mIsBBTIMLogin = false;
                }
            });
        }
    }


    public boolean getImLogin(){
        return mIsBBTIMLogin;
    }

    public ImLoginManager getImHelper(){
        return mBBTImHelper;
    }

    public void	HttpRequestGET	(	Uri.Builder 	uri,
                                    Response.Listener< JSONObject > 	listener,
                                    Response.ErrorListener 	errorListener
    ){
        // The same retry policy as the POST variant, but sent as a GET with no body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,uri.toString(),(JSONObject) null,listener,errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT_MS, 1, 1.0f));
        getHttpQueue().add(request);
    }


    public void googleGEOTOAddress(String language,String latlon,Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        // Calls the Google Geocoding API with the caller's latlng string and language, plus the
        // key from BuildInfo. The request goes through VolleyRequestUtil.getJson.
        Uri.Builder builder = Uri.parse("https://maps.googleapis.com/maps/api/geocode/json?").buildUpon();
        builder.appendQueryParameter("latlng",latlon);
        builder.appendQueryParameter("language",language);
        builder.appendQueryParameter("key", BuildInfo.getGoogleMapsApiKey());
        VolleyRequestUtil.getJson(this.getInstance(),builder,listener,errorListener);
    }

    public void googleSearchKeyWord(String keyWord,String city, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener){

        Uri.Builder builder = Uri.parse("https://maps.googleapis.com/maps/api/place/textsearch/json?").buildUpon();
        // The query is the keyword followed by " in " and the city. For example, "coffee" and
        // "Foshan" give "coffee in Foshan". The language comes from the default locale.
        builder.appendQueryParameter("query",keyWord + " in " + city);
        builder.appendQueryParameter("language", Locale.getDefault().toString());
        builder.appendQueryParameter("key", BuildInfo.getGoogleMapsApiKey());
        VolleyRequestUtil.getJson(this.getInstance(),builder,listener,errorListener);
    }

    

    public void googleSearchLatlng(String latlng,String name, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        Uri.Builder builder = Uri.parse("https://maps.googleapis.com/maps/api/place/nearbysearch/json?").buildUpon();
        builder.appendQueryParameter("location",latlng);
        // The nearby search radius is 2000 metres. The keyword is added only when a name is given.
        builder.appendQueryParameter("radius",2000+"");
        if (!TextUtils.isEmpty(name)) {
            builder.appendQueryParameter("keyword",name);
        }
        builder.appendQueryParameter("language",Locale.getDefault().toString());
        builder.appendQueryParameter("key", BuildInfo.getGoogleMapsApiKey());
        VolleyRequestUtil.getJson(this.getInstance(),builder,listener,errorListener);
    }

    public void googleLineSearch(String originlatlng,String destiontionlanlng, Response.Listener<JSONObject> listener,Response.ErrorListener errorListener){
        Uri.Builder builder = Uri.parse("https://maps.googleapis.com/maps/api/directions/json?").buildUpon();
        builder.appendQueryParameter("origin",originlatlng);
        builder.appendQueryParameter("destination",destiontionlanlng);
        builder.appendQueryParameter("language",Locale.getDefault().toString());
        // Asks for directions in walking mode between the two coordinate strings the caller
        // passes.
        builder.appendQueryParameter("mode","walking");
        builder.appendQueryParameter("key",BuildInfo.getGoogleMapsApiKey());
        VolleyRequestUtil.getJson(this.getInstance(),builder,listener,errorListener);
    }

    /*
     * 设置修改监听器
     */
    private class PreferenceListener implements
            OnSharedPreferenceChangeListener
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences arg0,
                                              String arg1)
        {
        }
    }


}
