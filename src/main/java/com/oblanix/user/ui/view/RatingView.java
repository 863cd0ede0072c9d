/*
 * Five-star rating control inflated from a layout that holds a SeekBar and five star images.
 * setRating maps a rating from 0 to 5 to a bar progress value and a number of lit stars. When
 * enabled, dragging the bar relights the stars as it moves. Releasing the bar snaps it to a
 * rating, stores it in tag and reports it through OnSeekBarCall. When disabled, the bar ignores
 * touches and the view only displays ratings set in code.
 */
package com.oblanix.user.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.oblanix.user.R;

public class RatingView implements SeekBar.OnSeekBarChangeListener {

	private Context context;
	private View view;

	private SeekBar bar;
	private ImageView img_1;
	private ImageView img_2;
	private ImageView img_3;
	private ImageView img_4;
	private ImageView img_5;
	
	private OnSeekBarCall barCall;
	/**
	 * barCall is used when dragging stops, so it must be non-null whenever enable is true.
	 */
	public RatingView(Context context,OnSeekBarCall barCall,boolean enable) {

		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.include_rating, null);
		this.barCall=barCall;
		init(enable);
	}

	public View getView() {
		return view;
	}

	private void init(boolean enable) {

		bar = (SeekBar) view.findViewById(R.id.progress);

		if (enable) {
			bar.setEnabled(true);
			bar.setOnSeekBarChangeListener(this);
		} else {
			bar.setEnabled(false);
		}
		img_1 = (ImageView) view.findViewById(R.id.img_1);
		img_2 = (ImageView) view.findViewById(R.id.img_2);
		img_3 = (ImageView) view.findViewById(R.id.img_3);
		img_4 = (ImageView) view.findViewById(R.id.img_4);
		img_5 = (ImageView) view.findViewById(R.id.img_5);

	}

	// 0 -5
	public void setRating(int num) {
		// Progress values are 0, 1, 25, 50, 75 and 100, and any other num changes nothing.
		// setProgress triggers onProgressChanged with each new value, and each value maps back to
		// the same rating, so the calls do not loop. For example, 2 gives 25, which falls in
		// 20–39, which gives rating 2 again.
		switch (num) {
		case 0:
			bar.setProgress(0);
			img_1.setImageResource(R.drawable.evaluation_icon_grade_n);
			img_2.setImageResource(R.drawable.evaluation_icon_grade_n);
			img_3.setImageResource(R.drawable.evaluation_icon_grade_n);
			img_4.setImageResource(R.drawable.evaluation_icon_grade_n);
			img_5.setImageResource(R.drawable.evaluation_icon_grade_n);
			break;
		case 1:
			bar.setProgress(1);
			img_1.setImageResource(R.drawable.evaluation_icon_grade_p);
			img_2.setImageResource(R.drawable.evaluation_icon_grade_n);
			img_3.setImageResource(R.drawable.evaluation_icon_grade_n);
			img_4.setImageResource(R.drawable.evaluation_icon_grade_n);
			img_5.setImageResource(R.drawable.evaluation_icon_grade_n);
			break;
		case 2:
			bar.setProgress(25);
			img_1.setImageResource(R.drawable.evaluation_icon_grade_p);
			img_2.setImageResource(R.drawable.evaluation_icon_grade_p);
			img_3.setImageResource(R.drawable.evaluation_icon_grade_n);
			img_4.setImageResource(R.drawable.evaluation_icon_grade_n);
			img_5.setImageResource(R.drawable.evaluation_icon_grade_n);
			break;
		case 3:
			bar.setProgress(50);
			img_1.setImageResource(R.drawable.evaluation_icon_grade_p);
			img_2.setImageResource(R.drawable.evaluation_icon_grade_p);
			img_3.setImageResource(R.drawable.evaluation_icon_grade_p);
			img_4.setImageResource(R.drawable.evaluation_icon_grade_n);
			img_5.setImageResource(R.drawable.evaluation_icon_grade_n);
			break;
		case 4:
			bar.setProgress(75);
			img_1.setImageResource(R.drawable.evaluation_icon_grade_p);
			img_2.setImageResource(R.drawable.evaluation_icon_grade_p);
			img_3.setImageResource(R.drawable.evaluation_icon_grade_p);
			img_4.setImageResource(R.drawable.evaluation_icon_grade_p);
			img_5.setImageResource(R.drawable.evaluation_icon_grade_n);
			break;
		case 5:
			bar.setProgress(100);
			img_1.setImageResource(R.drawable.evaluation_icon_grade_p);
			img_2.setImageResource(R.drawable.evaluation_icon_grade_p);
			img_3.setImageResource(R.drawable.evaluation_icon_grade_p);
			img_4.setImageResource(R.drawable.evaluation_icon_grade_p);
			img_5.setImageResource(R.drawable.evaluation_icon_grade_p);
			break;

		}
	}

	/**
	 * Holds the last rating reported on release; it starts at 0.
	 */
	int tag=0;
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress 0 matches no branch, so the stars stay as they are during a drag. For example,
		// progress 55 lights three stars.
		if (progress > 0 && progress < 20) {
			setRating(1);
		} else if (progress >= 20 && progress < 40) {
			setRating(2);
		} else if (progress >= 40 && progress < 60) {
			setRating(3);
		} else if (progress >= 60 && progress < 80) {
			setRating(4);
		} else if (progress >= 80 && progress <= 100) {
			setRating(5);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();

		// On release, progress 0 snaps to one star and 79 gives four. Values above 100 match no
		// branch, so tag keeps its previous rating.
		if (progress >= 0 && progress < 20) {
			tag=1;
			setRating(1);
		} else if (progress >= 20 && progress < 40) {
			tag=2;
			setRating(2);
		} else if (progress >= 40 && progress < 60) {
			tag=3;
			setRating(3);
		} else if (progress >= 60 && progress < 80) {
			tag=4;
			setRating(4);
		} else if (progress >= 80 && progress <= 100) {
			tag=5;
			setRating(5);
		}
		// Reports the rating, or the previous one if no branch matched.
		barCall.seekBarCall(tag);
	}

	public interface OnSeekBarCall {// 回调接口(用于自定义)
		public void seekBarCall(int tag);
	}

}
