/*
 * Shows the cart grouped by merchant, totals the chosen merchant's items, and starts checkout for
 * them. onCreateView only builds views; updateData calls initData to rebuild the adapter rows from
 * ShopDataCache and then refreshes the total label. The adapter reports a merchant choice through
 * shopItemClick, which stores the id and rebuilds. The pay button joins that merchant's product
 * ids and may first warn about the merchant's stored time range. It then asks the server for stock
 * status; out-of-stock ids are kept and marked, otherwise gotoOrderConfirm hands the items to the
 * order screen or opens login.
 */
package com.oblanix.user.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.CurrencyFormat;
import com.oblanix.user.cache.ShopDataCache;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.ArithmeticUtil;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.ShoppingCart;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.activity.EMallActivity;
import com.oblanix.user.ui.activity.LoginActivity;
import com.oblanix.user.ui.adapter.ShoppingCartListAdapter;
import com.oblanix.user.ui.dialog.DialogSure;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class ShoppingCartFragment extends EMallBaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ShoppingCartListAdapter.ShopItemClick {
	private static final String TAG = "ShoppingCartFragment";

	/**
	 * Set in onCreateView; the network listeners check it for null before using it.
	 */
	private Context mContext;

	/**
	 * 购物车列表
	 */
	private ListView mListView;

	/**
	 * 总额
	 */
	private String mTotalAccount;

	/**
	 * 总额TextView
	 */
	private TextView mTvTotalAccount;

	/**
	 * 购物车数据是的adpter
	 */
	private ShoppingCartListAdapter mListAdapter;

	/**
	 * 购物车数据
	 */
	private ShoppingCart[] mShoppingCart;

	/**
	 * Holds the most recent business-time reminder dialog.
	 */
	DialogSure dialogSure;

	/**
	 * 无商品时布局容器
	 */
	private View mLayNoGoods;

	private ViewGroup mContainer;

	/**
	 * The chosen merchant; while it is empty, checkout is refused and the total stays 0.00.
	 */
	private String mMerchantId;

	/**
	 * The start and end parts of the merchant's stored "start-end" time string.
	 */
	private String[] mArryNotWorkTime;

	/**
	 * 缺货的商品
	 */
	private List<String> mSaleOffProductsList;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		((EMallActivity) getActivity()).setActionBarTitle("");
		mContainer = container;
		View view = inflater.inflate(R.layout.fragment_shoppingcart, container, false);
		// 下单按钮
		Button goPay = (Button) view.findViewById(R.id.gopay);
		mLayNoGoods = view.findViewById(R.id.lay_no_goods);
		goPay.setOnClickListener(this);
		mTvTotalAccount = (TextView) view.findViewById(R.id.total_account);

		mListView = (ListView) view.findViewById(R.id.shoppingcart);
		mListAdapter = new ShoppingCartListAdapter(mContext, this);
		mListView.setAdapter(mListAdapter);
		//购物车项长按
		mListView.setOnItemLongClickListener(this);
		mListView.setOnItemClickListener(this);
		return view;
	}

	public void setMerchantId(String merchantId) {
		mMerchantId = merchantId;
	}

	public String getMerchantId() {
		return mMerchantId;
	}

	/**
	 * 进入产品详细页面
	 *
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ShoppingCart cart = (ShoppingCart) mListAdapter.getItem(position);
		Bundle mBundle = new Bundle();
		mBundle.putString("product_id", cart.getProductId());
		((EMallActivity) mContext).switchFragment(new ProductsDetailFragment(), "ProductsDetailFragment", mBundle, false);
	}

	/**
	 * 删除
	 *
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long press, so onItemClick does not also run for it.
		final ShoppingCart item = (ShoppingCart) mListAdapter.getItem(position);
		CharSequence[] menu = {mContext.getString(R.string.delete)};
		longClickItemMenu(menu, item.getProductId());
		return true;
	}

	/**
	 * 长按菜单显示
	 */
	public void longClickItemMenu(CharSequence[] menu, final String productId) {
		new AlertDialog.Builder(mContext).setItems(menu, new DialogInterface.OnClickListener() {// 函数里的参数只有item,没有view
			@Override
			public void onClick(DialogInterface dialog, int arg10) {
				// The menu has only one entry, so index 0 is the delete action.
				if (arg10 == 0) {
					ShopDataCache.getInstance().removeCart(mContext, productId);
					updateData();
					if (mSaleOffProductsList != null && !mSaleOffProductsList.isEmpty()) {
						// Dropping the deleted id from the sale-off list stops it being re-marked
						// in later rebuilds.
						mSaleOffProductsList.remove(productId);
					}
				}
			}
		}).create().show();
	}


	/**
	 * 初始化数据
	 */
	public void initData() {
		// The adapter is reset before rows are re-added, so repeated refreshes rebuild the list
		// instead of appending to it.
		mListAdapter.resetData();
		// Holds the merchant of the previous cart, which lets the loop detect where a new merchant
		// group begins.
		String preId = "";
		String merchantId = "";
		// When the "topMerchantId" preference is set, the carts are fetched through
		// getCartsOrderedByMerchant with that id; otherwise all carts are loaded.
		if (!TextUtils.isEmpty(KMApplication.getInstance().getSharedPreferences().getString("topMerchantId"))) {
			merchantId = KMApplication.getInstance().getSharedPreferences().getString("topMerchantId");
			mShoppingCart = ShopDataCache.getInstance().getCartsOrderedByMerchant(
					mContext, merchantId);
		} else {
			mShoppingCart = ShopDataCache.getInstance().getAllCarts(mContext);
		}
		double totalAccount = 0.0;
		DecimalFormat df = new DecimalFormat("0.00");
		if (mShoppingCart != null && mShoppingCart.length > 0) {
			int i = 0;
			for (ShoppingCart cart : mShoppingCart) {
				// Status 1 re-applies the last stock check's sale-off mark, because the carts are
				// reloaded from the cache on every rebuild.
				if (mSaleOffProductsList != null && !mSaleOffProductsList.isEmpty()) {
					if (mSaleOffProductsList.contains(cart.getProductId())) {
						cart.setStatus(1);
					}
				}
				// A cart is put with 1 when it continues the previous merchant and with 0 when it
				// starts a group. For merchants A, A, B the flags are 0, 1, 0. Carts of the same
				// merchant that are not adjacent start a second group.
				if (!TextUtils.isEmpty(preId) && cart.getMerchantId().equals(preId)) {
					mListAdapter.put(cart, 1);
				} else {
					preId = cart.getMerchantId();
					// Only the group header of the chosen merchant is flagged with "true" in
					// temp1.
					if (!TextUtils.isEmpty(getMerchantId()) && cart.getMerchantId().equals(getMerchantId())) {
						cart.setTemp1("true");
					}
					mListAdapter.put(cart, 0);
				}
				// Only the chosen merchant's lines are summed. For example, prices "2.50"×3 and
				// "1.00"×2 give 9.5, formatted as "9.50". A price string that isn't numeric makes
				// Double.valueOf throw.
				if (!TextUtils.isEmpty(getMerchantId()) && cart.getMerchantId().equals(getMerchantId())) {
					totalAccount = ArithmeticUtil.add(totalAccount,
							ArithmeticUtil.mul(Double.valueOf(cart.getPrice()), cart.getNumbers()));
				}
				i++;
			}
			mTotalAccount = df.format(totalAccount);
		} else {
			// 购物车已空，总额不再保留旧值
			mTotalAccount = "0.00";
			// An empty cart shows the no-goods layout, whose start-shopping link pops back.
			mLayNoGoods.setVisibility(View.VISIBLE);
			TextView startShopping = (TextView) mLayNoGoods.findViewById(R.id.start_shopping);
			startShopping.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popBack();
				}
			});
		}
	}

	public void updateData() {
		initData();
		mListAdapter.notifyDataSetChanged();
		if (mTotalAccount == null || mTotalAccount.length() == 0) {
			mTotalAccount = "0.00";
		}
		// The label text is followed by the currency symbol and the two-decimal total.
		mTvTotalAccount.setText(getString(R.string.budget_format2) + CurrencyFormat.getCurrencySymbol(mContext) + mTotalAccount);
	}

	/**
	 * 按钮点击事件
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		String productId = "";
		switch (v.getId()) {
			case R.id.gopay:
				// With no merchant chosen, a reminder is shown and no request is sent.
				if (TextUtils.isEmpty(getMerchantId())) {
					showNotSelectRemind(mContext);
					break;
				}
				if (mListAdapter.getCount() > 0) {
					// Product ids are joined with commas, e.g. "p1,p2,p3".
					List<ShoppingCart> cartList = mListAdapter.getItems(getMerchantId());
					for (int i = 0; i < cartList.size(); i++) {
						if (i == 0) {
							productId = cartList.get(0).getProductId();
						} else {
							productId += "," + cartList.get(i).getProductId();
						}
					}

					// The string is empty when the adapter holds no items for the chosen merchant.
					if (productId.length() > 0) {
						String dateTime = ShopDataCache.getInstance().getMerchantTime(mContext, getMerchantId());
						if (!TextUtils.isEmpty(dateTime)) {
							// The stored string must contain "-", because indexes 0 and 1 are read
							// next.
							mArryNotWorkTime = dateTime.split("-");
							try {
								// If the current time falls inside the stored range, the reminder
								// dialog replaces the immediate request. A ParseException sends
								// nothing and shows no dialog.
								if (AppUtils.isInTimeRange(mArryNotWorkTime[0], mArryNotWorkTime[1], AppUtils.formatTime("", 15))) {
									showTimeRemind(productId, mArryNotWorkTime[0]);
									break;
								}
								dialogShow();
								KMApplication.getInstance().checkProductsStatus(TAG, mContext, productId, checkStatusSuccessListener(), checkStatusErrorListener());
							} catch (ParseException e) {
								e.printStackTrace();
							}
						} else {
							dialogShow();
							KMApplication.getInstance().checkProductsStatus(TAG, mContext, productId, checkStatusSuccessListener(), checkStatusErrorListener());
						}
					} else {
						ToastUtils.showMessageOnce(mContext, "产品id 为空?");
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 判断营业时间提醒
	 *
	 * @param productId
	 * @param startTime
	 */
	private void showTimeRemind(final String productId, String startTime) {
		// Confirming sends the same stock check as the pay button; cancelling does nothing.
		dialogSure = new DialogSure(mContext);
		dialogSure.setContent(true, mContext.getString(R.string.cancel),
				mContext.getString(R.string.check_out), mContext.getString(R.string.endTime_remind),
				mContext.getString(R.string.endTime_remind2, startTime),
				R.drawable.general_icon_popup_attention_blue);
		dialogSure.setCallback(new DialogSure.SureCallBack() {
			@Override
			public void dialogCall(boolean isConfirm) {
				if (isConfirm) {
					dialogShow();
					KMApplication.getInstance().checkProductsStatus(TAG, mContext, productId, checkStatusSuccessListener(), checkStatusErrorListener());
				}
			}
		});
		dialogSure.show();
	}


	/**
	 * 判断产品是否还有库存 checkStatusSuccessListener
	 */
	public Response.Listener<JSONObject> checkStatusSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleStatusResponse(response);
			}

			public void handleStatusResponse(JSONObject response) {
				// Dismissed first, so the progress dialog closes whatever the response holds.
				dismissDialog();
				if (response != null && mContext != null) {
					try {
						int error = response.getInt("error");
						if (error == 0) {
							JSONArray array = response.optJSONArray("data");
							// A non-empty "data" array lists out-of-stock products and replaces
							// the previous list. An absent or empty array proceeds to checkout.
							if (array != null && array.length() > 0) {
								if (mSaleOffProductsList == null) {
									mSaleOffProductsList = new ArrayList<>();
								} else {
									mSaleOffProductsList.clear();
								}
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									// An entry without an "id" is recorded as "0".
									String id = object.optString("id", "0");
									mSaleOffProductsList.add(id);
									mListAdapter.setItemsSaleOff(id);
								}
								mListAdapter.notifyDataSetChanged();
								showErrorDialog(mContext, mContext.getResources().getString(R.string.please_remove_goods));
							} else {
								gotoOrderConfirm(mContext);
							}
						} else {
							ResponseErrorHandler.handleError(response, mContext, true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	public Response.ErrorListener checkStatusErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mContext != null) {
					dismissDialog();
					ToastUtils.showMessageOnce(mContext, getResources().getString(R.string.network_error1));
				}
			}
		};
	}

	/**
	 * 此类型提示错误信息dialog
	 *
	 * @param context
	 */
	private void showErrorDialog(Context context, String DialogeInfo) {
		// A single-button notice; its callback takes no action.
		final DialogSure dialogSure = new DialogSure(context);
		dialogSure.setContent(false, false, "", context.getResources().getString(R.string.i_know), context.getResources().getString(R.string.notice), DialogeInfo, R.drawable.general_icon_popup_attention_blue);
		dialogSure.setCallback(new DialogSure.SureCallBack() {
			@Override
			public void dialogCall(boolean isConfirm) {
			}
		});
		dialogSure.show();
	}

	private void showNotSelectRemind(Context context) {
		Resources resources = context.getResources();
		DialogSure dialogSure = new DialogSure(context);
		dialogSure.setContent(false, false, "", resources.getString(R.string.ok), resources.getString(R.string.notice), resources.getString(R.string.not_select_merchant), R.drawable.general_icon_popup_attention_blue);
		dialogSure.setCallback(new DialogSure.SureCallBack() {
			@Override
			public void dialogCall(boolean isConfirm) {
			}
		});
		dialogSure.show();
	}

	/**
	 * 跳转到下单页面
	 */
	public void gotoOrderConfirm(Context context) {
		int productNums = 0;
		// A user who is not logged in is sent to LoginActivity, and checkout stops here.
		if (!KMApplication.getInstance().isLogin()) {
			context.startActivity(new Intent(context, LoginActivity.class));
		} else {
			List<ShoppingCart> cartList = mListAdapter.getItems(getMerchantId());
			for (int i = 0; i < cartList.size(); i++) {
				// Quantities are summed across lines, e.g. 3 + 2 gives "5".
				productNums += cartList.get(i).getNumbers();
			}
			Bundle mBundle = new Bundle();
			mBundle.putString("merchant_id", mMerchantId);
			//商品总数量
			mBundle.putString("product_nums", String.valueOf(productNums));
			// This is the chosen merchant's total as computed by the last initData.
			mBundle.putString("product_acount", mTotalAccount);
			// The list is copied into an array so the whole set can be stored with
			// putSerializable.
			ShoppingCart[] mRealShoppingCart = new ShoppingCart[cartList.size()];
			mRealShoppingCart = cartList.toArray(mRealShoppingCart);
			mBundle.putSerializable("list", mRealShoppingCart);
			((EMallActivity) getActivity()).switchFragment(new EmallOrderConfirmFragment(), "EmallOrderConfirmFragment", mBundle, false);
		}

	}

	@Override
	public void shopItemClick(String merchantId) {
		// Choosing a merchant in the list recomputes the group flags and the total for that
		// merchant.
		setMerchantId(merchantId);
		updateData();
	}

	@Override
	public void onDestroyView() {
		// Cancel request
		VolleyRequestUtil.cancelRequestsByTag(TAG);
		super.onDestroyView();
	}
}
