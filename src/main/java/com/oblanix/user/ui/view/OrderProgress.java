/*
 * Inflates an order progress layout and colours its bar, three icon views and four step labels
 * from a value between 0 and 100. getOrderProgress must run first, because it inflates the view,
 * keeps the context's resources and binds the child views that setData and setType later write to.
 * setData always moves the bar and then picks one of five bands, and each band sets every icon and
 * all four label colours, so nothing from an earlier call is left behind. A value below 0 or above
 * 100 matches no band, so only the bar changes.
 */
package com.oblanix.user.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblanix.user.R;

@SuppressLint("NewApi")
public class OrderProgress {

	private View view;
	private ProgressBar bar;
	/**
	 * Kept from the context in getOrderProgress so setData can look up label colours.
	 */
	private Resources resouse;
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private TextView tv_4;
	private TextView icon_1;
	/**
	 * One view serves steps two and three: its left drawable marks step two and its right drawable
	 * marks step three.
	 */
	private TextView icon_23;
	private TextView icon_4;

	/**
	 * 创建一个布局展示进度条
	 */
	public View getOrderProgress(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.view_order_progress,
				null);
		resouse = context.getResources();
		initUI();
		return view;
	}

	private void initUI() {
		bar = (ProgressBar) view.findViewById(R.id.order_progress);
		icon_1 = (TextView) view.findViewById(R.id.icon_1);
		icon_23 = (TextView) view.findViewById(R.id.icon_23);
		icon_4 = (TextView) view.findViewById(R.id.icon_4);
		tv_1 = (TextView) view.findViewById(R.id.tv_1);
		tv_2 = (TextView) view.findViewById(R.id.tv_2);
		tv_3 = (TextView) view.findViewById(R.id.tv_3);
		tv_4 = (TextView) view.findViewById(R.id.tv_4);
	}

	/**
	 * 按进度（0-100）设置进度条、图标和文字颜色
	 * @param mOrderProgress
	 */
	public void setData(int mOrderProgress) {
		bar.setProgress(mOrderProgress);
		// Band 1 to 32: for example, 20 marks only step one as reached and leaves labels two to
		// four gray. A 0 drawable id leaves that side of the view empty.
		if (mOrderProgress > 0 && mOrderProgress < 33) {
			icon_1.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.map_icon_p, 0, 0, 0);
			icon_23.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.map_icon_n, 0, R.drawable.map_icon_n, 0);
			icon_4.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.map_icon_not_finish, 0);
			tv_2.setTextColor(resouse.getColor(R.color.text_gray_light));
			tv_3.setTextColor(resouse.getColor(R.color.text_gray_light));
			tv_4.setTextColor(resouse.getColor(R.color.text_gray_light));
			tv_1.setTextColor(resouse.getColor(R.color.text_black));
		} else if (mOrderProgress >= 33 && mOrderProgress < 66) {
			// Band 33 to 65: steps one and two are drawn as reached and their labels turn black.
			icon_1.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.map_icon_p, 0, 0, 0);
			icon_23.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.map_icon_p, 0, R.drawable.map_icon_n, 0);
			icon_4.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.map_icon_not_finish, 0);
			tv_3.setTextColor(resouse.getColor(R.color.text_gray_light));
			tv_4.setTextColor(resouse.getColor(R.color.text_gray_light));
			tv_1.setTextColor(resouse.getColor(R.color.text_black));
			tv_2.setTextColor(resouse.getColor(R.color.text_black));
		} else if (mOrderProgress >= 66 && mOrderProgress < 100) {
			// Band 66 to 99: steps one to three are reached, but the last icon still shows the
			// unfinished drawable.
			icon_1.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.map_icon_p, 0, 0, 0);
			icon_23.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.map_icon_p, 0, R.drawable.map_icon_p, 0);
			icon_4.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.map_icon_not_finish, 0);
			tv_4.setTextColor(resouse.getColor(R.color.text_gray_light));
			tv_1.setTextColor(resouse.getColor(R.color.text_black));
			tv_2.setTextColor(resouse.getColor(R.color.text_black));
			tv_3.setTextColor(resouse.getColor(R.color.text_black));
		} else if (mOrderProgress == 100) {
			// Only exactly 100 switches the last icon to the finish drawable and turns all four
			// labels black.
			icon_1.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.map_icon_p, 0, 0, 0);
			icon_23.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.map_icon_p, 0, R.drawable.map_icon_p, 0);
			icon_4.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.map_icon_finish, 0);
			
			tv_1.setTextColor(resouse.getColor(R.color.text_black));
			tv_2.setTextColor(resouse.getColor(R.color.text_black));
			tv_3.setTextColor(resouse.getColor(R.color.text_black));
			tv_4.setTextColor(resouse.getColor(R.color.text_black));
		} else if (mOrderProgress == 0) {
			// Zero is checked last but is its own band: no step is reached and every label,
			// including the first, is gray.
			icon_1.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.map_icon_n, 0, 0, 0);
			icon_23.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.map_icon_n, 0, R.drawable.map_icon_n, 0);
			icon_4.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.map_icon_not_finish, 0);
			tv_2.setTextColor(resouse.getColor(R.color.text_gray_light));
			tv_3.setTextColor(resouse.getColor(R.color.text_gray_light));
			tv_4.setTextColor(resouse.getColor(R.color.text_gray_light));
			tv_1.setTextColor(resouse.getColor(R.color.text_gray_light));
		}
	}

	/**
	 * 传参数订单类型，更改ITEM2订单
	 * @param strType
	 */
	public void setType(String strType) {
		// Only the second label's text changes, and setData never sets text, so the type stays
		// through later progress updates.
		tv_2.setText(strType);
	}
}
