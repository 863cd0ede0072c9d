/*
 * Recording overlay with a hint icon, a message and a volume image, shown without dimming the
 * screen behind it. Callers switch between the recording state and the release-to-cancel state
 * with changIcon and feed volume levels to setVolum while recording. dismiss resets the views to
 * the recording state, so a reused instance opens in that state.
 */
package com.oblanix.user.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.user.R;

/**
 * 录音时的对话框
 */
public class RecordDialog extends BBTBaseDialog {
	private Context context;
	
	private TextView msg;
	private ImageView img_icon, img_volum;
	
	public RecordDialog(Context context) {
		super(context);
		this.context = context;
		initUI();
	}
	
	private void initUI(){
		setContentView(R.layout.dialog_record);
		msg = (TextView)this.findViewById(R.id.message);
		img_icon = (ImageView)this.findViewById(R.id.img_icon);
		img_volum = (ImageView)this.findViewById(R.id.img_volum);
		// dimAmount 0 keeps the screen behind the dialog undarkened; the changed attributes take
		// effect only once written back with setAttributes.
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount=0.0f;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * 改变对话框或按钮图标
	 * @param isMove true 时显示录音中的提示，false 时显示松开手指取消的提示
	 */
	public void changIcon(boolean isMove){
		// The false branch hides the volume image, so setVolum has no visible effect until
		// changIcon(true) is called again.
		if(isMove){
			img_icon.setImageResource(R.drawable.edit_icon_record);
			img_volum.setVisibility(View.VISIBLE);
			msg.setText(context.getString(R.string.slide_down_to_cancel_recording));
		}else{
			img_icon.setImageResource(R.drawable.edit_icon_loose);
			img_volum.setVisibility(View.GONE);
			msg.setText(context.getString(R.string.relelase_finger_to_cancel_recording));
		}
	}
	
	/**
	 * 根据音量修改dialog中的音量图片
	 */
	public void setVolum(int volum){
		System.out.println("--------------------ffff---->"+volum);
		// Maps levels onto six images: 0–1 to 01, 2–3 to 02, 4 to 03, 5 to 04 and 6–8 to 05. Every
		// other value, including negatives and anything above 8, gets 06. Example: volum 7 shows
		// edit_bg_animation05, and volum 9 shows edit_bg_animation06.
		switch (volum) {
		case 0:
			img_volum.setImageResource(R.drawable.edit_bg_animation01);
			break;
		case 1:
			img_volum.setImageResource(R.drawable.edit_bg_animation01);
			break;
		case 2:
			img_volum.setImageResource(R.drawable.edit_bg_animation02);
			break;
		case 3:
			img_volum.setImageResource(R.drawable.edit_bg_animation02);
			break;
		case 4:
			img_volum.setImageResource(R.drawable.edit_bg_animation03);
			break;
		case 5:
			img_volum.setImageResource(R.drawable.edit_bg_animation04);
			break;
		case 6:
			img_volum.setImageResource(R.drawable.edit_bg_animation05);
			break;
		case 7:
			img_volum.setImageResource(R.drawable.edit_bg_animation05);
			break;
		case 8:
			img_volum.setImageResource(R.drawable.edit_bg_animation05);
			break;
		default:
			img_volum.setImageResource(R.drawable.edit_bg_animation06);
			break;
		}
	}
	
	@Override
	public void dismiss() {
		// Restores the record icon, the visible volume image and the recording hint after closing.
		super.dismiss();
		img_icon.setImageResource(R.drawable.edit_icon_record);
		img_volum.setVisibility(View.VISIBLE);
		msg.setText(context.getString(R.string.slide_down_to_cancel_recording));
	}
}
