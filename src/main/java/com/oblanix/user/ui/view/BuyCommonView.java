/*
 * Builds and runs an errand-purchase order form inside one inflated view. The form has two panes,
 * the order pane and a detail pane, and fade animations switch between them. The form keeps a
 * single BuyEntity, `data`. The constructor prepares the pickers, and getView must run next
 * because every other public method touches views created there. Each time both endpoints have a
 * latitude, the form asks for a price quote and applies any coupon to the returned price. Edits in
 * the detail pane are held in `type`, `prierange`, `ordio_path` and `ordio_url`, and are copied
 * into `data` only when the user confirms. Preview uploads the send address and then the buy
 * address, and only after both succeed does it hand `data` to ShowNextClick.
 */
package com.oblanix.user.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.search.core.PoiInfo;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.CommonUtils;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.RecordButtonUtil;
import com.oblanix.user.common.ResponseErrorHander;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.common.AppUtils;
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
import com.oblanix.user.ui.dialog.RecordDialog;
import com.oblanix.user.ui.image.ImageLoadListener;
import com.oblanix.user.ui.pop.PopImgUpload;
import com.oblanix.user.ui.pop.PopSelect;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class BuyCommonView {
	
	private LinearLayout btn_charge_detail;
	private TextView tv_after_coupon,tv_coupon;
	/**
	 * One entry per photo slot, indexed like imgList. "1" marks an empty slot: cancel writes it
	 * back, while setHisData and setImgUrl put real URLs in. The whole array is attached to `data`
	 * on preview.
	 */
	private String[] listUrl = new String[] {"1", "1", "1", "1"};
	private TextView tv_service_price, tv_usetime, tv_serve_charge;
	private EditText tv_title, et_sendadd, et_buyadd;
	private TextView tv_sendadd, tv_buyadd;
	private Button btn_preview;
	private ImageView btn_cancel, btn_move;
	private View item;
	private PopSelect popSelect;
	
	private Button b_btn_cancel, b_btn_sure;
	
	/**
	 * Request codes for startActivityForResult on the host Activity. setAdd treats MAPREQUESTCODE1
	 * as the where-to-buy address and any other code as the delivery address. COUPONREQUEST is
	 * used when the coupon list is opened.
	 */
	public static int MAPREQUESTCODE1 = 1000;
	public static int MAPRESULTCODE = 1001;
	public static int MAPREQUESTCODE2 = 1002;
	public static int COUPONRESULT = 1003;
	public static int COUPONREQUEST = 1004;
	
	
	private DialogSure dialogSure;
	/**
	 * Cleared only by setBtnEnable when the server marks coupon_id read-only. While false, tapping
	 * the coupon shows a notice instead of opening the coupon list.
	 */
	boolean isCouponValid = true;
	private EditInScoll b_tv_request;
	private TextView b_tv_weight, b_tv_count, b_tv_remind;
	private EditText b_et_title;
	private RecordButton btn_ordio;
	private ClickTextView tv_ordio;
	private DialogSelectIcon dialogSelectIcon;
	private ImageView img1, img2, img3, img4;
	private PopImgUpload imgUploadPop;

	CommonUtils commonUtil = new CommonUtils();
	/**
	 * Photo slot index, 0 to 3, of the image view tapped last. setImg, setImgUrl and the popup's
	 * cancel all act on this slot, so they must follow the tap that set it.
	 */
	int imgposition;
	private InputMethodManager imm;
	/**
	 * The order being built. Quote requests, coupon pricing and the preview upload chain all read
	 * from it and write to it.
	 */
	private BuyEntity data = new BuyEntity();
	String ordio_path, ordio_url;
	private List<ImageView> imgList;

	private Context context;
	private ScrollView l_detail, l_order_one;
	private MyAnimationListener animListener;
	private Animation animBig, animSmall;
	Intent intent;

	/**
	 * Formats discounted prices with at most two decimals and no trailing zeros. For example, 10.0
	 * becomes "10" and 7.5 stays "7.5".
	 */
	DecimalFormat df;
	/**
	 * Every request shares this one progress dialog. Each new show replaces the reference, so
	 * dialogDismiss only closes the dialog opened last.
	 */
	Dialog dialog;
	private ShowNextClick click;
	/**
	 * Detail-pane selections that are still pending. The picker callbacks overwrite them,
	 * b_btn_sure commits them to `data`, and refreshBackUi resets them from `data`.
	 */
	private SelectIconEntity type;
	private BeanSelect prierange;

	PoiInfo poiInfo;
	
	/**
	 * The POI name becomes the initial title. The popups are built now, but their callbacks write
	 * to labels that only exist once getView has run.
	 */
	public BuyCommonView(PoiInfo poiInfo,String poiName,Context context,ShowNextClick showNextclick) {
		data.setTitile(poiName);
		this.context= context;
		this.click = showNextclick;
		animSmall = AnimationUtils.loadAnimation(context, R.anim.die_fade_in);
		animBig = AnimationUtils.loadAnimation(context, R.anim.die_fade_out);
		this.poiInfo = poiInfo;
		initPop();
	}
	
	public View getView(){
		// With more than two goods types configured, the default is the second one; otherwise it
		// is the first. For example, three types select index 1 and two types select index 0. The
		// default price range is always the first one loaded by the city manager.
		df = new DecimalFormat("#####.##");
		/** GoodsType -> SelectIconEntity -> BuyEntity */
		GoodsType list = AppGlobalConfig.getGoodsType().length>2?AppGlobalConfig.getGoodsType()[1] : AppGlobalConfig.getGoodsType()[0];
		type = new SelectIconEntity(list.getValue(), 0, list.getId(),list.getImg());
		/** PriceRange -> BeanSelect -> BuyEntity */
		PriceRange priceRange = KMApplication.getInstance().getCityManager().loadPriceRanges()[0];
		prierange = new BeanSelect(priceRange.getId()+"", priceRange.getValue());
		data.setType(type);
		data.setPriceRange(prierange);
		
		animListener = new MyAnimationListener();
		
		MyClickListener l = new MyClickListener();
		MyImageClickListener imll = new MyImageClickListener();
		item = LayoutInflater.from(context).inflate(R.layout.buy_common_view, null);
		btn_charge_detail = (LinearLayout)item.findViewById(R.id.btn_charge_detail);
		tv_after_coupon = (TextView)item.findViewById(R.id.tv_after_coupon);
		tv_coupon = (TextView)item.findViewById(R.id.tv_coupon);
		tv_coupon.setVisibility(View.VISIBLE);
		tv_coupon.setOnClickListener(l);
		tv_service_price = (TextView)item.findViewById(R.id.tv_service_price);
		tv_usetime = (TextView)item.findViewById(R.id.tv_distance);
		tv_serve_charge = (TextView)item.findViewById(R.id.tv_serve_charge);
		et_sendadd = (EditText)item.findViewById(R.id.et_sendadd);
		et_buyadd = (EditText)item.findViewById(R.id.et_bugadd);
		tv_buyadd = (TextView)item.findViewById(R.id.tv_buyadd);
		l_detail = (ScrollView)item.findViewById(R.id.l_detail);
		l_order_one = (ScrollView)item.findViewById(R.id.l_order_one);
		btn_move = (ImageView)item.findViewById(R.id.btn_move);
		
		tv_title = (EditText)item.findViewById(R.id.tv_titel);
		btn_cancel = (ImageView)item.findViewById(R.id.btn_cancel);
		if (!TextUtils.isEmpty(data.getTitile())) {
			tv_title.setText(data.getTitile());
		}
		btn_preview = (Button)item.findViewById(R.id.btn_preview);
		tv_sendadd = (TextView)item.findViewById(R.id.tv_sendadd);
		
		// The current location is used as the delivery address unless it is null or the literal
		// text "null". Its latitude then allows a quote once a buy point is known too.
		if (KMApplication.getInstance().getLocationAddr()!=null && !KMApplication.getInstance().getLocationAddr().equalsIgnoreCase("null")) {
			tv_sendadd.setText(KMApplication.getInstance().getLocationAddr());
			data.setSendadd(KMApplication.getInstance().getLocationAddr());
			data.setLatsend(KMApplication.getInstance().getLocationLat());
			data.setLonsend(KMApplication.getInstance().getLocationLon());
		}
		/** 给定的起点地址 **/
			if (poiInfo!=null) {
				tv_buyadd.setText(poiInfo.address);
				et_buyadd.setText(poiInfo.name);
				data.setBuyadd(poiInfo.address);
				data.setLatbuy(poiInfo.location.latitude+"");
				data.setLonbuy(poiInfo.location.longitude+"");
			}
		
		tv_sendadd.setOnClickListener(l);
		
		btn_charge_detail.setBackgroundResource(R.drawable.general_icon_arrow);
		btn_charge_detail.setOnClickListener(l);
		item.findViewById(R.id.btn_price_web).setOnClickListener(l);
		item.findViewById(R.id.btn_type_web).setOnClickListener(l);
		tv_buyadd.setOnClickListener(l);
		btn_preview.setOnClickListener(l);
		btn_cancel.setOnClickListener(l);
		btn_move.setOnClickListener(l);
		
		// The US locale gets one drawable for the pane-switch button, and every other language
		// gets the other.
		if(AppUtils.getLanguage().equals(Locale.US.toString())){
			btn_move.setImageResource(R.drawable.x_buy_more);
		}else{
			btn_move.setImageResource(R.drawable.xc_buy_more);
		}
		imgList = new ArrayList<ImageView>();
		b_tv_request = (EditInScoll) item.findViewById(R.id.b_tv_request);
		b_et_title = (EditText) item.findViewById(R.id.b_et_title);
		img1 = (ImageView) item.findViewById(R.id.add_image_1);
		img2 = (ImageView) item.findViewById(R.id.add_image_2);
		img3 = (ImageView) item.findViewById(R.id.add_image_3);
		img4 = (ImageView) item.findViewById(R.id.add_image_4);
		imgList.add(img1);
		imgList.add(img2);
		imgList.add(img3);
		imgList.add(img4);
		b_tv_remind = (TextView) item.findViewById(R.id.b_tv_remind);
		tv_ordio = (ClickTextView) item.findViewById(R.id.b_tv_ordio);
		b_tv_weight = (TextView) item.findViewById(R.id.b_tv_weight);
		b_tv_count = (TextView) item.findViewById(R.id.b_tv_count);
		btn_ordio = (RecordButton) item.findViewById(R.id.btn_ordio);
		b_btn_cancel = (Button) item.findViewById(R.id.b_btn_cancel);
		b_btn_sure = (Button) item.findViewById(R.id.b_btn_sure);
		b_btn_cancel.setOnClickListener(l);
		b_btn_sure.setOnClickListener(l);
		b_tv_count.setOnClickListener(l);
		b_tv_weight.setOnClickListener(l);
		b_tv_weight.setText(list.getValue());
		b_tv_count.setText(priceRange.getValue());
		img1.setOnClickListener(imll);
		img2.setOnClickListener(imll);
		img3.setOnClickListener(imll);
		img4.setOnClickListener(imll);
		
		// One object acts as both the finish listener and the volume listener. The RecordDialog it
		// receives shows the volume level and the cancel state.
		RecordCallBack callback = new RecordCallBack();
		btn_ordio.setPathEanable(true);
		btn_ordio.setOnFinishedRecordListener(callback);
		btn_ordio.setOnVolumeChangeListener(new RecordDialog(context),callback);
		tv_ordio.setClickDrawableListener(new OrdioTextClick());
		
		// This only sends a request when both latitudes were filled above.
		getbuydata();
		return item;
	}
	
	
	
	/**
	 * Refills the form from an earlier order. The same fields that getView and setAdd set are
	 * filled here, then the quote is refreshed and the server's read-only list disables controls.
	 */
	public void setHisData(BuyOrderEntity data){
		this.data.setTitile(data.getName());
		tv_title.setText(this.data.getTitile());
		b_et_title.setText(this.data.getTitile());
		
		if(data.getDestination()!=null){
			AddDetail addSend = data.getDestination();
			tv_sendadd.setText(addSend.getAdd_detail_head());
			et_sendadd.setText(addSend.getAdd_detail_del());
			this.data.setSendadd(addSend.getAdd_detail_head());
			this.data.setLatsend(String.valueOf(addSend.getLat()));
			this.data.setLonsend(String.valueOf(addSend.getLon()));
		}
		if(data.getWheretobuy()!=null){
			AddDetail addBuy = data.getWheretobuy();
			tv_buyadd.setText(addBuy.getAdd_detail_head());
			et_buyadd.setText(addBuy.getAdd_detail_del());
			this.data.setBuyadd(addBuy.getAdd_detail_head());
			this.data.setLatbuy(String.valueOf(addBuy.getLat()));
			this.data.setLonbuy(String.valueOf(addBuy.getLon()));
		}
		
		// The stored goods type id must be numeric text; Integer.parseInt throws otherwise. It is
		// accepted only when it is no larger than the number of goods types, for example id 3 with
		// three types configured.
		if(AppGlobalConfig.getGoodsType()!=null && Integer.parseInt(data.getGoods_type()) <= AppGlobalConfig.getGoodsType().length){
			type = new SelectIconEntity(data.getGoods_type_txt(), 0, Integer.parseInt(data.getGoods_type()), null);
			this.data.setType(type);
			b_tv_weight.setText(this.data.getType().getTv());
			this.data.setType(type);
		}
		
		// The price range id must also be numeric and no larger than the configured range count.
		// An empty id keeps the default from getView.
		if(!TextUtils.isEmpty(data.getItems_price_range_id()) && (AppGlobalConfig.getPriceRange()!=null && Integer.parseInt(data.getItems_price_range_id()) <= AppGlobalConfig.getPriceRange().length)){
			prierange = new BeanSelect(data.getItems_price_range_id(), data.getItems_price_range());
			this.data.setPriceRange(prierange);
			b_tv_count.setText(this.data.getPriceRange().getName());
		}
		
		
		this.data.setTv_request(data.getRemark_text());
		b_tv_request.setText(data.getRemark_text());
		String[] get = data.getUser_photos();
		if (get!= null) {
			// Each returned photo URL goes into the matching slot of listUrl and imgList. A
			// version scaled to "100" is loaded into the image view.
			for (int i = 0; i < get.length; i++) {
				listUrl[i] = get[i];
				String imageUri = ImageUtils.getScaleImageUrl(
						KMApplication.getInstance(), get[i], "100");
				KMApplication.getInstance().ImageLoad(imageUri,
						new ImageLoadListener(imgList.get(i), context));
			}
		}
		
		if (!TextUtils.isEmpty(data.getRemark_audio())) {
			loadAudio(data.getRemark_audio());
		}
		this.data.setCustom_id(data.getCustom_id());

		// isChange is false, so no price is computed here. The getbuydata call below sees the
		// coupon id and applies the discount to the fresh quote.
		if (data.getCoupon_info() != null) {
			setCouponId(data.getCoupon_info(), false);
		}
		
		getbuydata();
		if(data.getReadonly()!=null){
			setBtnEnable(data.getReadonly());
		}
		
	}
	
	/**
	 * Each server field name in the read-only list disables its controls. "startpoint" locks the
	 * where-to-buy inputs, "weight_range" locks the price-range label, and "goods_type" locks the
	 * goods-type label. "coupon_id" greys the coupon and blocks changing it.
	 */
	private void setBtnEnable(ArrayList<String> enable){
		if(enable.contains("remark_audio")){
			btn_ordio.setEnabled(false);
			tv_ordio.setEnabled(false);
		}
		if(enable.contains("name")){
			b_et_title.setEnabled(false);
		}
		if(enable.contains("startpoint")){
			tv_buyadd.setEnabled(false);
			et_buyadd.setEnabled(false);
		}
		if(enable.contains("remark_text")){
			b_tv_request.setEnabled(false);
		}
		if(enable.contains("photos")){
			for (ImageView img : imgList) {
				img.setEnabled(false);
			}
		}
		if(enable.contains("weight_range")){
			b_tv_count.setEnabled(false);
		}
		if(enable.contains("goods_type")){
			b_tv_weight.setEnabled(false);
		}
		if(enable.contains("coupon_id")){
			isCouponValid = false;
			tv_coupon.setBackgroundResource(R.drawable.buy_icon_voucher_i);
			tv_coupon.setTextColor(context.getResources().getColor(R.color.text_gray));
		}
		
	}
	

	
	/**
	 * An empty URL only shows a toast. Otherwise the file is downloaded to RecordButton.RADIOPATH,
	 * and ordio_path points there from now on.
	 */
	private void loadAudio(String url) {
		String urlAudio = url;
		if (urlAudio.length() == 0) {
			ToastUtils.showMessageOnce(context,
					context.getString(R.string.audio_file_not_found));
		} else {
				ordio_path = RecordButton.RADIOPATH;
				KMApplication.getInstance().downLoadFile(urlAudio, ordio_path,
						reqDownloadSuccessListener(url), reqErrorListener());
		}
	}

	
	/**
	 * The response string goes to RecordButtonUtil.getDuration to get the displayed length.
	 * setIsRecoed must run first because it assigns ordio_url, which is then copied into `data`.
	 * If reading the file throws, the stack trace is printed and the view keeps showing the record
	 * button.
	 */
	public Response.Listener<String> reqDownloadSuccessListener(final String url) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialogDismiss();
				RecordButtonUtil reButtonUtil = new RecordButtonUtil(null);
				try {
					setIsRecoed(reButtonUtil.getDuration(response), ordio_path,
							url);
					data.setOrdio_path(ordio_path);
					data.setOrdio_url(ordio_url);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		};
	}


	/**
	 * A request code equal to MAPREQUESTCODE1 updates the where-to-buy side; any other code
	 * updates the delivery side. The server address id is stored too, and the quote is
	 * re-requested for the new coordinates.
	 */
	public void setAdd(int requestCode,String address, String detail, double address_lat,double address_lon,int id) {
		Logger.logInfo("返沪＋"+id);
		if (requestCode == MAPREQUESTCODE1) {
			tv_buyadd.setText(address);
			et_buyadd.setText(detail);
			data.setLatbuy(String.valueOf(address_lat));
			data.setLonbuy(String.valueOf(address_lon));
			data.setBuyadd(address);
			data.setAddBuyId(id);
		} else {
			tv_sendadd.setText(address);
			et_sendadd.setText(detail);
			data.setLatsend(String.valueOf(address_lat));
			data.setLonsend(String.valueOf(address_lon));
			data.setSendadd(address);
			data.setAddSendId(id);
		}
		getbuydata();
	}

	
	/**
	 * Both endpoints need latitude before a quote is asked for; with only one set, nothing
	 * happens. An open progress dialog is closed before the new one replaces the dialog field.
	 */
	private void getbuydata(){
		if(data.getLatbuy()!=null&&data.getLatsend()!=null){
			dialogDismiss();
			dialog = CustomProgress.show(context, context.getString(R.string.loading), false, null);
			// The quote depends on the custom id, the goods type tag, the price range id and both
			// coordinate pairs. Any change to these should be followed by another call here.
			KMApplication.getInstance().getBuyData("BuyCommonView", context, data.getCustom_id(), "" + data.getType().getTag(), data.getPriceRange().getId(), data.getLatbuy(), data.getLonbuy(), data.getLatsend(), data.getLonsend(), reqSuccessListenerBuydata(),reqErrorListener());
		}
		
	}
	
	public Response.Listener<JSONObject> reqSuccessListenerBuydata() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {

					dialogDismiss();
					// A non-zero error goes to ResponseErrorHander and leaves the shown price
					// unchanged. A missing key makes getDouble throw JSONException, and then the
					// only effect is that the dialog closes.
					int error = response.getInt("error");

					if (error != 0) {
						ResponseErrorHander.handleError(response, context, true);
					} else {
						JSONObject jObject = response.getJSONObject("data");
						data.setService_price(String.valueOf(jObject
								.getDouble("service_price")));
						
						// if coupon exists
						if (!TextUtils.isEmpty(data.getCouponid())) {
							tv_after_coupon.setVisibility(View.VISIBLE);
							tv_after_coupon.setText(context.getString(R.string.price_unit_format1, data.getService_price()));
							tv_after_coupon.getPaint().setFlags(tv_after_coupon.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
							
							double value = 0;
							if (data.getCoupon().getType().equals("1")) {
								value = Double.parseDouble(data.getService_price()) - Double.parseDouble(data.getCoupon().getAmount());
								if (value < 0) {
									value = 0;
								}
							} else {
								value = Double.parseDouble(data.getService_price()) * Double.parseDouble(data.getCoupon().getDiscount()) * 0.01;
							}
							
							tv_service_price.setText(context.getString(R.string.price_unit_format1, df.format(value)));							
							data.setService_price_after(df.format(value));
						} else {
							// Without a coupon, the price after discount equals the quoted price.
							data.setService_price_after(String.valueOf(jObject.getDouble("service_price")));
							tv_service_price.setText(context.getString(R.string.price_unit_format1, data.getService_price()));
						}											
						
						data.setDistance(String.valueOf(jObject
								.getDouble("distance")));
						data.setUsetime(String.valueOf(jObject
								.getDouble("usetime")));
						data.setDeposit(jObject
								.getDouble("deposit"));
						
						// This label is bound to R.id.tv_distance and shows the distance, even
						// though the field name says usetime.
						tv_usetime.setText(data.getDistance() + context.getString(R.string.distance_unit));

						// The deposit line is shown only for a positive deposit and is hidden
						// otherwise.
						if (data.getDeposit()>0){
							tv_serve_charge.setText(context.getString(R.string.buy_deposit_format,Double
									.valueOf(data.getDeposit())));
							tv_serve_charge.setVisibility(View.VISIBLE);
						}else{
							tv_serve_charge.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * With isChange true, the discount is applied straight away to the stored service price, using
	 * the same rules as the quote handler. With false, only the coupon and its label are stored,
	 * and the next quote applies the discount.
	 */
	public void setCouponId(Coupon coupon, boolean isChange) {
		data.setCouponid(coupon.getCoupon_id());
		data.setCoupon(coupon);
		tv_coupon.setText(coupon.getName());
		
		// if change
		if (isChange) {
			tv_after_coupon.setVisibility(View.VISIBLE);
			tv_after_coupon.setText(context.getString(R.string.price_unit_format1, data.getService_price()));
			tv_after_coupon.getPaint().setFlags(tv_after_coupon.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			
			double value = 0;
			if (coupon.getType().equals("1")) {
				value = Double.parseDouble(data.getService_price()) - Double.parseDouble(coupon.getAmount());
				if (value < 0) {
					value = 0;
				}
			} else {
				value = Double.parseDouble(data.getService_price()) * Double.parseDouble(coupon.getDiscount()) * 0.01;
			}
			
			tv_service_price.setText(context.getString(R.string.price_unit_format1, df.format(value)));							
			data.setService_price_after(df.format(value));			
		}
	}
	
	/**
	 * Drops the coupon and goes back to the undiscounted quoted price. The empty coupon id makes
	 * later quotes skip discounting.
	 */
	public void beNormal() {
		tv_coupon.setText(context.getString(R.string.use_coupon));
		tv_after_coupon.setVisibility(View.GONE);
		tv_service_price.setText(context.getString(R.string.price_unit_format1, data.getService_price()));
		data.setService_price_after(data.getService_price());
		data.setCouponid("");
		data.setCoupon(null);
	}
	

	/**
	 * Shows the coupon-not-valid notice with one confirm button. Its callback does nothing.
	 */
	private void showPopRemind(){
		if(dialogSure == null){
			DialogSure dialogSure = new DialogSure(context);
			dialogSure.setContent(false, false, context.getString(R.string.ok), context.getString(R.string.ok), "", context.getString(R.string.coupon_not_valid), R.drawable.general_icon_popup_attention_red);
			dialogSure.setCallback(new DialogSure.SureCallBack() {
				
				@Override
				public void dialogCall(boolean flag) {

				}
			});
			dialogSure.show();
		}else{
			dialogSure.show();
		}
	}
	
	/**
	 * First step of the preview upload chain: the delivery address is saved under the user's phone
	 * and name. Callers must make sure a token and phone exist, as the preview branch does.
	 */
	public void setAddUpPreview() {
		dialog = CustomProgress.show(context,context.getString(R.string.loading), false, null);
		KMApplication.getInstance().setUSERAdd("BuyCommonView", context, KMApplication.getInstance().getUserInfo().getUserPhone(), KMApplication.getInstance().getUserInfo().getInfoDetail().getUserName(),
				data.getSendaddStr(), data.getLonsend(), data.getLatsend(), reqSuccessListenerSendAdd(), reqErrorListener());
	}
	
	/**
	 * Runs when the detail pane is cancelled. The detail widgets and the pending type, price range
	 * and audio fields are reset from `data`, which throws away unconfirmed edits.
	 */
	private void refreshBackUi(BuyEntity data) {
		if (data.getOrdio_path() == null || TextUtils.isEmpty(data.getOrdio_path())) {
			tv_ordio.setVisibility(View.GONE);
			btn_ordio.setVisibility(View.VISIBLE);
			b_tv_remind.setText(context.getString(R.string.touch_to_record));
		} else {
			tv_ordio.setVisibility(View.VISIBLE);
			btn_ordio.setVisibility(View.GONE);
			b_tv_remind.setText("");
		}
		b_et_title.setText(data.getTitile());
		b_tv_request.setText(data.getTv_request());

		ordio_path = this.data.getOrdio_path();
		ordio_url = this.data.getOrdio_url();

		b_tv_weight.setText(this.data.getType().getTv());
		b_tv_count.setText(this.data.getPriceRange().getName());

		type = this.data.getType();
		prierange = this.data.getPriceRange();

	}

	/**
	 * Both picker callbacks only change the pending selection and its label. `data` and the quote
	 * change only when the detail pane is confirmed.
	 */
	private void initPop() {
		popSelect = new PopSelect(context.getString(R.string.items_total_price), context, new PopSelect.PopSetCallBack() {

			@Override
			public void popSetCallBack(BeanSelect item) {
				b_tv_count.setText(item.getName());
				prierange = item;
			}
		});
		dialogSelectIcon = new DialogSelectIcon(context, new DialogSelectIcon.SelectCallBack() {

			@Override
			public void selectCall(boolean flag, SelectIconEntity item2) {
				if (flag) {
					b_tv_weight.setText(item2.getTv());
					type = item2;
				}
			}
		});
	}



	/**
	 * The duration in seconds is formatted as mm:ss in UTC so that no zone offset is added. For
	 * example, 75 becomes "01:15", which setIsRecoed then shows as "01:15s". The server's file URL
	 * becomes ordio_url.
	 */
	public Response.Listener<JSONObject> reqSuccessListenerAudio(final int time, final String path) {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int error = response.getInt("error");
					dialogDismiss();
					if (error != 0) {
						ResponseErrorHander.handleError(response, context, true);
					} else {
						SimpleDateFormat formatter = new SimpleDateFormat(
								"mm:ss");
						formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
						String hms = formatter.format(time * 1000L);
						ordio_url = response.getJSONObject("data").getString(
								"file");
						setIsRecoed(hms, path, ordio_url);
					}
				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};

	}

	/**
	 * Switches the audio area from record mode to playback mode. `data` is not updated here; the
	 * caller or b_btn_sure does that.
	 */
	private void setIsRecoed(String time, String path, String url) {
		tv_ordio.setText(time + "s");
		data.setOrdio_time(time);
		ordio_path = path;
		b_tv_remind.setText("");
		btn_ordio.setVisibility(View.GONE);
		tv_ordio.setVisibility(View.VISIBLE);
		ordio_url = url;
	}

	/**
	 * Shared by every request in this class. It closes the current progress dialog and shows a
	 * one-time network error toast.
	 */
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialogDismiss();
				ToastUtils.showMessageOnce(context,
						context.getResources().getString(R.string.network_error1));
			}
		};
	}

	private void dialogDismiss() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	// set buy Address
	public Response.Listener<JSONObject> reqSuccessListenerBuyAdd() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int error = response.getInt("error");
					dialogDismiss();
					if (error != 0) {
						ResponseErrorHander.handleError(response, context,
								true);
					} else {
						Logger.logInfo("购买地址上传成功"+response.getJSONObject("data")
								.getInt("address_id"));
						data.setAddBuyId(response.getJSONObject("data")
								.getInt("address_id"));
						click.showNext(true, data, false);
					}
				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}

			}
		};
	}

	// set send Address
	public Response.Listener<JSONObject> reqSuccessListenerSendAdd() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int error = response.getInt("error");
					dialogDismiss();
					if (error != 0) {
						ResponseErrorHander.handleError(response, context,true);
					} else {
						Logger.logInfo("配送地址上传成功"+response.getJSONObject("data")
								.getInt("address_id"));
						data.setAddSendId(response.getJSONObject("data")
								.getInt("address_id"));
						KMApplication.getInstance().setAddBuyNormal("BuyCommonView", context,
								data.getBuyaddStr(), data.getLonbuy(),
								data.getLatbuy(), reqSuccessListenerBuyAdd(),
								reqErrorListener());
					}
				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * Stores the uploaded URL for the slot last tapped. An index outside 0 to 3 changes nothing.
	 */
	public void setImgUrl(String newUrl) {
		switch (imgposition) {
		case 0:
			listUrl[0] = newUrl;
			break;
		case 1:
			listUrl[1] = newUrl;
			break;
		case 2:
			listUrl[2] = newUrl;
			break;
		case 3:
			listUrl[3] = newUrl;
			break;

		}
	}

	/**
	 * The local path is kept as the view's tag. The image click listener passes that tag to the
	 * upload popup on the next tap of the slot.
	 */
	public void setImg(String path, Bitmap mBitmap) {
		switch (imgposition) {
		case 0:
			img1.setImageBitmap(mBitmap);
			img1.setTag(path);
			break;
		case 1:
			img2.setImageBitmap(mBitmap);
			img2.setTag(path);
			break;
		case 2:
			img3.setImageBitmap(mBitmap);
			img3.setTag(path);
			break;
		case 3:
			img4.setImageBitmap(mBitmap);
			img4.setTag(path);
		}
	}

	private class RecordCallBack implements RecordButton.OnFinishedRecordListener,
			RecordButton.OnVolumeChangeListener {
		@Override
		public void onFinishedRecord(String path, int time) {
			if (!TextUtils.isEmpty(path)) {
				dialog = CustomProgress.show(context, context.getString(R.string.upload_record_file), false, null);
				KMApplication.getInstance().uploadAudio("BuyCommonView", context, new File(path),
						reqSuccessListenerAudio(time, path), reqErrorListener());
			} else {
				if (time == 0) {
					tv_ordio.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.edit_btn_play_n, 0,
							R.drawable.edit_btn_record_delete, 0);
				} else {
					tv_ordio.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.edit_btn_play_p, 0,
							R.drawable.edit_btn_record_delete, 0);
				}
			}
		}

		@Override
		public void onCancleRecord() {

		}

		@Override
		public void onVolumeChange(int volumeNum, RecordDialog volumePop) {
			volumePop.setVolum(volumeNum);
		}

		@Override
		public void onTouchChange(boolean isCancled, RecordDialog volumePop) {
			volumePop.changIcon(isCancled);
		}

		@Override
		public void isShort() {
			ToastUtils.showToastResource(context, R.string.voice_memo_too_short,
					0);
		}
	}

	// 点击事件
	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Every tap in the form is handled here, switching on the view id.
			switch (v.getId()) {
			case R.id.btn_cancel:
				// Closing the form reports no preview and no data.
				click.showNext(false, null, false);
				break;
			case R.id.b_btn_cancel:
				// The pane swap happens in animListener when this animation ends. Nothing from the
				// detail pane is saved.
				item.setAnimation(animSmall);
				item.startAnimation(animSmall);
				animSmall.setAnimationListener(animListener);
				refreshBackUi(data);
				break;
			case R.id.b_btn_sure:
				// Commits the pending detail-pane edits into `data`. All spaces are removed from
				// the request and the title, so "two apples" is stored as "twoapples". A fresh
				// quote follows because the type or price range may have changed.
				data.setType(type);
				data.setPriceRange(prierange);
				data.setTv_request(b_tv_request.getText().toString().replace(" ", ""));
				data.setTitile(b_et_title.getText().toString().replace(" ", ""));
				tv_title.setText(data.getTitile());
				data.setOrdio_path(ordio_path);
				data.setOrdio_url(ordio_url);
				item.setAnimation(animSmall);
				item.startAnimation(animSmall);
				animSmall.setAnimationListener(animListener);
				getbuydata();
				break;
			case R.id.btn_move:
				// The order-pane title is copied into the detail pane before switching panes.
				b_et_title.setText(tv_title.getText().toString());

				item.setAnimation(animSmall);
				item.startAnimation(animSmall);
				animSmall.setAnimationListener(animListener);
				break;
				
			case R.id.btn_preview: // 预览
				// Checks run in order: title, addresses, then price. A missing price starts a new
				// quote instead of continuing. Only after that are login and the upload chain
				// considered.
				if (TextUtils.isEmpty(tv_title.getText().toString())) {
					ToastUtils.showMessageOnce(context, context.getString(R.string.please_input_item_name));
					break;
				}
				data.setTitile(tv_title.getText().toString());
				data.setListurl(listUrl);
				String badd = null, sadd = null;
				try {
					// Each address is written as an open JSON object with "specific" (the typed
					// detail without spaces) and "address". A closing "}" is then appended to
					// finish the text.
					badd = new JSONStringer()
							.object()
							.key("specific")
							.value(et_buyadd.getText().toString()
									.replace(" ", ""))
							.key("address").value(data.getBuyadd()).toString()
							+ "}";
					sadd = new JSONStringer()
							.object()
							.key("specific")
							.value(et_sendadd.getText().toString()
									.replace(" ", ""))
							.key("address").value(data.getSendadd()).toString()
							+ "}";
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(data.getBuyadd()) || TextUtils.isEmpty(data.getSendadd())) {
					ToastUtils.showMessageOnce(context, context.getString(R.string.select_address));
					break;
				}
				if (TextUtils.isEmpty(data.getService_price())) {
					getbuydata();
					break;
				}
				data.setBuyaddStr(badd);
				data.setSendaddStr(sadd);
				// Without a token or phone number, showNext is called with null data so the host
				// can handle login first.
				if (TextUtils.isEmpty(KMApplication.getInstance().getToken()) || TextUtils.isEmpty(KMApplication.getInstance().getUserInfo().getUserPhone())) {
					click.showNext(true, null, false);
					break;					
				}
				setAddUpPreview();
				break;
				
			case R.id.tv_coupon: // 优惠券
				// Checks run in order: coupon lock, login, both addresses, then a quote (a
				// non-empty distance). The coupon list opens only after all of them pass.
				if (!isCouponValid) {
					showPopRemind();
					break;
				}

				if (TextUtils.isEmpty(KMApplication.getInstance().getToken()) || TextUtils.isEmpty(KMApplication.getInstance().getUserInfo().getUserPhone())) {
					click.showNext(true, null, true);
					break;
				} else if (TextUtils.isEmpty(data.getBuyadd()) || TextUtils.isEmpty(data.getSendadd())) {
					ToastUtils.showMessageOnce(context, context.getString(R.string.select_address));
					break;	
				} else if (TextUtils.isEmpty(data.getDistance())) {
					getbuydata();
					break;					
				}
				
				intent = new Intent(context, ActivityCupon.class);
				intent.putExtra("select", "select");
				intent.putExtra("couponid", data.getCouponid());
				intent.putExtra("order_type", "1");
				// The current quoted fee is passed on so the coupon list can work with it.
				intent.putExtra("service_fee", data.getService_price());
				((Activity) context).startActivityForResult(intent, COUPONREQUEST);
				break;
				
			case R.id.tv_buyadd:		
				// The current coordinates go to the map picker. Its result comes back with
				// MAPREQUESTCODE1, which setAdd maps to the where-to-buy side.
				intent = new Intent(context, ActivityPoiSelect.class);
				intent.putExtra("lat", data.getLatbuy());
				intent.putExtra("lon", data.getLonbuy());
				intent.putExtra("isBuy", true);
				intent.putExtra("Buy", true);
				intent.putExtra("tag", "buy");
				((Activity) context).startActivityForResult(intent,
						MAPREQUESTCODE1);
				break;
			case R.id.tv_sendadd:
				intent =  new Intent(context, ActivityPoiSelect.class);
				intent.putExtra("lat", data.getLatsend());
				intent.putExtra("lon", data.getLonsend());
				intent.putExtra("isBuy", false);
				intent.putExtra("tag", "buy");
				((Activity) context).startActivityForResult(intent,
					MAPREQUESTCODE2);
				break;
			case R.id.btn_charge_detail: // 详情
				WebViewLauncher.openWebView(context,KMApplication.getInstance().getWebDomain()+"pricelist",
							KMApplication.getInstance().getToken(),context.getString(R.string.price_list));
				break;
			case R.id.btn_type_web: // 物品类型说明
				WebViewLauncher.openWebView(context,KMApplication.getInstance().getWebDomain()+"about/faq/goods_type",
						KMApplication.getInstance().getToken(),context.getString(R.string.item_type));
				break;
			case R.id.b_tv_weight:
				// The dialog opens with the pending goods type preselected by its tag.
				dialogSelectIcon.setContent(context.getString(R.string.select_product_type), R.drawable.general_icon_popup_bbtu,
						type.getTag());
				dialogSelectIcon.show();

				break;
			case R.id.btn_price_web:
				WebViewLauncher.openWebView(context,KMApplication.getInstance().getWebDomain()+"about/faq/items_price_range",
						KMApplication.getInstance().getToken(),context.getString(R.string.items_total_price));
				break;
			case R.id.b_tv_count:
				// The price-range popup is anchored to the bottom of the host Activity's window.
				popSelect.showAtLocation(((Activity) context).getWindow()
						.getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			default:
				break;
			}

		}
	}

	private class OrdioTextClick implements ClickTextView.ClickDrawableListener {
		@Override
		public void onClickRight() {
			b_tv_remind.setText(context.getString(R.string.touch_to_record));
			tv_ordio.setVisibility(View.GONE);
			btn_ordio.setVisibility(View.VISIBLE);
			ordio_path = "";
			ordio_url = "";
			Toast.makeText(context, context.getString(R.string.audio_deleted),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onClickLeft() {
			btn_ordio.playAudio();
		}

	}

	private class MyImageClickListener implements View.OnClickListener,
			PopImgUpload.PopImgUploadCall {
		@Override
		public void onClick(View v) {
			// The upload popup is created on the first tap and reused after that.
			if (imgUploadPop == null) {
				imgUploadPop = new PopImgUpload(context, this);
			}
			switch (v.getId()) {
			case R.id.add_image_1:
				imgposition = 0;
				break;
			case R.id.add_image_2:
				imgposition = 1;
				break;
			case R.id.add_image_3:
				imgposition = 2;
				break;
			case R.id.add_image_4:
				imgposition = 3;
				break;
			}

			// The tag holds the slot's local path, or "" after a cancel. The popup receives it
			// together with the chosen slot.
			String path = (String) v.getTag();
			imgUploadPop.MyshowAtLocation(path,((Activity) context).getWindow().getDecorView(),
							Gravity.BOTTOM, 0, 0);
		}

		@Override
		public void popImgUploadCall(boolean camera) {
			click.ImgUpgGet(camera);
		}

		@Override
		public void cancel(String path) {
			switch (imgposition) {
			case 0:
				listUrl[0] = "1";
				img1.setImageBitmap(null);
				img1.setTag("");
				break;
			case 1:
				listUrl[1] = "1";
				img2.setImageBitmap(null);
				img2.setTag("");
				break;
			case 2:
				listUrl[2] = "1";
				img3.setImageBitmap(null);
				img3.setTag("");
				break;
			case 3:
				listUrl[3] = "1";
				img4.setImageBitmap(null);
				img4.setTag("");
				break;
			}
		}
	}

	/**
	 * Only animSmall gets this listener, so the swap happens when the first animation ends, and
	 * then animBig plays over the newly shown pane.
	 */
	private class MyAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Whichever pane is visible is hidden and the other is shown, so every switch toggles
			// between the two panes.
			if (l_detail.getVisibility() == View.VISIBLE) {
				l_detail.setVisibility(View.GONE);
				l_order_one.setVisibility(View.VISIBLE);
			} else {
				l_order_one.setVisibility(View.GONE);
				l_detail.setVisibility(View.VISIBLE);

			}
			item.setAnimation(animBig);
			item.startAnimation(animBig);

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}
	
	/**
	 * The host's callbacks. showNext receives (false, null, false) on close, (true, null, false)
	 * or (true, null, true) when login is needed, and (true, data, false) after both addresses
	 * upload. ImgUpgGet passes on the popup's camera flag.
	 */
	public static interface ShowNextClick{
		public void showNext(boolean isPreview, BuyEntity data, boolean isCoupon);
		public void ImgUpgGet(boolean isPicture);
	}
}
