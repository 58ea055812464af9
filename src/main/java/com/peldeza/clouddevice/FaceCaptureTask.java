/*
 * Turns one NV21 camera preview frame into a cropped JPEG file on a background thread. The frame
 * is compressed to JPEG and decoded to a bitmap. The bitmap is mirrored for the front camera,
 * rotated to the display orientation and scaled to the camera fragment's preview width. It is then
 * re-encoded, and a region below the title bar is decoded and saved. Every failure calls
 * CameraActivity.enableCaptureButtons(true) and returns early, while success passes the file path
 * to cameraFragment.setFileUri. onPostExecute calls onFaceTaskFinished on both paths.
 */
package com.peldeza.clouddevice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class FaceCaptureTask extends AsyncTask {

	/**
	 * Raw NV21 bytes of one preview frame; their length also sets the initial capacity of the
	 * first JPEG buffer.
	 */
	private byte[] imageData;
	/**
	 * Activity whose cropWidth and cropHeight this task overwrites, and whose camera fragment and
	 * title bar it reads.
	 */
	final CameraActivity activity;

	@Override
	protected final Object doInBackground(Object... paramVarArgs) {
		return cropAndSaveFace();
	}

	@Override
	protected final void onPostExecute(Object paramVoid) {
		this.activity.onFaceTaskFinished();
	}

	FaceCaptureTask(CameraActivity activity, byte[] imageData) {
		this.activity = activity;
		this.imageData = imageData;
	}

	/**
	 * Returns null on every path; the results are the saved file and the changes made to the
	 * activity.
	 */
	private Void cropAndSaveFace() {
		// Convert the preview frame to JPEG, mirror/rotate and scale it, then
		// crop the visible region and save it to a file
		Camera.Size previewSize = CameraActivity.camera.getParameters()
				.getPreviewSize();
		int previewWidth = previewSize.width;
		int previewHeight = previewSize.height;

		if (CameraActivity.debug) {
			Log.d("CameraActivity", "FaceTask(): w=" + previewWidth + " ,"
					+ "h=" + previewHeight);
		}

		// The frame is read at the current preview size, so imageData must
		// have been captured at that size.
		YuvImage yuvImage = new YuvImage(this.imageData, ImageFormat.NV21, previewWidth,
				previewHeight, null);
		ByteArrayOutputStream jpegStream = new ByteArrayOutputStream(
				this.imageData.length);
		Rect frameRect = new Rect(0, 0, previewWidth, previewHeight);
		// compressToJpeg returns false when it cannot encode the frame; then nothing is decoded
		// and the capture buttons are turned back on.
		if (!yuvImage.compressToJpeg(frameRect, 100,
				jpegStream)) {
			CameraActivity.enableCaptureButtons(true);
			return null;
		}
		byte[] jpegBytes = jpegStream.toByteArray();
		Bitmap bmp = BitmapFactory.decodeByteArray(jpegBytes, 0,
				jpegBytes.length);

		if (CameraActivity.debug) {
			Log.d("CameraActivity", "FaceTask(): bmp.getWidth()="
					+ bmp.getWidth() + " ," + "bmp.getHeight()="
					+ bmp.getHeight());
		}

		Matrix matrix = new Matrix();

		// set image rotate angle or mirror
		if (CameraActivity.cameraId == CameraActivity.backCameraId) {
			// back-camera, no need to flip
			matrix.postScale(1, 1);
		} else if (CameraActivity.cameraId == CameraActivity.frontCameraId) {
			// front-camera, need to flip
			matrix.preScale(-1, 1);
		}

		// Because the mirror was added with preScale, it is applied before this rotation. For
		// example, with a rotation of 90, a 640x480 frame becomes 480x640.
		matrix.postRotate(CameraActivity.getCameraDisplayOrientation(CameraActivity.cameraId));
		Bitmap frameBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);

		int frameWidth = frameBitmap.getWidth();
		int frameHeight = frameBitmap.getHeight();
		if (CameraActivity.debug) {
			Log.d("CameraActivity", "FaceTask(): after rotate, wxh=" + frameWidth
					+ "x" + frameHeight);
		}

		// The crop size is the preview size of the camera fragment
		this.activity.cropWidth = this.activity.cameraFragment.getPreviewWidth();
		this.activity.cropHeight = this.activity.cameraFragment
				.getPreviewHeight();

		// Both factors equal cropWidth / frameWidth, so the bitmap is scaled uniformly. For example, a
		// 480 px wide frame and a 720 px crop width give 1.5 for each.
		float scaleWidth = ((float) this.activity.cropWidth / frameWidth);
		float scaleHeight = ((float) this.activity.cropWidth / frameWidth);

		if (CameraActivity.debug)
			Log.d("CameraActivity", "FaceTask(): scaleWidth="
					+ scaleWidth + " ," + "scaleHeight=" + scaleHeight);

		Matrix matrixT = new Matrix();
		matrixT.postScale(scaleWidth, scaleHeight);

		// Re-read after rotation; these equal the values logged above.
		frameWidth = frameBitmap.getWidth();
		frameHeight = frameBitmap.getHeight();
		frameBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, frameWidth, frameHeight,
				matrixT, true);

		if (CameraActivity.debug) {
			Log.d("CameraActivity", "FaceTask(): resizedBitmap.width="
					+ frameBitmap.getWidth() + " ,"
					+ "resizedBitmap.height=" + frameBitmap.getHeight());
		}

		// The scaled bitmap is encoded again because BitmapRegionDecoder reads from an encoded
		// stream, not from a Bitmap.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

		byte[] scaledJpeg = stream.toByteArray();

		BitmapRegionDecoder regionDecoder;
		// wrap local bitmap to input stream
		ByteArrayInputStream bais = new ByteArrayInputStream(scaledJpeg);
		// get decoder for bitmap
		try {
			// Passing true lets the decoder keep a reference to the input instead of copying it.
			regionDecoder = BitmapRegionDecoder.newInstance(bais,
					true);
		} catch (IOException e) {
			CameraActivity.enableCaptureButtons(true);
			e.printStackTrace();
			return null;
		}

		Rect cropRect = new Rect();
		// Only the height feeds the crop; the width is only logged.
		int titleBarWidth = activity.titleBar.getWidth();
		int titleBarHeight = activity.titleBar.getHeight();

		if (CameraActivity.debug) {
			Log.d("CameraActivity", "FaceTask(): OffsetX=" + titleBarWidth + " ,"
					+ "OffsetY=" + titleBarHeight);
		}

		// left, top, right , bottom
		cropRect.set(0, titleBarHeight, this.activity.cropWidth, titleBarHeight
				+ this.activity.cropHeight);

		Bitmap croppedBitmap = regionDecoder.decodeRegion(cropRect,
				null);

		// A null region is treated as a failed crop, so the task returns without writing a file.
		if (croppedBitmap == null) {
			if (CameraActivity.debug)
				Log.d("CameraActivity", "FaceTask(): error when cropping image");
			CameraActivity.enableCaptureButtons(true);
			return null;
		} else {
			if (CameraActivity.debug) {
				Log.d("CameraActivity", "FaceTask(): cropBitmap.width="
						+ croppedBitmap.getWidth() + " ,"
						+ "cropBitmap.height=" + croppedBitmap.getHeight());
			}
		}

		// A failed open or write re-enables the buttons and skips setFileUri.
		File pictureFile = CameraActivity.getOutputMediaFile();
		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();

		} catch (FileNotFoundException e) {
			Log.d("CameraActivity", "File not found: " + e.getMessage());
			CameraActivity.enableCaptureButtons(true);
			return null;
		} catch (IOException e) {
			Log.d("CameraActivity",
					"Error accessing file: " + e.getMessage());
			CameraActivity.enableCaptureButtons(true);
			return null;
		}

		if (CameraActivity.debug) {
			Log.d("CameraActivity", "FaceTask(): file path="
					+ pictureFile.getAbsolutePath());
		}

		// Reached only after the file was written and closed without an exception.
		this.activity.cameraFragment.setFileUri(pictureFile
				.getAbsolutePath());

		return null;
	}
}
