/*
 * Order confirmation dialog showing up to four image thumbnails, a formatted price, a detail text,
 * and a title and button labels from StateContent. The constructor only stores values; showView
 * builds and shows the dialog. Order detail, quit, hotline, bbtu and sure clicks go to the
 * caller's listener. Cancel and rollback are handled here: the content shrinks, the two detail
 * panels swap, and it grows back. Back finishes the host Activity.
 */
package com.oblanix.user.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.assets.CurrencyFormat;
import com.oblanix.user.network.Entity.StateContent;
import com.oblanix.user.network.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class DialogOrderConfirm extends BBTBaseDialog implements
		View.OnClickListener {

	/**
	 * All four tag values take the same branch of the switch in showView.
	 */
	public static final int TAKE_RECEIPT = 1;
	public static final int BUY_RECEIPT = 2;
	public static final int BUY_SURE = 3;
	public static final int TAKE_SURE = 4;
	private View.OnClickListener clickListener;
	private Context context;
	private TextView no, yes, tv_price;
	private String[] imgUrl;
	private ShowImgDialog showImgDialog;
	private String price;
	private String detail;
	private LinearLayout item, l_suredetail, l_otherdetail;
	private ButtonAnimListener animListener;
	private Animation animSmall, animBig;
	private int tag;
	private StateContent mStateContext;

	public DialogOrderConfirm(int tag, String detail, Context context,
			View.OnClickListener clickListener, String[] imgUrl, String price,
			StateContent mStateContext) {
		super(context);
		this.clickListener = clickListener;
		this.context = context;
		this.imgUrl = imgUrl;
		this.price = price;
		this.detail = detail;
		this.tag = tag;
		this.mStateContext = mStateContext;

		// animSmall plays first; when it ends, ButtonAnimListener swaps the panels and plays
		// animBig.
		animSmall = AnimationUtils.loadAnimation(context, R.anim.die_fade_in); // 小
		animBig = AnimationUtils.loadAnimation(context, R.anim.die_fade_out); // 大

	}

	public void showView() {
		setContentView(R.layout.dialog_order_img);
		// Runs after setContentView because it looks up the image views in that layout.
		initImgList();

		animListener = new ButtonAnimListener();

		item = (LinearLayout) findViewById(R.id.l_all);
		l_suredetail = (LinearLayout) findViewById(R.id.l_suredetail);
		l_otherdetail = (LinearLayout) findViewById(R.id.l_otherdetail);
		findViewById(R.id.btn_orderdetail).setOnClickListener(clickListener);
		findViewById(R.id.btn_quit).setOnClickListener(clickListener);
		findViewById(R.id.btn_rollback).setOnClickListener(this);
		yes = (TextView) findViewById(R.id.btn_sure);
		no = (TextView) findViewById(R.id.btn_cancel);
		no.setOnClickListener(this);
		findViewById(R.id.btn_hotline).setOnClickListener(clickListener);
		findViewById(R.id.btn_bbtu).setOnClickListener(clickListener);
		// The sure button goes to the caller's listener, while cancel and rollback use this
		// class's onClick.
		yes.setOnClickListener(clickListener);
		// With an empty or null price, l_price keeps the visibility set in the layout.
		if (!TextUtils.isEmpty(price)) {
			findViewById(R.id.l_price).setVisibility(View.VISIBLE);
			tv_price = (TextView) findViewById(R.id.tv_price);
			tv_price.setText(CurrencyFormat.formatLocaleCurrency(context, price));
		}
		if (!TextUtils.isEmpty(detail)) {
			findViewById(R.id.l_tag).setVisibility(View.VISIBLE);
			TextView tv_detail = (TextView) findViewById(R.id.tv_detail);
			// split drops trailing empty strings, so "a\nb\nc\nd\ne" gives 5 parts and shows the
			// green product-detail link, while "a\nb\nc\nd\n" gives 4 and shows the text directly;
			// tapping the link shows the full text through onClick.
			if (detail.split("\n").length > 4) {
				tv_detail.setText(context.getString(R.string.product_detail));
				tv_detail.setTextColor(context.getResources().getColor(
						R.color.text_green));
				tv_detail.setOnClickListener(this);
				tv_detail.setClickable(true);
			} else {
				tv_detail.setTextColor(context.getResources().getColor(
						R.color.text_black));
				tv_detail.setText(detail);
				tv_detail.setClickable(false);
			}

		}

		((TextView) findViewById(R.id.title)).setText(mStateContext.getTitle());
		// The sure button gets the cancel-action text and the cancel button gets the next-action
		// text.
		yes.setText(mStateContext.getCancelActionText());
		no.setText(mStateContext.getNextActionText());

		switch (tag) {
		case TAKE_RECEIPT:
		case BUY_RECEIPT:
		case BUY_SURE:
		case TAKE_SURE:
			((TextView) findViewById(R.id.title)).setText(mStateContext.getTitle());
			yes.setText(mStateContext.getCancelActionText());
			no.setText(mStateContext.getNextActionText());
			break;
		}
		// With cancelable off, back and outside taps cannot close the dialog by cancelling; back
		// goes to onBackPressed below.
		this.setCancelable(false); // 点击其他地方不退出返回确认框
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		show();
	}

	@Override
	public void onBackPressed() {
		((Activity) context).finish();
	}

	/**
	 * There are four fixed slots, and imgUrl index i goes to slot i, so imgUrl may hold at most
	 * four URLs or get(i) throws; unused slots get no listener.
	 */
	private void initImgList() {
		List<ImageView> viewList = new ArrayList<ImageView>();
		LinearLayout l_img = (LinearLayout) findViewById(R.id.l_img);
		if (imgUrl != null && imgUrl.length > 0) {
			viewList.add((ImageView) findViewById(R.id.s_img_1));
			viewList.add((ImageView) findViewById(R.id.s_img_2));
			viewList.add((ImageView) findViewById(R.id.s_img_3));
			viewList.add((ImageView) findViewById(R.id.s_img_4));

			ShowImgClickListener listener = new ShowImgClickListener();
			for (int i = 0; i < imgUrl.length; i++) {
				viewList.get(i).setOnClickListener(listener);
				ImageLoader2.loadRoundedImage(context, imgUrl[i],
						viewList.get(i), R.drawable.image_bg_n, true, false, 0.0F);
			}
			l_img.setVisibility(View.VISIBLE);
		} else {
			l_img.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			item.setAnimation(animSmall);
			item.startAnimation(animSmall);
			// The listener is attached while the animation runs, which is still before it ends, so
			// onAnimationEnd still fires.
			animSmall.setAnimationListener(animListener);
			break;
		case R.id.btn_rollback:
			item.setAnimation(animSmall);
			item.startAnimation(animSmall);
			animSmall.setAnimationListener(animListener);
			break;
		case R.id.tv_detail:
			TextView tv_full = (TextView) v;
			tv_full.setTextColor(context.getResources().getColor(
					R.color.text_black));
			tv_full.setText(detail);
			tv_full.setClickable(false);
			break;
		}
	}

	/**
	 * The image viewer is created once with all URLs and reused; each tap opens it at the tapped
	 * slot's index, for example s_img_3 opens index 2.
	 */
	private class ShowImgClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (showImgDialog == null)
				showImgDialog = new ShowImgDialog(context, imgUrl);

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

	private class ButtonAnimListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The two panels swap each time, so cancel from the sure panel shows the other panel,
			// and rollback brings the sure panel back.
			if (l_suredetail.getVisibility() == View.VISIBLE) {
				l_otherdetail.setVisibility(View.VISIBLE);
				l_suredetail.setVisibility(View.GONE);
			} else {
				l_suredetail.setVisibility(View.VISIBLE);
				l_otherdetail.setVisibility(View.GONE);
			}
			item.setAnimation(animBig);
			item.startAnimation(animBig);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}
}
