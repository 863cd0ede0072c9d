/*
 * Maps four fixed Chinese city names to two-letter codes and back. The table is built once in a
 * static block, keeps insertion order through the LinkedHashMap and is wrapped read-only, and all
 * three lookups read it.
 */
package com.oblanix.user.city;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 类说明:获取已开通城市和城市简写工具类
 */
public class CitysName {
	
	/**
	 * Insertion order fixes the order of the array from getLocalSupportCityNames: GZ, SH, BJ, SZ.
	 */
	public static final Map<String, String> cityMap;
	static {  
		Map<String, String> aMap = new LinkedHashMap<String, String>();  
		aMap.put("广州市", "GZ");  
		aMap.put("上海市", "SH");  
		aMap.put("北京市", "BJ");  
		aMap.put("深圳市", "SZ");  
		cityMap = Collections.unmodifiableMap(aMap); 
	}
	
	/**
	 * 根据城市名获取简写
	 * @param name
	 * @return
	 */
	public static String getCityShortName(String name){
		String shortName = cityMap.get(name);
		if(shortName == null)
		{
			// Unknown names, and a null name, give "other" instead of null.
			shortName = "other";
		}
		return shortName;
	}
	
	/**
	 * 根据城市简写获取全城市名
	 * @param shortName
	 * @return
	 */
	public static String getCityName(String shortName){
		String cityName = null;
		for (String key : cityMap.keySet())
		{
			String val = cityMap.get(key);
			// The match ignores case, so "gz" gives "广州市"; when nothing matches, including a null
			// shortName, the result stays null.
			if(val.equalsIgnoreCase(shortName))
			{
				cityName = key;
				break;
			}
		}
		return cityName;
	}
	
	/**
	 * 获取所有已开通的城市简写名称集合
	 * @return
	 */
	public static String[] getLocalSupportCityNames(){
		String[] shortCityName = new String[cityMap.size()];
		int i = 0;
		for (String key : cityMap.keySet()) {
		
			String val = cityMap.get(key);
			shortCityName[i] = val;
			i++;
		}
		return shortCityName;
		
	}
	
	
	
}
