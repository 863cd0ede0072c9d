/*
 * Builds the order confirmation screen for a BuyEntity. createView inflates the layout, fills up
 * to four thumbnails, then fills the text fields: prices with a struck-through original when a
 * coupon applies, addresses parsed from JSON, the user's name and phone, and an optional voice
 * note and remarks. The submit button disables itself, shows a progress dialog and sends the order
 * through KMApplication.orderBuy with the listeners built here. On success the parsed
 * BuyOrderEntity is stored and handed to PreviewShowNextClick; on failure the button is enabled
 * again. createView must run first, because every listener uses the views it binds.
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
import com.oblanix.user.assets.CurrencyFormat;
import com.oblanix.user.common.RecordButtonUtil;
import com.oblanix.bbtim.Util.BitmapUtils;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.BuyEntity;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.ImageLoader2;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.ShowImgDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not a View itself; it holds the inflated root and hands it out from createView.
 */
public class BuyPreviewView {

	/**
	 * Created on the first press of the voice button and reused after that.
	 */
	private RecordButtonUtil previewPlayer;
	private View previewRoot;
	private Context context;
	private BuyEntity buyEntity;
	/**
	 * Created on the first thumbnail tap with the full URL list, then reused.
	 */
	private ShowImgDialog imageDialog;
	private TextView titleView;
	private BitmapUtils previewHelper;
	private TextView couponView;
	private TextView remindView;
	// 图片显示控件
	private ImageView image1View;
	private ImageView image2View;
	private ImageView image3View;
	private ImageView image4View;
	/**
	 * Per instance, so each preview passes its own tag to orderBuy.
	 */
	private String sourceTag;
	private TextView priceRangeView;
	private TextView userNameView;
	private TextView userPhoneView;

	private TextView buyAddressView;
	private TextView sendAddressView;
	private TextView weightView;

	private TextView distanceView;
	// 服务费
	private TextView servicePriceView;
	private TextView depositView;
	private Button submitButton;

	private LinearLayout remindLayout;

	// 语音播放按钮
	private TextView playOrdioButton;
	// 使用优惠券时划线显示的原服务费
	private TextView afterCouponView;
	/**
	 * The four thumbnail slots in layout order, filled from the front by bindImages.
	 */
	private List<ImageView> imageViews;
	private ButtonClickListener clickListener;
	private PreviewShowNextClick nextClickListener;
	/**
	 * Shown on submit and dismissed by either response listener.
	 */
	Dialog loadingDialog;

	/**
	 * Only stores its arguments; no views exist until createView.
	 */
	public BuyPreviewView(String tag, BuyEntity buyEntity, Context context, PreviewShowNextClick showNextClick) {
		this.sourceTag = tag;
		this.context = context;
		this.nextClickListener = showNextClick;
		this.buyEntity = buyEntity;
	}

	/**
	 * @Description 呈现购买界面
	 */
	public View createView() {
		imageViews = new ArrayList<>();
		clickListener = new ButtonClickListener();
		// Inflated without a parent so the caller can attach the root; bindImages and bindInfo
		// both need it first.
		previewRoot = LayoutInflater.from(context).inflate(R.layout.buy_preview, null);
		bindImages();
		bindInfo();

		return previewRoot;

	}

	/**
	 * @Description 绑定UI
	 */
	private void bindInfo() {
		servicePriceView = ((TextView) previewRoot.findViewById(R.id.tv_service_price));
		distanceView = ((TextView) previewRoot.findViewById(R.id.tv_distance));
		distanceView.setText(buyEntity.getDistance() + context.getString(R.string.distance_unit));
		// The deposit row is shown only for a deposit above zero.
		if (buyEntity.getDeposit() > 0) {
			depositView = ((TextView) previewRoot.findViewById(R.id.tv_serve_charge));
			depositView.setText(context.getString(R.string.buy_deposit) + CurrencyFormat.formatLocaleCurrency(context, buyEntity.getDeposit() + ""));
			depositView.setVisibility(View.VISIBLE);
		}
		// With a coupon, the original service price is shown struck through and the price after
		// the coupon becomes the main price; e.g. 20 and 15 show a struck 20 beside 15.
		if (!TextUtils.isEmpty(buyEntity.getCouponid())) {
			afterCouponView = ((TextView) previewRoot.findViewById(R.id.tv_after_coupon));
			couponView = ((TextView) previewRoot.findViewById(R.id.tv_coupon));
			couponView.setBackgroundResource(R.drawable.buy_icon_voucher_i);
			couponView.setTextColor(context.getResources().getColor(R.color.text_black));
			couponView.setVisibility(View.VISIBLE);
			afterCouponView.setVisibility(View.VISIBLE);
			afterCouponView.setText(CurrencyFormat.formatLocaleCurrency(context, buyEntity.getService_price()));
			// OR adds the strike flag while keeping the paint's other flags.
			afterCouponView.getPaint().setFlags(afterCouponView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			couponView.setText(buyEntity.getCoupon().getName());
			servicePriceView.setText(CurrencyFormat.formatLocaleCurrency(context, buyEntity.getService_price_after()));
		} else {
			servicePriceView.setText(CurrencyFormat.formatLocaleCurrency(context, buyEntity.getService_price()));
		}

		userNameView = ((TextView) previewRoot.findViewById(R.id.tv_username));
		userPhoneView = ((TextView) previewRoot.findViewById(R.id.tv_userphone));
		userNameView.setText(KMApplication.getInstance().getUserInfo().getInfoDetail().getUserName());
		userPhoneView.setText(KMApplication.getInstance().getUserInfo().getUserPhone());
		buyAddressView = ((TextView) previewRoot.findViewById(R.id.tv_addbuy));
		sendAddressView = ((TextView) previewRoot.findViewById(R.id.tv_addsend));
		// Each address is stored as a JSON string and shown as address followed directly by
		// specific, with no separator; a missing key adds empty text. If the first string fails to
		// parse, neither view is filled.
		try {
			JSONObject objBuy = new JSONObject(buyEntity.getBuyaddStr());
			JSONObject objSend = new JSONObject(buyEntity.getSendaddStr());
			buyAddressView.setText(objBuy.optString("address") + objBuy.optString("specific"));
			sendAddressView.setText(objSend.optString("address") + objSend.optString("specific"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		priceRangeView = ((TextView) previewRoot.findViewById(R.id.tv_pricerange));
		weightView = ((TextView) previewRoot.findViewById(R.id.tv_weight));
		priceRangeView.setText(buyEntity.getPriceRange().getName());
		// The type label followed by the maximum weight text in parentheses.
		weightView.setText(buyEntity.getType().getTv() + "(" + context.getResources().getString(R.string.product_max_weight2) + ")");
		remindLayout = (LinearLayout) previewRoot.findViewById(R.id.l_remind);
		// The remind row appears if there is a voice note, remarks, or both.
		if (!TextUtils.isEmpty(buyEntity.getOrdio_path())) {
			remindLayout.setVisibility(View.VISIBLE);
			playOrdioButton = ((TextView) previewRoot.findViewById(R.id.btn_playordio));
			playOrdioButton.setVisibility(View.VISIBLE);
			// The duration is shown with an "s" suffix, e.g. 12 gives "12s".
			playOrdioButton.setText(buyEntity.getOrdio_time() + "s");
			playOrdioButton.setOnClickListener(clickListener);
		}
		if (!TextUtils.isEmpty(buyEntity.getTv_request())) {
			remindLayout.setVisibility(View.VISIBLE);
			remindView = ((TextView) previewRoot.findViewById(R.id.tv_remind));
			remindView.setVisibility(View.VISIBLE);
			remindView.setText(buyEntity.getTv_request());
		}
		submitButton = ((Button) previewRoot.findViewById(R.id.btn_count));
		titleView = ((TextView) previewRoot.findViewById(R.id.p_tv_title));
		submitButton.setOnClickListener(clickListener);
		titleView.setText(buyEntity.getTitile());
	}

	/**
	 * @Description 绑定图片
	 */
	private void bindImages() {
		LinearLayout linearLayout = (LinearLayout) previewRoot.findViewById(R.id.l_s_img);
		previewHelper = new BitmapUtils();
		image1View = ((ImageView) previewRoot.findViewById(R.id.s_img_1));
		image2View = ((ImageView) previewRoot.findViewById(R.id.s_img_2));
		image3View = ((ImageView) previewRoot.findViewById(R.id.s_img_3));
		image4View = ((ImageView) previewRoot.findViewById(R.id.s_img_4));
		imageViews.add(image1View);
		imageViews.add(image2View);
		imageViews.add(image3View);
		imageViews.add(image4View);
		ImageClickListener imageClickListener = new ImageClickListener();
		// Counts filled slots apart from i, so images pack into the first views; e.g.
		// ["a","1","b"] puts a in slot 0 and b in slot 1.
		int index = 0;
		// entries equal to "1" have no image and are skipped
		for (int i = 0; i < buyEntity.getListurl().length; i++) {
			if (!buyEntity.getListurl()[i].equals("1")) {
				imageViews.get(index).setOnClickListener(imageClickListener);
				// Thumbnails are requested at size "100", with image_bg_n shown while they load.
				String baseUrl = ImageUtils.getSizedImageUrl(KMApplication.getInstance(), buyEntity.getListurl()[i], "100");
				ImageLoader2.loadWithPlaceholder(context, baseUrl, imageViews.get(index), R.drawable.image_bg_n);
				index++;
			}
		}
		// Hides the image row when no thumbnail was placed.
		if (index == 0) {
			linearLayout.setVisibility(View.GONE);
		} else {
			linearLayout.setVisibility(View.VISIBLE);
		}
	}

	// 点击事件处理
	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_count:
				// Disabled before sending to block a second submit while the request is in flight;
				// only the failure paths enable it again.
				submitButton.setEnabled(false);
				loadingDialog = CustomProgress.show(context, null, false, null);
				// The numeric fields (type tag, address ids, tips) are sent as strings by
				// appending "".
				KMApplication.getInstance().orderBuy(sourceTag, context, buyEntity.getCustom_id(), buyEntity.getCouponid(), buyEntity.getTitile(), buyEntity.getType().getTag() + "", buyEntity.getPriceRange().getId(), buyEntity.getListurl(), buyEntity.getTv_request(),
						buyEntity.getOrdio_url(), buyEntity.getAddSendId() + "", buyEntity.getAddBuyId() + "", buyEntity.getTips() + "", buildBuyListener(), buildErrorListener());
				break;
			case R.id.btn_playordio:
				if (previewPlayer == null) {
					previewPlayer = new RecordButtonUtil(new PlayButtonListener());
				}
				// Each press starts or stops the local voice file; PlayButtonListener swaps the
				// button's background to match.
				previewPlayer.togglePlay(buyEntity.getOrdio_path());
				break;
			}
		}
	}

	private class ImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (imageDialog == null) {
				imageDialog = new ShowImgDialog(context, buyEntity.getListurl());
			}
			// Opens the dialog on the page for the tapped slot, numbered 0 to 3.
			switch (v.getId()) {
			case R.id.s_img_1:
				imageDialog.setCurrent(0);
				break;
			case R.id.s_img_2:
				imageDialog.setCurrent(1);
				break;
			case R.id.s_img_3:
				imageDialog.setCurrent(2);
				break;
			case R.id.s_img_4:
				imageDialog.setCurrent(3);
				break;
			}
			imageDialog.show();
		}
	}

	private class PlayButtonListener implements RecordButtonUtil.OnPlayListener {

		@Override
		public void stopPlay() {
			playOrdioButton.setBackgroundResource(R.drawable.preview_btn_voice_n);
		}

		@Override
		public void starPlay() {
			playOrdioButton.setBackgroundResource(R.drawable.preview_btn_voice_p);
		}
	}

	public interface PreviewShowNextClick {
		public void showNext(boolean isShown, BuyOrderEntity entity);
	}

	public Response.Listener<JSONObject> buildBuyListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}

			// An error code of 0 means success: "data" is parsed, the order is cached through
			// addOrderInfoItem and showNext is called, and the button stays disabled. A non-zero
			// code enables it again and passes the response to ResponseErrorHandler. If "error" is
			// missing, the catch dismisses the dialog, since the dismiss above has not run yet.
			public void handleResponse(JSONObject response) {
				try {
					int error = response.getInt("error");
					loadingDialog.dismiss();
					if (error != 0) {
						submitButton.setEnabled(true);
						ResponseErrorHandler.handleError(response, context, true);
					} else {
						Logger.logInfo("data+" + response.toString());
						BuyOrderEntity buyOrderEntity = BuyOrderEntity.parse(response.getJSONObject("data"));
						KMApplication.getInstance().addOrderInfoItem(buyOrderEntity);
						nextClickListener.showNext(true, buyOrderEntity);
						return;
					}
				} catch (JSONException e) {
					submitButton.setEnabled(true);
					loadingDialog.dismiss();
					e.printStackTrace();
				}
			}
		};
	}

	public Response.ErrorListener buildErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network failure the button is enabled again, the dialog closed and a toast
				// shown.
				submitButton.setEnabled(true);
				loadingDialog.dismiss();
				ToastUtils.showMessageOnce(context, context.getResources().getString(R.string.network_error1));

			}
		};
	}
}
