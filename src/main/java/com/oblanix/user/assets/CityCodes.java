/*
 * Maps city names, in Chinese or English, to short city codes and maps codes back to names. Two
 * insertion-ordered, read-only maps are built once when the class loads, with the cities in the
 * same order in both. Several names share one code, so the reverse lookups return the first
 * matching name in that order.
 */
package com.oblanix.user.assets;

import android.text.TextUtils;

import com.oblanix.user.common.AppUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

@Deprecated
public class CityCodes {

	public static final Map<String,String>  cityCodesZh;
	public static final Map<String,String>  cityCodesEn;
	static{
	    Map<String, String> aMap = new LinkedHashMap<String, String>();
	        aMap.put("北京市", "BJ");
	        aMap.put("上海市", "SH");
	        aMap.put("广州市", "GZ");
	        // Three names in each map share the code GZ, so a lookup from code to name has more
	        // than one candidate.
	        aMap.put("广州/佛山", "GZ");
	        aMap.put("深圳市", "SZ");
	        aMap.put("佛山市", "GZ");
	        aMap.put("东莞市", "DOG");
	        aMap.put("中山市", "ZHS");
	        aMap.put("惠州市", "HIZ");
	        cityCodesZh = Collections.unmodifiableMap(aMap);
	        
	        Map<String, String> empMap = new LinkedHashMap<String, String>();
	        empMap.put("Beijing", "BJ");
	        empMap.put("Shanghai", "SH");
	        empMap.put("Guangzhou", "GZ");
	        empMap.put("Guangzhou/Foshan", "GZ");
	        empMap.put("Shenzhen", "SZ");
	        empMap.put("Foshan", "GZ");
	        empMap.put("Dongguan", "DOG");
	        empMap.put("Zhongshan", "ZHS");
	        empMap.put("Huizhou", "HIZ");
	        cityCodesEn = Collections.unmodifiableMap(empMap);
	}
	
	public static  String getCityCode(String cityName){
		String cityCode="";
		cityCode = cityCodesZh.get(cityName);
		// An English name misses the Chinese map and is found in the second one; a null or unknown
		// name, such as "Wuhan", ends as "other".
		if(TextUtils.isEmpty(cityCode)){
			cityCode = cityCodesEn.get(cityName);
		}
		if(TextUtils.isEmpty(cityCode)){
			return "other";
		}
		return cityCode;
	}
	
	public static String findCityNameByCode(String cityCode){
		String cityName = null;
		Iterator<String> iter = cityCodesZh.keySet().iterator();
	    while (iter.hasNext()) {
	    	String key = iter.next();
	    	// The match ignores case, so "gz" finds "广州市", the first of the three GZ keys; a null
	    	// or unknown code returns null.
	    	if(cityCodesZh.get(key).equalsIgnoreCase(cityCode)){
	    		cityName = key;
	    		break;
	    	}
	    }
	    return cityName;
	}
	
	public static String findLocalizedCityName(String cityCode){
		String cityName = null;
		String lang=AppUtils.getLanguage();
		// Only the language strings zh_HK, zh_CN and zh_TW get Chinese names; every other string
		// gets English ones, where GZ yields "Guangzhou".
		if(lang.equals("zh_HK") || lang.equals(Locale.CHINA.toString()) || lang.equals(Locale.TAIWAN.toString())){
			Iterator<String> iter = cityCodesZh.keySet().iterator();
		    while (iter.hasNext()) {
		    	String key = iter.next();
		    	if(cityCodesZh.get(key).equalsIgnoreCase(cityCode)){
		    		cityName = key;
		    		break;
		    	}
		    }
		}else{
			Iterator<String> iter = cityCodesEn.keySet().iterator();
		    while (iter.hasNext()) {
		    	String key = iter.next();
		    	if(cityCodesEn.get(key).equalsIgnoreCase(cityCode)){
		    		cityName = key;
		    		break;
		    	}
		    }
		}
	    return cityName;
	}
	
	//查询城市对应的英文简称
	public static String[] getCityCodes(){
		// Holds one entry per city name, so codes repeat: nine entries, with GZ appearing three
		// times.
		String[] cityCodes = new String[cityCodesZh.size()];
		Iterator<String> iter = cityCodesZh.keySet().iterator();
		int i = 0;
	    while (iter.hasNext()) {
	    	String key = iter.next();
	    	cityCodes[i] = cityCodesZh.get(key);
	    	i++;
	    }
	    return cityCodes;
	}
	
}
