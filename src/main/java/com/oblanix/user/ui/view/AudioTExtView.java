/*
 * A TextView that works as a press-and-hold voice recorder. Pressing shows the RecordDialog and
 * starts RecordButtonUtil recording into mAudioFile. A RecordThread samples the volume every 300
 * ms and posts each level to VolumeHandler, which passes it to the volume listener. Releasing
 * finishes the recording, or cancels it if the finger is more than 50 px above the view.
 * RecordButtonUtil reports back through `handler`: message 0 marks the start, and message 1
 * deletes or reports the file based on the shared flags. setPathEanable and
 * setOnVolumeChangeListener must be called before the first press.
 */
package com.oblanix.user.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.RecordButtonUtil;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.RecordDialog;

import java.io.File;
import java.lang.ref.WeakReference;

public class AudioTExtView extends TextView {
    private static final int MAX_INTERVAL_TIME = 60000;
    /**
     * A recording shorter than this many milliseconds is reported through isShort and then deleted
     * as if cancelled.
     */
    private static final int MIN_INTERVAL_TIME = 1000;
    /**
     * Fixed output file used when auto naming is off; it is also the default for playAudio() and
     * delFile().
     */
    public static String RADIOPATH = RecordButtonUtil.STORAGE_ROOT + "/record.mp3";
    public static String RADIOPATHHEAD = RecordButtonUtil.STORAGE_ROOT;
    Dialog dialog;
    /**
     * Set by RecordThread once any volume sample is above zero; if it is still false at message 1,
     * the file is deleted and a permission toast is shown.
     */
    boolean hasPerm;
    /**
     * Set by cancelRecord or by a too-short finishRecord; message 1 deletes the file and clears
     * the flag.
     */
    boolean isCancel = false;
    /**
     * Set only on ACTION_UP while the sampler runs, so onFinishedRecord fires only after a real
     * release.
     */
    boolean isCanUp;
    /**
     * True between message 0 and message 1; ACTION_DOWN is ignored while it is set, so a second
     * press cannot restart a recording in progress.
     */
    boolean isStart;
    String mAudioFile;
    boolean isAutoName = false;
    OnIMFinishedRecordListener mFinishedListerer;
    /**
     * Last touch Y, compared with the current Y so that only crossings of the -50 line are
     * reported.
     */
    float flag = 0;
    RecordThread mThread;
    long mStartTime;
    RecordDialog mRecordDialog;

    OnIMVolumeChangeListener mVolumeListener;

    Context context;

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    isStart = true;
                    break;

                case 1:
                    isStart = false;
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    // Cancellation is checked first, so a cancelled file is deleted silently with
                    // no permission toast.
                    if (isCancel) {
                        new File(mAudioFile).delete();
                        isCancel = false;
                        break;
                    }
                    if (!hasPerm) {
                        new File(mAudioFile).delete();
                        ToastUtils.showMessageOnce(context, context.getString(R.string.record_failed_check_permission));
                        break;
                    }

                    // Seconds are counted from the press to this message with integer division,
                    // e.g. 2700 ms gives 2.
                    if (isCanUp && mFinishedListerer != null)
                        mFinishedListerer.onFinishedRecord(mAudioFile, (int) ((System.currentTimeMillis() - mStartTime) / 1000));
                    break;
            }
        }

    };
    private Handler mVolumeHandler;
    private RecordButtonUtil mAudioUtil;

    /**
     * Dismissing the record dialog by any route stops recording.
     */
    private final DialogInterface.OnDismissListener onDismiss =

            new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    stopRecording();
                }
            };

    public AudioTExtView(Context context) {
        super(context);
        this.context = context;
        mVolumeHandler = new VolumeHandler(this);
        mAudioUtil = new RecordButtonUtil(new PlayCallback());
    }

    public AudioTExtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mVolumeHandler = new VolumeHandler(this);
        mAudioUtil = new RecordButtonUtil(new PlayCallback());
    }


    public AudioTExtView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        mVolumeHandler = new VolumeHandler(this);
        mAudioUtil = new RecordButtonUtil(new PlayCallback());
    }

    public void playAudio() {
        mAudioUtil.togglePlay(RADIOPATH);
    }


    public void playAudio(String path) {
        mAudioUtil.togglePlay(path);
    }

    public void stopPaly() {
        mAudioUtil.stopPlayback();
    }

    /**
     * Always points mAudioFile at RADIOPATH, which also enables touch handling; false makes each
     * press use a new timestamped name instead.
     */
    public void setPathEanable(boolean enable) {
        mAudioFile = RADIOPATH;
        if (enable ) {
            isAutoName = false;
        } else {
            isAutoName = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until a path is set, touches fall through to plain TextView handling.
        if (mAudioFile == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.logError("record", "msg:action down");
                if (!isStart) {
                    initlization();
                    flag = event.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Y is relative to the view, so below -50 means more than 50 px above its top;
                // only the crossing in each direction calls onTouchChange.
                if (event.getY() < -50 && flag >= -50) {
                    mVolumeListener.onTouchChange(false, mRecordDialog);
                } else if (event.getY() >= -50 && flag < -50) {
                    mVolumeListener.onTouchChange(true, mRecordDialog);
                }
                flag = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                Logger.logError("record", "msg:action up");
                mRecordDialog.dismiss();
                // A release before message 0, or after the sampler stopped, only closes the
                // dialog.
                if (isStart && mThread!=null && mThread.running) {
                    isCanUp = true;
                    if (event.getY() < -50) {
                        cancelRecord();
                    } else {
                        finishRecord();
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                Logger.logError("record", "msg:action cancel");
                mRecordDialog.dismiss();
                cancelRecord();
                break;

        }
        // Consuming every event keeps MOVE and UP coming for the rest of the gesture.
        return true;
    }

    /**
     * Resets the per-press flags before startRecording, because the handler messages read them.
     */
    private void initlization() {
        if (isAutoName) {
            // For example, a press at time T writes RADIOPATHHEAD/T.mp3.
            mAudioFile = RADIOPATHHEAD + File.separator + System.currentTimeMillis() + ".mp3";

        }
        hasPerm = false;
        isCancel = false;
        isStart = false;
        isCanUp = false;
        mStartTime = System.currentTimeMillis();
        mRecordDialog.setOnDismissListener(onDismiss);
        mRecordDialog.show();
        startRecording();
    }

    /**
     * Requires a finished listener. A short recording is marked cancelled so that message 1
     * deletes it; otherwise the progress dialog stays up until message 1 dismisses it.
     */
    private void finishRecord() {
        stopRecording();
        if (System.currentTimeMillis() - mStartTime < MIN_INTERVAL_TIME) {
            mFinishedListerer.isShort();
            isCancel = true;
        } else {
            dialog = CustomProgress.show(getContext(), getContext().getString(R.string.loading), false, null);
        }
    }

    public void delFile() {
        new File(RADIOPATH).delete();
    }

    private void cancelRecord() {
        // Set before stopping so that message 1 already sees it.
        isCancel = true;
        stopRecording();
        if (mFinishedListerer != null) {
            mFinishedListerer.onCancleRecord();
        }
    }

    private void startRecording() {
        mAudioUtil.startRecording(mAudioFile, handler);
        mThread = new RecordThread();
        mThread.start();
    }

    private void stopRecording() {

        // mThread is cleared, so a repeated stop skips the thread step.
        if (mThread != null) {
            mThread.stopThread();
            mThread = null;
        }

        if (mAudioUtil != null) {
            mAudioUtil.stopRecording();
        }
    }

    private class RecordThread extends Thread {

        /**
         * Volatile because stopThread runs on the UI thread while the loop reads the flag here.
         */
        private volatile boolean running = true;

        public void stopThread() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Running is checked again after the sleep, so no level is posted once the
                // recording has stopped.
                if (mAudioUtil != null && running) {
                    int amp = mAudioUtil.getVolume();
                    if (amp > 0)
                        hasPerm = true;
                    // Zero stays zero; any other value is integer-divided by 200, e.g. 1000
                    // becomes 5 and 150 becomes 0. The result travels as the message's what.
                    amp = (amp == 0) ? amp : (amp / 200);
                    mVolumeHandler.sendEmptyMessage(amp);
                } else {
                    stopThread();
                }
            }
        }

    }

    /**
     * Holds the view weakly; what == -1 finishes the recording, and any other value is passed on
     * as a volume level.
     */
    private class VolumeHandler extends Handler {

        private final WeakReference<AudioTExtView> viewRef;

        public VolumeHandler(AudioTExtView view) {
            viewRef = new WeakReference<AudioTExtView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioTExtView record = viewRef.get();
            if (msg.what != (-1)) {
                if (record.mVolumeListener != null)
                    record.mVolumeListener.onVolumeChange(msg.what, mRecordDialog);
            } else {
                record.finishRecord();
            }
        }

    }

    /**
     * The dialog is shown on each press and handed back in every listener callback.
     */
    public void setOnVolumeChangeListener(RecordDialog dialog, OnIMVolumeChangeListener listener) {
        mRecordDialog = dialog;
        mVolumeListener = listener;
    }

    public void setOnFinishedRecordListener(OnIMFinishedRecordListener listener) {
        mFinishedListerer = listener;
    }

    public void requestParent(boolean disallowIntercept) {
        getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
    }


    public interface OnIMVolumeChangeListener {
        void onVolumeChange(int i, RecordDialog dialog);
        void onTouchChange(boolean isInside, RecordDialog dialog);
    }

    public interface OnIMFinishedRecordListener {
        void onFinishedRecord(String audioPath, int secs);

        void onCancleRecord();

        void isShort();

    }

    /**
     * Playback events reuse onFinishedRecord with an empty path: seconds 0 when playback stops and
     * 1 when it starts.
     */
    private class PlayCallback implements RecordButtonUtil.OnPlayListener {
        @Override
        public void stopPlay() {
        	mFinishedListerer.onFinishedRecord("", 0);
        }

        @Override
        public void starPlay() {
        	mFinishedListerer.onFinishedRecord("", 1);
        }
    }

}
