/*
 * Loads the asset City/city.json into one JSON object keyed by city short name and answers lookups
 * of a city's localized name, country code, coordinates and the list of names in the app language.
 * getInstance keeps the first instance in a static field, so the context passed in later calls is
 * ignored. If the file can't be read or parsed, mJsonData stays null.
 */
package com.oblanix.user.city;

import android.content.Context;

import com.oblanix.user.common.AppUtils;
import com.umeng.socialize.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class City {

    final private String file_path = "City/city.json";
    JSONObject mJsonData = null;
    String mLanguge;
    private static City mCity = null;
    public City(Context context) {
        
        //Read and parse out the file json
        String jString = null;
        StringBuilder buf = new StringBuilder();
        
        try {
            InputStream json = context.getAssets().open(file_path);
            // Read as UTF-8. readLine drops the line breaks, so lines are joined with no
            // separator.
            BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;

            while((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
            jString = buf.toString();
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // jString stays null when reading failed, and mJsonData then stays null.
        if(jString != null){
            
            try{
                mJsonData = new JSONObject(jString);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static City getInstance(Context context){
        
        if(mCity == null){
            mCity = new City(context);
        }
        
        return mCity;
    }
    
    /**
     * 通过城市缩写得到名字
     */
    public String getCityName(String language, String cityShortName){
        
        String name = "";
        JSONObject data;
        
        try {
            data = mJsonData.getJSONObject(cityShortName);
            // With language "en" this reads key "name.en". A missing short name, or one whose
            // value isn't an object, is caught and gives "".
            name = data.optString("name." + language, "");
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return name;
    }
    
    public String getCityCountryCode(String cityShortName){
        
        String code = "";
        
        try {
            // A missing short name logs an error and gives "". A missing country_code also gives
            // "" through optString.
            code = mJsonData.getJSONObject(cityShortName).optString("country_code");
            
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("不存在城市短名");
        }
        
        return code;
    }
    
    public String getCityCoord(String cityShortName){
        
        String coord = "";
        JSONObject data;
        String lon, lat;
        
        try {
            data = mJsonData.getJSONObject(cityShortName);
            lon = data.getJSONObject("location").optString("longitude");
            lat = data.getJSONObject("location").optString("latitude");
            // Longitude "121.5" and latitude "31.2" give "121.5,31.2". Absent fields give ",", and
            // a missing city or location object gives "".
            coord = lon + "," + lat;
            
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("不存在城市短名");
        }
        
        return coord;
    }
    
    public ArrayList<String> getCityList(){
        
        String lan = AppUtils.getLanguage();
        // Order follows the object's key iteration, not any sort. A city without a name in the
        // language adds null to the list.
        Iterator<String> it = mJsonData.keys();
        String key;
        ArrayList<String> list = new ArrayList<String>();
        
        while (it.hasNext()){
            key = it.next();
            
            try {
                String city = (String) mJsonData.getJSONObject(key).opt("name." + lan);
                list.add(city);
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        return list;
    }
}
