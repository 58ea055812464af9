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

/**
 * Background task that turns one camera preview frame into a cropped JPEG file. Every failure path
 * re-enables the capture buttons before returning null.
 */
final class FaceCaptureTask extends AsyncTask {

	private byte[] imageData;
	final CameraActivity activity;

	@Override
	protected final Object doInBackground(Object... paramVarArgs) {
		// Always yields null, so onPostExecute cannot tell success from failure.
		return cropAndSaveFace();
	}

	@Override
	protected final void onPostExecute(Object paramVoid) {
		// Runs on the UI thread once the background work ends, whether or not a file was saved.
		this.activity.onFaceTaskFinished();
	}

	FaceCaptureTask(CameraActivity activiy, byte[] imageData) {
		this.activity = activiy;
		this.imageData = imageData;
	}

	private Void cropAndSaveFace() {
		// Convert the preview frame to JPEG, mirror/rotate and scale it, then
		// crop the visible region and save it to a file
		Camera.Size localSize = CameraActivity.camera.getParameters()
				.getPreviewSize();
		int previewWidth = localSize.width;
		int previewHeight = localSize.height;

		if (CameraActivity.debug) {
			Log.d("CameraActivity", "FaceTask(): w=" + previewWidth + " ,"
					+ "h=" + previewHeight);
		}

		// The frame is read at the current preview size, so imageData must
		// have been captured at that size.
		YuvImage localYuvImage = new YuvImage(this.imageData, ImageFormat.NV21, previewWidth,
				previewHeight, null);
		// The raw frame length is only an initial capacity; the stream grows if the JPEG is
		// larger.
		ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream(
				this.imageData.length);
		Rect localRect = new Rect(0, 0, previewWidth, previewHeight);
		// If full-quality JPEG compression fails, restore the buttons and stop.
		if (!localYuvImage.compressToJpeg(localRect, 100,
				localByteArrayOutputStream)) {
			CameraActivity.enableCaptureButtons(true);
			return null;
		}
		byte[] arrayOfbytes = localByteArrayOutputStream.toByteArray();
		Bitmap bmp = BitmapFactory.decodeByteArray(arrayOfbytes, 0,
				arrayOfbytes.length);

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

		// The mirror is a pre-scale, so it is applied before this rotation. A front-camera frame
		// is flipped in sensor orientation and then rotated.
		matrix.postRotate(CameraActivity.getCameraDisplayOrientation(CameraActivity.cameraId));
		Bitmap localBitmap1 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);

		int wxa = localBitmap1.getWidth();
		int hxa = localBitmap1.getHeight();
		if (CameraActivity.debug) {
			Log.d("CameraActivity", "FaceTask(): after rotate, wxh=" + wxa
					+ "x" + hxa);
		}

		// The crop size is the preview size of the camera fragment
		this.activity.savedWidth = this.activity.cameraFragment.getPreviewWidth();
		this.activity.savedHeight = this.activity.cameraFragment
				.getPreviewHeight();

		// Both factors equal cropWidth / wxa, so the bitmap is scaled uniformly. For example, a
		// 480 px wide frame and a 720 px crop width give 1.5 for each.
		float scaleWidth = ((float) this.activity.savedWidth / wxa);
		float scaleHeight = ((float) this.activity.savedWidth / wxa);

		if (CameraActivity.debug)
			Log.d("CameraActivity", "FaceTask(): scaleWidth="
					+ scaleWidth + " ," + "scaleHeight=" + scaleHeight);

		Matrix matrixT = new Matrix();
		matrixT.postScale(scaleWidth, scaleHeight);

		wxa = localBitmap1.getWidth();
		hxa = localBitmap1.getHeight();
		localBitmap1 = Bitmap.createBitmap(localBitmap1, 0, 0, wxa, hxa,
				matrixT, true);

		if (CameraActivity.debug) {
			Log.d("CameraActivity", "FaceTask(): resizedBitmap.width="
					+ localBitmap1.getWidth() + " ,"
					+ "resizedBitmap.height=" + localBitmap1.getHeight());
		}

		// Re-encoded because BitmapRegionDecoder works on encoded image data, not on a Bitmap.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		localBitmap1.compress(Bitmap.CompressFormat.JPEG, 100, stream);

		byte[] warpByte = stream.toByteArray();

		BitmapRegionDecoder localBitmapRegionDecoder;
		// wrap local bitmap to input stream
		ByteArrayInputStream bais = new ByteArrayInputStream(warpByte);
		// get decoder for bitmap
		try {
			// Passing true lets the decoder keep a reference to the input instead of copying it.
			localBitmapRegionDecoder = BitmapRegionDecoder.newInstance(bais,
					true);
		} catch (IOException e) {
			CameraActivity.enableCaptureButtons(true);
			e.printStackTrace();
			return null;
		}

		Rect localRect2 = new Rect();
		// The title bar width is only logged; its height is the vertical offset of the crop.
		int wx = activity.titleBar.getWidth();
		int hx = activity.titleBar.getHeight();

		if (CameraActivity.debug) {
			Log.d("CameraActivity", "FaceTask(): OffsetX=" + wx + " ,"
					+ "OffsetY=" + hx);
		}

		// left, top, right , bottom
		localRect2.set(0, hx, this.activity.savedWidth, hx
				+ this.activity.savedHeight);

		// The crop window starts below the title bar. For example, a 60 px bar and a 720x960 crop
		// give rect (0, 60, 720, 1020).
		Bitmap localBitmap2 = localBitmapRegionDecoder.decodeRegion(localRect2,
				null);

		if (localBitmap2 == null) {
			if (CameraActivity.debug)
				Log.d("CameraActivity", "FaceTask(): error when cropping image");
			CameraActivity.enableCaptureButtons(true);
			return null;
		} else {
			if (CameraActivity.debug) {
				Log.d("CameraActivity", "FaceTask(): cropBitmap.width="
						+ localBitmap2.getWidth() + " ,"
						+ "cropBitmap.height=" + localBitmap2.getHeight());
			}
		}

		// A failed open or write re-enables the buttons and skips setFileUri.
		File pictureWapperFile = CameraActivity.getOutputMediaFile();
		try {
			FileOutputStream fos = new FileOutputStream(pictureWapperFile);
			localBitmap2.compress(Bitmap.CompressFormat.JPEG, 100, fos);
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
					+ pictureWapperFile.getAbsolutePath());
		}

		// Reached only after the file has been written and closed.
		this.activity.cameraFragment.setFileUri(pictureWapperFile
				.getAbsolutePath());

		return null;
	}
}
