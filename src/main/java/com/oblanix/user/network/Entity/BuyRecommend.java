/*
 * Groups recommended shops and products into titled sections for a selection list. parse walks the
 * server object in a fixed order: recommended merchants, then recommended products, then each
 * category. It calls parseItem for every non-empty array, so the returned list holds sections only
 * for groups that have entries. parseItem turns each JSON element into a BeanSelect, and isProduct
 * decides which keys feed which BeanSelect fields.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyRecommend  extends BaseEntity {
    private String title;
    private String id;
    /**
     * Section ids for the two fixed recommendation groups. Category sections use the server's
     * category id instead.
     */
    public final static String RSHOP = "RSHOP";
    public final static String RPRODUCT ="RPRODUCT";
    private boolean isProduct;
    private List<BeanSelect> item;

    public BuyRecommend() {
        //没有参数的空构造函数
    }

    public BuyRecommend(String title, String id, boolean isProduct) {
        this.title = title;
        this.id = id;
        this.isProduct = isProduct;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<BeanSelect> getItem() {
        return item;
    }

    public void setItem(List<BeanSelect> item) {
        this.item = item;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isProduct() {
        return isProduct;
    }

    public void setProduct(boolean isProduct) {
        this.isProduct = isProduct;
    }

    /**
     * Every element must carry name, id and photo, and product elements must also carry
     * merchant_id. For a merchant, id goes to the BeanSelect id. For a product, the product id
     * goes to id_child and merchant_id goes to id, so the BeanSelect id names a merchant in both
     * cases.
     */
    private static BuyRecommend parseItem(JSONArray jsonArray, String title, String id, boolean isProduct ) throws JSONException {

        BuyRecommend entity = new BuyRecommend(title, id, isProduct);

        int length = jsonArray.length();
        List<BeanSelect> item = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            BeanSelect beanSelect = new BeanSelect();
            if (!isProduct) {
                beanSelect.setName(jsonArray.getJSONObject(i).getString("name"));
                beanSelect.setId(jsonArray.getJSONObject(i).getString("id"));
                beanSelect.setUrl(jsonArray.getJSONObject(i).getString("photo"));
            }else {
                beanSelect.setName(jsonArray.getJSONObject(i).getString("name"));
                beanSelect.setId_child(jsonArray.getJSONObject(i).getString("id"));
                beanSelect.setId(jsonArray.getJSONObject(i).getString("merchant_id"));
                beanSelect.setUrl(jsonArray.getJSONObject(i).getString("photo"));
            }
            item.add(beanSelect);

        }

        entity.setItem(item);

        return entity;
    }

    /**
     * recommend_merchant, recommend_product and category are all required arrays. The first two
     * sections take their titles from string resources. Example: one merchant, no products, and
     * three categories of which one has an empty merchant_list give three sections: the merchant
     * section followed by two category sections.
     */
    public static List<BuyRecommend> parse(JSONObject res) throws JSONException {

        List<BuyRecommend> entity = new ArrayList<>();

        JSONArray recommendShopArray = res.getJSONArray("recommend_merchant");
        if (recommendShopArray.length() > 0){
            entity.add(parseItem(res.getJSONArray("recommend_merchant"), KMApplication.getInstance().getString(R.string.recommend_merchant), RSHOP, false));
        }
        JSONArray recommendProduct = res.getJSONArray("recommend_product");
        if (recommendProduct.length() > 0){
            entity.add(parseItem(res.getJSONArray("recommend_product"), KMApplication.getInstance().getString(R.string.recommend_product), RPRODUCT, true));
        }
        JSONArray categoryArray = res.getJSONArray("category");

        int length = categoryArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject obj = categoryArray.getJSONObject(i);
            // Each category needs a merchant_list array, a name and an id. Categories with an
            // empty list are skipped.
            if (obj.getJSONArray("merchant_list").length() > 0){
                entity.add(parseItem(obj.getJSONArray("merchant_list"), obj.getString("name"), obj.getString("id"), false));
            }
        }

        return entity;

    }
}
