package com.oblanix.user.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblanix.user.R;

/**
 * Vertical layout around a list (its XML children) that adds a header above and a footer below
 * it. Pulling down at the top of the list past the header height and releasing starts a header
 * refresh; pulling up at the end of the list starts a footer refresh, only while the footer is
 * enabled. Each stays in the refreshing state until its complete method is called.
 * setLoadErro(true) shows a tappable error line above the list that calls the reload listener.
 */
public class PullRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullRefreshView view);
	}

	public interface ErroReLoadListener {
		void onErroReLoadListener();
	}

	private static final int MODE_NONE = 0;
	private static final int MODE_HEADER = 1;
	private static final int MODE_FOOTER = 2;

	private TextView mHeaderView;
	private TextView mFooterView;
	private TextView mErroView;
	private int mBarHeight;
	private int mTouchSlop;
	private float mDownY;
	private int mMode = MODE_NONE;
	private boolean mHeaderRefreshing;
	private boolean mFooterRefreshing;
	private boolean mFooterEnabled;

	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;
	private ErroReLoadListener mErroListener;

	public PullRefreshView(Context context) {
		super(context);
		init();
		addFooter();
	}

	public PullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mBarHeight = (int) (50 * getResources().getDisplayMetrics().density);

		mHeaderView = createBar();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
		// The header sits just above the top edge and is shown by scrolling this view.
		lp.topMargin = -mBarHeight;
		addView(mHeaderView, 0, lp);
		setHeaderText();

		mErroView = createBar();
		mErroView.setBackgroundColor(Color.parseColor("#FFEBEE"));
		mErroView.setTextColor(Color.parseColor("#C62828"));
		mErroView.setText(getContext().getString(R.string.network_error1) + "\n"
				+ getContext().getString(R.string.try_again));
		mErroView.setVisibility(View.GONE);
		mErroView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mErroView.setVisibility(View.GONE);
				if (mErroListener != null) {
					mErroListener.onErroReLoadListener();
				}
			}
		});
		addView(mErroView, 1, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		mFooterView = createBar();
		mFooterView.setVisibility(View.GONE);
		setFooterText();
	}

	private TextView createBar() {
		TextView bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER);
		bar.setBackgroundColor(Color.parseColor("#EEEEEE"));
		bar.setTextColor(Color.parseColor("#616161"));
		return bar;
	}

	/** The footer goes after the XML children. */
	private void addFooter() {
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addFooter();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mFooterListener = listener;
	}

	public void setErroReLoadListener(ErroReLoadListener listener) {
		mErroListener = listener;
	}

	public boolean getHeaderViewIsVisble() {
		return mHeaderRefreshing;
	}

	public boolean getFooterViewIsVisble() {
		return mFooterRefreshing;
	}

	public void onHeaderRefreshComplete() {
		mHeaderRefreshing = false;
		scrollTo(0, 0);
		setHeaderText();
	}

	public void onFooterRefreshComplete() {
		mFooterRefreshing = false;
		scrollTo(0, 0);
		setFooterText();
		mFooterView.setVisibility(mFooterEnabled ? View.VISIBLE : View.GONE);
	}

	public void setLoadErro(boolean erro) {
		mErroView.setVisibility(erro ? View.VISIBLE : View.GONE);
	}

	/** Enables pull-up; a footer refresh in progress keeps its view until it completes. */
	public void setFooterVisible(boolean visible) {
		mFooterEnabled = visible;
		if (!mFooterRefreshing) {
			mFooterView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/** Enables pull-up and shows or hides the footer view at once. */
	public void setFooterVisibleDo(boolean visible) {
		mFooterEnabled = visible;
		mFooterView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setHeaderText() {
		if (mHeaderRefreshing) {
			mHeaderView.setText(R.string.loading);
		} else if (-getScrollY() >= mBarHeight) {
			mHeaderView.setText("\u2191");
		} else {
			mHeaderView.setText("\u2193");
		}
	}

	private void setFooterText() {
		if (mFooterRefreshing) {
			mFooterView.setText(R.string.bbt_pull_to_refresh_footer_refreshing_label);
		} else if (getScrollY() >= mBarHeight) {
			mFooterView.setText("\u2193");
		} else {
			mFooterView.setText("\u2191");
		}
	}

	/** The first list or scroll view inside the content, or null. */
	private View findTarget(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child == mHeaderView || child == mFooterView || child == mErroView) {
				continue;
			}
			if (child instanceof AbsListView || child instanceof ScrollView) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = findTarget((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private boolean canPullDown() {
		if (mHeaderListener == null || mHeaderRefreshing || mFooterRefreshing) {
			return false;
		}
		View target = findTarget(this);
		return target == null || !target.isShown() || !target.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		if (mFooterListener == null || !mFooterEnabled || mHeaderRefreshing || mFooterRefreshing) {
			return false;
		}
		View target = findTarget(this);
		return target != null && target.isShown() && !target.canScrollVertically(1);
	}

	/** Picks the pull direction once the finger has moved past the touch slop. */
	private boolean startPull(float y) {
		float dy = y - mDownY;
		if (dy > mTouchSlop && canPullDown()) {
			mMode = MODE_HEADER;
		} else if (dy < -mTouchSlop && canPullUp()) {
			mMode = MODE_FOOTER;
		} else {
			return false;
		}
		mDownY = y;
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mMode = MODE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_NONE) {
				return startPull(ev.getY());
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mMode = MODE_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_NONE) {
				startPull(ev.getY());
			}
			// Half of the finger distance, so the pull feels resisted.
			int offset = (int) ((ev.getY() - mDownY) / 2);
			if (mMode == MODE_HEADER) {
				scrollTo(0, -Math.max(0, offset));
				setHeaderText();
			} else if (mMode == MODE_FOOTER) {
				scrollTo(0, Math.max(0, -offset));
				setFooterText();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mMode == MODE_HEADER && -getScrollY() >= mBarHeight) {
				mHeaderRefreshing = true;
				scrollTo(0, -mBarHeight);
				setHeaderText();
				mHeaderListener.onHeaderRefresh(this);
			} else if (mMode == MODE_FOOTER && getScrollY() >= mBarHeight) {
				mFooterRefreshing = true;
				scrollTo(0, mBarHeight);
				setFooterText();
				mFooterListener.onFooterRefresh(this);
			} else if (!mHeaderRefreshing && !mFooterRefreshing) {
				scrollTo(0, 0);
				setHeaderText();
				setFooterText();
			}
			mMode = MODE_NONE;
			return true;
		}
		return true;
	}
}
