/*
 * Builds its UI in code: a full-screen SurfaceView with a torch button over it. onResume opens the
 * camera and starts preview frames, and surfaceCreated attaches the display whenever it arrives,
 * so either may come first. Each frame goes to ZXing; the first decoded text stops frame delivery,
 * sets the result and ends the activity. onPause turns off the torch and releases the camera.
 */
package com.oblanix.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.oblanix.user.common.DeepLinkHandler;
import com.oblanix.user.config.LocalResource;
import com.oblanix.zxing.CameraManager;
import com.oblanix.zxing.LightControl;

import java.io.IOException;

/**
 * Scanner. Started with request 88 and extra "coupon"="ture" it only answers result 99 with the
 * text in "result"; started plainly it also opens the text as a link.
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	/**
	 * Read on each onResume; onPreviewFrame needs it to give ZXing the frame's width and height.
	 */
	private Camera.Size previewSize;
	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed.
	 */
	private SurfaceHolder holder;
	private LightControl light = new LightControl();
	private Button btnLight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		SurfaceView preview = new SurfaceView(this);
		root.addView(preview);
		btnLight = new Button(this);
		btnLight.setText("Turn torch on");
		btnLight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is set from the state read back after the toggle rather than from the
				// branch taken.
				if (light.getIsOn()) {
					light.turnOff();
				} else {
					light.turnOn();
				}
				btnLight.setText(light.getIsOn() ? "Turn torch off" : "Turn torch on");
			}
		});
		root.addView(btnLight, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// If open throws, camera keeps its earlier value, which is null on first start or
			// after onPause, so the check below ends the screen.
			camera = CameraManager.get().open();
		} catch (RuntimeException e) {
			// camera in use or not allowed
		}
		if (camera == null) {
			finish();
			return;
		}
		// Read before frames are requested, so onPreviewFrame never sees it unset.
		previewSize = camera.getParameters().getPreviewSize();
		// The display may come later (surfaceCreated); frames are asked for now.
		setDisplay();
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The torch goes off before the camera is released. camera is then set to null so
		// setDisplay does nothing until onResume reopens it.
		light.turnOff();
		btnLight.setText("Turn torch on");
		CameraManager.get().close();
		camera = null;
	}

	private void setDisplay() {
		if (camera != null && holder != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		setDisplay();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so a later onResume does not hand the camera a destroyed surface; surfaceCreated
		// sets it again.
		this.holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Crops nothing (offset 0,0, full size) and does not mirror. ZXing reads the first
		// width*height bytes as luminance, for example 1920*1080 bytes for a 1080p preview.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
				previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
		String text;
		try {
			text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (NotFoundException e) {
			return; // no code in this frame
		}
		// Removing the callback first keeps a frame that is already queued from decoding again and
		// setting a second result.
		camera.setPreviewCallback(null);
		Intent intent = new Intent();
		intent.putExtra("result", text);
		// The result is set before the link opens and before finish, so the caller receives the
		// text either way.
		setResult(LocalResource.NORMALRESULTTCODE, intent);
		// The literal is the receiver, so a missing extra is null-safe and, like any other value,
		// opens the text as a link.
		if (!"ture".equals(getIntent().getStringExtra("coupon"))) {
			new DeepLinkHandler("ScanActivity", this).openLink(text);
		}
		finish();
	}
}
