/*
 * Loads a JSON array of country objects from an app asset once, through a lazily created shared
 * instance, and serves display strings and dialing codes by list position. The constructor reads
 * the whole file as UTF-8 into one string and parses it into mCountrys. getCountryArray and
 * getCode both index that same array, so a position in the returned list maps straight to its code
 * in getCode.
 */
package com.oblanix.user.city;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Country {	

	/**
	 * Relative path inside the app's assets folder, opened through the AssetManager rather than
	 * the file system.
	 */
	String file_path = "City/country.json";
	JSONObject[] mCountrys; 
	private static Country mCountry;
	
	public Country(Context context)
	{
		String jString = null;
		StringBuilder buf=new StringBuilder();    
        InputStream json;   
		try
		{
			json = context.getAssets().open(file_path);  
			//获得InputStream 对象    
            BufferedReader in=new BufferedReader(new InputStreamReader(json,"UTF-8"));    
            String line;    
                
            while ((line=in.readLine()) != null)
            {    
                  buf.append(line);    
            }  
            in.close();
            jString = buf.toString();    
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// After a read error jString stays null, so parsing is skipped and mCountrys is left
		// unset.
		if (jString != null)
		{
			try
			{
				JSONArray jArray = new JSONArray(jString);
				int len = jArray.length();
				mCountrys = new JSONObject[len];
				for (int i = 0; i < len; i++)
				{
					mCountrys[i] = (JSONObject)jArray.get(i);
				}
			}catch (JSONException e)
			{
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * The context from the first call builds the instance; contexts passed on later calls are
	 * ignored.
	 */
	public static Country getInstance(Context context)
	{
		if (mCountry == null)
		{
			mCountry = new Country(context);
		}
		return mCountry;
	}
	
	/**
	 * @param local language suffix of the "name." key
	 * @return country names with their dialing codes
	 */
	public List<String> getCountryArray(String local)
	{
		int len = mCountrys.length;
		List<String> countryArray = new ArrayList<String>();
		for (int i = 0; i < len; i++)
		{
			// Missing keys fall back to defaults: for local "en", an entry with code 86 and no
			// "name.en" gives "(+86)".
			countryArray.add(mCountrys[i].optString("name." + local, "") + "(+" + mCountrys[i].optInt("code", 0) + ")");
		}
		
		return countryArray;
	}
	
	public int getCode(int index)
	{
		// An index at or past the end returns 0, the same value as an entry with no "code".
		if (index < mCountrys.length)
		{
			return mCountrys[index].optInt("code", 0);
		}else
		{
			return 0;
		}
	}
}
