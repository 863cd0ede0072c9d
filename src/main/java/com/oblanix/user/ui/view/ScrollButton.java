/*
 * Three-stop slider that picks one of three services. A SeekBar in an inflated layout follows the
 * finger, then on release snaps to 0, 50 or 100 and reports the choice through
 * OnScrollButtonStatueChanged. A release close to where the press began also counts as a click on
 * that stop. Each release shows the description text for five seconds, after which a Timer
 * switches the area back to weather, with handler moving the change onto the thread that built
 * this object. Callers add getView() to their own layout and feed it weather and badge state.
 */
package com.oblanix.user.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.network.Entity.Weather;

import java.util.Timer;
import java.util.TimerTask;

public class ScrollButton implements View.OnClickListener,View.OnTouchListener{
	private View rootView;
	private SeekBar progressBar;
	private TextView remindText;

	/**
	 * Values passed to the listener for the stops at progress 0, 50 and 100.
	 */
	public static final int SERVICE_RABBITS = 1;
	public static final int SERVICE_ASSISTANT = 2;
	public static final int SERVICE_SHOPPER = 4;

	private TextView weatherIcon,weatherTemp,weatherCity;
	private FrameLayout weatherLayout;
	private BadgeView assistBadge;

	private Context context;
	private OnScrollButtonStatueChanged statusListener;

	/**
	 * Progress percent at ACTION_DOWN. maxDragDistance holds the farthest MOVE from it, and both
	 * are reset on each press.
	 */
	private int touchDownPosition;

	private int maxDragDistance = 0;

	Timer timer;
	boolean isTimerRunning = false;

	/**
	 * State 0 shows weather and hides the reminder; state 1 does the reverse.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what){
				case 0:
					remindText.setVisibility(View.GONE);
					weatherLayout.setVisibility(View.VISIBLE);
					break;
				case 1:
					remindText.setVisibility(View.VISIBLE);
					weatherLayout.setVisibility(View.GONE);
					break;
			}
			return false;
		}
	});

	public ScrollButton(Context c,OnScrollButtonStatueChanged listener,Typeface weatherfont){
		context=c;
		statusListener=listener;
		rootView= LayoutInflater.from(c).inflate(R.layout.include_home_scroll,null);
		remindText= (TextView) rootView.findViewById(R.id.tv_remind);
		progressBar= (SeekBar) rootView.findViewById(R.id.progress_home_scroll);
		//temp
		weatherTemp= (TextView) rootView.findViewById(R.id.weather_icon_1);
		weatherIcon= (TextView) rootView.findViewById(R.id.weather_icon);
		weatherIcon.setTypeface(weatherfont);
		weatherCity= (TextView) rootView.findViewById(R.id.weather_city);
		weatherLayout= (FrameLayout) rootView.findViewById(R.id.l_weather);
		weatherLayout.setOnClickListener(this);
		assistBadge= (BadgeView) rootView.findViewById(R.id.assit_notif);
		progressBar.setOnTouchListener(this);
	}

	public View getView(){
		return rootView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret=false;
		// Percent of the bar's width: x = 300 on a 600 px bar gives 50. It can fall below 0 or
		// above 100 when the finger leaves the bar, and an UP there snaps to the nearer end stop.
		int progress= (int) (event.getX()/v.getWidth()*100);
		if(event.getAction()== MotionEvent.ACTION_DOWN){
			touchDownPosition=progress;
			maxDragDistance=0;
			ret=true;
		}else if(event.getAction()== MotionEvent.ACTION_UP){
			progress=Math.max(0,Math.min(100,progress));
			// After clamping, one branch always matches: 0 to 24 goes to 0, 25 to 74 to 50, and 75
			// to 100 to 100.
			if(progress<25&&progress>=0){
				progress=0;
				progressBar.setProgress(progress);
				remindText.setText(context.getResources().getString(R.string.service_desc_rabbits));
				statusListener.onScrollButtonScroll(SERVICE_RABBITS);
			}else if(progress>=25&&progress<75){
				progress=50;
				progressBar.setProgress(progress);
				remindText.setText(context.getResources().getString(R.string.service_desc_assistant));
				statusListener.onScrollButtonScroll(SERVICE_ASSISTANT);
			}else if(progress>=75&&progress<=100){
				progress=100;
				progressBar.setProgress(progress);
				remindText.setText(context.getResources().getString(R.string.service_desc_shopper));
				statusListener.onScrollButtonScroll(SERVICE_SHOPPER);
			}
			// The click test compares the press with the snapped stop, not the raw release point.
			// A press at 48 released at 52 snaps to 50, distance 2, so it is a click. A press at
			// 10 snaps to 0, distance 10, so it is not a click even without moving.
			int i = Math.abs(touchDownPosition - progress);
			if(i<10&&maxDragDistance<10){
				if(progress==0){
					statusListener.onScrollButtonClick(SERVICE_RABBITS);
				}else if(progress==50){
					statusListener.onScrollButtonClick(SERVICE_ASSISTANT);
				}else if(progress==100){
					statusListener.onScrollButtonClick(SERVICE_SHOPPER);
				}
			}
			ret=true;
			toggleAutoHide();
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			int d = Math.abs(progress - touchDownPosition);
			if(maxDragDistance<d){
				maxDragDistance=d;
			}
			progressBar.setProgress(progress);
			ret=true;
		}
		return ret;
	}

	private void toggleAutoHide(){
		// Starts a 5 s countdown. If one is flagged as running, it is cancelled and the call
		// repeats, so each release restarts the full 5 s. The flag is not cleared when the task
		// fires, so the next call also passes through cancel, which then only ends the idle Timer.
		if(!isTimerRunning) {
			isTimerRunning = true;
			timer = new Timer();
			switchRemindState(1);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's thread, so the view change goes through
					// switchRemindState to handler.
					switchRemindState(0);
				}
			}, 5000);
		}else{
			isTimerRunning=false;
			timer.cancel();
			toggleAutoHide();
		}
	}

	public void switchRemindState(int state){
		Message msg=handler.obtainMessage();
		msg.what=state;
		handler.sendMessage(msg);
	}

	public void bindWeather(Weather w){
		weatherCity.setText(w.getCity());
		weatherIcon.setText(w.getIcon());
		// Appends the Celsius sign to the temperature text.
		weatherTemp.setText(w.getTemp()+"℃");
	}

	@Override
	public void onClick(View v) {
		statusListener.onWeatherClick();
	}

	public void setAssistBadgeVisible(boolean visible){
		if(visible)
			assistBadge.setVisibility(View.VISIBLE);
		else
			assistBadge.setVisibility(View.GONE);
	}

	public interface OnScrollButtonStatueChanged{
		public void onScrollButtonClick(int statue);
		public void onScrollButtonScroll(int statue);
		public void onWeatherClick();
	}
}
