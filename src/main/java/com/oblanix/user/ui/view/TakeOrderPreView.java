/*
 * Shows a read-only preview of a pickup order built from a BuyEntity and submits it. getView
 * inflates the layout, fills the thumbnail strip, then the text fields. Tapping the count button
 * sends the order through the application's orderTake call and shows a loading dialog. The
 * returned listeners dismiss that dialog; on success they pass the parsed BuyOrderEntity to the
 * TakePreviewShowNextClick callback. The voice note plays through RecordButtonUtil, and thumbnails
 * open ShowImgDialog; all handlers read the shared data field and views set up by getView.
 */
package com.oblanix.user.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.CommonUtils;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.common.RecordButtonUtil;
import com.oblanix.user.common.ResponseErrorHander;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.BuyEntity;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.ShowImgDialog;
import com.oblanix.user.ui.image.ImageLoadListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeOrderPreView {

	private View item;
	private TextView btn_playordio, tv_remind, tv_pricerange, tv_weight;
	private TextView tv_addbuy, tv_addsend, tv_serve_charge, tv_coupon,
			tv_after_coupon, tv_service_price;
	private Button btn_count;
	private LinearLayout l_remind;
	private TextView tv_title;
	private TextView tv_username, tv_userphone, tv_usetime;
	private Context context;
	/**
	 * The order being previewed; every handler reads it and the submit sends its values unchanged.
	 */
	private BuyEntity data;
	private RecordButtonUtil playUtil;

	private ShowImgDialog showImgDialog;
	private CommonUtils commonUtil;
	private ImageView img1, img2, img3, img4;
	/**
	 * The four thumbnail slots in layout order; images fill them from the front.
	 */
	private List<ImageView> imgList;
	/**
	 * Created on each submit tap and dismissed by whichever listener answers; it is null before
	 * the first tap.
	 */
	Dialog mLoadingDialog;

	private TakePreviewShowNextClick click;
	private PreviewClickListener clickListener;

	/**
	 * Only stores its arguments; no views exist until getView is called.
	 */
	public TakeOrderPreView(BuyEntity data, Context contexts,
			TakePreviewShowNextClick takePreviewShowNextClick) {
		this.context = contexts;
		this.click = takePreviewShowNextClick;
		this.data = data;
	}

	/**
	 * imgList and clickListener must exist before initImgList and initUI, which fill and attach
	 * them. Each call inflates a new view and rebuilds the list.
	 */
	public View getView() {
		imgList = new ArrayList<ImageView>();
		clickListener = new PreviewClickListener();
		item = LayoutInflater.from(context).inflate(R.layout.buy_preview, null);
		initImgList();
		initUI();

		return item;
	}

	private void initUI() {
		((TextView) item.findViewById(R.id.tv_addtitle)).setText(context
				.getString(R.string.take_start_short_title));
		((TextView) item.findViewById(R.id.tv_feature)).setText(context
				.getString(R.string.service_name_take));
		item.findViewById(R.id.l_sender).setVisibility(View.VISIBLE);
		item.findViewById(R.id.l_phone).setVisibility(View.VISIBLE);
		((TextView) item.findViewById(R.id.tv_send_name)).setText(data
				.getSender());
		((TextView) item.findViewById(R.id.tv_send_phone)).setText(data
				.getSendPhone());

		// Looked up outside the coupon branch because both branches write the price into it.
		tv_service_price = (TextView) item.findViewById(R.id.tv_service_price);
		tv_usetime = (TextView) item.findViewById(R.id.tv_distance);
		tv_usetime.setText(data.getDistance()
				+ context.getString(R.string.distance_unit));
		// The deposit line appears only for a positive deposit; otherwise it keeps the layout's
		// visibility.
		if (data.getDeposit() > 0) {
			tv_serve_charge = (TextView) item.findViewById(R.id.tv_serve_charge);
			tv_serve_charge.setText(context.getString(
					R.string.buy_deposit_format, data.getDeposit()));
			tv_serve_charge.setVisibility(View.VISIBLE);
		}
		// With a coupon id, the full price is struck through and the discounted price goes in the
		// main field. For example, service price 20 and after-coupon price 15 show 20 crossed out
		// and 15 as the price.
		if (!TextUtils.isEmpty(data.getCouponid())) {
			tv_after_coupon = (TextView) item.findViewById(R.id.tv_after_coupon);
			tv_coupon = (TextView) item.findViewById(R.id.tv_coupon);
			tv_coupon.setBackgroundResource(R.drawable.buy_icon_voucher_i);
			tv_coupon.setTextColor(context.getResources().getColor(
					R.color.text_black));
			tv_coupon.setVisibility(View.VISIBLE);
			tv_after_coupon.setVisibility(View.VISIBLE);
			tv_after_coupon.setText(context.getString(
					R.string.price_unit_format1, data.getService_price()));
			// OR-ing in the strike flag keeps the paint's other flags.
			tv_after_coupon.getPaint().setFlags(
					tv_after_coupon.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			tv_coupon.setText(data.getCoupon().getName());
			tv_service_price.setText(context.getString(
					R.string.price_unit_format1, data.getService_price_after()));
		} else {
			tv_service_price.setText(context.getString(
					R.string.price_unit_format1, data.getService_price()));
		}
		tv_username = (TextView) item.findViewById(R.id.tv_username);
		tv_userphone = (TextView) item.findViewById(R.id.tv_userphone);
		tv_username.setText(KMApplication.getInstance().getUserInfo()
				.getInfoDetail().getUserName());
		tv_userphone.setText(KMApplication.getInstance().getUserInfo()
				.getUserPhone());

		tv_addbuy = (TextView) item.findViewById(R.id.tv_addbuy);
		tv_addsend = (TextView) item.findViewById(R.id.tv_addsend);

		// Both addresses are JSON strings shown as "address" followed by "specific"; optString
		// gives empty text for a missing key. If either string fails to parse, neither address nor
		// the receipt block is filled and the error is only logged.
		try {
			JSONObject js = new JSONObject(data.getBuyaddStr());
			JSONObject js1 = new JSONObject(data.getSendaddStr());

			tv_addbuy.setText(js.optString("address")
					+ js.optString("specific"));
			tv_addsend.setText(js1.optString("address")
					+ js1.optString("specific"));
			// Only the exact value "1" shows the receipt block, which repeats the send address.
			if(data.getIsNeedReceipt().equals("1")){
				item.findViewById(R.id.l_take_bill).setVisibility(View.VISIBLE);
				((TextView)item.findViewById(R.id.tv_addsend_bill)).setText(js1.optString("address")
						+ js1.optString("specific"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		tv_pricerange = (TextView) item.findViewById(R.id.tv_pricerange);
		tv_weight = (TextView) item.findViewById(R.id.tv_weight);
		tv_pricerange.setText(data.getPriceRange().getName());
		tv_weight.setText(data.getType().getTv()
				+ "("
				+ context.getResources().getString(
						R.string.product_max_weight2) + ")");

		// The reminder row is shown if either a voice note or a text request exists, and both can
		// appear.
		l_remind = (LinearLayout) item.findViewById(R.id.l_remind);

		if (!TextUtils.isEmpty(data.getOrdio_path())) {
			l_remind.setVisibility(View.VISIBLE);
			btn_playordio = (TextView) item.findViewById(R.id.btn_playordio);
			btn_playordio.setVisibility(View.VISIBLE);
			// The label is the duration followed by "s", so 12 becomes "12s".
			btn_playordio.setText(data.getOrdio_time() + "s");
			btn_playordio.setOnClickListener(clickListener);
		}
		if (!TextUtils.isEmpty(data.getTv_request())) {
			l_remind.setVisibility(View.VISIBLE);
			tv_remind = (TextView) item.findViewById(R.id.tv_remind);
			tv_remind.setVisibility(View.VISIBLE);
			tv_remind.setText(data.getTv_request());
		}

		btn_count = (Button) item.findViewById(R.id.btn_count);
		tv_title = (TextView) item.findViewById(R.id.p_tv_title);

		btn_count.setOnClickListener(clickListener);
		tv_title.setText(data.getTitile());
	}

	/**
	 * Entries equal to "1" are skipped, and other URLs take the next free slot. For example,
	 * ["a","1","b"] puts a in img1 and b in img2. Thumbnails are requested at scale "100", and the
	 * strip is hidden when no slot was filled.
	 */
	private void initImgList() {
		LinearLayout l_s_img = (LinearLayout) item.findViewById(R.id.l_s_img);
		int imgCount = 0;
		commonUtil = new CommonUtils();
		img1 = (ImageView) item.findViewById(R.id.s_img_1);
		img2 = (ImageView) item.findViewById(R.id.s_img_2);
		img3 = (ImageView) item.findViewById(R.id.s_img_3);
		img4 = (ImageView) item.findViewById(R.id.s_img_4);
		imgList.add(img1);
		imgList.add(img2);
		imgList.add(img3);
		imgList.add(img4);

		ImgClick click = new ImgClick();

		for (int i = 0; i < data.getListurl().length; i++) {
			if (!data.getListurl()[i].equals("1")) {
				imgList.get(imgCount).setOnClickListener(click);
				String srcSmall = ImageUtils.getScaleImageUrl(KMApplication.getInstance(), data
						.getListurl()[i],100+"");
				KMApplication.getInstance().ImageLoad(srcSmall,
						new ImageLoadListener(imgList.get(imgCount),
						context));
				imgCount++;
			}

		}
		if (imgCount == 0) {
			l_s_img.setVisibility(View.GONE);
		} else {
			l_s_img.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates the viewer once with the full URL list, including "1" entries. It opens at the
	 * tapped slot's position, 0 to 3.
	 */
	private class ImgClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (showImgDialog == null) {
				showImgDialog = new ShowImgDialog(context, data.getListurl());
			}
			switch (v.getId()) {
			case R.id.s_img_1:
				showImgDialog.setCurrent(0);
				break;
			case R.id.s_img_2:
				showImgDialog.setCurrent(1);
				break;
			case R.id.s_img_3:
				showImgDialog.setCurrent(2);
				break;
			case R.id.s_img_4:
				showImgDialog.setCurrent(3);
				break;
			default:
				break;
			}
			showImgDialog.show();
		}

	}

	/**
	 * Swaps the voice button between its pressed and normal backgrounds while playback starts and
	 * stops.
	 */
	private class PlayListener implements RecordButtonUtil.OnPlayListener {

		@Override
		public void stopPlay() {
			btn_playordio.setBackgroundResource(R.drawable.preview_btn_voice_n);

		}

		@Override
		public void starPlay() {
			btn_playordio.setBackgroundResource(R.drawable.preview_btn_voice_p);

		}
	}

	private class PreviewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_count:
				// Disabling the button first blocks a second submit while a request is pending.
				// The listeners re-enable it only on failure; it stays disabled after success.
				btn_count.setEnabled(false);
				mLoadingDialog = CustomProgress.show(context, null, false, null);
				// Numeric ids and tips become strings by appending "". The tag passed first names
				// this screen.
				KMApplication.getInstance().orderTake("TakeOrderPreView", context, data.getCustom_id(),
						data.getCouponid(), data.getIsNeedReceipt(), data.getBillAddId()+"", data.getTitile(),
						data.getType().getTag() + "",
						data.getPriceRange().getId(), data.getListurl(),
						data.getTv_request(), data.getOrdio_url(),
						data.getAddSendId()+"", data.getAddBuyId()+"", data.getTips()+"",
						reqSuccessListener(), reqErrorListener());
				break;
			case R.id.btn_playordio:
				// The player is created on the first tap and reused for later plays.
				if (playUtil == null) {
					playUtil = new RecordButtonUtil(new PlayListener());
				}
				playUtil.startPlay(data.getOrdio_path());
				break;

			default:
				break;
			}

		}

	}

	/**
	 * A non-zero "error" re-enables the button and passes the response to ResponseErrorHander. A
	 * zero value parses "data", stores the order in the application and calls showNext with true.
	 * If "error" is missing, the catch dismisses the dialog and re-enables the button.
	 */
	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					System.out.println("数据：" + response.toString());
					int error = response.getInt("error");
					mLoadingDialog.dismiss();
					if (error != 0) {
						btn_count.setEnabled(true);
						ResponseErrorHander.handleError(response, context,
								true);
					} else {
						// This local data shadows the BuyEntity field for the rest of the branch.
						BuyOrderEntity data = BuyOrderEntity.parse(response
								.getJSONObject("data"));
						KMApplication.getInstance().addOrderInfoItem(data);
						click.showNext(true, data);
					}
				} catch (JSONException e) {
					btn_count.setEnabled(true);
					mLoadingDialog.dismiss();
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * On any network failure, the button is re-enabled, the dialog dismissed and a one-time
	 * network error toast shown.
	 */
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				btn_count.setEnabled(true);
				mLoadingDialog.dismiss();
				ToastUtils.showMessageOnce(context, context.getResources().getString(
						R.string.network_error1));
			}
		};
	}

	/**
	 * Implemented by the host so it can move on once the server accepts the order.
	 */
	public interface TakePreviewShowNextClick {
		public void showNext(boolean isSucess, BuyOrderEntity data);
	}

}
