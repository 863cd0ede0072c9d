/*
 * Lays out strings, or the names of BeanSelect items, as text chips in rows stacked vertically,
 * starting a new row when the measured widths added so far pass the available width. Each chip
 * reports its index through OnItemClick. The available width is a reference view's current width,
 * so that view must already be laid out; at width 0 every row holds a single chip. Rows are
 * appended after existing children, which are never cleared.
 */
package com.oblanix.user.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.common.AppUtils;
import com.oblanix.bbtim.Util.BitmapUtils;
import com.oblanix.user.network.Entity.BeanSelect;

import java.util.List;

@SuppressLint("NewApi")
public class TipsView extends LinearLayout {
	private Context context;

	public TipsView(Context context) {
		super(context);
		this.context = context;
		setOrientation(VERTICAL);
	}

	public TipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);

	}

	public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		setOrientation(VERTICAL);
	}

	// 初始化加入tips 参数：数据集合 点击回调 参照宽度的控件
	public void initViews(List<String> tips, OnItemClick click, View MaskLayout) {
		// Uses the default item layout, no row cap, and the full width of MaskLayout.
		initViews(tips, click, getScreenWidth(MaskLayout), -1, 0);
	}

	/**
	 * 动态创建控件 参数：数据集合 点击回调 可用宽度 itemLayout 最大行数
	 */
	public void initViews(List<String> tips, OnItemClick click, int screenWidth, int layoutid, int maxcount) {
		if (tips == null || tips.size() == 0) {
			return;
		}
		LinearLayout mFlowLayout = null;// flowLayout
		LinearLayout.LayoutParams layoutpara = null;
		boolean isNewLine = true;
		int total = tips.size();// tips总数
		int allviewwidth = 0;// 一行所有view加起来的宽度
		LayoutParams layoutPara;
		for (int i = 0; i < total; i++) {
			// Counts rows already added, including those from earlier calls; once maxcount rows
			// exist, the remaining items are dropped, including one that has just wrapped.
			if (maxcount > 0 && getChildCount() >= maxcount) {
				// 最大行数，大于0时生效
				return;
			}
			if (isNewLine) {
				// 如果在新的一行，初始化一下参数
				mFlowLayout = new LinearLayout(context);
				mFlowLayout.setOrientation(LinearLayout.HORIZONTAL);
				layoutpara = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutpara.bottomMargin = BitmapUtils.dpToPx(context, 5);
			}
			TextView mLinearLayout;
			// layoutid -1 selects the default item_text layout; any other layout must have a
			// TextView as its root.
			if (layoutid == -1) {
				mLinearLayout = (TextView) LayoutInflater.from(context).inflate(R.layout.item_text, null);
			} else {
				mLinearLayout = (TextView) LayoutInflater.from(context).inflate(layoutid, null);
			}

			mLinearLayout.setText(tips.get(i));
			final int position = i;
			// 点击回调
			mLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (click != null) {
						click.onClick(position);
					}
				}
			});
			layoutPara = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Weight 1 makes the chips in a row share the row's leftover width.
			layoutPara.weight = 1;
			layoutPara.rightMargin = BitmapUtils.dpToPx(context, 2);
			layoutPara.leftMargin = BitmapUtils.dpToPx(context, 2);

			// 累加view的宽度
			allviewwidth += getViewWidth(mLinearLayout) + BitmapUtils.dpToPx(context, 20);
			// A chip that overflows a non-empty row closes that row and is retried: i-- repeats
			// this index on a fresh row, where it is always placed, even if it alone is wider than
			// the limit. Example at density 1: width 300 and chips 120 and 150 wide give running
			// totals 140 then 310, so the second chip starts row two.
			if (allviewwidth > (screenWidth) && !isNewLine) {
				// 如果当前邻边超出屏幕宽度，则折行
				addView(mFlowLayout, layoutpara);
				isNewLine = true;
				i--;
				// 折行后重置当前行宽
				allviewwidth = 0;
			} else {
				// 否则，添加进当前行
				isNewLine = false;
				mFlowLayout.addView(mLinearLayout, layoutPara);
			}
			// 如果是最后一个，强制添加进容器
			if (i == tips.size() - 1) {
				addView(mFlowLayout, layoutpara);
			}
		}

	}

	// 点击回调 参数：下标
	public interface OnItemClick {
		void onClick(int index);
	}

	public void initViewBean(List<BeanSelect> beans, OnItemClick click, View MaskLayout) {
		if (beans == null || beans.size() == 0)
			return;
		LinearLayout mFlowLayout = null;// flowLayout
		LinearLayout.LayoutParams layoutpara = null;
		boolean isNewLine = true;
		int total = beans.size();
		int allviewwidth = 0;
		LinearLayout.LayoutParams layoutPara;
		// Bean rows get 30dp less than the reference view's width.
		int screenWidth = getScreenWidth(MaskLayout) - BitmapUtils.dpToPx(context, 30);
		for (int i = 0; i < total; i++) {
			if (isNewLine) {
				// 如果在新的一行，初始化一下参数
				mFlowLayout = new LinearLayout(context);
				mFlowLayout.setOrientation(LinearLayout.HORIZONTAL);
				layoutpara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutpara.bottomMargin = BitmapUtils.dpToPx(context, 5);
			}
			TextView mLinearLayout = (TextView) LayoutInflater.from(context).inflate(R.layout.item_text, null);
			mLinearLayout.setText(beans.get(i).getName());
			final int position = i;

			mLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (click != null) {
						click.onClick(position);
					}
				}
			});
			layoutPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutPara.weight = 1;

			layoutPara.rightMargin = BitmapUtils.dpToPx(context, 2);
			layoutPara.leftMargin = BitmapUtils.dpToPx(context, 2);
			allviewwidth += getViewWidth(mLinearLayout) + AppUtils.dpToPx(context, 20);
			if (allviewwidth > (screenWidth) && !isNewLine) {
				// 如果当前邻边超出屏幕宽度，则折行
				addView(mFlowLayout, layoutpara);
				isNewLine = true;
				i--;
				// 折行后重置当前行宽
				allviewwidth = 0;
			} else {
				// 否则，添加进当前行
				isNewLine = false;
				mFlowLayout.addView(mLinearLayout, layoutPara);
			}
			// 如果是最后一个，强制添加进容器
			if (i == beans.size() - 1) {
				addView(mFlowLayout, layoutpara);
			}
		}
	}

	/**
	 * 获得参照控件的宽度
	 * 
	 * @param MaskLayout 参照控件
	 * @return 控件宽度
	 */
	private int getScreenWidth(View MaskLayout) {
		return MaskLayout.getWidth();
	}

	/**
	 * 获取控件的宽度
	 * 
	 * @param mMaskLayout 待测量的控件
	 * @return 测量后的宽度
	 */
	private int getViewWidth(View mMaskLayout) {
		// Measuring with no limit gives the chip's natural width before it has any parent.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mMaskLayout.measure(w, h);
		return mMaskLayout.getMeasuredWidth();
	}

}
