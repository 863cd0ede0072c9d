/*
 * Draws a filled sine wave closed down to the bottom edge and then a stroked border, both on each
 * onDraw. Setters store their value and invalidate, so an animation driving setWaveShiftRatio
 * redraws every frame.
 */
package com.oblanix.user.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water wave over the lower half of the view, one wavelength per view width. waveShiftRatio
 * (0 to 1, animated by WaveAnimationController) moves it sideways by that part of a wavelength.
 * Nothing is drawn until setShowWave(true). An optional border is drawn around the view.
 */
public class WaveView extends View {
	private boolean showWave;
	/**
	 * Fraction of a wavelength that the wave is moved sideways; 1 gives the same picture as 0.
	 */
	private float waveShiftRatio;
	private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path wavePath = new Path();

	public WaveView(Context context) {
		super(context);
		init();
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		wavePaint.setColor(Color.parseColor("#663F9FD8"));
		borderPaint.setStyle(Paint.Style.STROKE);
		// A stroke width of 0 means no border, since onDraw draws it only above 0.
		borderPaint.setStrokeWidth(0);
	}

	public void setBorder(int width, int color) {
		borderPaint.setStrokeWidth(width);
		borderPaint.setColor(color);
		invalidate();
	}

	public void setShowWave(boolean showWave) {
		this.showWave = showWave;
		invalidate();
	}

	public float getWaveShiftRatio() {
		return waveShiftRatio;
	}

	public void setWaveShiftRatio(float waveShiftRatio) {
		this.waveShiftRatio = waveShiftRatio;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (showWave && w > 0 && h > 0) {
			float level = h / 2f;
			// The wave swings 5% of the height around the middle, so with a height of 200 it stays
			// between 90 and 110.
			float amplitude = h * 0.05f;
			float shift = waveShiftRatio * w;
			wavePath.reset();
			wavePath.moveTo(0, h);
			for (int x = 0; x <= w; x += 4) {
				// One full period per view width; a ratio of 0.25 shifts the phase by a quarter
				// wavelength.
				double angle = 2 * Math.PI * (x + shift) / w;
				wavePath.lineTo(x, level + amplitude * (float) Math.sin(angle));
			}
			// The loop steps by 4px and can stop short of w, so the last point is added at x = w.
			wavePath.lineTo(w, level + amplitude * (float) Math.sin(2 * Math.PI * (w + shift) / w));
			wavePath.lineTo(w, h);
			wavePath.close();
			canvas.drawPath(wavePath, wavePaint);
		}
		if (borderPaint.getStrokeWidth() > 0) {
			// Insetting by half the stroke keeps the whole border inside the view's bounds.
			float half = borderPaint.getStrokeWidth() / 2;
			canvas.drawRect(half, half, w - half, h - half, borderPaint);
		}
	}
}
