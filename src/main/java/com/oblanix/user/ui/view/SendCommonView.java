/*
 * Builds and runs a send-order form inside a host Activity. getView inflates the layout and fills
 * a BuyEntity with a default goods type, the first price range and the app's current location as
 * the start point. Taps on the address, coupon, goods-type and price-range fields open pickers.
 * The host passes their results back through setAdd, setCouponId and beNormal. Once both ends have
 * a latitude, getSenddata asks the server for price, distance and time, and the success listener
 * applies any coupon. The next-step button checks the form, turns both addresses into JSON text
 * and hands the filled BuyEntity to SendClickListener.
 */
package com.oblanix.user.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.search.core.PoiInfo;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.ResponseErrorHander;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.config.AppGlobalConfig;
import com.oblanix.user.network.Entity.AddDetail;
import com.oblanix.user.network.Entity.BeanSelect;
import com.oblanix.user.network.Entity.BuyEntity;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.Entity.Coupon;
import com.oblanix.user.network.Entity.GoodsType;
import com.oblanix.user.network.Entity.PriceRange;
import com.oblanix.user.network.Entity.SelectIconEntity;
import com.oblanix.user.network.WebViewLauncher;
import com.oblanix.user.ui.activity.ActivityCupon;
import com.oblanix.user.ui.activity.ActivityPoiSelect;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSelectIcon;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.pop.PopSelect;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The Context given to the constructor is cast to Activity for startActivityForResult and the
 * popup's window, so it has to be an Activity.
 */
public class SendCommonView implements View.OnClickListener {
	/**
	 * setAdd compares its flag only with MAPREQUESTCODE1 for the start point; any other flag,
	 * MAPREQUESTCODE2 included, is treated as the destination.
	 */
	public static int MAPREQUESTCODE1 = 1000, MAPREQUESTCODE2 = 1002,
			MAPRESULTCODE = 1001;
	private Context context;
	private EditText et_buyadd, et_sendadd,et_title;
	/**
	 * The order model shared by every step. Address pickers, coupon results and price responses
	 * write into it, and showNext receives it.
	 */
	private BuyEntity data;
	private TextView tv_buyadd, tv_sendadd,  tv_after_coupon,
			tv_coupon, b_tv_count, b_tv_weight, tv_service_price, tv_usetime;
	private LinearLayout  btn_charge_detail;
	private Intent intent;
	private Button btn_nextstep;
	private SendClickListener clickListener;
	/**
	 * Optional preset destination. When present it fills the destination fields during initUI.
	 */
	PoiInfo poiInfo;
	/**
	 * The pattern "#####.##" keeps at most two decimals and drops trailing zeros, so 12.50 is
	 * shown as "12.5" and 12.0 as "12".
	 */
	DecimalFormat df;
	private PopSelect popSelect;
	private SelectIconEntity type;
	private View item;
	private BeanSelect prierange;
	/**
	 * Set to false when a reused order marks coupon_id read-only. From then on a tap on the coupon
	 * field shows a notice instead of the picker.
	 */
	boolean isCouponValid=true;
	private DialogSure dialogSure;
	/**
	 * Progress dialog for the latest price request. It is dismissed before a new one is shown, so
	 * only one stays on screen.
	 */
	private Dialog dialog;

	private DialogSelectIcon dialogSelectIcon;
	/**
	 * showNext gets a null order when the user lacks a token or phone. It gets the filled order
	 * when the next step passes its checks.
	 */
	public interface SendClickListener {
		public void showNext(boolean cupon, BuyEntity price);
	}

	/**
	 * Only stores its inputs. getView must run before setHisData, setAdd, setCouponId or beNormal,
	 * because those touch views bound in initUI.
	 */
	public SendCommonView(PoiInfo info, Context context,
			SendClickListener clickListener) {
		this.context = context;
		this.clickListener = clickListener;
		poiInfo = info;
		data = new BuyEntity();
	}

	/**
	 * Each call inflates a new tree and rebinds every view field to it.
	 */
	public View getView() {
		item = LayoutInflater.from(context).inflate(
				R.layout.send_common_view, null);
		initUI();
		return item;
	}

	private void initUI() {
		df = new DecimalFormat("#####.##");
		GoodsType goodsType;
		// With more than two configured goods types the second one is the default. Otherwise the
		// first is used, so three types give index 1 and two types give index 0. An empty array
		// throws.
		if (AppGlobalConfig.getGoodsType().length > 2) {
			goodsType = AppGlobalConfig.getGoodsType()[1];
		} else {
			goodsType = AppGlobalConfig.getGoodsType()[0];
		}
		type = new SelectIconEntity(goodsType.getValue(), 0,
				goodsType.getId(), goodsType.getImg());

		// The first price range is the default, so an empty array here throws.
		PriceRange prange = KMApplication.getInstance().getCityManager().loadPriceRanges()[0];
		prierange = new BeanSelect("" + prange.getId(),
				prange.getValue());

		data.setType(type);
		data.setPriceRange(prierange);

		et_buyadd = (EditText) item.findViewById(R.id.et_bugadd);
		tv_buyadd = (TextView) item.findViewById(R.id.tv_buyadd);
		et_sendadd = (EditText) item.findViewById(R.id.et_sendadd);
		tv_sendadd = (TextView) item.findViewById(R.id.tv_sendadd);
		((TextView) item.findViewById(R.id.tv_remind_top))
				.setText(context
						.getString(R.string.deliver_from));
		((TextView) item.findViewById(R.id.tv_buyadd))
				.setText(context
						.getString(R.string.please_input_take_location));
		// A location string that is null, or the literal text "null" in any case, counts as no
		// location. The start point is then left empty.
		if (KMApplication.getInstance()
				.getLocationAddr() != null
				&& !KMApplication.getInstance()
						.getLocationAddr()
						.equalsIgnoreCase("null")) {
			tv_buyadd.setText(KMApplication.getInstance()
					.getLocationAddr());
			data.setBuyadd(KMApplication.getInstance()
					.getLocationAddr());
			data.setLatbuy(KMApplication.getInstance()
					.getLocationLat());
			data.setLonbuy(KMApplication.getInstance()
					.getLocationLon());
		}
		// The preset's address goes into the tappable label and the model, and its name goes into
		// the editable detail field.
		if (null != poiInfo) {
			tv_sendadd.setText(poiInfo.address );
			et_sendadd.setText( poiInfo.name);
			data.setSendadd(poiInfo.address );
			data.setLatsend(String.valueOf(poiInfo.location.latitude));
			data.setLonsend(String.valueOf(poiInfo.location.longitude));
		}
		tv_sendadd.setOnClickListener(this);
		tv_buyadd.setOnClickListener(this);
		btn_charge_detail = (LinearLayout) item
				.findViewById(R.id.btn_charge_detail);
		tv_after_coupon = (TextView) item.findViewById(R.id.tv_after_coupon);
		tv_coupon = (TextView) item.findViewById(R.id.tv_coupon);
		tv_coupon.setVisibility(View.VISIBLE);
		b_tv_count = (TextView) item.findViewById(R.id.b_tv_count);
		b_tv_weight = (TextView) item.findViewById(R.id.b_tv_weight);
		tv_service_price = (TextView) item
				.findViewById(R.id.tv_service_price);
		tv_usetime = (TextView) item.findViewById(R.id.tv_distance);
		btn_nextstep = (Button) item.findViewById(R.id.btn_nextstep);
		et_title = (EditText) item.findViewById(R.id.et_title);
		btn_charge_detail.setBackgroundResource(R.drawable.general_icon_arrow);
		btn_charge_detail.setOnClickListener(this);
		item.findViewById(R.id.btn_price_web).setOnClickListener(
				this);
		item.findViewById(R.id.btn_type_web).setOnClickListener(
				this);
		tv_coupon.setOnClickListener(this);
		btn_nextstep.setOnClickListener(this);
		b_tv_weight.setOnClickListener(this);
		b_tv_count.setOnClickListener(this);
		b_tv_weight.setText(goodsType.getValue());
		b_tv_count.setText(prange.getValue());
		// Only sends a price request when both latitudes are already set, for example a known
		// location plus a preset destination.
		getSenddata();
		initPop();
	}

	/**
	 * Refills the form from a previous order. The coupon is applied with ischange false, so no
	 * price is computed here. The getSenddata call below then recomputes the discounted price,
	 * because a coupon id is now set.
	 */
	public void setHisData(BuyOrderEntity data) {
		this.data.setTitile(data.getName());
		et_title.setText(this.data.getTitile());

		if (null != data.getDestination()) {
			AddDetail add = data.getDestination();
			tv_sendadd.setText(add.getAdd_detail_head());
			et_sendadd.setText(add.getAdd_detail_del());
			this.data.setSendadd(add.getAdd_detail_head());
			this.data.setLatsend(String.valueOf(add.getLat()));
			this.data.setLonsend(String.valueOf(add.getLon()));
		}

		if (null != data.getWheretobuy()) {
			AddDetail add = data.getWheretobuy();
			tv_buyadd.setText(add.getAdd_detail_head());
			et_buyadd.setText(add.getAdd_detail_del());
			this.data.setBuyadd(add.getAdd_detail_head());
			this.data.setLatbuy(String.valueOf(add.getLat()));
			this.data.setLonbuy(String.valueOf(add.getLon()));
		}
		// Integer.parseInt throws on a goods type that is not numeric. For example, "2" with three
		// configured types passes, and the type is built without an icon.
		if (null != AppGlobalConfig.getGoodsType() && Integer.parseInt(data.getGoods_type()) <= AppGlobalConfig.getGoodsType().length) {
			SelectIconEntity localType = new SelectIconEntity(data.getGoods_type_txt(), 0,Integer.parseInt(data.getGoods_type()), null);
			type = localType;
			this.data.setType(localType);
			b_tv_weight.setText(this.data.getType().getTv());
			this.data.setType(localType);
		}

		// The price range is taken only when its id is non-empty, numeric and not above the number
		// of configured ranges.
		if (!TextUtils.isEmpty(data.getItems_price_range_id()) && (null != AppGlobalConfig.getPriceRange() && Integer
				.parseInt(data.getItems_price_range_id()) <= AppGlobalConfig.getPriceRange().length)) {
			BeanSelect cangePrize = new BeanSelect(data.getItems_price_range_id(),
					data.getItems_price_range());
			prierange = cangePrize;

			this.data.setPriceRange(prierange);
			b_tv_count.setText(this.data.getPriceRange().getName());
		}

		// custom_id is sent with every later price request.
		this.data.setCustom_id(data.getCustom_id());
		if (null != data.getCoupon_info()) {
			setCouponId(data.getCoupon_info(), false);
		}

		getSenddata();

		// Keys in the readonly list lock the matching widgets.
		if (null != data.getReadonly()) {
			setBtnEnable(data.getReadonly());
		}

	}

	/**
	 * Maps each key to widgets and ignores unknown keys. "weight_range" locks the price-range
	 * label b_tv_count, and "goods_type" locks the goods-type label b_tv_weight.
	 */
	private void setBtnEnable(ArrayList<String> list) {
		if (list.contains("name")) {
			et_title.setEnabled(false);
		}
		if (list.contains("startpoint")) {
			tv_buyadd.setEnabled(false);
			et_buyadd.setEnabled(false);
		}
		if (list.contains("endpoint")) {
			tv_sendadd.setEnabled(false);
			et_sendadd.setEnabled(false);
		}
		if (list.contains("weight_range")) {
			b_tv_count.setEnabled(false);
		}
		if (list.contains("goods_type")) {
			b_tv_weight.setEnabled(false);

		}

		if (list.contains("coupon_id")) {
			isCouponValid=false;
			this.tv_coupon.setBackgroundResource(R.drawable.buy_icon_voucher_i);
			this.tv_coupon.setTextColor(this.context.getResources().getColor(R.color.text_gray));
			
		}

	}

	/**
	 * Shows a one-button notice that the coupon cannot be used. Its callback does nothing.
	 */
	private void showPopRemind() {


        if (this.dialogSure == null) {
            DialogSure dialogSure = new DialogSure(context);
            dialogSure
                    .setContent(
                            false,
                            false,
                            context.getString(R.string.ok),
                            context.getString(R.string.ok),
                            "",
                            context.getString(R.string.coupon_not_valid),
                            R.drawable.general_icon_popup_attention_red);
            dialogSure.setCallback(new DialogSure.SureCallBack() {

                @Override
                public void dialogCall(boolean flag) {

                }
            });
            dialogSure.show();
        } else {
            this.dialogSure.show();
        }
 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_coupon:
			if(!isCouponValid){
				showPopRemind();
			}else{
				// Opening the coupon picker needs both a token and a user phone. Without them the
				// listener gets showNext(true, null).
				if (!TextUtils.isEmpty(KMApplication.getInstance()
						.getToken())
						&& !TextUtils.isEmpty(KMApplication.getInstance()
								.getUserInfo().getUserPhone())) {
					if (TextUtils.isEmpty(data.getBuyadd())
							|| TextUtils.isEmpty(data.getSendadd())) {
						ToastUtils.showMessageOnce(context,
								context
										.getString(R.string.select_address));
						return;
					}
					// No distance yet means no price request has succeeded. Another request is
					// sent instead of opening the picker, and the user has to tap again.
					if (TextUtils.isEmpty(data.getDistance())) {
						getSenddata();
						return;
					}
	
					intent = new Intent(context, ActivityCupon.class);
					String p = data.getService_price();
					// Passes the current coupon id, order type "4" and the current service fee to
					// the picker.
					intent.putExtra("select", "select");
					intent.putExtra("couponid", data.getCouponid());
					intent.putExtra("order_type","4");
					intent.putExtra("service_fee", p);
					((Activity) context).startActivityForResult(intent,
							BuyCommonView.COUPONREQUEST);
	
				} else {
					clickListener.showNext(true, null);
				}
			}
			break;

		case R.id.tv_buyadd:
			// Start and destination both open ActivityPoiSelect with tag "take". They differ in
			// the isBuy flag (false here, true for the destination), the coordinates passed and
			// the request code.
			intent = new Intent(context, ActivityPoiSelect.class);
			intent.putExtra("lat", data.getLatbuy());
			intent.putExtra("lon", data.getLonbuy());
			 intent.putExtra("isBuy", false);
			 intent.putExtra("tag","take");
			((Activity) this.context).startActivityForResult(intent, MAPREQUESTCODE1);
			break;
			
			case R.id.tv_sendadd:
			intent = new Intent(this.context, ActivityPoiSelect.class);
			intent.putExtra("lat",this.data.getLatsend());
			intent.putExtra("lon", this.data.getLonsend());
			intent.putExtra("isBuy", true);
			intent.putExtra("tag","take");
			((Activity)this.context).startActivityForResult(intent, MAPREQUESTCODE2);
			break;
			 
		case R.id.btn_charge_detail:
			// Each help page URL is the app's web domain plus a fixed path. The current token goes
			// with it.
			WebViewLauncher.openWebView(
					context,
					KMApplication.getInstance()
							.getWebDomain() + "pricelist",
					KMApplication.getInstance()
							.getToken(),this.context
							.getString(R.string.price_list));
			break;
		case R.id.btn_type_web:
			WebViewLauncher
					.openWebView(
							context,
							KMApplication.getInstance()
									.getWebDomain() + "about/faq/goods_type",
							KMApplication.getInstance().getToken(),
							context
									.getString(R.string.item_type));
			break;

		case R.id.b_tv_weight:

            // The dialog preselects the tag of the currently chosen goods type.
            dialogSelectIcon.setContent( context.getString(R.string.select_product_type), R.drawable.general_icon_popup_bbtu,type.getTag());
            dialogSelectIcon.show();
 
			break;

		case R.id.btn_price_web:
			WebViewLauncher
					.openWebView(
							context,
							KMApplication.getInstance()
									.getWebDomain() + "about/faq/items_price_range",
							KMApplication.getInstance().getToken(),
							context
									.getString(R.string.items_total_price));
			break;
		case R.id.b_tv_count:
			// Opens the price-range popup at the bottom of the Activity's decor view.
			popSelect.showAtLocation(((Activity) context).getWindow()
					.getDecorView(), Gravity.BOTTOM, 0, 0);
			break;

		case R.id.btn_nextstep:
			// Spaces are stripped before the check, so a title of only spaces counts as empty.
			if (TextUtils.isEmpty(et_title.getText().toString()
					.replace(" ", ""))) {
				ToastUtils.showMessageOnce(context,
						context
								.getString(R.string.please_input_item_name));
				return;
			}
			String buyAddcopy = null, sendaddcopy = null;
			// For example, a detail "Room 3 01" and address "Park Rd" give
			// {"specific":"Room301","address":"Park Rd"}. If the stringer throws, both copies stay
			// null and are stored as null.
			try {
				// the object is left open by the stringer and closed by hand
				buyAddcopy = new JSONStringer()
						.object()
						.key("specific")
						.value(et_buyadd.getText().toString()
								.replace(" ", ""))
						.key("address")
						.value(data.getBuyadd())
						.toString()
						+ "}";
				sendaddcopy = new JSONStringer()
						.object()
						.key("specific")
						.value(et_sendadd.getText().toString()
								.replace(" ", ""))
						.key("address")
						.value(data.getSendadd())
						.toString()
						+ "}";
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The address check comes after the JSON is built, so nothing is saved when an address
			// is missing.
			if (TextUtils.isEmpty(data.getBuyadd())
					|| TextUtils.isEmpty(data.getSendadd())) {
				ToastUtils.showMessageOnce(context,
						context
								.getString(R.string.select_address));
				return;
			}
			// With no price loaded, a new request is sent and the user has to press next again.
			if (TextUtils.isEmpty(data.getService_price())) {
				getSenddata();
				return;
			}
			
			data.setBuyaddStr(buyAddcopy);
			data.setSendaddStr(sendaddcopy);
			data.setTitile(et_title.getText().toString()
					.replace(" ", ""));
			// Type and price range are copied in here because the picker callbacks only update the
			// fields, not the model.
			data.setType(type);
			data.setPriceRange(prierange);
			clickListener.showNext(true, data);

			break;
		}
	}
 
 

	/**
	 * Creates the price-range popup and goods-type dialog once per initUI. Their callbacks change
	 * the label and the matching field only.
	 */
	private void initPop() {
		popSelect = new PopSelect(this.context
				.getString(R.string.items_total_price),context, new PopSelect.PopSetCallBack() {

			@Override
			public void popSetCallBack(BeanSelect item) {
				b_tv_count.setText(item.getName());
				prierange = item;
			}
		});
 

        dialogSelectIcon = new DialogSelectIcon(context,new DialogSelectIcon.SelectCallBack() {
            @Override
            public void selectCall(boolean falg, SelectIconEntity item) {
                // falg false means the dialog was dismissed without a choice, so the current type
                // is kept.
                if(falg){
                    b_tv_weight.setText(item.getTv());
                    type = item;
                }
            }
        });

	}

	/**
	 * flag is the request code from the picker. The destination is stored as name and detail
	 * joined with nothing between them, so "Park" and "Gate 2" become "ParkGate 2". The start
	 * point stores only the name. The price is then requested again.
	 */
	public void setAdd(int flag, String name, String add, double lat,
			double lon, int addid) {
		if (flag == MAPREQUESTCODE1) {
			tv_buyadd.setText(name);
			et_buyadd.setText(add);
			data.setLatbuy(String.valueOf(lat));
			data.setLonbuy(String.valueOf(lon));
			data.setBuyadd(name);
			data.setAddBuyId(addid);
		} else {
			tv_sendadd.setText(name);
			et_sendadd.setText(add);
			data.setLatsend(String.valueOf(lat));
			data.setLonsend(String.valueOf(lon));
			data.setSendadd(name + add);
			data.setAddSendId(addid);
		}
		getSenddata();
	}

	/**
	 * Always stores the coupon. Only with ischange true is the price recomputed, and that needs a
	 * service price already loaded, since parseDouble throws on null. Type "1" subtracts a fixed
	 * amount and clamps at zero, so 20 minus 25 gives 0. Any other type is a percentage, so 20 at
	 * discount 85 gives 20*85*0.01 = 17.
	 */
	public void setCouponId(Coupon result, boolean ischange) {
		data.setCouponid(result.getCoupon_id());
		data.setCoupon(result);
		tv_coupon.setText(result.getName());
		 
		if (ischange) {
			tv_after_coupon.setVisibility(View.VISIBLE);
			tv_after_coupon.setText(this.context.getString(
                    R.string.price_unit_format1, data.getService_price()));
			// strike through the original price
			tv_after_coupon.getPaint().setFlags(16);
			double price = 0.0;
			if (result.getType().equals("1")) {
				price = Double.parseDouble(data.getService_price())
						- Double.parseDouble(result.getAmount());
				if (price < 0)
					price = 0.00;
			} else {
				price = Double.parseDouble(data.getService_price())
						* Double.parseDouble(result.getDiscount()) * 0.01;

			}
			tv_service_price.setText(context.getString(
					R.string.price_unit_format1,df.format(price)));
			data.setService_price_after(df.format(price));
		}

	}

	/**
	 * Removes the coupon. The shown and after-coupon prices go back to the plain service price.
	 */
	public void beNormal() {
		tv_coupon.setText(this.context.getString(R.string.use_coupon));
		tv_after_coupon.setVisibility(View.GONE);
		tv_service_price.setText(context.getString(
				R.string.price_unit_format1, data.getService_price()));
		data.setService_price_after(data.getService_price());
		data.setCouponid("");
		data.setCoupon(null);
	}

	/**
	 * Only the latitudes are checked, and the longitudes are assumed to be set with them. The
	 * request is tagged "SendCommonView", and its result arrives on the listeners below.
	 */
	private void getSenddata() {
		if (data.getLatbuy() != null && data.getLatsend() != null) {
			dialogDismiss();
			dialog = CustomProgress.show(context,
					context.getString(R.string.loading), false, null);
			KMApplication.getInstance().getSendData("SendCommonView", context,
					data.getCustom_id(), data.getLatbuy(),
					data.getLonbuy(), data.getLatsend(),
					data.getLonsend(), reqSuccessListenerBuydata(),
					reqErrorListener());
		}
	}

    public Response.Listener<JSONObject> reqSuccessListenerBuydata() {
		return new Response.Listener<JSONObject>() {

			public void onResponse(JSONObject response) {
				try {
					dialogDismiss();
					// A non-zero error code goes to ResponseErrorHander, and the stored price,
					// distance and time stay as they were.
					int error = response.getInt("error");
					if (error != 0) {
						ResponseErrorHander.handleError(response,
								context, true);
					} else {
						JSONObject object = response.getJSONObject("data");
						// Numbers are stored as the text of a double, so a price of 15 becomes
						// "15.0". This raw text is what appears when no coupon applies.
						data.setService_price(String.valueOf(object
								.getDouble("service_price")));
						data.setDistance(String.valueOf(object
								.getDouble("distance")));
						data.setUsetime(String.valueOf(object
								.getDouble("usetime")));

						// Uses the same coupon math as setCouponId, with the coupon stored in the
						// model and the new service price.
						if (!TextUtils.isEmpty(data.getCouponid())) {
							tv_after_coupon.setVisibility(View.VISIBLE);
                            tv_after_coupon
									.setText(context
											.getString(
                                                    R.string.price_unit_format1,
                                                    data.getService_price()));
							tv_after_coupon.getPaint().setFlags(16);
							double price = 0.0;
							if (data.getCoupon().getType().equals("1")) {
								price = Double.parseDouble(data
										.getService_price())
										- Double.parseDouble(data.getCoupon()
												.getAmount());
								if (price < 0)
									price = 0.00;
							} else {
								price = Double.parseDouble(data
										.getService_price())
										* Double.parseDouble(data.getCoupon()
												.getDiscount()) * 0.01;
							}
							tv_service_price.setText(context
									.getString(
											R.string.price_unit_format1,
                                            df.format(price)));
							data.setService_price_after(df.format(price));
						} else {
							data.setService_price_after(String.valueOf(object
									.getDouble("service_price")));
							tv_service_price.setText(context
									.getString(
                                            R.string.price_unit_format1,
                                            data.getService_price()));
						}
						// The view bound from tv_distance shows the distance plus a unit label.
						// The travel time is stored but not displayed.
						tv_usetime
								.setText(data.getDistance() + context
										.getString(R.string.distance_unit));
						
					}
				} catch (JSONException e) {
					// A parse error after some setters have run can leave the model partly
					// updated.
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}

	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {

			// On a network failure the spinner closes and a single error toast is shown.
			public void onErrorResponse(VolleyError error) {
				dialogDismiss();
				ToastUtils.showMessageOnce(context,
						context.getResources().getString(R.string.network_error1));
			}
		};
	}

	/**
	 * Does nothing when no dialog exists or it is already hidden.
	 */
	private void dialogDismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
