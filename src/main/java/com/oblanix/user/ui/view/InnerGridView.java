package com.oblanix.user.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.oblanix.bbtim.testim.ReasonsListView;

/**
 * Expand-to-content grid that can draw thin lines between its cells.
 */
public class InnerGridView extends ReasonsListView {
	private boolean isNeedLine;
	private final Paint mLinePaint = new Paint();

	public InnerGridView(Context context) {
		super(context);
		mLinePaint.setColor(Color.parseColor("#E0E0E0"));
	}

	public InnerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(Color.parseColor("#E0E0E0"));
	}

	public void setIsNeedLine(boolean isNeedLine) {
		this.isNeedLine = isNeedLine;
		invalidate();
	}

	/** A line on the right of every cell but the last in its row, and under every cell. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!isNeedLine) {
			return;
		}
		int columns = getNumColumns() > 0 ? getNumColumns() : 1;
		for (int i = 0; i < getChildCount(); i++) {
			View cell = getChildAt(i);
			if ((i + 1) % columns != 0) {
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), mLinePaint);
			}
			canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), mLinePaint);
		}
	}
}
