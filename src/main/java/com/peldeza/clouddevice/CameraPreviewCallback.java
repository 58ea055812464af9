/*
 * Receives a single preview frame and starts a background save task for it, keeping the task on
 * the activity.
 */
package com.peldeza.clouddevice;

import android.hardware.Camera;

/**
 * Set as the one-shot preview callback by the capture button: the next preview frame is handed
 * to a FaceCaptureTask, which saves it in the background.
 */
final class CameraPreviewCallback implements Camera.PreviewCallback {

	final CameraActivity activity;

	CameraPreviewCallback(final CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPreviewFrame(final byte[] data, final Camera camera) {
		// The new task replaces whatever the activity's cameraTask held before.
		activity.cameraTask = new FaceCaptureTask(activity, data);
		activity.cameraTask.execute();
	}
}
