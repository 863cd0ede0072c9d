/*
 * Renders the detail screen for a single order and keeps it in step with the order's state string.
 * The constructor stores the order and remembers its state. getView inflates the layout, wires the
 * buttons, fills everything through setUI and, unless told otherwise, registers a broadcast
 * receiver. Later updates arrive either through updateUi, which can refetch the order over the
 * network, or through the receiver, which reads the cached copy. Both compare the new state with
 * order_state and then either redraw the view or finish the screen, opening the map screen unless
 * isFromMap is set. The context is cast to Activity throughout, so it must be one.
 */
package com.oblanix.user.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.bbtim.testim.ReasonsListView;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.RecordButtonUtil;
import com.oblanix.user.common.ResponseErrorHander;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.ui.activity.ActivityCancelOrder;
import com.oblanix.user.ui.activity.ActivityMapLine;
import com.oblanix.user.ui.activity.ActivityReview;
import com.oblanix.user.ui.adapter.ReviewAdapter;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.dialog.ShowImgDialog;
import com.oblanix.user.ui.image.ImageLoadListener;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 *
 */
public class OrderDetailView implements View.OnClickListener {

	/**
	 * Cast to Activity for the inflater, for starting screens, for finish and for registering the
	 * receiver, so any other Context type fails on first use.
	 */
	private Context context;
	/**
	 * Replaced by the network refresh and by the broadcast receiver; setUI and every click handler
	 * read whichever instance is current.
	 */
	private BuyOrderEntity data;
	private ReasonsListView reason_grid;
	private ReviewAdapter adapter;
	private FrameLayout l_rating, l_rating_detail;
	private TextView tv_user_phone, tv_order_statue, p_tv_title;

	/**
	 * Shared by two flows: the contact-service dialog reuses it, and setDialog replaces it with a
	 * new instance each time it runs. The receiver dismisses it before finishing the screen.
	 */
	private DialogSure dialogSure;
	private Button b_btn_sure;
	private Button btn_remove;
	private TextView btn_playordio, tv_coupon, tv_after_coupon, tv_remind;
	private RatingView ratingView;

	/**
	 * Local target of the voice-remark download. loadAudio sets it before the request, so it can
	 * exist as an object while the file itself is still missing.
	 */
	private File localAudio;
	private Intent intent;
	/**
	 * State that was last rendered. Both update paths redraw only when the incoming state differs
	 * from it, so a redraw is skipped whenever the state is unchanged.
	 */
	private String order_state;
	/**
	 * Progress dialog shown while a cancel or refresh request runs; it is only closed through
	 * dialogDismiss.
	 */
	private Dialog dialog;
	private RecordButtonUtil playUtil;
	private View item;
	private ShowImgDialog showImgDialog;
	private OrderClickListener clickListener;
	private AnimCall animCall;
	/**
	 * When true, finishing on a state change does not start ActivityMapLine.
	 */
	private boolean isFromMap = false;
	/**
	 * When true, registerPushBroadcast does nothing, so the view never reacts to pushes.
	 */
	private boolean isFinish = false;
	/**
	 * Gates the automatic launch of ActivityReview inside setUI; it must be set before getView to
	 * affect the first render.
	 */
	private boolean needIntent = true;
	/**
	 * True from the start of a download until its success or error callback; dialogDismiss(false)
	 * keeps the progress dialog open while it holds.
	 */
	private boolean audioLoading = false;
	/**
	 * Pattern "#####.##" keeps at most two decimals and drops trailing zeros, e.g. 20.50 prints
	 * "20.5" and 20.00 prints "20". It is only created in getView, so setUI needs getView to have
	 * run first.
	 */
	DecimalFormat df;

	public OrderDetailView(BuyOrderEntity data, Context context,
			OrderClickListener listener) {
		// Constructor only stores the arguments; no view exists until getView runs.
		this.data = data;
		// This seeds order_state, so the first refresh compares against the state the screen was
		// opened with.
		this.order_state = data.getState();
		this.context = context;
		this.clickListener = listener;
	}

	public void setIsFromMap(boolean isFromMap) {
		this.isFromMap = isFromMap;
	}

	public void setNeedIntent(boolean needIntent) {
		this.needIntent = needIntent;
	}

	/***
	 * 
	 * @param isFinish
	 *            为true时不注册订单更新广播
	 * @return 订单详情视图
	 */
	public View getView(boolean isFinish) {
		this.isFinish = isFinish;
		// df and adapter are built here, so calling setUI before getView would hit null fields.
		df = new DecimalFormat("#####.##");
		adapter = new ReviewAdapter(context);
		// The adapter inflates its rows with the Activity's inflater, which is needed before the
		// review grid is given the adapter.
		adapter.setLayoutInflater(((Activity) context)
				.getLayoutInflater());
		ratingView = new RatingView(context, null, false);
		item = LayoutInflater.from(context).inflate(
				R.layout.order_detail_view, null);
		item.findViewById(R.id.l_order_detail).setBackgroundColor(
				context.getResources().getColor(R.color.white));
		b_btn_sure = (Button) item.findViewById(R.id.b_btn_sure);
		b_btn_sure.setOnClickListener(this);
		tv_user_phone = (TextView) item.findViewById(R.id.tv_user_phone);
		tv_order_statue = (TextView) item.findViewById(R.id.tv_order_statue);
		p_tv_title = (TextView) item.findViewById(R.id.p_tv_title);
		l_rating_detail = (FrameLayout) item.findViewById(R.id.l_rating_detail);
		l_rating = (FrameLayout) item.findViewById(R.id.l_rating);
		// The rating widget is attached once here; setUI only sets its value and toggles the
		// visibility of l_rating_detail.
		l_rating.addView(ratingView.getView());

		btn_remove = (Button) item.findViewById(R.id.b_btn_cancel);
		btn_remove.setOnClickListener(this);

		// Matches by substring, so any state containing either fragment, e.g.
		// buy_user_pay_service_price, hides the button bar. animCall is consulted only here, so it
		// must be set before getView.
		if (data.getState().contains("system_distribute")
				|| data.getState().contains("pay_service_price")) {
			if (animCall != null) {
				animCall.setAnimCall(data.getStateContent().getStateText(),
						data.getCs_order_remark(), data.getState());
			}
			item.findViewById(R.id.l_btn).setVisibility(View.GONE);
		} else {
			item.findViewById(R.id.l_btn).setVisibility(View.VISIBLE);
		}
		// Fill the view first, then subscribe; registration is skipped when isFinish is true.
		setUI();
		registerPushBroadcast();
		return item;
	}

	/**
	 * Only read during getView, so setting it afterwards has no effect on the current view.
	 */
	public void setAnimCallListener(AnimCall animCall) {
		this.animCall = animCall;
	}

	/**
	 * Mutates the already inflated views, so visibility changes from an earlier run persist. A
	 * redraw after a state change only resets what this method explicitly sets again.
	 */
	private void setUI() {
		tv_order_statue.setText(data.getStateContent().getTitle());
		// Each render starts blue; the finished and cancel branches below override it with black
		// or red.
		item.findViewById(R.id.l_statue).setBackgroundResource(
				R.drawable.bg_state_blue);
		// 已下单
		if (data.getState().contains("user_create_order")) {
		}
		// 待付款
		if (data.getState().equals("buy_user_pay_service_price")) {
		}
		// 系统给小二指派派单中
		if (data.getState().contains("system_distribute")) {

		}
		
		// 接受指派
		if (data.getState().contains("tasker_accept")) {

		}

		// 骑手采购中
		if (data.getState().equals("buy_tasker_goto_buy")) {

		}

		// 已采购
		if (data.getState().equals("buy_tasker_buy_delivery")) {

		}

		// 修改报价
		if (data.getState().equals("buy_tasker_update_price")) {

		}

		// 接受确认报价
		if (data.getState().equals("buy_user_confirm_price")) {

		}
		// 骑手物流转运中
		if (data.getState().equals("buy_tasker_express")) {

		}
		// 即将送达
		if (data.getState().equals("buy_tasker_will_delivery")) {

		}
		// Photos do not depend on the state, but they are reloaded on every redraw.
		initImgList();

		// The order id is shown through the order_id format string in the view field named
		// tv_user_phone.
		tv_user_phone.setText(context.getResources().getString(R.string.order_id,data.getOrder_id()));
		p_tv_title.setText(data.getName());
		TextView tv_username = (TextView) item.findViewById(R.id.tv_username);
		TextView tv_userphone = (TextView) item.findViewById(R.id.tv_userphone);

		// The pay label matters for onClick, which also checks user_create_order to send the sure
		// button to showNext instead of the contact dialog.
		if (data.getState().contains("buy_tasker_will_delivery")) {
			item.findViewById(R.id.l_btn).setVisibility(View.GONE);
			item.findViewById(R.id.l_count_detail).setVisibility(View.GONE);
		} else if (data.getState().contains("user_create_order")) {
			b_btn_sure.setText("支付订单");
		}

		// Exact matches only. Every listed state hides the button bar and cost detail; the nested
		// checks then re-show the parts that each state needs.
		if (data.getState().equals("user_receipt")// 待点评
				|| data.getState().equals("user_apply_cancel")// 申请取消
				|| data.getState().equals("over")
				|| data.getState().equals("user_cancel")// 用户取消
				|| data.getState().equals("user_review")// 已完成
				|| data.getState().equals("tasker_agree_cancel")// 小二同意取消
				|| data.getState().equals("tasker_reject_cancel")// 小二拒绝取消
				|| data.getState().equals("tasker_apply_cancel")// 接单申请取消
				|| data.getState().equals("user_agree_cancel")// 用户同意取消
				|| data.getState().equals("user_reject_cancel")// 用户拒绝取消
				|| data.getState().equals("cs_join")// 客服接入
				|| data.getState().equals("cs_reslove")// 已解决
				|| data.getState().equals("tasker_password_receipt")) {
			item.findViewById(R.id.l_btn).setVisibility(View.GONE);
			item.findViewById(R.id.l_count_detail).setVisibility(View.GONE);
			// Entering one of these two states opens the review screen (unless setNeedIntent(false)),
			// and this happens on every setUI run while the state holds.
			if (needIntent && (data.getState().equals("user_receipt")
					|| data.getState().equals("tasker_password_receipt"))) {
				Intent intent = new Intent(context, ActivityReview.class);
				intent.putExtra("data", data);
				((Activity) context).startActivity(intent);
			}
			// An applied-but-unresolved cancel skips the completed-order summary entirely.
			if (data.getState().equals("user_apply_cancel")) {

			} else {
				// Completed or cancelled orders get the summary with delivery time, order time and
				// service price.
				if (data.getState().equals("user_receipt")// 待点评
						|| data.getState().equals("over")
						|| data.getState().equals("user_review")// 已完成
						|| data.getState().equals("cs_reslove")// 已解决
						|| data.getState().equals("user_cancel")) {
					item.findViewById(R.id.l_finish_detail).setVisibility(
							View.VISIBLE);
					((TextView) item.findViewById(R.id.tv_finish_time))
							.setText(AppUtils.formatTime(data
									.getDelivery_time()));
					((TextView) item.findViewById(R.id.tv_order_time))
							.setText(AppUtils.formatTime(data.getAddtime()));
					((TextView) item.findViewById(R.id.tv_serve_count))
							.setText(data.getService_price() + "元");
					// The goods price row shows only for a type other than 2, 3 or 4 with a
					// non-zero price. For example, type "1" with "0" hides it, and type "1" with
					// "12.5" shows "12.5元".
					if (!data.getType_id().equals("3")
							&& !data.getType_id().equals("4")
							&& !data.getType_id().equals("2")
							&& data.getItems_price() != null
							&& Double.parseDouble(data.getItems_price()) != 0) {
						((TextView) item.findViewById(R.id.tv_buy_count))
								.setText(data.getItems_price() + "元");
					} else {
						item.findViewById(R.id.l_buy_count).setVisibility(
								View.GONE);
					}

					item.findViewById(R.id.l_statue).setBackgroundResource(
							R.drawable.bg_state_black);
					// A score of zero or below leaves the rating block hidden, along with the
					// reason and the tag grid.
					if (Integer.parseInt(data.getReviewScore()) > 0) {
						l_rating_detail.setVisibility(View.VISIBLE);
						ratingView.setRating(Integer.parseInt(data
								.getReviewScore()));
						if (!TextUtils.isEmpty(data.getReview_reason())) {
							item.findViewById(R.id.l_rating_reason)
									.setVisibility(View.VISIBLE);
							((TextView) item.findViewById(R.id.tv_rating_detail))
									.setText(data.getReview_reason());
						}

						// The grid and its adapter are bound only when review tags exist;
						// otherwise reason_grid stays unassigned.
						if (data.getReview_type() != null
								&& data.getReview_type().length > 0) {
							item.findViewById(R.id.l_rating_type).setVisibility(
									View.VISIBLE);
							reason_grid = (ReasonsListView) item
									.findViewById(R.id.grid_reason);
							reason_grid.setAdapter(adapter);
							adapter.setData(data.getReview_type());
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			// For cancel and customer-service states, the bar is shown again but only the sure
			// button remains, labelled contact service. onClick then opens the phone dialog,
			// because the state is not user_create_order.
			if (data.getState().equals("user_apply_cancel")// 申请取消
					|| data.getState().equals("tasker_agree_cancel")// 小二同意取消
					|| data.getState().equals("tasker_reject_cancel")// 小二拒绝取消
					|| data.getState().equals("tasker_apply_cancel")// 接单申请取消
					|| data.getState().equals("user_agree_cancel")// 用户同意取消
					|| data.getState().equals("user_reject_cancel")// 用户拒绝取消
					|| data.getState().equals("cs_join")) {// 客服接入
				item.findViewById(R.id.l_statue).setBackgroundResource(
						R.drawable.bg_state_red);
				item.findViewById(R.id.l_btn).setVisibility(View.VISIBLE);
				b_btn_sure.setText("联系客服");
				btn_remove.setVisibility(View.GONE);
			}
			if (data.getState().equals("user_cancel")) {
				item.findViewById(R.id.l_statue).setBackgroundResource(
						R.drawable.bg_state_black);
			}
		} else {
			// Orders in these active states can no longer be cancelled from here; the sure button
			// turns into contact service.
			if (data.getState().equals("buy_user_confirm_price")||data.getState().equals("buy_tasker_express")) {
				b_btn_sure.setText("联系客服");
				btn_remove.setVisibility(View.GONE);
			}
			TextView tv_service_price = (TextView) item.findViewById(R.id.tv_service_price);
			TextView tv_usetime = (TextView) item.findViewById(R.id.tv_distance);
			tv_usetime.setText(data.getDistance() + "公里");
			// The deposit label appears only when the deposit parses to a non-zero number.
			if (Double.parseDouble(data.getDeposit()) != 0) {
				TextView tv_serve_charge = (TextView) item.findViewById(R.id.tv_serve_charge);
				tv_serve_charge.setText("定金：" + data.getDeposit());
				tv_serve_charge.setVisibility(View.VISIBLE);
			}
			// 使用了优惠券时显示划线原价和实付金额
			if (!TextUtils.isEmpty(data.getUser_coupon_id())
					&& !data.getUser_coupon_id().equals("0")) {
				tv_after_coupon = (TextView) item.findViewById(R.id.tv_after_coupon);
				tv_coupon = (TextView) item.findViewById(R.id.tv_coupon);
				tv_coupon.setBackgroundResource(R.drawable.buy_icon_voucher_i);
				tv_coupon.setTextColor(context.getResources().getColor(R.color.text_black));
				tv_coupon.setVisibility(View.VISIBLE);
				tv_after_coupon.setVisibility(View.VISIBLE);
				// The undiscounted service price is shown struck through by adding
				// STRIKE_THRU_TEXT_FLAG to the existing paint flags.
				tv_after_coupon.setText(data.getService_price());
				tv_after_coupon.getPaint().setFlags(tv_after_coupon.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				tv_coupon.setText(data.getCoupon_info().getName());
				// The amount shown is the paid amount minus the deposit, e.g. user_pay_amount
				// "25.5" and deposit "5" give 20.5, shown as "20.5元".
				tv_service_price.setText(df.format(Double.parseDouble(data.getUser_pay_amount())
						- Double.parseDouble(data.getDeposit())) + "元");
			} else {
				tv_service_price.setText(data.getService_price() + "元");
			}
		}

		// type_id chooses whose contact fills the main fields. Types 1 and 2 show the ordering
		// user; types 3 and 4 show the destination contact and move the user into the sender rows.
		if (data.getType_id().equals("1")) {
			tv_username.setText(data.getUsername());
			tv_userphone.setText(data.getUserphone());
		} else if (data.getType_id().equals("2")) {
			tv_username.setText(data.getUsername());
			tv_userphone.setText(data.getUserphone());
			// For type 2 with is_receipt "1", the destination address is shown in the receipt row,
			// while the purchase place becomes the sender.
			if (data.getIs_receipt().equals("1")) {
				item.findViewById(R.id.l_take_bill).setVisibility(View.VISIBLE);
				((TextView) item.findViewById(R.id.tv_addsend_bill))
						.setText(data.getDestination().getAdd_detail());
			}
			((TextView) item.findViewById(R.id.tv_addtitle)).setText("发货地址");
			((TextView) item.findViewById(R.id.tv_feature)).setText("帮我取");
			item.findViewById(R.id.l_sender).setVisibility(View.VISIBLE);
			item.findViewById(R.id.l_phone).setVisibility(View.VISIBLE);
			((TextView) item.findViewById(R.id.tv_send_name)).setText(data
					.getWheretobuy().getName());
			((TextView) item.findViewById(R.id.tv_send_phone)).setText(data
					.getWheretobuy().getPhone());
		} else if (data.getType_id().equals("3")
				|| data.getType_id().equals("4")) {
			tv_username.setText(data.getDestination().getName());
			tv_userphone.setText(data.getDestination().getPhone());
			item.findViewById(R.id.l_sender).setVisibility(View.VISIBLE);
			item.findViewById(R.id.l_phone).setVisibility(View.VISIBLE);
			((TextView) item.findViewById(R.id.tv_send_name)).setText(data
					.getUsername());
			((TextView) item.findViewById(R.id.tv_send_phone)).setText(data
					.getUserphone());

			((TextView) item.findViewById(R.id.tv_addtitle)).setText("地址");
			((TextView) item.findViewById(R.id.tv_feature)).setText("帮我送");
		}

		TextView tv_addbuy = (TextView) item.findViewById(R.id.tv_addbuy);
		TextView tv_addsend = (TextView) item.findViewById(R.id.tv_addsend);
		// Both address fields are filled for every type, so wheretobuy and destination are read
		// even for types without a sender row.
		tv_addbuy.setText(data.getWheretobuy().getAdd_detail());
		tv_addsend.setText(data.getDestination().getAdd_detail());

		TextView tv_pricerange = (TextView) item.findViewById(R.id.tv_pricerange);
		TextView tv_weight = (TextView) item.findViewById(R.id.tv_weight);
		tv_pricerange.setText(data.getItems_price_range());
		tv_weight.setText(data.getGoods_type_txt());

		LinearLayout l_remind = (LinearLayout) item.findViewById(R.id.l_remind);
		btn_playordio = (TextView) item.findViewById(R.id.btn_playordio);
		// The download starts only when no local copy exists yet; otherwise the button plays the
		// existing file.
		if (!TextUtils.isEmpty(data.getRemark_audio())) {
			if (localAudio == null || !localAudio.exists()) {
				loadAudio();
			}
			l_remind.setVisibility(View.VISIBLE);
			btn_playordio.setVisibility(View.VISIBLE);
			btn_playordio.setOnClickListener(this);
		}

		// The literal text "null" is treated as no remark, as well as an empty string.
		if (!TextUtils.isEmpty(data.getRemark_text())
				&& !data.getRemark_text().equals("null")) {
			l_remind.setVisibility(View.VISIBLE);
			tv_remind = (TextView) item.findViewById(R.id.tv_remind);
			tv_remind.setVisibility(View.VISIBLE);
			tv_remind.setText(data.getRemark_text());
		}
	}

	/**
	 * Binds up to four fixed image slots to the order's photos. Every bound slot shares one
	 * ImgClick, and each image is loaded asynchronously through the application's loader.
	 */
	private void initImgList() {
		List<ImageView> imgList = new ArrayList<ImageView>();
		LinearLayout l_s_img = (LinearLayout) item.findViewById(R.id.l_s_img);
		if (data.getUser_photos() != null && data.getUser_photos().length > 0) {
			imgList.add((ImageView) item.findViewById(R.id.s_img_1));
			imgList.add((ImageView) item.findViewById(R.id.s_img_2));
			imgList.add((ImageView) item.findViewById(R.id.s_img_3));
			imgList.add((ImageView) item.findViewById(R.id.s_img_4));
			ImgClick click = new ImgClick();
			// Runs once per photo, so slots after the last photo keep no listener and no image.
			for (int i = 0; i < data.getUser_photos().length; i++) {
				imgList.get(i).setOnClickListener(click);
				KMApplication.getInstance().ImageLoad(data.getUser_photos()[i],
						new ImageLoadListener(imgList.get(i), context));
			}

			l_s_img.setVisibility(View.VISIBLE);
		} else {
			l_s_img.setVisibility(View.GONE);
		}
	}

	private void loadAudio() {
		// If external storage is not mounted, savePath stays empty and the file name alone becomes
		// the download path.
		String savePath = "";
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/bbt/Audio/";
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		String urlAudio = data.getRemark_audio();
		String fileName = "";

		if (urlAudio.length() == 0) {
			ToastUtils.showMessageOnce(context, "没有音频文件!");
		} else {
			// The file name is the last URL segment, e.g. ".../audio/a1.amr" gives "a1.amr". A URL
			// ending in "/" gives an empty segment and falls back to a temporary name.
			int pos = urlAudio.lastIndexOf("/");
			fileName = urlAudio.substring(pos + 1);

			if (fileName.length() == 0) {
				fileName = ImageUtils.getTempFileName();
			}
		}
		localAudio = new File(savePath + fileName);
		// Set before the request so dialogDismiss keeps the progress dialog open. The error
		// wrapper clears the flag and then runs the shared dismiss-and-toast listener.
		audioLoading = true;
		final Response.ErrorListener errorListener = reqErrorListener();
		KMApplication.getInstance().downLoadFile(urlAudio,
				savePath + fileName, reqDownloadSuccessListener(),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						audioLoading = false;
						errorListener.onErrorResponse(error);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_btn_cancel:
			// An unpaid order is cancelled in place after confirmation; any other state hands the
			// order id to ActivityCancelOrder.
			if (data.getState().contains("user_create_order")) {
				setDialog("取消", "确定", "取消订单", "是否确定取消订单",
						R.drawable.general_icon_popup_attention_red);
			} else {

				intent = new Intent(context, ActivityCancelOrder.class);
				intent.putExtra("order_id", data.getOrder_id());
				((Activity) context).startActivity(intent);
			}
			break;
		case R.id.b_btn_sure:
			if (data.getState().contains("user_create_order")) {
				clickListener.showNext(true, data, "1");
			} else {
				// The dialog is created once and reused, but its text and callback are reset on
				// every click.
				if (dialogSure == null) {
					dialogSure = new DialogSure(context);
				}
				dialogSure.setContent(true, "取消", "确定", "联系客服", "是否确定联系客服",
						R.drawable.popup_icon_call_cs);
				dialogSure.setCallback(new DialogSure.SureCallBack() {

					@Override
					public void dialogCall(boolean flag) {
						if (flag) {
							// Confirming dials the service number from R.string.cs_tel through a
							// tel: URI with ACTION_VIEW.
							intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse("tel:"
											+ context
													.getString(R.string.cs_tel)));
							((Activity) context).startActivity(intent);
						}
					}
				});
				dialogSure.show();
			}
			break;
		case R.id.btn_playordio:// 播放录音
			// playUtil is created on a successful download, or here when the file already exists.
			if (localAudio.exists()) {
				if (playUtil == null) {
					playUtil = new RecordButtonUtil(new PlayListener());
				}
				playUtil.startPlay(localAudio.getAbsolutePath());
			} else {
				loadAudio();
			}
			break;
		}
	}

	/**
	 * Swaps the play button between its pressed and normal backgrounds as playback starts and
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

	public Response.Listener<JSONObject> cancelSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// The dialog is released before the error code is read; a JSON failure forces
					// it closed.
					dialogDismiss(false);
					int error = response.getInt("error");
					if (error != 0) {
						ResponseErrorHander.handleError(response, context, true);
					} else {
						// On success the cached order is marked dirty and the screen closes.
						KMApplication.getInstance().setOrderInfoDirty(
								data.getOrder_id());
						((Activity) context).finish();
					}

				} catch (JSONException e) {
					dialogDismiss(true);
					e.printStackTrace();
				}
			}
		};
	}

	private void setDialog(String left, String right, String titel,
			String contentStr, int src) {
		// A fresh dialog replaces dialogSure on every call. On confirm it shows the progress
		// dialog and sends cancelOrder with "0" and an empty string as the extra arguments.
		dialogSure = new DialogSure(context);
		dialogSure.setContent(true, left, right, titel, contentStr, src);
		dialogSure.setCallback(new DialogSure.SureCallBack() {

			@Override
			public void dialogCall(boolean flag) {
				if (flag) {
					dialog = CustomProgress.show(context, "加载中", false, null);
					KMApplication.getInstance().cancelOrder("OrderDetailView", context, data.getOrder_id(),
							"0", "", cancelSuccessListener(),
							reqErrorListener());
				}
			}
		});
		dialogSure.show();
	}

	public Response.Listener<String> reqDownloadSuccessListener() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Clearing the flag first lets dialogDismiss(true) close the progress dialog.
				audioLoading = false;
				dialogDismiss(true);
				// A new player replaces any earlier one, and the response string is passed to
				// getDuration. The non-empty duration text it sets is what dialogDismiss later
				// checks.
				playUtil = new RecordButtonUtil(new PlayListener());
				try {
					btn_playordio.setText(playUtil.getDuration(response));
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

	public Response.Listener<JSONObject> reqOrderSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					dialogDismiss(false);
					Logger.logInfo(response.toString());
					int error = response.getInt("error");
					if (error != 0) {
						ResponseErrorHander.handleError(response, context, true);
					} else {
						// data is replaced even when the state is unchanged, so the fields used by
						// click handlers refresh without a redraw.
						data = BuyOrderEntity.parse(response
								.getJSONObject("data"));
						// 订单状态没有改变则不刷新界面
						if (!data.getState().equals(order_state)) {
							// Only a changed order is written to the application cache.
							KMApplication.getInstance().addOrderInfoItem(data);
							if (data.getState().equals("user_cancel") ||// 用户取消
									data.getState().equals("user_apply_cancel") ||// 申请取消
									data.getState().equals("tasker_agree_cancel") ||// 小二同意取消
									data.getState().equals("cs_join") ||// 客服接入
									data.getState().equals("user_receipt") ||// 待点评
									data.getState().equals("over") ||
									data.getState().equals("user_review") ||// 完成
									data.getState()
											.equals("tasker_reject_cancel") ||// 小二拒绝取消
									data.getState()
											.equals("user_agree_cancel") ||// 用户同意取消
									data.getState()
											.equals("user_reject_cancel") ||
									data.getState().contains("system_distribute") ||
									data.getState().contains("pay_service_price")) {
								order_state = data.getState();
								// order_state advances only on this redraw path; the finishing
								// path below leaves it unchanged.
								setUI();
							} else {

								// 关闭自己，如果不是从地图进入的则打开地图
								((Activity) context).finish();
								if (!isFromMap) {
									Intent update = new Intent(context,
											ActivityMapLine.class);
									update.putExtra("data", data.getOrder_id());
									((Activity) context).startActivity(update);
								}

							}
						}
					}
				} catch (JSONException e) {
					dialogDismiss(true);
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * With load true, any open progress dialog is closed before a new one is shown for the
	 * refetch. With false, the view is redrawn from the current data, but only when its state
	 * differs from order_state.
	 */
	public void updateUi(boolean load) {
		dialogDismiss(true);
		if (load) {
			dialog = CustomProgress.show(context, "加载中", false, null);
			KMApplication.getInstance().orderInfo("OrderDetailView", context, data.getOrder_id(),
					reqOrderSuccessListener(), reqErrorListener());
		} else {
			if (data != null && !data.getState().equals(order_state)) {
				order_state = data.getState();
				setUI();
			}

		}
	}

	/**
	 * A new listener is built on each call. Every failure closes the progress dialog and shows the
	 * network error message.
	 */
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialogDismiss(true);
				ToastUtils.showMessageOnce(context, context.getResources()
						.getString(R.string.erro_network));
			}
		};
	}

	/**
	 * When isTure is false the progress dialog stays open only while a voice note download is
	 * still pending, that is, localAudio is set, the play button is visible and its duration text
	 * is still empty; the download callback later closes it.
	 */
	private void dialogDismiss(boolean isTure) {
		// Nothing happens unless the progress dialog is currently showing.
		if (dialog != null && dialog.isShowing()) {
			if (isTure)
				dialog.dismiss();
			// 没有语音备注时直接关闭加载框
			if (audioLoading && localAudio != null && btn_playordio.getVisibility() == View.VISIBLE) {

			} else {
				dialog.dismiss();
			}
			// 语音时长已显示时关闭加载框
			if (btn_playordio.getVisibility() == View.VISIBLE
					&& !TextUtils.isEmpty(btn_playordio.getText().toString())) {
				dialog.dismiss();
			}

		}
	}

	/**
	 * Returns the same receiver instance that registerPushBroadcast registers.
	 */
	public BroadcastReceiver getRecerive() {
		return receive;
	}

	// 订单处于派单或待付款状态时回调
	public interface AnimCall {
		/**
		 * getView passes the state text, the customer-service remark and the raw state string, in
		 * that order.
		 */
		void setAnimCall(String order_info, String remind, String status);
	}

	// 下一步回调接口
	public interface OrderClickListener {
		/**
		 * Within this view it is only called with isNext true and step "1" when an unpaid order's
		 * sure button is pressed.
		 */
		void showNext(boolean isNext, BuyOrderEntity order, String step);
	}

	private class ImgClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The viewer is built from the photos on the first tap and reused for later taps.
			if (showImgDialog == null)
				showImgDialog = new ShowImgDialog(context, data
						.getUser_photos());
			// Each slot id maps to its photo index, 0 to 3.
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
			}
			showImgDialog.show();
		}
	}

	private BroadcastReceiver receive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver acts only on this action and only when the order is present in the
			// application cache; it then takes the cached copy.
			if (intent.getAction().equals("com.oblanix.user.UPDATE_ORDER_INFO")) {
				// 仅在缓存中有该订单时更新
				if (KMApplication.getInstance()
						.getOrderItem(data.getOrder_id()) != null) {
					data = KMApplication.getInstance().getOrderItem(
							data.getOrder_id());
					// A changed quote closes the screen without opening the map, whatever
					// isFromMap is.
					if(data.getState().equals("buy_tasker_update_price")){//骑手已修改报价
						((Activity) context).finish();
					}else if (data != null
							&& !data.getState().equals(order_state)) {
						// Unlike the network listener's list, this one has no pay_service_price
						// entry, so such a state takes the finishing path below.
						if (data.getState().equals("user_cancel") ||// 用户取消
								data.getState().equals("user_apply_cancel") ||// 申请取消
								data.getState().equals("tasker_agree_cancel") ||// 小二同意取消
								data.getState().equals("cs_join") ||// 客服接入
								data.getState().equals("user_receipt") ||// 待点评
								data.getState().equals("over") ||
								data.getState().equals("user_review") ||// 完成
								data.getState()
										.equals("tasker_reject_cancel") ||// 小二拒绝取消
								data.getState().equals("user_agree_cancel") ||// 用户同意取消
								data.getState().equals("user_reject_cancel") ||
								data.getState().contains("system_distribute")){
							// updateUi(false) redraws here because the new state differs from
							// order_state, and it then records that state.
							updateUi(false);
						} else {
							if(dialogSure!=null&&dialogSure.isShowing()){
								dialogSure.dismiss();
							}
							((Activity) context).finish();
							if (!isFromMap) {
								Intent update = new Intent(context,
										ActivityMapLine.class);
								update.putExtra("data", data.getOrder_id());
								((Activity) context).startActivity(update);
							}
						}
					}
				}
			}
		}
	};

	public void registerPushBroadcast() {
		// Calling this again registers the same receiver instance again.
		if (!isFinish) {
			Logger.logInfo("----------------------->注册成功");
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.oblanix.user.UPDATE_ORDER_INFO");
			((Activity) context).registerReceiver(receive, filter);
		}
	}

	public String getOrderStatue() {
		// Returns the last rendered state, which the finishing paths do not advance.
		return order_state;
	}

}
