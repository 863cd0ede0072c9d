/*
 * Press-and-hold voice recording button that can also play audio back. Touch recording is enabled
 * only after setPathEanable sets a file path. Touch down starts RecordButtonUtil recording and a
 * RecordThread that polls the volume. Lifting or cancelling the touch stops both, or cancels when
 * the finger is far right of the view. The handler, which is handed to RecordButtonUtil, finishes
 * up on message 1: it deletes the file if the recording was cancelled, too short or silent, and
 * otherwise reports the path and duration to the listener.
 */
package com.oblanix.user.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.oblanix.user.R;
import com.oblanix.user.common.RecordButtonUtil;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.ui.dialog.CustomProgress;

import java.io.File;

public class RadioImageView  extends AppCompatImageView{
	
	private RecordButtonUtil mAudioUtil;
	Context context;
	private static final int MAX_INTERVAL_TIME = 60*1000;
	/**
	 * Recordings shorter than this many milliseconds are marked short and their file is deleted.
	 */
	private static final int MIN_INTERVAL_TIME = 1000;


	public static String RADIOPATH = RecordButtonUtil.AUDIO_DIR + "/record.mp3";
	public static String RADIOPATHHEAD = RecordButtonUtil.AUDIO_DIR;

	String mAudioFile;//录音文件
	/**
	 * Written by RecordThread and read on the UI thread by the handler, hence volatile.
	 */
	volatile boolean hasPerm;//权限
	boolean isCancel = false; //这次录音是否取消
	boolean isStart;
	/**
	 * Set only on ACTION_UP or ACTION_CANCEL during a recording; the handler reports a finished
	 * recording only when it is true.
	 */
	boolean isCanUp;
    long mStartTime;
    /**
     * When true, initlization gives each recording a new timestamped file name.
     */
    boolean isAutoName = false;
	float flag = 0;

	RecordThread mThread;
    Dialog dialog;
    OnFinishedRecordListener mFinishedListerer;

	/**
	 * Message 0 marks the recording as started. Message 1 closes the loading dialog, then deletes
	 * the file or reports it, with the duration in whole seconds. For example, 4700 ms after start
	 * gives 4.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isStart = true;
				break;
			case 1:
				isStart = false;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // isCancel is set both by cancelRecord and by a too-short finishRecord, and is
                // cleared here after the file is deleted.
                if (isCancel) {
				    new File(mAudioFile).delete();
                    isCancel = false;
                } else {
	                if (!hasPerm) {
			            new File(mAudioFile).delete();
			            ToastUtils.showMessageOnce(context, context.getString(R.string.record_failed_check_permission));
		            } else {
			            if (isCanUp && mFinishedListerer != null) {
							mFinishedListerer.onFinishedRecord(mAudioFile,(int)((System.currentTimeMillis()-mStartTime)/1000L));
                        }
		            }
                }
				break;
			}

		}

	};

	public RadioImageView(Context context) {
		super(context);
		this.context=context;
		mAudioUtil=new RecordButtonUtil(new PlayCallback());
	}

	public RadioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		mAudioUtil=new RecordButtonUtil(new PlayCallback());
	}
	public RadioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		mAudioUtil=new RecordButtonUtil(new PlayCallback());
	}
	//播放
	public void playAudio(){
		mAudioUtil.togglePlay(RADIOPATH);
	}
	public void playAudio(String path){
		mAudioUtil.togglePlay(path);
	}
	//停止播放
	public void	stopPaly(){
		mAudioUtil.stopPlayback();
	}
	
	public void setCallBack(OnFinishedRecordListener callback) {
        mFinishedListerer = callback;
	}
    public void setPathEanable(boolean auto){
	    // Setting any path enables touch recording. auto true keeps every recording at the fixed
	    // RADIOPATH; false switches on timestamped names.
	    mAudioFile = RADIOPATH;
	    if(auto)
	        isAutoName = false;
    	else
        	isAutoName = true;
    }
	
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		// Until a path is set, touches fall through to the normal ImageView handling.
		if(mAudioFile == null){
			ret = super.onTouchEvent(event);
			return ret;
		}

		// Record Audio
		switch (event.getAction()) {
		// A new recording starts only if one is not already running.
		case MotionEvent.ACTION_DOWN:
			if (!isStart) {
				initlization();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The event X is relative to the view's left edge, so X - width is the distance past
			// the right edge. With width 200 and X 240 the distance is 40, which shows the cancel
			// state. A distance of exactly 30 changes nothing. mFinishedListerer is used without a
			// null check here, so setCallBack must come before any touch.
			if (event.getX() - getWidth() > 30) {
				setSelected(false);
				mFinishedListerer.isOnCancel(true);
			} else if ((event.getX() - getWidth()) < 30) {
				setSelected(true);
				mFinishedListerer.isOnCancel(false);
			}
			flag = event.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
			setSelected(false);
			mFinishedListerer.isOnCancel(false);
			//录音
			if (isStart) {
				isCanUp = true;
				// On ACTION_CANCEL, the recording is cancelled only if the finger is more than 30
				// px past the edge and the poll thread is still running; otherwise it is finished.
				if ((event.getX() - getWidth()) > 30 && null != mThread
						&& mThread.running) {
					cancelRecord();
				} else {
					finishRecord();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			setSelected(false);
			mFinishedListerer.isOnCancel(false);
			//录音
			if (isStart) {
				isCanUp = true;
				// Lifting the finger cancels only when it is more than 40 px past the right edge.
				if ((event.getX() - getWidth()) > 40) {
					cancelRecord();
				} else {
					finishRecord();
				}
			}
			break;
		default:
			break;
		}

		return ret;
	}
	private void initlization() {
        // Flags reset for the new recording; mStartTime feeds both the short check and the
        // reported duration.
        if (isAutoName)
	        mAudioFile = RADIOPATHHEAD + File.separator + (System.currentTimeMillis()) + ".mp3";

		hasPerm=false;
		isCancel = false;
		isStart = false;
		isCanUp = false;
        mStartTime = System.currentTimeMillis();
		setSelected(true);
		mFinishedListerer.isOnCancel(false);
        mFinishedListerer.onStartRecord();
		startRecording();

	}
	//录音结束
	private void finishRecord() {
		stopRecording();
        mFinishedListerer.isFinishRecord();
		// A recording under 1000 ms is reported as short and flagged for deletion. A longer one
		// shows a loading dialog, which the handler dismisses on message 1.
		if (System.currentTimeMillis() - mStartTime < MIN_INTERVAL_TIME) {
		    mFinishedListerer.isShort();
            isCancel = true;
		} else {
			dialog  = CustomProgress.show(getContext(), getContext().getString(R.string.loading), false, null);
		}


	}
	public void delFile(){
    	new File(RADIOPATH).delete();
	}
	private void cancelRecord() {
		//提示取消录音
        isCancel = true;
		stopRecording();
		if (null != mFinishedListerer) {
			mFinishedListerer.onCancleRecord();
		}

	}

	/** 开始录音 */
	private void startRecording() {
		// The handler is passed so the recorder can post messages to it. isStart is also set at
		// once, without waiting for message 0.
		mAudioUtil.startRecording( mAudioFile, handler );
		mThread = new RecordThread();
		mThread.start();
		isStart = true;
	}


	/** 结束录音 */
	private void stopRecording() {
		// The poll thread is stopped first so it no longer reads the volume of a recorder being
		// shut down.
		if (null != mThread) {
			mThread.stopRunning();
			mThread = null;
		}
		if (null != mAudioUtil)
			mAudioUtil.stopRecording();
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		// On touch down the parent is asked not to intercept, so drag moves keep reaching this
		// view. The request is released only on ACTION_CANCEL.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				requestParent(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				requestParent(false);
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(event);
	}

	public void requestParent(boolean bool){
		getParent().requestDisallowInterceptTouchEvent(bool);
	}

	// Polls the recording volume to detect whether recording permission was granted
	private class RecordThread extends Thread {
		/**
		 * Polls every 300 ms. Any positive volume sets hasPerm, which stays true for the rest of
		 * the recording. The thread stops itself if mAudioUtil is null.
		 */
		private volatile boolean running = true;
		
		public void stopRunning(){
			running = false;
		}
		public void run() {
			while (running) {
				try {
					Thread.sleep(300);


				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if( mAudioUtil != null && running){
	    			if(mAudioUtil.getVolume()>0){
	    				hasPerm=true;
	    			}
				}else{
					stopRunning();
				}
			}
		}
	};

	/**
	 * Playback events reach the listener as onFinishedRecord with an empty path: time 1 when
	 * playback starts, 0 when it stops.
	 */
	private class PlayCallback implements RecordButtonUtil.OnPlayListener{

		@Override
		public void stopPlay(){
            mFinishedListerer.onFinishedRecord("",0);
		}
		@Override
		public void starPlay() {
            mFinishedListerer.onFinishedRecord("",1);
		}
		
	}
	/**
	 * Events are delivered on the UI thread, either from touch handling or from the handler.
	 */
	public interface OnFinishedRecordListener {
		// 录音开始
		public void onStartRecord();
		// 录音取消
        public void onCancleRecord();
		// 录音完成
		public void onFinishedRecord(String audioPath, int time);
        // 是否取消录音的标记
        public void isOnCancel(boolean OnCancel);
        public void isFinishRecord();
        public void isShort();

	}
}
