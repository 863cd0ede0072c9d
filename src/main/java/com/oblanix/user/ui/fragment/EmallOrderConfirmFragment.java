/*
 * Shows the order-confirmation screen of the e-mall flow. It reads the cart array, merchant id,
 * item count and goods total from the fragment arguments, and fills receiver and address from the
 * application's user and location data. It then asks the server for the service fee, deposit and
 * surcharges for the chosen address. The payable total is rebuilt in several places from shared
 * fields, so whichever of getPayAccout, parseSurchargeJson or the tip watcher ran last decides the
 * shown amount. Confirming checks the point against the city polygon, submits the order, clears
 * the ordered items from the cart cache and opens the payment popup.
 */
package com.oblanix.user.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.map.BBTLatLng;
import com.oblanix.map.GeoUtils;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.CurrencyFormat;
import com.oblanix.user.cache.ShopDataCache;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.Entity.Coupon;
import com.oblanix.user.network.Entity.ShoppingCart;
import com.oblanix.user.network.Entity.StringRecord;
import com.oblanix.user.network.ImageLoader2;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.network.WebViewLauncher;
import com.oblanix.user.ui.activity.ActivityCupon;
import com.oblanix.user.ui.activity.ActivityOrderDetail;
import com.oblanix.user.ui.activity.EMallActivity;
import com.oblanix.user.ui.activity.PoiSearchActivityNew;
import com.oblanix.user.ui.adapter.SurchargeAdapter;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.pop.PopPay;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class EmallOrderConfirmFragment extends EMallBaseFragment implements View.OnClickListener {
	private static final String TAG = "EmallOrderConfirmFragme";
	public static int MAPREQUESTCODE1 = 1000;
	/**
	 * Request code for the address picker; its result is accepted only when it comes back with
	 * MAPRESULTCODE.
	 */
	public static int MAPREQUESTCODE2 = 1002;
	public static int MAPRESULTCODE = 1001;
	/**
	 * Order-type value sent to showTipsOrNot to ask whether the tip section applies to this flow.
	 */
	public static String EBUY = "1";
	/**
	 * COUPONREQUEST starts the coupon picker and COUPONRESULT must come back with it, or the
	 * result is ignored.
	 */
	public static int COUPONRESULT = 1003;
	public static int COUPONREQUEST = 1004;
	private ShoppingCart[] mProductList;
	private TextView tv_receiver, tv_address, tv_product_nums, tv_product_acount, tv_deposit, tv_service_price, tv_coupon, tv_coupon_count,
			tv_pay_acount, tv_remarks, tv_address_blue;
	private EditText et_address_detail, et_tips_emall;
	private View mProductsImage;
	private ImageView s_img_more;
	private TextView btn_sure, tv_tips_icon_emall, tv_tips_fee_emall;
	private Intent intent;
	/**
	 * couponid stays empty while no coupon is chosen; getPayAccout uses emptiness to skip the
	 * discount line.
	 */
	private String userName = "", userPhone = "", couponid = "";
	/**
	 * Coordinates are kept as strings; an empty latitude means no address yet, which blocks the
	 * fee fetch and makes order submission fail to parse.
	 */
	private String longitude = "", latitude = "", allCounts, merchant_id;
	private RelativeLayout l_coupon;
	private double server_price = -0.00;// 服务费
	/**
	 * discount is a fraction of the service fee for percentage coupons (0 for fixed-amount ones);
	 * discountAmount is the money taken off; surTotal is the server's surcharge total.
	 */
	private double discountAmount = 0.00, deposit = 0.00, discount = 0.00,
			tipsAmount = 0.00, surTotal = 0.00;

	private KMApplication app;

	private Context mContext;
	/**
	 * Formats money with at most two decimals and no trailing zeros, so 12.50 shows as "12.5" and
	 * 3.0 as "3".
	 */
	DecimalFormat df;
	ListView surListView;
	SurchargeAdapter surAdapter;
	LinearLayout.LayoutParams frameParams;
	RelativeLayout rl_surcharge;
	FrameLayout mEmallTipsLayout;
	LinearLayout mEmallTipsTermsLayout;
	RelativeLayout mTipsRelativeLayout;
	/**
	 * Set once an order is created and the payment popup is up; onBackPressed uses it to close the
	 * activity.
	 */
	boolean isPay = false;
	PopPay popPay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		((EMallActivity) getActivity()).setActionBarTitle("确认订单");
		View view = inflater.inflate(R.layout.fragment_emall_order_confirm, container, false);
		initUI(view);
		return view;
	}

	private void initUI(View view) {
		// The arguments must carry "merchant_id", "list", "product_nums" and "product_acount"; the
		// goods total is kept as the raw string and passed on to the fee request.
		merchant_id = getArguments().getString("merchant_id");
		mProductList = (ShoppingCart[]) getArguments().getSerializable("list");
		df = new DecimalFormat("#####.##");
		app = KMApplication.getInstance();
		tv_address_blue = (TextView) view.findViewById(R.id.tv_address_blue);
		tv_receiver = (TextView) view.findViewById(R.id.tv_receiver);
		tv_address = (TextView) view.findViewById(R.id.tv_address);
		et_address_detail = (EditText) view.findViewById(R.id.et_address_detail);
		tv_coupon = (TextView) view.findViewById(R.id.tv_coupon);
		l_coupon = (RelativeLayout) view.findViewById(R.id.l_coupon);
		tv_coupon_count = (TextView) view.findViewById(R.id.tv_coupon_count);
		tv_pay_acount = (TextView) view.findViewById(R.id.tv_pay_acount);
		tv_remarks = (TextView) view.findViewById(R.id.tv_remarks);
		btn_sure = (TextView) view.findViewById(R.id.btn_sure);
		tv_product_nums = (TextView) view.findViewById(R.id.tv_product_nums);
		s_img_more = (ImageView) view.findViewById(R.id.s_img_more);
		tv_product_acount = (TextView) view.findViewById(R.id.tv_product_acount);
		tv_deposit = (TextView) view.findViewById(R.id.tv_deposit);
		tv_service_price = (TextView) view.findViewById(R.id.tv_service_price);
		mProductsImage = view.findViewById(R.id.l_img);

		et_tips_emall = (EditText) view.findViewById(R.id.et_tips_emall);
		tv_tips_fee_emall = (TextView) view.findViewById(R.id.tv_tips_fee_emall);
		tv_tips_icon_emall = (TextView) view.findViewById(R.id.tv_tips_icon_emall);

		surListView = (ListView) view.findViewById(R.id.lv_surcharge_emall);
		rl_surcharge = (RelativeLayout) view.findViewById(R.id.rl_surcharge);
		mEmallTipsLayout = (FrameLayout) view.findViewById(R.id.emallTipsLayout);
		mEmallTipsTermsLayout = (LinearLayout) view.findViewById(R.id.emallTipsTermsLayout);
		mTipsRelativeLayout = (RelativeLayout) view.findViewById(R.id.tipsRelativeLayout);
		// Every edit of the tip field recomputes and shows the payable total through textWatcher.
		et_tips_emall.addTextChangedListener(textWatcher);

		view.findViewById(R.id.explain_deposit).setOnClickListener(this);
		view.findViewById(R.id.explain_product_acount).setOnClickListener(this);
		view.findViewById(R.id.explain_service_account).setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		tv_coupon.setOnClickListener(this);
		tv_address.setOnClickListener(this);
		mProductsImage.setOnClickListener(this);

		userName = app.getUserInfo().getInfoDetail().getUserName();
		userPhone = app.getUserInfo().getUserPhone();
		tv_receiver.setText(userName + "\t" + userPhone);
		tv_address.setText(app.getLocationAddr());
		// Starts from the app's current location; onActivityResult replaces these when the user
		// picks another address.
		longitude = app.getLocationLon();
		latitude = app.getLocationLat();
		tv_product_nums.setText(getString(R.string.product_piece, getArguments().getString("product_nums")));
		allCounts = getArguments().getString("product_acount");
		tv_product_acount.setText(getString(R.string.budget_format2) + CurrencyFormat.getCurrencySymbol(mContext) + allCounts);
		tv_tips_fee_emall.setText(CurrencyFormat.getCurrencySymbol(mContext) + tipsAmount);
		// 设置字体样式
		tv_address_blue.setTypeface(KMApplication.getInstance().getTypeface());

		initImgList(view);
		// Fee data is fetched as soon as the view is built, so the total stays unset until the
		// response lands.
		getServiceData();
	}

	private void getServiceData() {
		// Without a latitude the server can't price delivery, so the user is only prompted to
		// choose an address.
		if (TextUtils.isEmpty(latitude)) {
			ToastUtils.showMessageOnce(mContext, "请选择配送地址");
		} else {
			// The dialog is dismissed by the success or error listener, whichever runs.
			dialogShow();
			app.getShopServiceData(TAG, mContext, merchant_id, allCounts, latitude, longitude, reqServiceDataSuccessListener(),
					reqErrorListener());
		}
	}

	private void initImgList(View view) {
		// At most three thumbnails fit; with five products the first three are shown plus the
		// "more" icon, with two products only two slots are filled.
		int maxSize = 3;
		List<ImageView> imgViewList = new ArrayList<>();
		imgViewList.add((ImageView) view.findViewById(R.id.s_img_1));
		imgViewList.add((ImageView) view.findViewById(R.id.s_img_2));
		imgViewList.add((ImageView) view.findViewById(R.id.s_img_3));

		int productSize = mProductList.length;
		if (productSize > maxSize) {
			s_img_more.setVisibility(View.VISIBLE);
		} else {
			maxSize = productSize;
		}

		for (int i = 0; i < maxSize; i++) {
			ImageView imgView = imgViewList.get(i);
			// Each slot loads a 100-size thumbnail of the product photo, with a placeholder until
			// it arrives.
			String url = ImageUtils.getThumbnailUrl(KMApplication.getInstance(), mProductList[i].getPhoto(), "100");
			ImageLoader2.loadWithPlaceholder(mContext, url, imgView, R.drawable.image_bg_n);
			imgView.setBackgroundColor(getResources().getColor(R.color.gray_bg));
		}

	}

	/**
	 * Builds a map from product id to quantity, e.g. {"12":2,"40":1}; the object is never closed
	 * with endObject, so the closing brace is appended by hand.
	 */
	private String getOrderJSON() throws JSONException {
		JSONStringer msg = new JSONStringer();
		msg.object();
		for (ShoppingCart shoppingCart : mProductList) {
			msg.key(shoppingCart.getProductId()).value(shoppingCart.getNumbers());
		}
		return (msg.toString() + "}");
	}

	private String getAddJSON() throws JSONException {
		JSONStringer msg = new JSONStringer();
		// Spaces are stripped from both the detail and the main address before they go into the
		// JSON.
		msg.object().key("specific").value(et_address_detail.getText().toString().replace(" ", ""))
				.key("address").value(tv_address.getText().toString().replace(" ", ""));
		return (msg.toString() + "}");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			try {
				// An empty or unparsable coordinate throws NumberFormatException, which is turned
				// into the same "choose an address" prompt used by getServiceData.
				isInServiceAreas(new BBTLatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				ToastUtils.showMessageOnce(mContext, "请选择配送地址");
			}
			break;
		case R.id.l_img:
			// Opens the full product list with the same cart array, not a copy taken here.
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", mProductList);
			((EMallActivity) getActivity()).switchFragment(new ProductsListFragment(), "ProductsListFragment", bundle, false);
			break;
		case R.id.tv_coupon:
			intent = new Intent(mContext, ActivityCupon.class);
			intent.putExtra("select", "select");
			intent.putExtra("couponid", couponid);
			intent.putExtra("order_type", "1");
			// The current service fee goes along so the coupon screen can judge the coupon against
			// it.
			intent.putExtra("service_fee", server_price + "");
			startActivityForResult(intent, COUPONREQUEST);
			break;
		case R.id.tv_address:
			intent = new Intent(mContext, PoiSearchActivityNew.class);
			intent.putExtra("lat", latitude);
			intent.putExtra("lon", longitude);
			// Opens the place search at the current coordinates; its reply arrives in
			// onActivityResult under MAPREQUESTCODE2.
			intent.putExtra("isBuy", false);
			intent.putExtra("tag", "buy");
			startActivityForResult(intent, MAPREQUESTCODE2);
			break;
		case R.id.explain_product_acount:
			WebViewLauncher.openWebView(mContext, KMApplication.getInstance().getWebDomain() + "about/faq/product_total", KMApplication
					.getInstance().getToken(), mContext.getString(R.string.goods_amount));
			break;
		case R.id.explain_deposit:
			WebViewLauncher.openWebView(mContext, KMApplication.getInstance().getWebDomain() + "about/faq/items_price_range", KMApplication
					.getInstance().getToken(), mContext.getString(R.string.buy_deposit));
			break;
		case R.id.explain_service_account:
			WebViewLauncher.openWebView(mContext, KMApplication.getInstance().getWebDomain() + "pricelist", KMApplication.getInstance()
					.getToken(), getString(R.string.price_list));
			break;
		default:
			break;
		}
	}

	private void isInServiceAreas(BBTLatLng latlng) throws JSONException {
		DialogSure sure = new DialogSure(mContext);
		// Tests the chosen point against the coordinate polygon of the app's current city; outside
		// it only a notice dialog is shown and nothing is sent.
		boolean isPointInPolygon = GeoUtils.isPointInPolygon(latlng, KMApplication.getInstance().getCityManager()
				.loadCityDescription(KMApplication.getInstance().getCityShortName()).getCoordinatesList());
		if (!isPointInPolygon) {
			sure.setContent(false, true, "", mContext.getString(R.string.confirm), mContext.getString(R.string.remark),
					mContext.getString(R.string.receive_no_in_server_area), 0);
			sure.show();
		}

		if (isPointInPolygon) {
			dialogShow();
			// Sends the cart map, remark, receiver, address JSON, coordinates, coupon and tip; the
			// tip goes as a string such as "2.5".
			app.shopOrderAccout(TAG, mContext, getOrderJSON(), tv_remarks.getText().toString(), userName, userPhone, getAddJSON(),
					longitude, latitude, couponid, merchant_id, tipsAmount + "", reqSuccessListener(), reqErrorListener());
			// Disabled while the order request is in flight so a second tap can't send it again;
			// the error paths of reqSuccessListener and reqErrorListener enable it again.
			btn_sure.setEnabled(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == MAPREQUESTCODE2) && (resultCode == MAPRESULTCODE)) {
			if (data == null)
				return;
			tv_address.setText(data.getStringExtra("add"));
			et_address_detail.setText(data.getStringExtra("adddetail"));
			// A missing extra falls back to 0.0, which becomes the string "0.0" rather than empty.
			latitude = String.valueOf(data.getDoubleExtra("lat", 0.0));
			longitude = String.valueOf(data.getDoubleExtra("lon", 0.0));
			// 切换配送地址，
			getServiceData();
		}

		// 优惠券
		if (resultCode == COUPONRESULT && requestCode == COUPONREQUEST) {
			// The picker signals "no coupon" with the nodata extra; every discount field is reset
			// so the total drops the old coupon.
			if (data.hasExtra("nodata")) {
				couponid = "";
				discount = 0;
				discountAmount = 0;
				l_coupon.setVisibility(View.GONE);
				tv_coupon.setText("服务费抵用券");
			} else {
				// get coupon return data
				Coupon coupon = (Coupon) data.getSerializableExtra("result");
				couponid = coupon.getCoupon_id();
				tv_coupon.setText(coupon.getName());
				l_coupon.setVisibility(View.VISIBLE);
				// Type "1" is a fixed amount off; any other type carries a percentage, e.g. a
				// discount of 80 gives (100 - 80) * 0.01 = 0.2, so 20% of the service fee is
				// removed.
				if (coupon.getType().equals("1")) {
					discount = 0;
					discountAmount = Double.parseDouble(coupon.getAmount());
				} else {
					discount = (100 - Double.parseDouble(coupon.getDiscount())) * 0.01;
				}
			}
			// Recomputes at once, so the discount line and total follow the new coupon before any
			// new fee data arrives.
			getPayAccout();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Derives the payable total from the shared fee fields and refreshes the discount line when a
	 * coupon is set.
	 */
	private void getPayAccout() {

		if (!TextUtils.isEmpty(couponid)) {

			if (discount != 0)
				discountAmount = server_price * discount;

			tv_coupon_count.setText("-" + CurrencyFormat.getCurrencySymbol(mContext) + df.format(discountAmount));
		}

		// Fee minus discount plus deposit is clamped at zero before tip and surcharges are added:
		// fee 5, discount 8, deposit 0 gives -3, held at 0, then a tip of 2 and surcharge of 1
		// give 3.
		double accout = server_price - discountAmount + deposit;

		if (accout <= 0)
			accout = 0.00;

		if (tipsAmount != 0)
			accout += tipsAmount;

		if (surTotal != 0) {
			accout += surTotal;
		}

		tv_pay_acount.setText(CurrencyFormat.getCurrencySymbol(mContext) + df.format(accout));
	}

	/**
	 * 提交订单 监听
	 */
	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				handleSuccess(response);
			}

			// Any non-zero "error" code leaves the cart untouched and lets ResponseErrorHandler
			// report it.
			public void handleSuccess(JSONObject data) {
				int code;
				try {
					code = data.getInt("error");
					dismissDialog();
					if (code == 0) {
						Logger.logInfo("data+" + data.toString());
						// The ordered items are removed from the cached cart only after the server
						// confirms the order.
						for (ShoppingCart shoppingCart : mProductList) {
							ShopDataCache.getInstance().removeCart(mContext, shoppingCart.product_id);
						}

						BuyOrderEntity order = BuyOrderEntity.parse(data.getJSONObject("data"));
						KMApplication.getInstance().addOrderInfoItem(order);
						isPay = true;
						// The payment popup owns the rest of the flow: on success it opens the
						// order detail with the returned order info, and in both cases it closes
						// the activity.
						popPay = new PopPay("1", getActivity(), order, new PopPay.PayCallBack() {
							@Override
							public void payCallBack(boolean paySuccess, String orderInfo) {
								if (paySuccess) {
									Intent intent = new Intent(getActivity(), ActivityOrderDetail.class);
									intent.putExtra("data", orderInfo);
									startActivity(intent);
								}
								getActivity().finish();
								isPay = false;
							}
						});
						popPay.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
					} else {
						btn_sure.setEnabled(true);
						ResponseErrorHandler.handleError(data, mContext, true);
					}
				} catch (JSONException e) {
					btn_sure.setEnabled(true);
					dismissDialog();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 获取配送费列表
	 */

	public Response.Listener<JSONObject> reqServiceDataSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				handleServiceData(response);
			}

			// Fills the fee fields from the server reply and then recomputes the total.
			public void handleServiceData(JSONObject data) {
				int code;
				try {
					code = data.getInt("error");
					dismissDialog();
					if (code == 0) {
						JSONObject jdata = data.getJSONObject("data");

						// get surTotal and set
						JSONObject jsurcharge = jdata.getJSONObject("surcharge");
						// surTotal must be set before parseSurchargeJson, which adds it into its
						// own total.
						surTotal = Double.parseDouble(jsurcharge.optString("total"));
						// Runs before deposit and server_price are replaced below, so its total
						// uses the prior values; getPayAccout then rewrites the same total text
						// with the new ones.
						parseSurchargeJson(jsurcharge);
						// A missing deposit counts as 0, while a missing service_price throws and
						// lands in the catch block.
						deposit = jdata.optDouble("deposit", 0);
						server_price = jdata.getDouble("service_price");
						tv_deposit.setText(CurrencyFormat.getCurrencySymbol(mContext) + deposit);
						tv_service_price.setText(CurrencyFormat.getCurrencySymbol(mContext) + server_price);
						getPayAccout();
					} else {
						btn_sure.setEnabled(true);
						ResponseErrorHandler.handleError(data, mContext, true);
					}
				} catch (JSONException e) {
					btn_sure.setEnabled(true);
					dismissDialog();
					e.printStackTrace();
				}
			}

		};
	}

	/**
	 * 解析附加费列表json
	 */
	private void parseSurchargeJson(JSONObject surcharge) {
		StringRecord record;
		ArrayList<StringRecord> surchargeList = new ArrayList<StringRecord>();
		JSONArray array = surcharge.optJSONArray("list");

		for (int i = 0; i < array.length(); i++) {
			record = new StringRecord();
			// Field mapping: type to key, type_text to value, amount to label, adjust_id to hint,
			// is_commission to detail.
			record.setKey(array.optJSONObject(i).optString("type"));
			record.setValue(array.optJSONObject(i).optString("type_text"));
			record.setLabel(array.optJSONObject(i).optString("amount"));
			record.setHint(array.optJSONObject(i).optString("adjust_id"));
			record.setDetail(array.optJSONObject(i).optString("is_commission"));
			surchargeList.add(record);
		}
		// Starts from fee plus deposit and adds tip and coupon effects without the zero clamp of
		// getPayAccout.
		double totalDeposit = server_price + deposit;
		if (surchargeList.size() > 0) {
			surAdapter = new SurchargeAdapter(mContext, surchargeList, 2);
			rl_surcharge.setVisibility(View.VISIBLE);
			int height;
			if (frameParams == null) {
				frameParams = (LinearLayout.LayoutParams) rl_surcharge.getLayoutParams();
			}
			// The surcharge section's height is set to one row, padding plus text size, however
			// many entries the list holds.
			height = (int) (getResources().getDimension(R.dimen.tv_padding_15) + getResources().getDimension(R.dimen.text_size_15));
			frameParams.height = height;
			rl_surcharge.setLayoutParams(frameParams);
			if (tipsAmount != 0)
				totalDeposit += tipsAmount;

			if (discountAmount != 0)
				totalDeposit -= discountAmount;

			if (surTotal != 0) {
				totalDeposit = totalDeposit + surTotal;
			}
			surListView.setAdapter(surAdapter);
		} else {
			// With no surcharge entries, surTotal is not added to this total.
			if (tipsAmount != 0)
				totalDeposit += tipsAmount;

			if (discountAmount != 0)
				totalDeposit -= discountAmount;
			rl_surcharge.setVisibility(View.GONE);
		}
		tv_pay_acount.setText(CurrencyFormat.getCurrencySymbol(mContext) + df.format(totalDeposit));
	}

	/**
	 * take tips setting, success listener
	 */
	public Response.Listener<JSONObject> tipsSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				handleTips(response);
			}

			// A "show" value of 1 reveals the three tip views; any other value, or a missing one,
			// hides them.
			private void handleTips(JSONObject response) {
				int should_show;
				try {
					JSONObject data = response.getJSONObject("data");
					should_show = data.optInt("show", 0);
					if (should_show == 1) {
						mEmallTipsLayout.setVisibility(View.VISIBLE);
						mEmallTipsTermsLayout.setVisibility(View.VISIBLE);
						mTipsRelativeLayout.setVisibility(View.VISIBLE);
					} else {
						mEmallTipsLayout.setVisibility(View.GONE);
						mEmallTipsTermsLayout.setVisibility(View.GONE);
						mTipsRelativeLayout.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
	}

	/**
	 * take tips setting, fail listener
	 */
	public Response.ErrorListener tipsFailListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// If the tip setting can't be fetched, the tip section is hidden.
				mEmallTipsLayout.setVisibility(View.GONE);
				mEmallTipsTermsLayout.setVisibility(View.GONE);
				mTipsRelativeLayout.setVisibility(View.GONE);
			}
		};
	}

	/**
	 * Network failure on either request re-enables the confirm button, closes the dialog and shows
	 * a generic network error.
	 */
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				btn_sure.setEnabled(true);
				dismissDialog();
				ToastUtils.showMessageOnce(mContext, mContext.getResources().getString(R.string.network_error1));
			}
		};
	}

	@Override
	public void onResume() {
		// The tip setting is re-fetched on each resume, so the tip section can appear or hide when
		// returning to this screen.
		KMApplication.getInstance().showTipsOrNot(TAG, mContext, EBUY, tipsSuccessListener(), tipsFailListener());
		super.onResume();
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Puts the currency symbol in front of the tip field once the user starts typing.
			if (TextUtils.isEmpty(tv_tips_icon_emall.getText().toString())) {
				tv_tips_icon_emall.setText(CurrencyFormat.getCurrencySymbol(mContext));
			}

			String tipsMount = et_tips_emall.getText().toString();
			// Accepts digits with an optional decimal part, e.g. "12" or "12.5"; "12." or "." fail
			// and are treated like an empty tip.
			boolean aa = tipsMount.matches("^[0-9]+([.]{1}[0-9]+){0,1}$");
			if (!TextUtils.isEmpty(tipsMount) && aa) {
				double tips = Double.parseDouble(tipsMount);
				tipsAmount = Double.parseDouble(tipsMount);
				// Shows the tip as typed, not passed through df.
				tv_tips_fee_emall.setText(CurrencyFormat.getCurrencySymbol(mContext) + tipsMount);
				// Adds the tip to fee and deposit, minus any discount, plus surcharges; the zero
				// clamp of getPayAccout is not applied here.
				double totalPay = server_price + tips + deposit;

				if (discountAmount != 0) {
					totalPay -= discountAmount;
				}

				if (surTotal != 0)
					totalPay += surTotal;

				tv_pay_acount.setText(CurrencyFormat.getCurrencySymbol(mContext) + df.format(totalPay));

			} else {
				// An empty or invalid entry clears the symbol and counts the tip as 0, and the
				// total is rebuilt without it.
				tv_tips_icon_emall.setText("");
				tipsAmount = 0.00;
				double totalPay2 = server_price + deposit;

				if (discountAmount != 0) {
					totalPay2 -= discountAmount;

				}

				if (surTotal != 0)
					totalPay2 += surTotal;

				tv_tips_fee_emall.setText(CurrencyFormat.getCurrencySymbol(mContext) + tipsAmount);
				tv_pay_acount.setText(CurrencyFormat.getCurrencySymbol(mContext) + df.format(totalPay2));
			}
		}
	};

	/**
	 * Only closes the activity once an order exists and payment is pending; otherwise nothing is
	 * done here.
	 */
	public void onBackPressed() {
		if (isPay) {
			getActivity().finish();
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels every request tagged with TAG, so Volley delivers no callbacks that would touch
		// views after they are gone.
		VolleyRequestUtil.cancelRequestsByTag(TAG);
		super.onDestroyView();
	}
}
