package com.peldeza.clouddevice;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Decodes a file sized to the preview view, shows it and deletes it when it is the crop output.
 */
final class GalleryImageLoadTask extends AsyncTask<File, Object, Bitmap> {

	final FragmentGallery fragment;

	private final WeakReference imageViewRef;

	public GalleryImageLoadTask(
			final FragmentGallery fragment, final ImageView imageView) {
		this.fragment = fragment;
		// Use a WeakReference to ensure the ImageView can be garbage collected
		this.imageViewRef = new WeakReference(imageView);
	}

	@Override
	protected final Bitmap doInBackground(final File... params) {

		File inFile = params[0];

		Log.v("FragmentGallery", "doInBackground(): " + "File=" + inFile);

		// frameWidth and frameHeight receive the view's measured width and height.
		fragment.frameWidth = fragment.captureOutput.getMeasuredWidth();
		fragment.frameHeight = fragment.captureOutput.getMeasuredHeight();

		Log.v("FragmentGallery", "doInBackground(): " +
				"mFrameWidth=" + fragment.frameWidth + " ,mFrameHeight="
				+ fragment.frameHeight);

		return FragmentGallery.decodeSampledBitmap(inFile, fragment.frameWidth, fragment.frameHeight);
	}

	@Override
	protected final void onPostExecute(final Bitmap result) {
		// The view may already be collected; the bitmap is then dropped.
		if (this.imageViewRef != null && result != null) {
			final ImageView imageView = (ImageView)this.imageViewRef.get();
			if (imageView != null) {
				imageView.setImageBitmap(result);
			}
		}

		// release old file: only the crop output; a picture the picker returned as it is stays
		final File oldFile = new File(fragment.fileUri);
		if (oldFile.exists() && CameraActivity.cropImageUri != null
				&& oldFile.getPath().equals(CameraActivity.cropImageUri.getPath())) {
			Log.v("FragmentGallery", "onPostExecute(): delete old file:" + fragment.fileUri);
			oldFile.delete();
		}
	}
}
