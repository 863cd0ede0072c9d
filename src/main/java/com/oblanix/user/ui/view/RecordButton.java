/*
 * Press-and-hold voice recorder: pressing starts capture into a file and shows a RecordDialog.
 * Lifting the finger ends the take, and lifting more than 50 px above the view cancels it. Touches
 * pass to FrameLayout until setPathEanable gives mAudioFile a value, and the dialog and both
 * listeners must be set before the first press. RecordButtonUtil does the capture and reports
 * start and stop through handler, while a RecordingThread polls the volume every 300 ms and
 * forwards it through VolumeHandler. The stop message settles the take: it deletes the file on
 * cancel, on a too-short take or when no positive volume was read, and otherwise hands the path
 * and the length in seconds to OnFinishedRecordListener.
 */
package com.oblanix.user.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.oblanix.user.R;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.RecordButtonUtil;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.RecordDialog;

import java.io.File;
import java.lang.ref.WeakReference;

public class RecordButton extends FrameLayout {

    /**
     * Fixed target, used for every take after setPathEanable(true), by playAudio() and by
     * delFile().
     */
    public static String RADIOPATH = RecordButtonUtil.STORAGE_ROOT
            + "/record.mp3";
    public static String RADIOPATHHEAD = RecordButtonUtil.STORAGE_ROOT;

    /**
     * Current recording target; while null, onTouchEvent hands every event to FrameLayout.
     */
    String mAudioFile;
    private RecordButtonUtil mAudioUtil;

    RecordDialog mRecordDialog;
    OnVolumeChangeListener mVolumeListener;
    OnFinishedRecordListener mFinishedListerer;
    RecordingThread mThread;
    private Handler mVolumeHandler;

    private static final int MIN_INTERVAL_TIME = 1000;
    private static final int MAX_INTERVAL_TIME = 60000;

    boolean isStart; // 录音进行中
    boolean isCanUp; // 松开能传递数据
    boolean isCancel = false;
    /**
     * Set by RecordingThread on its first positive volume reading and read when the stop message
     * arrives; cleared on each press.
     */
    boolean hasPerm; // 是否有录音权限
    boolean isAutoName = false; // 是否自动命名

    long mStartTime;

    Dialog dialog;
    Context context;

    /**
     * Y of the previous touch event, so ACTION_MOVE can report only crossings of the -50 px line.
     */
    float flag = 0;

    /**
     * Receives recorder events from mAudioUtil, which is given this handler in startRecording.
     * Message 0 marks capture as live. Message 1 checks, in order, cancel, then no volume, then
     * delivery.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0: // 开始录音
                isStart = true;
                break;
            case 1: // 停止录音
                isStart = false;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (isCancel) {
                    new File(mAudioFile).delete();
                    isCancel = false;
                } else if (!hasPerm) {
                    new File(mAudioFile).delete();
                    ToastUtils.showMessageOnce(context, context
                            .getString(R.string.record_failed_check_permission));
                } else {
                    // isCanUp is set only by a qualifying ACTION_UP, so a stop that arrives
                    // without one keeps the file but reports nothing.
                    if (isCanUp && mFinishedListerer != null) {
                        // 录音时长，单位为s
                        int recordtime = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
                        mFinishedListerer.onFinishedRecord(mAudioFile,
                                recordtime);
                    }
                }
                break;
            }
        }
    };

    public RecordButton(Context context) {
        super(context);
        this.context = context;
        this.mVolumeHandler = new VolumeHandler(this);
        mAudioUtil = new RecordButtonUtil(new PlaybackListener());
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.mVolumeHandler = new VolumeHandler(this);
        mAudioUtil = new RecordButtonUtil(new PlaybackListener());
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.mVolumeHandler = new VolumeHandler(this);
        mAudioUtil = new RecordButtonUtil(new PlaybackListener());
    }

    public void playAudio() {
        mAudioUtil.togglePlay(RADIOPATH);
    }

    /**
     * 外部传递录音文件
     */
    public void playAudio(String PATH) {
        mAudioUtil.togglePlay(PATH);
    }

    public void stopPaly() {
        mAudioUtil.stopPlayback();
    }

    /**
     * @desc 动态设置录音地址
     * @param value
     *            (传true为自己命名，传false为默认命名)
     */
    public void setPathEanable(boolean value) {
        // Any call enables recording. true keeps the fixed RADIOPATH for every take; false makes
        // initlization build a new timestamped name under RADIOPATHHEAD on each press.
        this.mAudioFile = RADIOPATH;
        if (value) {
            this.isAutoName = false;
        } else {
            this.isAutoName = true;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (mAudioFile == null) {
            // 如果未设置录音路径 直接走父类的 onTouchEvent
            return super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下

                Logger.logError("record", "msg:" + "action down");
                // isStart stops a second DOWN from starting another capture while one is live.
                if (!isStart) {
                    initlization();
                    flag = event.getY();
                }

                break;
            case MotionEvent.ACTION_MOVE: // 滑动

                // Y is relative to this view, so below -50 means more than 50 px above its top.
                // Comparing with the previous Y fires onTouchChange only when the line is crossed:
                // false on leaving, true on returning. mVolumeListener must be set.
                if (event.getY() < -50 && flag >= -50) {
                    mVolumeListener.onTouchChange(false, mRecordDialog);
                } else if (event.getY() >= -50 && flag < -50) {
                    mVolumeListener.onTouchChange(true, mRecordDialog);
                }
                flag = event.getY();

                break;
            case MotionEvent.ACTION_UP:
                // 抬起

                Logger.logError("record", "msg:" + "action up");
                // Dismissing also triggers onDismiss, which calls stopRecording.
                mRecordDialog.dismiss();

                // An UP that comes before message 0 has arrived, or after mThread was cleared,
                // neither finishes nor cancels the take.
                if (isStart && mThread != null && mThread.running) {
                    isCanUp = true;
                    if (event.getY() < -50) {
                        cancelRecord();
                    } else {
                        finishRecord();
                    }
                }
                break;
            default:
                break;
            }
        }

        return true;
    }

    /**
     * @desc 初始化事件
     */
    private void initlization() {
        // 初始化几个全局变量
        if (isAutoName) {
            // A press at time t ms writes to RADIOPATHHEAD/t.mp3, so each take gets its own file.
            mAudioFile = RADIOPATHHEAD + File.separator + System.currentTimeMillis() + ".mp3";
        }
        // Flags are cleared before the dialog and capture start, so values left from the previous
        // take cannot affect this one.
        hasPerm = false;
        isCancel = false;
        isStart = false;
        isCanUp = false;

        mStartTime = System.currentTimeMillis();
        // The dismiss listener is registered again on each press, so closing the dialog by any
        // route stops capture and polling.
        mRecordDialog.setOnDismissListener(onDismiss);
        mRecordDialog.show();
        startRecording();
    }

    private void finishRecord() {
        stopRecording();
        long intervalTime = System.currentTimeMillis() - mStartTime;
        // A 600 ms take is below MIN_INTERVAL_TIME: isShort fires, and isCancel makes the stop
        // message delete the file. A 1500 ms take instead shows the loading dialog, which the stop
        // message dismisses.
        if (intervalTime < MIN_INTERVAL_TIME) {
            mFinishedListerer.isShort();
            isCancel = true;
        } else {
            dialog = CustomProgress.show(getContext(),
                    getContext().getString(R.string.loading), false, null);
        }
    }

    public void delFile() {
        // Removes only the fixed RADIOPATH file, not timestamped files made by auto naming.
        File dele = new File(RADIOPATH);
        dele.delete();
    }

    private void cancelRecord() {
        // Set before stopping, so the stop message already sees the cancel whenever it arrives and
        // deletes the file.
        isCancel = true;
        stopRecording();
        if (mFinishedListerer != null) {
            mFinishedListerer.onCancleRecord();
        }
    }

    private void startRecording() {
        mAudioUtil.startRecording(mAudioFile, handler);
        // Each take gets a new polling thread; stopRecording stops and drops the previous one.
        mThread = new RecordingThread();
        mThread.start();
    }

    private void stopRecording() {
        if (mThread != null) {
            mThread.stopRunning();
            // Clearing mThread makes the ACTION_UP check fail, so finish or cancel cannot run
            // twice for one take.
            mThread = null;
        }
        if (mAudioUtil != null) {
            mAudioUtil.stopRecording();
        }
    }

    public void setOnVolumeChangeListener(RecordDialog dialog,
            OnVolumeChangeListener listener) {
        this.mRecordDialog = dialog;
        this.mVolumeListener = listener;
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        this.mFinishedListerer = listener;
    }

    /**
     * Playback events reuse onFinishedRecord with an empty path: recordTime 1 when playing starts
     * and 0 when it stops. mFinishedListerer must be set.
     */
    private class PlaybackListener implements RecordButtonUtil.OnPlayListener {
        @Override
        public void stopPlay() {
            mFinishedListerer.onFinishedRecord("", 0);
        }

        @Override
        public void starPlay() {
            mFinishedListerer.onFinishedRecord("", 1);
        }
    }

    public interface OnVolumeChangeListener {
        public void onVolumeChange(int volume, RecordDialog dialog);

        public void onTouchChange(boolean isInBtnView, RecordDialog dialog);
    }

    public interface OnFinishedRecordListener {
        public void onFinishedRecord(String audioPath, int recordTime);

        public void onCancleRecord();

        public void isShort();

    }

    private class RecordingThread extends Thread {

        /**
         * Volatile because stopRunning is called from the UI thread while run reads the flag on
         * this thread.
         */
        private volatile boolean running = true;;

        public void stopRunning() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                int volume;

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checking running again after the sleep keeps a stopped take from sending one
                // more reading.
                if (mAudioUtil != null && running) {
                    volume = mAudioUtil.getVolume();
                    if (volume > 0) { // 录音进行中,且volume有值
                        hasPerm = true;
                    }

                    if (volume != 0) {
                        // Scales the reading down before it is sent as the message's what: 1000
                        // becomes 5, and 150 becomes 0.
                        volume = volume / 200;
                    }

                    mVolumeHandler.sendEmptyMessage(volume);

                } else { // 录音结束
                    stopRunning();
                }
            }
        }
    }

    private final DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            stopRecording();
        }
    };

    private class VolumeHandler extends Handler {

        private final WeakReference<RecordButton> buttonRef;

        public VolumeHandler(RecordButton button) {
            this.buttonRef = new WeakReference<RecordButton>(button);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordButton button = buttonRef.get();
            // A what of -1 ends the take through finishRecord without setting isCanUp, so the stop
            // message will not report the file. Any other value is a volume level for the
            // listener.
            if (msg.what == -1) {
                button.finishRecord();
            } else {
                if (button.mVolumeListener != null) {
                    // Passes the outer instance's mRecordDialog, the same dialog that initlization
                    // shows.
                    button.mVolumeListener.onVolumeChange(msg.what, mRecordDialog);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // While the button is pressed the parent is told not to intercept, so a scrolling
            // container cannot take the gesture mid-recording; CANCEL lifts that request.
            requestParent(true);
            break;
        case MotionEvent.ACTION_CANCEL:
            requestParent(false);
            break;
        }

        return super.onInterceptTouchEvent(event);
    }

    public void requestParent(boolean b) {
        // getParent() is only non-null while the view is attached.
        getParent().requestDisallowInterceptTouchEvent(b);
    }

}
