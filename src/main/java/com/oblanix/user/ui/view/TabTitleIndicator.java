/*
 * Shows a horizontal row of tabs built from a TabAttr list, keeps one of them selected, and draws
 * a filled bar under the selected tab that slides as the ViewPager scrolls. init inflates one
 * child per tab, with view ids counted up from TAB_ID_BASE, so a click or a focus change maps back
 * to a tab index and goes through setCurrentTab. setCurrentTab restyles the old and new tabs,
 * records the selected text width that sizes the bar, and moves the pager, so init must run before
 * any selection. onScrolled feeds in the pager's scroll offset, and onDraw turns it into the bar's
 * offset. TabAttr carries each tab's title, id, icon and flags, and can be sent through a Parcel.
 */
package com.oblanix.user.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.common.AppUtils;

import java.util.List;

/**
 *
 * 此类作用:Tab标题indicator
 *
 */

public class TabTitleIndicator extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {

	private static final String TAG = "TabTitleIndicator";
	private boolean DEBUG = false;

	// default colors
	private static final int FOOTER_COLOR = 0xFFFFC445;

	// default sizes
	private static final float FOOTER_LINE_HEIGHT = 4.0f;
	/**
	 * Both footer defaults are passed to getDimension as they are, so they count as pixels.
	 */
	private static final float FOOTER_TRIANGLE_HEIGHT = 10.0f;

	// scroll state
	private int mCurrentScroll = 0;

	private Paint mPaintFooterTriangle;
	private Path mPath = new Path();
	private LayoutInflater mInflater;
	/**
	 * Index of the selected child view; onDraw, onLayout and the focus handling all read it.
	 */
	private int mSelectedTab = 0;
	
	private ViewPager mViewPager;

	// attrs
	private float mFooterTriangleHeight;
	private ColorStateList mTextColor;
	private float mTextSizeNormal;
	private ColorStateList mTextColorSelected;
	private float mTextSizeSelected;
	private float mFooterLinePaddingButtom;
	private List<TabAttr> mTabs;
	private Context mContext;
	/**
	 * Added to each tab's position to form its view id; onClick subtracts it again to get the
	 * index back.
	 */
	private final int TAB_ID_BASE = 0xFFFF00;
	private boolean mChangeOnClick = true;
	private int mCurrID = 0;
	private int width = 0;
	/**
	 * Number of tabs from the last init; onDraw divides the view width by it to get one tab slot.
	 */
	private int total = 0;
	/**
	 * Pixel width of the selected tab's text, set in setTabTextSize; the bar is drawn this wide.
	 */
	int textPaddingWith = 0;

	public TabTitleIndicator(Context con) {
		super(con);
		mContext = con;
		initDraw(FOOTER_LINE_HEIGHT, FOOTER_COLOR);
	}

	public TabTitleIndicator(Context con, AttributeSet atts) {
		super(con, atts);

		setFocusable(true);
		setOnFocusChangeListener(this);

		mContext = con;

		// Reads the TitleFlowIndicator attributes by styleable index; absent values fall back to
		// the given defaults, and the selected text size falls back to the normal size.
		TypedArray a = mContext.obtainStyledAttributes(atts, R.styleable.TitleFlowIndicator);

		int footerColor = a.getColor(8, FOOTER_COLOR);

		mTextColor = a.getColorStateList(0);
		mTextSizeNormal = a.getDimension(1, 0.0f);
		mTextSizeSelected = a.getDimension(6, mTextSizeNormal);
		mTextColorSelected = a.getColorStateList(4);

		// footer line height
		mFooterLinePaddingButtom = a.getDimension(7, FOOTER_LINE_HEIGHT);
		mFooterTriangleHeight = a.getDimension(9, FOOTER_TRIANGLE_HEIGHT);

		initDraw(mFooterLinePaddingButtom, footerColor);
		a.recycle();
	}

	private void initDraw(float footerLineHeight, int footColor) {

		mPaintFooterTriangle = new Paint();
		mPaintFooterTriangle.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintFooterTriangle.setColor(footColor);

		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制底部滑动滑条
		float pos = 0;

		if (total != 0) {
			width = getWidth() / total;
			// Pager scroll is counted from page 0, so subtracting the selected page's own offset
			// leaves only the drag within the current page, and dividing by the tab count scales a
			// page-wide drag to one slot. Example: width 1080, 3 tabs, page margin 0, tab 1
			// selected and scroll 1620 give width 360 and pos (1620 - 1080) / 3 = 180, half a slot
			// toward tab 2.
			pos = (mCurrentScroll - mSelectedTab * (getWidth() + mViewPager.getPageMargin())) / total;
		} else {
			width = getWidth();
			pos = mCurrentScroll;
		}
		// Centres a bar as wide as the selected text within its slot; a slot of 360 and text 120
		// wide give padding 120.
		int padding = (width - textPaddingWith) / 2;

		// Draw the selection rect
		mPath.rewind();
		// Continuing the example, l = 360 + 120 + 180 = 660 and r = 180 + 720 - 120 = 780, a bar
		// 120 px wide.
		float l = mSelectedTab * width + padding + pos;
		float r = pos + width * (mSelectedTab + 1) - padding;

		// The bar is as tall as the triangle-height attribute and sits the footer padding above
		// the bottom edge; the path is a rectangle shifted down by one pixel.
		float t = getHeight() - mFooterLinePaddingButtom - mFooterTriangleHeight;
		float b = getHeight() - mFooterLinePaddingButtom;
		mPath.moveTo(l, t + 1);
		mPath.lineTo(r, t + 1);
		mPath.lineTo(r, b + 1);
		mPath.lineTo(l, b + 1);
		mPath.close();
		canvas.drawPath(mPath, mPaintFooterTriangle);

	}

	private String getTitle(int position) {
		String bb = "title " + position;
		// Falls back to "title N" when the list is missing or too short for the position.
		if (mTabs != null && mTabs.size() > position) {
			return mTabs.get(position).getTitle();
		}
		return bb;
	}

	private int getIcon(int position) {
		if (mTabs != null && mTabs.size() > position) {
			return mTabs.get(position).getIcon();
		}
		return 0;
	}

	private boolean hasTips(int position) {
		if (mTabs != null && mTabs.size() > position) {
			return mTabs.get(position).tips;
		}
		return false;
	}

	/**
	 * Takes the pager's total horizontal scroll in pixels, the same scale that onDraw and onLayout
	 * use.
	 */
	public void onScrolled(int h) {
		mCurrentScroll = h;

		invalidate();
	}

	/**
	 * Acts only on a change, so repeated reports of the same page neither restyle tabs nor move
	 * the pager again.
	 */
	public synchronized void onSwitched(int position) {
		if (mSelectedTab != position) {
			setCurrentTab(position);
			invalidate();
		}
	}

	/**
	 * Rebuilds every tab view from tabs and restarts view ids at the base, so ids match list
	 * positions; tabs must not be null.
	 */
	public void init(int defaultTab, List<TabAttr> tabs, ViewPager mViewPager) {
		// clear out old tabs
		removeAllViews();
		mCurrID = 0;
		// initiate tabs
		this.mViewPager = mViewPager;
		mTabs = tabs;

		total = mTabs.size();
		for (int i = 0; i < total; i++) {
			add(i, getTitle(i), getIcon(i), hasTips(i));
		}

		// select default tab
		setCurrentTab(defaultTab);
		invalidate();

	}

	protected void add(int position, String text, int res, boolean hasTips) {
		// Inflating with this view as parent but not attaching gives the tab
		// LinearLayout.LayoutParams, which the cast below relies on.
		View tabView = mInflater.inflate(R.layout.title_flow_indicator, TabTitleIndicator.this, false);
		TextView _txt = (TextView) tabView.findViewById(R.id.tab_title);
		if (mTextColor != null) {
			_txt.setTextColor(mTextColor);
		}
		if (mTextSizeNormal > 0) {
			_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeNormal);
		}
		_txt.setText(text);
		// A positive icon resource is drawn above the text.
		if (res > 0) {
			_txt.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
		}

		
		tabView.setId(TAB_ID_BASE + mCurrID++);
		tabView.setOnClickListener(this);
		tabView.setOnFocusChangeListener(this);

		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
		llp.gravity = Gravity.CENTER_VERTICAL;

		addView(tabView);
	}

	/**
	 * Only changes the index; no restyling, pager move or redraw follows.
	 */
	public void setDisplayedPage(int mPage) {
		mSelectedTab = mPage;
	}

	public void setChangeOnClick(boolean flag) {
		mChangeOnClick = flag;
	}

	public boolean getChangeOnClick() {
		return mChangeOnClick;
	}

	@Override
	public void onClick(View arg0) {
		// add gave each tab the id TAB_ID_BASE plus its position, so this recovers the position;
		// setCurrentTab ignores anything out of range.
		int position = arg0.getId() - TAB_ID_BASE;
		setCurrentTab(position);
	}

	public int getTabCount() {
		return getChildCount();
	}

	public synchronized void setCurrentTab(int position) {
		// Out-of-range positions return early, so the new tab fetched below always exists.
		if (position < 0 || position >= getTabCount())
			return;

		// The old index may no longer be a child after init rebuilds with fewer tabs.
		View oldTab = getChildAt(mSelectedTab);
		if (oldTab != null) {
			oldTab.setSelected(false);
			setTabTextSize(oldTab, false);
			setTabTextColor(oldTab, false);
		}

		mSelectedTab = position;
		View newTab = getChildAt(mSelectedTab);
		newTab.setSelected(true);
		setTabTextSize(newTab, true);
		setTabTextColor(newTab, true);

		// Keeps the pager on the same page as the tabs; needs the pager supplied by init.
		mViewPager.setCurrentItem(mSelectedTab);

		invalidate();
	}

	private void setTabTextSize(View container, boolean selected) {
		TextView tabText = (TextView) container.findViewById(R.id.tab_title);
		float size = selected ? mTextSizeSelected : mTextSizeNormal;
		if (size > 0) {
			tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}

		if (selected) {
			// Measured after the selected size is applied, so the bar matches the text as it is
			// drawn.
			textPaddingWith = AppUtils.getTextWidth(tabText);
		}
	}

	private void setTabTextColor(View container, boolean selected) {
		TextView tabText = (TextView) container.findViewById(R.id.tab_title);
		ColorStateList color = selected ? mTextColorSelected : mTextColor;
		if (color != null) {
			tabText.setTextColor(color);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When the indicator itself gains focus, it hands focus to the selected tab; when a tab
		// view gains focus, that tab becomes selected.
		if (v == this && hasFocus == true && getTabCount() > 0) {
			getChildAt(mSelectedTab).requestFocus();
		} else if (hasFocus) {
			int numTabs = getTabCount();

			for (int i = 0; i < numTabs; ++i) {
				if (getChildAt(i) == v) {
					setCurrentTab(i);
					break;
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Before any scroll report arrives, seeds the scroll with the selected page's offset, so
		// pos in onDraw works out to 0 and the bar starts under the selected tab.
		if (mCurrentScroll == 0 && mSelectedTab != 0) {
			mCurrentScroll = (getWidth() + mViewPager.getPageMargin()) * mSelectedTab;
		}
	}

	/**
	 * Tab description passed to init; tips and fragment are public fields, and tips can also be
	 * set through its constructor.
	 */
	public static class TabAttr implements Parcelable {
		public TabAttr(int tabId, String title, int icon) {
			this.title = title;
			this.tabId = tabId;
			this.icon = icon;
		}

		public TabAttr(int tabId, String title) {
			this(tabId, title, 0);
		}

		public TabAttr(int tabId, String title, boolean tips) {
			this(tabId, title, 0);
			this.tips = tips;
		}

		/**
		 * Reads fields in the same order writeToParcel writes them; tips and fragment are not in
		 * the parcel and keep their defaults.
		 */
		public TabAttr(Parcel source) {
			tabId = source.readInt();
			title = source.readString();
			icon = source.readInt();
			selected = source.readInt()==1?true:false;
		}

		private String title = null;
		private int tabId;
		public boolean tips = false;// 是否显示小红点
		private int icon;

		public Fragment fragment = null;

		public boolean selected = false;

		public static final Parcelable.Creator<TabAttr> CREATOR = new Parcelable.Creator<TabAttr>() {

			@Override
			public TabAttr createFromParcel(Parcel source) {

				return new TabAttr(source);
			}

			@Override
			public TabAttr[] newArray(int size) {
				return new TabAttr[size];
			}

		};

		public int getTabId() {
			return tabId;
		}

		public void setTabId(int tabId) {
			this.tabId = tabId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setIcon(int icon) {
			this.icon = icon;
		}

		public int getIcon() {
			return this.icon;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int arg1) {
			dest.writeInt(tabId);
			dest.writeString(title);
			dest.writeInt(icon);
			dest.writeInt(selected?1:0);
		}

	}

}
