/*
 * Shows a count badge over the cart icon found among its children. The count lives in a field and
 * is drawn onto a BadgeView built on first use, once the view is attached to a window, so a count
 * set earlier waits until then.
 */
package com.oblanix.user.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.oblanix.user.R;

public class CartView extends FrameLayout {

	ImageView mCartIcon;
	BadgeView mBadgeView;
	private int mCount;
	private Context mContext;

	public CartView(Context context) {
		super(context);
		mContext = context;
	}

	public CartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mCartIcon = (ImageView) findViewById(R.id.shoppingcart_icon);
		updateCount();
	}

	/**
	 * Stores the count without redrawing; it appears at the next attach or setCount.
	 */
	public void initCount(int count) {
		mCount = count;
	}

	/**
	 * Does nothing until the icon is found on attach, and builds the badge once, then reuses it.
	 * Zero hides the badge, 1 to 99 show the number, and anything above 99 shows the capped text,
	 * e.g. 150 shows 99+.
	 */
	private void updateCount() {
		if (mCartIcon == null) {
			return;
		}
		if (mBadgeView == null) {
			mBadgeView = new BadgeView(mContext, mCartIcon);
			mBadgeView.setTextSize(1, 10);
		}
		mBadgeView.setBadgePosition(2);
		if (mCount == 0) {
			mBadgeView.hide();
		} else {
			if (mCount > 99) {
				mBadgeView.setText("99+");
			} else {
				mBadgeView.setText(String.valueOf(mCount));
			}
			mBadgeView.show();
		}
	}

	public void setCount(int count) {
		mCount = count;
		updateCount();
	}
}
