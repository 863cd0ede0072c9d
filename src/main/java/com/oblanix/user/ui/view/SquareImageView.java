package com.oblanix.user.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView as tall as it is wide. After setArgChangedDo(3) it is drawn clipped to a square
 * with 5dp round corners, the shape ImImageView gives that value.
 */
public class SquareImageView extends ImageView {
	private int rect;
	private final Path mClip = new Path();

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setArgChangedDo(int rect) {
		this.rect = rect;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (rect == 3) {
			float r = 5 * getResources().getDisplayMetrics().density;
			mClip.reset();
			mClip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(mClip);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
