/*
 * Shows one product's details and lets the user pick a quantity to add to, update in, or remove
 * from the locally cached cart. When the view is built, it reads "product_id" from the arguments
 * and looks up any existing cart entry to seed the count and the cart button state. It then
 * requests the product details, and the success listener parses them into mProduct and fills the
 * views. shopCount changes mCount and relabels the cart button by comparing it with mOldCount.
 * onClick saves or removes the cart entry through ShopDataCache and pops back. Requests tagged
 * with TAG are cancelled when the view is destroyed.
 */
package com.oblanix.user.ui.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.CurrencyFormat;
import com.oblanix.user.cache.ShopDataCache;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.ShopProduct;
import com.oblanix.user.network.Entity.ShoppingCart;
import com.oblanix.user.network.ImageLoader2;
import com.oblanix.user.network.VolleyRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 *
 */
public class ProductsDetailFragment extends EMallBaseFragment implements View.OnClickListener{

	/**
	 * Used as the request tag both for the detail request and for cancelling it in onDestroyView.
	 */
	private final static String TAG = "ProductsDetailFragment";
	private Context mContext;
	private TextView tv_product,tv_price,tv_former_price,tv_detail,tv_counts,btn_add_shoppingcart_txt;
	private ImageView btn_add,btn_reduce,img_product;
	private View btn_add_shoppingcart;
	private TextView mTag_text;
	private ShopProduct mProduct;
	/**
	 * True only when the cart already held a positive quantity for this product at view creation;
	 * it selects which branch of shopCount runs.
	 */
	private boolean hasAddCar = false;//购物车里是否已经有 了
	/**
	 * The quantity shown in tv_counts; onClick reads the same value back from that text.
	 */
	private int mCount = 0;
	/**
	 * The quantity found in the cart at view creation, or 0 if there was none; it lets shopCount
	 * detect a return to the stored amount.
	 */
	private int mOldCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext =  getActivity();

		View view = inflater.inflate(R.layout.fragment_product_detail, container, false);
		initUI(view);

		return view;
	}

	private void initUI(View view) {
		tv_product = (TextView) view.findViewById(R.id.tv_product);
		tv_price = (TextView) view.findViewById(R.id.tv_price);
		tv_former_price = (TextView) view.findViewById(R.id.tv_former_price);
		tv_detail = (TextView) view.findViewById(R.id.tv_detail);
		tv_counts = (TextView) view.findViewById(R.id.tv_counts);
		btn_add_shoppingcart_txt = (TextView) view.findViewById(R.id.btn_add_shoppingcart_txt);
		btn_add_shoppingcart = view.findViewById(R.id.btn_add_shoppingcart);
		btn_add = (ImageView) view.findViewById(R.id.btn_add);
		btn_reduce = (ImageView) view.findViewById(R.id.btn_reduce);
		img_product = (ImageView) view.findViewById(R.id.img_product);
		mTag_text = (TextView) view.findViewById(R.id.tag_text);
		
		btn_add.setOnClickListener(this);
		btn_reduce.setOnClickListener(this);
		btn_add_shoppingcart.setOnClickListener(this);

		// Requires arguments carrying "product_id"; the same key is read again in onClick when
		// removing.
		String productId = getArguments().getString("product_id");
		ShoppingCart cart = ShopDataCache.getInstance().getCartByProductId(mContext.getApplicationContext(), productId);
		// A cart entry with zero items is treated the same as no entry.
		if (cart!=null && cart.getNumbers()>0) {
			hasAddCar = true;
			// For example, a cart holding 3 sets both counts to 3, and the button stays disabled
			// as "already in cart" until the count changes.
			mOldCount  = mCount = cart.getNumbers();
			tv_counts.setText(String.valueOf(mCount));
		}

		if (hasAddCar) {
			btn_add_shoppingcart_txt.setText(getResources().getString(R.string.already_in_shopcart));
			btn_add_shoppingcart.setEnabled(false);
			btn_add_shoppingcart.setClickable(false);
		} else {
			btn_add_shoppingcart_txt.setText(getResources().getString(R.string.add_goods_in_shopcart));
			// A product not yet in the cart starts at 1 so it can be added straight away, while
			// mOldCount stays 0.
			mCount = 1;
			tv_counts.setText(String.valueOf(mCount));
		}

		// The progress dialog is dismissed by both the success and the error listener.
		dialogShow();
		KMApplication.getInstance().getProductDetail(TAG, mContext.getApplicationContext(), productId,
				reqSuccessListener(), reqErrorListener());

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_reduce:
				shopCount(false);
				break;
			case R.id.btn_add:
				shopCount(true);
				break;
			case R.id.btn_add_shoppingcart:
				// A count of 0 can only be submitted for a product already in the cart, because
				// the other branch of shopCount disables the button at 0, so it means removing the
				// entry.
				if (mCount == 0) {
					if (!ShopDataCache.getInstance().removeCart(mContext.getApplicationContext(), getArguments().getString("product_id"))) {
						ToastUtils.showMessageOnce(mContext, getString(R.string.delete_fail));
					}
				} else {
					ShoppingCart cartItem = new ShoppingCart();
					// mProduct is only set after a successful detail response; until then the
					// click does nothing and the page stays open.
					if (mProduct == null) {
						break;
					}
					// The quantity comes from tv_counts, which shopCount keeps equal to mCount.
					cartItem.setShoppingCartItem(mProduct.getProduct_id(),mProduct.getMerchantId(),mProduct.getCategory_id(),mProduct.getCategory(),
							mProduct.getName(), mProduct.getPhoto(), mProduct.getWeight() ,mProduct.getPrice(),mProduct.getOriginal_price(),
							mProduct.getTag(),mProduct.getTagText(),Integer.valueOf(tv_counts.getText().toString()),mProduct.getMerchantName());
					ShopDataCache.getInstance().saveCart(mContext.getApplicationContext(), cartItem);

				}
				// The fragment pops back after a save or a removal attempt, even when the removal
				// failed and a toast was shown.
				popBack();
				break;
			default:
				break;

		}
	}

	/**
	 * Increases or decreases the selected quantity and updates the cart button state.
	 *
	 * @param add
	 */
	private void shopCount(boolean add) {
		// Example with mOldCount 3: add gives 4, labelled "update amount" and enabled; reducing
		// back to 3 gives "already in cart" and disabled; reducing to 0 gives "delete" and
		// enabled. The count never goes below 0.
		if (hasAddCar) { //添加过购物车的
			if (add) {
				mCount++;
			} else {
				if (mCount > 0) {
					mCount--;
				} else if (mCount == 0) {
					btn_add_shoppingcart.setEnabled(false);
					btn_add_shoppingcart.setClickable(false);
				}
			}

			if (mCount == 0) {
				btn_add_shoppingcart_txt.setText(getResources().getString(R.string.delete));
				btn_add_shoppingcart.setEnabled(true);
				btn_add_shoppingcart.setClickable(true);
			} else if (mCount == mOldCount && mOldCount != 0) {
				btn_add_shoppingcart_txt.setText(getResources().getString(R.string.already_in_shopcart));
				btn_add_shoppingcart.setEnabled(false);
				btn_add_shoppingcart.setClickable(false);
			} else {
				btn_add_shoppingcart_txt.setText(getResources().getString(R.string.update_amount));
				btn_add_shoppingcart.setEnabled(true);
				btn_add_shoppingcart.setClickable(true);
			}
		} else {
			// For a product not in the cart, the label stays "add to cart". The button is enabled
			// for any positive count and disabled when the count drops to 0, so 1 reduced once
			// disables it.
			if (add) {
				mCount++;
				btn_add_shoppingcart.setEnabled(true);
				btn_add_shoppingcart.setClickable(true);
			} else {
				if (mCount > 0) {
					mCount--;
					btn_add_shoppingcart.setEnabled(true);
					btn_add_shoppingcart.setClickable(true);
					if (mCount == 0) {
						btn_add_shoppingcart.setEnabled(false);
						btn_add_shoppingcart.setClickable(false);
					}
				}
			}
		}
		// Keeps the displayed number in step with mCount, since onClick parses this text.
		tv_counts.setText(mCount + "");
	}


	/**
	 * The response carries an int "error", where 0 means success with the product under "data".
	 * Any other value makes the quantity and cart buttons unclickable and passes the response to
	 * ResponseErrorHandler.
	 */
	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					dismissDialog();
					int iError = response.getInt("error");
					if(iError ==0){
						mProduct = ShopProduct.parse(response.getJSONObject("data"));
						setUI();
					} else {
						btn_add_shoppingcart.setClickable(false);
						btn_add.setClickable(false);
						btn_reduce.setClickable(false);
						ResponseErrorHandler.handleError(response, getActivity().getApplicationContext() , true);
					} 
				} catch (JSONException e) {
					// On a malformed response mProduct may stay null, so the cart button will not
					// save anything.
					dismissDialog();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * On a network failure the dialog is closed and a toast is shown; mProduct stays null.
	 */
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				ToastUtils.showMessageOnce(getActivity(), getResources().getString(R.string.network_error1));
			}
		};
	}


	private void setUI() {
		tv_product.setText(mProduct.getName());
		tv_detail.setText(mProduct.getContent());
		
		tv_price.setText(CurrencyFormat.getCurrencySymbol(mContext) + mProduct.getPrice());
		// Prices are compared as strings. When they differ, for example "8.00" against "10.00",
		// the current price turns red and the original is shown struck through.
		if(mProduct.getPrice().equals(mProduct.getOriginal_price())){
			tv_price.setTextColor(getResources().getColor(R.color.text_black));
		}
		else{
			tv_price.setTextColor(getResources().getColor(R.color.red_light));
			tv_former_price.setVisibility(View.VISIBLE);
			tv_former_price.setText(CurrencyFormat.getCurrencySymbol(mContext) + mProduct.getOriginal_price());
			tv_former_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		
		// Only the text before the first comma is shown, so a tag text of "a,b" displays "a".
		if (mProduct.getTag()!=null && mProduct.getTag().length() > 0) {
			if(mProduct.getTagText().contains(",")){
				mTag_text.setText(mProduct.getTagText().substring(0, mProduct.getTagText().indexOf(",")));
			}else{
				mTag_text.setText(mProduct.getTagText());
			}
			mTag_text.setVisibility(View.VISIBLE);
		}
		// The photo URL is rewritten to a resized variant with "400" before loading, with a
		// placeholder shown meanwhile.
		String imgUrl = ImageUtils.getResizedUrl(KMApplication.getInstance(), mProduct.getPhoto(), "400");
		ImageLoader2.loadWithPlaceholder(mContext, imgUrl, img_product, R.drawable.image_bg_n);
	}

	@Override
	public void onDestroyView() {
		// Cancelling by TAG stops Volley from delivering the detail response to listeners that
		// would update views that no longer exist.
		VolleyRequestUtil.cancelRequestsByTag(TAG);
		super.onDestroyView();
	}
}
