/*
 * Groups the goods of one category. parse reads the category id and name, builds one ShopGoodsItem
 * per entry of "product_list", and stores them as an array through setGoodsItem.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopGoodsGroup extends BaseEntity {
	
	private String id;
	private String name;
	/**
	 * Package-private, unlike the other fields; set only through setGoodsItem.
	 */
	ShopGoodsItem[] goodsItems;
	
	private void setGoodsItem(String id,String name,ShopGoodsItem[] goodsItems){
		this.id = id;
		this.name = name;
		this.goodsItems = goodsItems;
	}

    /**
     * An empty array is reported as null, so callers test for null rather than for length zero.
     */
    public ShopGoodsItem[] getShopGoodsItems(){
    	if(goodsItems == null || goodsItems.length <=0)
    		return null;
    	else
    		return this.goodsItems;
    }
    
    public String getId(){
    	return this.id;
    }
    
    public String getName(){
    	return this.name;
    }

	
    /**
     * The group is created before any reading, so the result is never null. A missing
     * "product_list" throws inside the try, and the group comes back with null fields. Each slot
     * holds whatever ShopGoodsItem.parse returns.
     */
    public static ShopGoodsGroup parse(JSONObject jsonObj) throws JSONException {
    	ShopGoodsGroup goodsItem = null;
    	try{
	    	goodsItem = new ShopGoodsGroup();
	    	String catId =jsonObj.optString("id", "");
	    	String catName = jsonObj.optString("name", "");
	    	//list
	    	JSONArray jsonArray = jsonObj.getJSONArray("product_list");
	    	// Sized to the JSON array, so position i in items matches position i in product_list.
	    	ShopGoodsItem[] items = new ShopGoodsItem[jsonArray.length()];
	    	for(int index =0; index < items.length; index++){
	    		items[index] = ShopGoodsItem.parse(jsonArray.getJSONObject(index));
	    	}
	    	goodsItem.setGoodsItem(catId, catName,items);

    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
        return goodsItem;
    }
}
