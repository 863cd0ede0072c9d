/*
 * Wraps a shop's goods as an array of ShopGoodsGroup, one group per element of the "data" array in
 * response order. getGoodsItemsByIndex looks groups up by position.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopGoodsList extends BaseEntity {
	
	/**
	 * Null until setShopGoodGroup stores an array, which parse does only after every group has
	 * been read.
	 */
	private ShopGoodsGroup[] goodsGroup;
	
	  public void setShopGoodGroup(ShopGoodsGroup[] goodsGroup){
	    	this.goodsGroup = goodsGroup;
	    }
	    
	    public ShopGoodsGroup[] getGoodsGroup(){
	    	return this.goodsGroup;
	    }

	    /**
	     * Only the upper bound is checked, so a negative index throws
	     * ArrayIndexOutOfBoundsException. Returns null while goodsGroup is not set.
	     */
	    public ShopGoodsGroup getGoodsItemsByIndex(int index){
	    	if(goodsGroup != null && index < goodsGroup.length)
	    		return goodsGroup[index];
	    	else
	    		return null;
	    }
	
    /**
     * A missing "data" array or a non-object element throws inside the try. The catch still
     * returns the list, with goodsGroup left null, so getGoodsItemsByIndex then returns null for
     * any index.
     */
    public static ShopGoodsList parse(JSONObject jsonObj) throws JSONException {
    	ShopGoodsList goodsItem = null;
    	try{
	    	goodsItem = new ShopGoodsList();
	    	JSONArray jsonArray = jsonObj.getJSONArray("data");
	    	
	    	// Its length matches the JSON array, so group positions equal element positions; with
	    	// three elements, index 2 is the last valid one.
	    	ShopGoodsGroup[] groups = new	ShopGoodsGroup[jsonArray.length()];
	    	for(int index = 0; index< groups.length; index++){
	    			ShopGoodsGroup itemGroup = ShopGoodsGroup.parse(jsonArray.getJSONObject(index));
	    			groups[index] = itemGroup;
	    	}
	    	
	    	goodsItem.setShopGoodGroup(groups);

    	}catch(Exception e){
    		e.printStackTrace();
    	}

        return goodsItem;
    }
}
