/*
 * Frame that puts a count badge on its child image with id product_img. That child is looked up on
 * attach, so initCount only stores a count to show then, while setCount also redraws at once.
 * Counts above 99 show as "99+" and 0 hides the badge.
 */
package com.oblanix.user.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.oblanix.user.R;

public class ItemBadgeView extends FrameLayout {
	private Context mContext;
	ImageView mCartIcon;
	BadgeView mBadgeView;
	
	private int mCount;

	public ItemBadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
	
	public ItemBadgeView(Context context) {
		super(context);
		this.mContext = context;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mCartIcon = (ImageView) findViewById(R.id.product_img);
		updateCount();
	}
	
	public void initCount(int count) {
		this.mCount = count;
	}

	private void updateCount() {
		// Before attachment the icon is unknown, so nothing is drawn until onAttachedToWindow.
		if (mCartIcon != null) {
			if (mBadgeView == null) {
				mBadgeView = new BadgeView(mContext, mCartIcon);
			}
			mBadgeView.setBadgePosition(2);
			if (mCount == 0) {
				mBadgeView.hide();
			} else {
				mBadgeView.setBadgeMargin(0, 0);
				if(mCount > 99){
					mBadgeView.setText("99+");
				}else{
					mBadgeView.setText(String.valueOf(mCount));
				}
				mBadgeView.show();
			}
		}
	}

	public void setCount(int count) {
		this.mCount = count;
		updateCount();
	}
}
