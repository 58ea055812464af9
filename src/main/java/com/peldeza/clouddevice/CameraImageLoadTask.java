/*
 * Decodes an image file on a background thread, sized to the measured size of the fragment's
 * capture view. Back on the UI thread it shows the result in a weakly held ImageView, deletes the
 * file named by the fragment's fileUri and re-enables the capture buttons.
 */
package com.peldeza.clouddevice;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

	final class CameraImageLoadTask extends AsyncTask<File, Object, Bitmap> {

		final FragmentCamera fragment;

		private final WeakReference imageViewRef;

		public CameraImageLoadTask(
				final FragmentCamera fragment, final ImageView imageView) {
			this.fragment = fragment;
			// Use a WeakReference to ensure the ImageView can be garbage collected
			this.imageViewRef = new WeakReference(imageView);
		}

		@Override
		protected final Bitmap doInBackground(
				final File... params) {

			// Only the first file passed to execute is decoded; any further arguments are ignored.
			File inFile = params[0];

			if (FragmentCamera.debugEnabled) {
				Log.v("FragmentCamera", "doInBackground(): " +
						"File=" + inFile);
			}

			// frameWidth and frameHeight receive the view's measured width and height, read here
			// off the UI thread.
			fragment.frameWidth =
					fragment.captureOutput.getMeasuredWidth();
			fragment.frameHeight =
					fragment.captureOutput.getMeasuredHeight();

			if (FragmentCamera.debugEnabled) {
				Log.v("FragmentCamera", "doInBackground(): " +
						"mFrameWidth=" + fragment.frameWidth
						+ " ,mFrameHeight=" + fragment.frameHeight);
			}

			return FragmentCamera.decodeSampledBitmap(
					inFile, fragment.frameWidth, fragment.frameHeight);
		}

		@Override
		protected final void onPostExecute(final Bitmap result) {
			if (FragmentCamera.debugEnabled) {
				Log.v("FragmentCamera", "onPostExecute(): " +
						"imageViewReference=" + imageViewRef
						+ " ,bitmap=" + result);
			}

			// A null bitmap or a collected view skips only the display step; the file deletion and
			// button re-enable below still run.
			if (this.imageViewRef != null && result != null) {
				final ImageView imageView = (ImageView)this.imageViewRef.get();

				if (FragmentCamera.debugEnabled) {
					Log.v("FragmentCamera", "onPostExecute(): " +
							"imageView=" + imageView);
				}

				if (imageView != null) {
					imageView.setImageBitmap(result);
					imageView.setVisibility(View.VISIBLE);
				}
			}

			// release old file
			if (fragment.fileUri != null) {
				final File oldFile = new File(fragment.fileUri);
				if (oldFile.exists()) {
					if (FragmentCamera.debugEnabled) {
						Log.v("FragmentCamera", "onPostExecute(): delete old file:"
								+ fragment.fileUri);
					}
					oldFile.delete();
				}
			}

			if (FragmentCamera.debugEnabled) {
				Log.v("FragmentCamera", "onPostExecute(): call enableCaptureButtons()");
			}

			// This runs on every path through onPostExecute, including a failed decode, so the
			// capture buttons do not stay disabled.
			CameraActivity.enableCaptureButtons(true);
		}
	}
