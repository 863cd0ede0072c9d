package com.oblanix.zxing;

import android.hardware.Camera;

/**
 * Holds the one camera the scanner opens, so LightControl can reach it for the torch.
 */
public class CameraManager
{
	private static final CameraManager cameraManager = new CameraManager();
	private Camera camera;

	public static CameraManager get() {
		return cameraManager;
	}

	public Camera getCamera() {
		return camera;
	}

	public Camera open() {
		if (camera == null) {
			camera = Camera.open();
		}
		return camera;
	}

	public void close() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
