/*
 * Shows a grid of merchants inside EMallActivity, loading them with one of four server requests
 * chosen from the fragment arguments. initUI builds the list and adapter, shows the loading dialog
 * and starts the request. The success listener for that request parses the reply into BeanSelect
 * items, appends them to shops and passes them to the adapter. A failure dismisses the dialog.
 * Tapping a cell opens ShopHomeFragment for that merchant, and destroying the view cancels pending
 * requests by TAG.
 */
package com.oblanix.user.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.BeanSelect;
import com.oblanix.user.network.Entity.ShopProduct;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.activity.EMallActivity;
import com.oblanix.user.ui.adapter.ShopTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopsFragment extends EMallBaseFragment implements
        AdapterView.OnItemClickListener {
    /**
     * Tag attached to every request started in initUI, and used in onDestroyView to cancel them
     * together.
     */
    private static final String TAG = "ShopsFragment";
    private ShopTypeAdapter mAdapter;
    /**
     * Read by position in onItemClick, so its order has to match what the adapter shows. The
     * success listeners only append to it, and initUI replaces it with a new list each time the
     * view is created.
     */
    private List<BeanSelect> shops;// 商户列表
    private GridView shopList;// 商户列表控件
    private Context mContext;

    /**
     * Title text taken from the first item of a recommended, scene or tag reply. It becomes the
     * action bar title and is passed on as the tag argument when a shop is opened from a
     * product_tag list. It stays null when no reply sets it.
     */
    String product_tag_words;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be an EMallActivity, since it is cast here for the title and in
        // onItemClick for switching fragments.
        mContext = getActivity();
        ((EMallActivity) getActivity()).setActionBarTitle(getString(R.string.service_name_shopper));
        View view = inflater.inflate(R.layout.fragment_shops, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        shops = new ArrayList<>();
        mAdapter = new ShopTypeAdapter(mContext, 2);
        shopList = (GridView) view.findViewById(R.id.v_shops);
        shopList.setAdapter(mAdapter);
        shopList.setOnItemClickListener(this);
        // The dialog is opened before the request, and each success and error listener dismisses
        // it first.
        dialogShow();
        // Arguments are checked in priority order: scene_tag, then product_tag, then shoptype_id
        // equal to RSHOP, else a plain list by shoptype_id. For example, a bundle holding both
        // scene_tag and product_tag only starts the scene request. The fragment must be created
        // with an arguments bundle.
        if (getArguments().containsKey("scene_tag")) {
            KMApplication.getInstance().getShopSceneList(TAG, mContext, getArguments().getString("scene_tag"), "1", "100",
                    reqRecSuccessListener(), errorListener());
        } else if (getArguments().containsKey("product_tag")) {
            KMApplication.getInstance().getShopProductTagList(TAG, mContext, getArguments().getString("product_tag"), "1", "100",
                    reqRecSuccessListener(), errorListener());
        } else if (getArguments().containsKey("shoptype_id") && getArguments().getString("shoptype_id").equals("RSHOP")) {
            //获取推荐商户列表
            KMApplication.getInstance().getShopRecList(TAG, mContext, "1", "100",
                    reqRecSuccessListener(), errorListener());
        } else {
            // Only this branch uses reqSuccessListener, because this reply nests the merchants
            // under data.list. The other three replies put the array directly under data.
            KMApplication.getInstance().getShopList(TAG, mContext, getArguments().getString("shoptype_id"), "1", "100",
                    reqSuccessListener(), errorListener());
        }
    }

    /**
     * 返回正确结果
     */
    public Response.Listener<JSONObject> reqSuccessListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handleShopList(response);

            }

            /**
             * 处理商户列表信息
             */
            public void handleShopList(JSONObject response) {
                try {
                    dismissDialog();
                    int err = response.getInt("error");
                    // Any error value other than 0 goes to ResponseErrorHandler and nothing is
                    // parsed.
                    if (err == 0) {
                        JSONObject data = response.getJSONObject("data");
                        JSONArray shopArray = data.getJSONArray("list");
                        for (int j = 0; j < shopArray.length(); j++) {
                            BeanSelect b = BeanSelect.parse(shopArray.getJSONObject(j));
                            shops.add(b);
                        }
                        mAdapter.update(shops);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ResponseErrorHandler.handleError(response, getActivity(), true);
                    }
                } catch (JSONException e) {
                    // A malformed reply only dismisses the dialog and logs the trace. Items parsed
                    // before the failure stay in shops, but the adapter is not updated.
                    dismissDialog();
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 返回正确结果
     */
    public Response.Listener<JSONObject> reqRecSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleRecShopList(response);
            }

            /**
             * 处理商户列表信息
             */
            public void handleRecShopList(JSONObject response) {
                try {
                    dismissDialog();
                    int err = response.getInt("error");
                    if (err == 0) {
                        JSONArray shopArray = response.getJSONArray("data");
                        // An empty array leaves the grid empty and the title unchanged.
                        if (shopArray.length() > 0) {
                            for (int j = 0; j < shopArray.length(); j++) {
                                BeanSelect b = BeanSelect.parse(shopArray.getJSONObject(j));
                                shops.add(b);
                            }
                            if(shopArray.getJSONObject(0).has("product_tag_text")){
                                product_tag_words = shopArray.getJSONObject(0).getString("product_tag_text");
                                ((EMallActivity)getActivity()).setActionBarTitle(product_tag_words);
                            }
                            // This field is checked after product_tag_text, so when the first item
                            // has both, user_sence_text wins as the title and as
                            // product_tag_words.
                            if(shopArray.getJSONObject(0).has("user_sence_text")){
                                product_tag_words = shopArray.getJSONObject(0).getString("user_sence_text");
                                ((EMallActivity)getActivity()).setActionBarTitle(product_tag_words);
                            }
                            mAdapter.update(shops);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ResponseErrorHandler.handleError(response, getActivity(), true);
                    }
                } catch (JSONException e) {
                    dismissDialog();
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 返回异常结果
     */
    public Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the dialog and shows network_error1 through
                // ToastUtils.showMessageOnce. Nothing is retried.
                dismissDialog();
                ToastUtils.showMessageOnce(getActivity(), getResources().getString(R.string.network_error1));
            }
        };
    }

    private ArrayList<ShopProduct> getTestData() {
        // 测试数据
        ArrayList<ShopProduct> shoppingcarProducts = new ArrayList<ShopProduct>();
        ShopProduct shopProduct;
        for (int i = 0; i < 4; i++) {
            shopProduct = new ShopProduct();
            shopProduct.setPhoto("http://dev.simg.example/2016/01/25/20160125175838674.jpeg@200w_1l.jpg");
            shopProduct.setProduct_id("384");
            shopProduct.setNums(1 + "");
            shoppingcarProducts.add(shopProduct);
        }
        return shoppingcarProducts;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes shops directly, which relies on the adapter having received this same
        // list.
        String id2 = shops.get(position).getId();
        Bundle bundle = new Bundle();
        bundle.putString("merchant_id", id2);
        // The tag is added only for product_tag lists, and it is null if no reply supplied a
        // title.
        if (getArguments().containsKey("product_tag"))
            bundle.putString("tag", product_tag_words);
        ((EMallActivity) mContext).switchFragment(new ShopHomeFragment(),
                "ShopHomeFragment", bundle, false);
    }

    @Override
    public void onDestroyView() {
        // Requests still tagged with TAG are cancelled before the view goes away, since every
        // listener here touches the dialog, the adapter or the activity.
        VolleyRequestUtil.cancelRequestsByTag(TAG);
        super.onDestroyView();
    }

}
