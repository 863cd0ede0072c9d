/*
 * Decides whether to fetch the global configuration from the server, applies it to app-wide hosts
 * and domains, and refreshes the city resource zip when needed. checkUpdate gates the request on
 * syncOnly or on the hours since the app's last config time, and requestGlobalConfig sends it
 * through the application with the config and error listeners. The config listener parses the
 * reply into applyGlobalConfig, which either starts downloadResource or reloads city data
 * directly. Both paths end in the same choice: a forced or optional update dialog when autoUpdate
 * and the update flag are set, otherwise success on the stored listener. applyGlobalConfig must
 * run first, because the resource listener and the dialogs read the globalConfig and downloadPath
 * fields it sets.
 */
package com.oblanix.user.config;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.CityResources;
import com.oblanix.user.common.AppUtils;
import com.oblanix.bbtim.Util.FileUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.assets.FilePaths;
import com.oblanix.user.network.Entity.CityDescription;
import com.oblanix.user.network.Entity.GlobalConfig;
import com.oblanix.user.network.URLs;
import com.oblanix.user.ui.dialog.AlertDialogHelper;
import com.oblanix.user.ui.interf.AlertDialogCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

//检查config和resource是否更新
public class CheckUpdateConfig {

    /**
     * Static, so it is shared by every instance and each constructor call overwrites it.
     */
    private static String cityShortName;

    private final Context context;

    private KMApplication app;

    /**
     * When false, an available app update never shows a dialog and the check just reports success.
     */
    private final boolean autoUpdate;

    private Dialog dialog;

    /**
     * When true, checkUpdate skips the interval test, and the error listener logs a sync failure
     * instead of an update failure.
     */
    private final boolean syncOnly;

    /**
     * Minimum whole hours since the last config time before a non-sync check sends a request; set
     * it before calling checkUpdate.
     */
    public int minIntervalHours = 1;

    private String cityName = "";

    /**
     * Exactly one of these is expected per check, called on the object passed to checkUpdate.
     */
    public interface OnCheckUpdateListener{
        //同步config和更新出现错误
        void error();
        /**
         * Reported when no dialog is needed, when the optional update is declined, or when a
         * forced update has an empty download path.
         */
        void success();
        /**
         * Only sent by checkUpdate when too little time has passed since the last config.
         */
        void cancel();
    }

    //下载的地址
    public String downloadPath;

    /**
     * Read once at construction and sent with every config request.
     */
    public final String deviceId;

    /**
     * Config last passed to applyGlobalConfig; the resource listener reads its update flags and
     * resource time.
     */
    private GlobalConfig globalConfig;

    /**
     * Makes needResourceUpdate return true whenever a stored city description exists, forcing a
     * new download.
     */
    private final boolean forceRefresh;

    public OnCheckUpdateListener listener;

    public CheckUpdateConfig(String cityShortName, Context context, String cityName,
                             boolean syncOnly , boolean autoUpdate, boolean forceRefresh){
        this.cityShortName = cityShortName;
        this.context = context;
        this.cityName = cityName;
        this.app = (KMApplication) context.getApplicationContext();
        this.syncOnly = syncOnly;
        this.autoUpdate = autoUpdate;
        this.deviceId = AppUtils.getDeviceId(this.context);
        this.forceRefresh = forceRefresh;
    }

    /**
     * Needs a non-null listener, because the cancel branch calls it without a null check.
     */
    public void checkUpdate(OnCheckUpdateListener listener){
        this.listener = listener;

        long now = System.currentTimeMillis();
        long interval = now - app.getLastConfigTime();
        // Integer division truncates, so 5,400,000 ms gives 1 hour and 3,599,999 ms gives 0, which
        // with minIntervalHours 1 ends in cancel.
        int hours = (int)(interval/(1000*60*60));
        int secs    = (int)(interval/(1000));

        if(syncOnly){
            requestGlobalConfig();
        }else if(hours>=minIntervalHours){
            Logger.logDebug("检测更新!");
            requestGlobalConfig();
        }else{
            this.listener.cancel();
        }
    }

    public void requestGlobalConfig(){
        //获取城市简称
        String name = cityName;
        // An empty city name becomes "other"; downloadResource and the resource listener use the
        // same fallback for the zip name.
        if(name.length()==0){
            name="other";
        }
        this.app.globalConfig(cityShortName, context,
                name, this.deviceId, createConfigListener(),
                createErrorListener());
    }

    private void downloadResource(String url, String path) {
        String cn = cityName;
        if(cn.length()==0){
            cn = "other";
        }
        // For example path + "other.zip"; the old archive is deleted first and the directory is
        // created so the download has a target.
        String pathStr = path+cn+".zip";
        FileUtils.deleteFile(pathStr);
        new File(path).mkdirs();
        // Success continues in the resource listener, and failure goes to the same error listener
        // as the config request.
        this.app.downLoadFile(url, pathStr, createResourceListener(),
                createErrorListener());
    }

    public Response.Listener<JSONObject> createConfigListener(){
        return new Response.Listener<JSONObject>(){

            @Override
            public void onResponse(JSONObject response) {
                try{
                    if(context==null){
                        if(listener!=null) listener.error();
                        return;
                    }
                    Logger.logDebug("checkupdate:"+response.toString());
                    // getLong throws JSONException when "error" is missing, and the catch below
                    // turns that into listener.error().
                    long err = response.getLong("error");
                    if(err==0){
                        if(response.has("data")) {
                            GlobalConfig config = GlobalConfig.parse(response);
                            applyGlobalConfig(config);
                        }
                    }else{
                        String errMsg = response.getString("err_msg");
                        if(listener!=null) listener.error();
                        ToastUtils.showMessageOnce(context, errMsg);
                    }
                }catch(JSONException e){
                    if(listener!=null) listener.error();
                }
            }

        };
    }

    public Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                // Shared by the config request and the resource download, so a failure in either
                // gives error plus the network toast.
                if(listener!=null) listener.error();

                if(context!=null){
                    String errorMsg = error.getMessage();

                    ToastUtils.showMessageOnce(context, context.getString(R.string.network_error1));

                    if(syncOnly){
                        Logger.logDebug("同步global config 失败!");
                    }else{
                        Logger.logDebug("更新config 失败!");
                    }
                }
            }

        };
    }

    public void applyGlobalConfig(GlobalConfig config){
        this.globalConfig = config;

        if(config!=null){
            // Rewrites the static hosts in URLs with a trailing slash, and the application is
            // updated with the same values below.
            URLs.URL_API_HOST = config.getAppApi() + "/";
            URLs.WEB_URL_API_HOST = config.getWebDomain() + "/";
            downloadPath = config.getDownPath();
            boolean isForce = config.getIsForce();
            boolean isUpdate = config.getIsUpdate();
            long remoteTime = config.getlastResourceTime();
            String resourceUrl = config.getResource();
            long lastTime = app.getLastResourceTime();
            app.setAppDomian(URLs.URL_API_HOST);
            app.setWebDomain(URLs.WEB_URL_API_HOST);

            app.setImgDomain(config.getImageDomain());
            app.setSImgDomain(config.getSImageDomain());
            app.setGlobalConfig(config);
            // The last config time is kept unchanged only when an update is both available and
            // forced, so the next checkUpdate fetches again whatever the interval.
            if (!isUpdate || !isForce) {
                long now = System.currentTimeMillis();
                app.setLastConfigTime(now);
            }

            //如果时间戳变化
            if (remoteTime != lastTime || needResourceUpdate(lastTime)) {
                downloadResource(resourceUrl, FilePaths.CITY_STORAGE_DIR);
            } else {
                //更新价格数据
                CityConfigHelper.loadCityData();
                // Same update decision as in the resource listener, reached here when no download
                // is needed.
                if (autoUpdate && isUpdate) {
                    if (isForce) {
                        // An empty download path cannot be opened, so a forced update falls back
                        // to a toast and success instead of a dialog.
                        if(this.downloadPath.length() ==0 ){
                            ToastUtils.showMessageOnce(this.context, "地址错误");
                            if(listener!=null) listener.success();
                            return;
                        }else{
                            Logger.logDebug("强制更新!");
                            showForceUpdateDialog();
                        }
                    } else {
                        Logger.logDebug("非强制更新!");
                        showOptionalUpdateDialog();
                    }
                } else {
                    if(listener!=null) listener.success();
                }
                Logger.logDebug("url:"+URLs.URL_API_HOST);
                Logger.logDebug("weburl:"+URLs.WEB_URL_API_HOST);
            }
        }else{
            if(listener!=null) listener.error();
            ToastUtils.showMessageOnce(context, "同步失败,请重试!");
        }
    }

    /**
     * Reads globalConfig, so it must only fire after applyGlobalConfig has stored a config.
     */
    public Response.Listener<String> createResourceListener(){
        return new Response.Listener<String>(){

            @Override
            public void onResponse(String response) {
                Logger.logDebug("down resource success:"+response);

                boolean isForce = globalConfig.getIsForce();
                boolean isUpdate = globalConfig.getIsUpdate();

                // Unzipping and reloading happen only for a non-null response, but the resource
                // timestamp below is recorded either way.
                if(response!=null){
                    FileUtils.unzipResource(FilePaths.CITY_STORAGE_DIR, cityName.length()==0?"other":cityName);
                    CityConfigHelper.loadCityData();
                }
                //记录资源文件时间戳
                KMApplication.getInstance().setLastResourceTime(globalConfig.getlastResourceTime());
                if(autoUpdate&&isUpdate){
                    if(isForce){
                        if(downloadPath.length() ==0 ){
                            ToastUtils.showMessageOnce(context, "地址错误");
                            if(listener!=null) listener.success();
                        }else{
                            Logger.logDebug("强制更新!");
                            showForceUpdateDialog();
                        }
                    }else{
                        Logger.logDebug("非强制更新!");
                        showOptionalUpdateDialog();
                    }
                }else{
                    if(listener!=null) listener.success();
                }
            }
        };
    }

    private void dismissDialog(){
        if(dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
    }

    //退出程序
    public void exitApp(){
        // Ends the current process at once, so no further callbacks or listener calls run after
        // the download page is opened.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    //显示强制下载
    public void showForceUpdateDialog(){
        // The negative button is null and the cancel handler does nothing, so the listener is not
        // told anything on cancel.
        AlertDialogHelper.showAlert(context, "提示", "有重大更新,为不影响使用,请更新!",
                null, "果断升级", new AlertDialogCallback() {

                    @Override
                    public void alertDialogCallback(Object object) {
                        // The callback argument is cast to String but unused; the page opened is
                        // always downloadPath.
                        openDownloadPage((String) object);
                    }

                    @Override
                    public void alertDialogCallbackCancel(Object object) {
                        onCancelled((String) object);
                    }

                    protected void onCancelled(String params){
                    }

                    protected void openDownloadPage(String params){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadPath));
                        context.startActivity(intent);
                        exitApp();
                    }
                });
    }

    //非强制下载
    public void showOptionalUpdateDialog(){
        // Declining reports success, so the caller carries on with the current version.
        AlertDialogHelper.showAlert(context, "提示", "有版本更新,是否马上下载?",
                "残忍拒绝", "果断升级", new AlertDialogCallback() {

                    @Override
                    public void alertDialogCallback(Object object) {
                        openDownloadPage((String) object);
                    }

                    @Override
                    public void alertDialogCallbackCancel(Object object) {
                        onCancelled((String) object);
                    }

                    protected void onCancelled(String params){
                        if(listener!=null) listener.success();
                    }

                    protected void openDownloadPage(String params){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadPath));
                        context.startActivity(intent);
                        exitApp();
                    }
                });
    }

    /**
     * Returns true when no city description is stored for cityName or when forceRefresh is set;
     * otherwise it compares lastU with the description's lastupdatetime as text, so 1600 against
     * "1600" gives false.
     */
    public boolean needResourceUpdate(long lastU){
        CityResources cityResource = KMApplication.getInstance().getCityManager();
        boolean enableForce = false;
        CityDescription desc = cityResource.loadCityDescription(cityName);
        if(desc!=null){
            enableForce = forceRefresh;
        }else{
            return true;
        }
        return (desc==null)||enableForce||( desc!=null&&!desc.getLastupdatetime().equals(String.valueOf(lastU)));
    }
}
