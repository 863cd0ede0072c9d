/*
 * Loads a JSON array of countries from an app asset once, then serves a display list and a code
 * lookup. A position in the display list is the same index that getCountryCode takes. getInstance
 * caches the first instance it builds.
 */
package com.oblanix.user.assets;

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

/**
 * @description 获取国家信息
 */

public class CountryCodes {

    String assetPath = "City/country.json";

    /**
     * Null if the asset can't be read or parsed; otherwise it holds one object per array element,
     * in file order.
     */
    JSONObject[] countries;

    private static CountryCodes instance;

    public CountryCodes(Context context){
        String assetJSON = null;
        StringBuilder contentBuilder = new StringBuilder();
        try {
            InputStream  asset = context.getAssets().open(this.assetPath);
            BufferedReader bfReader = new BufferedReader(new InputStreamReader(asset,"UTF-8"));
            String line=null;
            // Lines are joined without separators, which the JSON parser accepts because
            // whitespace between tokens is optional.
            while ((line=bfReader.readLine())!=null) {
                contentBuilder.append(line);
            }
            bfReader.close();
            assetJSON = contentBuilder.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if(assetJSON != null){
                JSONArray jsonArray = new JSONArray(assetJSON);
                countries = new JSONObject[jsonArray.length()];
                for(int i = 0,j = countries.length;i < j;i++){
                    // The cast requires every array element to be a JSON object.
                    countries[i] = (JSONObject)jsonArray.get(i);
                }
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The context of the first call builds the instance; contexts passed later are ignored.
     */
    public static CountryCodes getInstance(Context context){
    	if(instance==null)
    		instance = new CountryCodes(context);
    	return instance;
    }

    public List<String> getCountryDisplayList(String langCode){
        List<String> codesList = new ArrayList<String>();
        for(int i = 0,j = countries.length;i < j;i++){
            JSONObject obj = countries[i];
            // Reads the key "name." plus langCode, for example "name.en"; a missing name gives ""
            // and a missing code gives 0, so an entry with neither shows "(+0)".
            String countryName = obj.optString("name."+langCode, "");
            int countryCode = obj.optInt("code", 0);
            codesList.add(countryName+"(+"+countryCode+")");
        }
       return codesList;
    }
    
    /**
     * 通过国家列表组件选项获得国家代码
     */
    public int getCountryCode(int index){
    	int code = 0;
    	// An index past the end returns 0 instead of reading outside the array.
    	if(index < countries.length){
    		code = countries[index].optInt("code", 0);
    	}
    	return code;
    }
    

}
