/*
 * Dialog for picking a goods type from a grid of nine tiles. The constructor inflates the layout
 * and adds it as content, and initSelect sends every tile to IconClickListener. setContent fills
 * the title and icon. It builds iconData from CityConfigHelper's goods types on the first call,
 * labels each tile with an icon-font glyph and a name, and highlights the preselected tile. A tap
 * stores the tile's index in position. Confirm reports that entity, or false and null if nothing
 * was tapped; cancel reports false and null. Both then dismiss.
 */
package com.oblanix.user.ui.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.CommonUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.config.CityConfigHelper;
import com.oblanix.user.network.Entity.GoodsType;
import com.oblanix.user.network.Entity.SelectIconEntity;

import java.util.ArrayList;
import java.util.List;

public class DialogSelectIcon extends BBTBaseDialog implements
		View.OnClickListener {

	TextView title, yes, no;
	ImageView btn_icon;
	SelectCallBack mCallback = null;
	String title_text = "";
	private IconClickListener iconClick;
	/**
	 * -1 means no tile tapped; the highlight setContent draws for select does not change this, so
	 * confirming without a tap reports no selection.
	 */
	int position = -1;
	private TextView icon_1, icon_2, icon_3, icon_4, icon_5, icon_6, icon_7,
			icon_8, icon_9, tv_remind;
	private LinearLayout l_selector;
	Context context;
	List<TextView> viewList;
	int num;
	List<SelectIconEntity> iconData;

	public DialogSelectIcon(Context context, SelectCallBack mCallback) {
		super(context);
		this.context = context;
		this.mCallback = mCallback;
		viewList = new ArrayList<TextView>();
		initUI();
	}

	public void initUI() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_select_icon, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		title = (TextView) view.findViewById(R.id.title);
		yes = (TextView) view.findViewById(R.id.btn_sure);
		no = (TextView) view.findViewById(R.id.btn_cancel);
		btn_icon = (ImageView) view.findViewById(R.id.btn_icon);
		no.setOnClickListener(this);
		yes.setOnClickListener(this);

		initSelect(view);
		this.addContentView(view, params);
	}

	/**
	 * select is 1-based, so select 2 highlights viewList.get(1); goodsTypes must have at most nine
	 * entries, one per tile. If goodsTypes is null, only the title and icon are set and the method
	 * returns after logging.
	 */
	public void setContent(String title_new, int id_new, int select) {
		title.setText(title_new);
		btn_icon.setImageResource(id_new);
		GoodsType[] goodsTypes = CityConfigHelper.getGoodsTypes();
		if (goodsTypes == null) {
			Logger.logError("取到物品类型为空!");
			return;
		}
		int length = goodsTypes.length;
		// iconData is built on the first call only and reused later, while length comes from the
		// array fetched on this call.
		if (iconData == null) {
			iconData = new ArrayList<SelectIconEntity>();
			SelectIconEntity entity;
			for (GoodsType goodsType : goodsTypes) {
				entity = new SelectIconEntity(goodsType.getValue(), 0,goodsType.getId(),goodsType.getImg());
				iconData.add(entity);
			}
		}
		setIconSelectNormal();
		Typeface typeFace = KMApplication.getInstance().getCityManager().loadIconTypeface();
		for (int i = 0; i < length; i++) {
			viewList.get(i).setCompoundDrawablesWithIntrinsicBounds(0,
					iconData.get(i).getSrc(), 0, 0);
			// The index is stored as the tag, and IconClickListener reads it back into position;
			// tiles beyond length keep a null tag, so taps on them are ignored.
			viewList.get(i).setTag(Integer.valueOf(i));
			// The typeface loaded from the city manager just above draws the glyph from getImg
			// that starts each tile's text.
			viewList.get(i).setTypeface(typeFace);
			SpannableString ss = CommonUtils.buildSizedColoredText(iconData.get(i).getImg()+"\n"+iconData.get(i).getTv(), 0, 1, 4.0F, context.getResources().getColor(R.color.text_gray));
			viewList.get(i).setText(ss);
			// Runs on every loop pass but always marks the same tile, after setIconSelectNormal
			// has cleared the others.
			viewList.get(select - 1).setBackgroundResource(
					R.drawable.choice_bg_select_p);
		}
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams selectorParams = (LinearLayout.LayoutParams) l_selector.getLayoutParams();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The selector's height comes from the screen width, for example 1080 px wide gives 864.
		selectorParams.height = (int) (dm.widthPixels * 0.8);
		l_selector.setLayoutParams(selectorParams);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_cancel:
			// mCallback must be non-null, and it is called before the dialog dismisses.
			mCallback.selectCall(false, null);
			dismiss();
			break;
		case R.id.btn_sure:
			if (position >= 0) {
				mCallback.selectCall(true, iconData.get(position));
			} else {
				mCallback.selectCall(false, null);
			}
			dismiss();
			break;
		}
	}

	private void initSelect(View view) {
		l_selector = (LinearLayout) view.findViewById(R.id.l_selector);
		iconClick = new IconClickListener();
		icon_1 = (TextView) view.findViewById(R.id.icon_1);
		icon_2 = (TextView) view.findViewById(R.id.icon_2);
		icon_3 = (TextView) view.findViewById(R.id.icon_3);
		icon_4 = (TextView) view.findViewById(R.id.icon_4);
		icon_5 = (TextView) view.findViewById(R.id.icon_5);
		icon_6 = (TextView) view.findViewById(R.id.icon_6);
		icon_7 = (TextView) view.findViewById(R.id.icon_7);
		icon_8 = (TextView) view.findViewById(R.id.icon_8);
		icon_9 = (TextView) view.findViewById(R.id.icon_9);
		viewList.add(icon_1);
		viewList.add(icon_2);
		viewList.add(icon_3);
		viewList.add(icon_4);
		viewList.add(icon_5);
		viewList.add(icon_6);
		viewList.add(icon_7);
		viewList.add(icon_8);
		viewList.add(icon_9);
		// 9 matches the nine tiles added to viewList just above.
		for (int i = 0; i < 9; i++) {
			viewList.get(i).setOnClickListener(iconClick);

		}
		setIconSelectNormal();
	}


	private void setIconSelectNormal() {
		icon_1.setBackgroundResource(R.drawable.choice_bg_select_n);
		icon_2.setBackgroundResource(R.drawable.choice_bg_select_n);
		icon_3.setBackgroundResource(R.drawable.choice_bg_select_n);
		icon_4.setBackgroundResource(R.drawable.choice_bg_select_n);
		icon_5.setBackgroundResource(R.drawable.choice_bg_select_n);
		icon_6.setBackgroundResource(R.drawable.choice_bg_select_n);
		icon_7.setBackgroundResource(R.drawable.choice_bg_select_n);
		icon_8.setBackgroundResource(R.drawable.choice_bg_select_n);
		icon_9.setBackgroundResource(R.drawable.choice_bg_select_n);
	}

	private class IconClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {

				position = (Integer) v.getTag();
				setIconSelectNormal();
				// All tiles are reset first, so only the tapped tile keeps the selected
				// background.
				v.setBackgroundResource(R.drawable.choice_bg_select_p);
			}
		}
	}

	public interface SelectCallBack {
		void selectCall(boolean canSure, SelectIconEntity number);
	}
}
