/*
 * Loads the bundled city table from City/city.json once and answers lookups by city short name:
 * localized names, country code and coordinates. Each entry is a JSON object keyed by short name,
 * holding keys such as name.<language>, country_code and location. Single-city lookups catch JSON
 * errors and return an empty string. When the application reports the Foshan flag, name lookups
 * use FOS instead of the given short name.
 */
package com.oblanix.user.assets;

import android.content.Context;
import android.util.Log;

import com.oblanix.user.KMApplication;
import com.oblanix.user.common.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CityLoader {

	private static CityLoader instance;
	JSONObject cityJson;
	String selectedCity;
	private static final String CITY_DIR = "City"; //城市资源文件夹
	private final String cityJsonPath = CITY_DIR + "/city.json";

	/**
	 * Lines are joined without separators, which JSON parsing tolerates; on a read or parse error
	 * cityJson stays null.
	 */
	public CityLoader(Context context) {
		String cityJsonStr = null;
		try {
			InputStream is = context.getAssets().open(cityJsonPath);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));
			String line;
			StringBuilder builder = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
			cityJsonStr = builder.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (cityJsonStr != null)
			try {
				cityJson = new JSONObject(cityJsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Lazily creates one shared instance; the context matters only on the first call, and creation
	 * is not synchronized.
	 */
	public static CityLoader getInstance(Context context) {
		if (instance == null)
			instance = new CityLoader(context);
		return instance;
	}

	/**
	 * 获取城市名称
	 * */
	public String getCityName(String type, String cityShortName) {
		String cityName = "";
		// The Foshan override replaces any requested city, so for example type zh reads the FOS
		// entry's name.zh.
		if (KMApplication.getInstance().getIsFoshan())
			cityShortName = "FOS";
        try {
            cityName = cityJson.getJSONObject(cityShortName).optString("name."+ type,
                    "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cityName;
    }
// 获取当前城市名称
public String getCurrentCityName() {
	String currentCityShortName = KMApplication.getInstance().getCityShortName();
	String language = AppUtils.getCurrentLanguage();
	String cityName = "";
	if (KMApplication.getInstance().getIsFoshan())
		currentCityShortName = "FOS";
	try {
		cityName = cityJson.getJSONObject(currentCityShortName).optString("name." + language, "");
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return cityName;
}
	/**
	 * 获取城市所属国家代码
	 * */
	public String getCountryCode(String cityShortName) {
		// No Foshan override applies here; a missing city key logs an error and returns empty, and
		// a missing country_code also gives empty through optString.
		String region = "";
		try {
			region = cityJson.getJSONObject(cityShortName).optString("country_code");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("City", "不存在城市短名");
		}
		return region;
	}
	/**
	 * 获取城市经纬度
	 * */
	public String getCityLocation(String cityShortName) {
		String cityLocation = "";
		try {
			JSONObject citySubJson = cityJson.getJSONObject(cityShortName);
			// Puts longitude first, so longitude 10.5 and latitude 20.25 give "10.5,20.25"; a
			// missing location object yields an empty string.
			cityLocation = citySubJson.getJSONObject("location").optString("longitude") + "," + citySubJson.getJSONObject("location").optString("latitude");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("City", "不存在城市短名");
		}
		return cityLocation;
	}

	/**
	 * 获取所有城市名称
	 * */
	public ArrayList<String> getAllCityNames() {
		String language = AppUtils.getCurrentLanguage();
		Iterator<String> iterCityShortName = cityJson.keys();
		ArrayList<String> cityNames = new ArrayList<String>();
		while (iterCityShortName.hasNext()) {
			String shortName = iterCityShortName.next();
			try {
				// opt returns null for a city lacking the current language's name, so the list can
				// contain nulls, and its order follows the JSONObject key iteration.
				cityNames.add((String) cityJson.getJSONObject(shortName).opt("name." + language));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return cityNames;
    }

}
