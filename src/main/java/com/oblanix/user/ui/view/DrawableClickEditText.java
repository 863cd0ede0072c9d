package com.oblanix.user.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText whose right compound drawable is a button: a touch released on it calls the
 * listener. Other touches are handled as usual.
 */
public class DrawableClickEditText extends EditText {

	public interface DrawRightListener {
		void onClickdrawRight();
	}

	private DrawRightListener mRightListener;

	public DrawableClickEditText(Context context) {
		super(context);
	}

	public DrawableClickEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawRightListener(DrawRightListener listener) {
		mRightListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		if (event.getAction() == MotionEvent.ACTION_UP && right != null && mRightListener != null
				&& event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
			mRightListener.onClickdrawRight();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
