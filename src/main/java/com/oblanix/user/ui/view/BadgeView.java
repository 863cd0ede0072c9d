package com.oblanix.user.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count badge. From XML it is a plain view; built over a target view it sits on the
 * target's corner and starts hidden.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BadgeView(Context context, View target) {
		super(context);
		init();
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout box = new FrameLayout(context);
		if (parent != null) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			parent.addView(box, index, lp);
		}
		box.addView(target);
		box.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setVisibility(View.GONE);
	}

	private void init() {
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.RED);
		setGravity(Gravity.CENTER);
		setPadding(6, 0, 6, 0);
	}

	/** 2 is the top right corner; other values keep it there too. */
	public void setBadgePosition(int position) {
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) getLayoutParams()).setMargins(0, vertical, horizontal, 0);
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
