package com.oblanix.user.common;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * Records voice notes with MediaRecorder and plays them with MediaPlayer. One recording and one
 * playback at a time. The listener given to the constructor hears playback start and stop; null
 * is allowed when only durations are read.
 */
public class RecordButtonUtil {

	/** Folders for recordings, without a trailing separator. */
	public static final String STORAGE_ROOT = Environment.getExternalStorageDirectory().getPath() + "/bbt_user";
	public static final String AUDIO_DIR = STORAGE_ROOT + "/Audio";

	private static final int MSG_RECORD_START = 0;
	private static final int MSG_RECORD_STOP = 1;

	private final OnPlayListener defaultListener;

	private MediaRecorder recorder;
	/** Set while a recording is open, so its stop message is sent once. */
	private Handler recordHandler;

	private MediaPlayer player;
	private String playingPath;
	private OnPlayListener playingListener;

	public RecordButtonUtil(OnPlayListener listener) {
		this.defaultListener = listener;
	}

	// ---- recording ----

	/**
	 * Sends message 0 to h once recording runs. If the recorder cannot start (no microphone
	 * permission, no storage), nothing is sent until stopRecording, whose message 1 then finds no
	 * volume was ever read.
	 */
	public synchronized void startRecording(String path, Handler h) {
		stopRecording();
		recordHandler = h;
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
			if (h != null) {
				h.sendEmptyMessage(MSG_RECORD_START);
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Sends message 1 to the handler of the open recording. A second call sends nothing.
	 */
	public synchronized void stopRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stop() throws when no audio was captured yet
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
		if (recordHandler != null) {
			recordHandler.sendEmptyMessage(MSG_RECORD_STOP);
			recordHandler = null;
		}
	}

	/**
	 * The peak amplitude since the last call, 0 when not recording.
	 */
	public synchronized int getVolume() {
		if (recorder == null) {
			return 0;
		}
		try {
			return recorder.getMaxAmplitude();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	// ---- playback ----

	public void togglePlay(String path) {
		togglePlay(path, defaultListener);
	}

	/**
	 * Stops what is playing; starts path unless path was the one playing.
	 */
	public void togglePlay(String path, OnPlayListener listener) {
		boolean same = player != null && path != null && path.equals(playingPath);
		stopPlayback();
		if (!same) {
			play(path, listener);
		}
	}

	public void startPlay(String path) {
		stopPlayback();
		play(path, defaultListener);
	}

	private void play(String path, OnPlayListener listener) {
		player = new MediaPlayer();
		playingPath = path;
		playingListener = listener;
		try {
			player.setDataSource(path);
			player.prepare();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayback();
				}
			});
			player.start();
			if (listener != null) {
				listener.starPlay();
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			stopPlayback();
		}
	}

	public void stopPlayback() {
		if (player == null) {
			return;
		}
		MediaPlayer mp = player;
		OnPlayListener listener = playingListener;
		player = null;
		playingPath = null;
		playingListener = null;
		try {
			mp.stop();
		} catch (IllegalStateException e) {
			// not started
		}
		mp.release();
		if (listener != null) {
			listener.stopPlay();
		}
	}

	/**
	 * Ends playback and any recording, e.g. when the screen is left.
	 */
	public void stop() {
		stopPlayback();
		stopRecording();
	}

	// ---- durations ----

	private static int durationSeconds(String path) throws IOException {
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			mp.prepare();
			return Math.round(mp.getDuration() / 1000f);
		} finally {
			mp.release();
		}
	}

	/**
	 * Seconds as text, e.g. "12".
	 */
	public String getDuration(String path) throws IOException {
		return String.valueOf(durationSeconds(path));
	}

	/**
	 * Minutes and seconds, e.g. 75 s gives "01:15".
	 */
	public String formatDuration(String path) throws IOException {
		int s = durationSeconds(path);
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	/**
	 * Minutes and seconds as the chat shows them, e.g. 75 s gives "01’15”".
	 */
	public String formatDurationCn(String path) throws IOException {
		int s = durationSeconds(path);
		return String.format("%02d’%02d”", s / 60, s % 60);
	}

	public interface OnPlayListener {
		void starPlay();

		void stopPlay();
	}
}
