/*
 * Hosts one SurfaceView that shows a camera preview, sized to the chosen preview size's aspect
 * ratio and centered instead of stretched. setCamera stores the camera and its supported preview
 * sizes and asks for a new layout. onMeasure then picks the closest preview size, and onLayout
 * centers the surface, swapping the preview's width and height in portrait. The surface callbacks
 * attach the display, and on each size change they stop, reconfigure and restart the preview; on
 * destruction they stop the preview and ask the activity to release the camera. switchCamera runs
 * the same configuration at once against the current surface. The fields camera,
 * supportedPreviewSizes and previewSize are shared by all these paths.
 */
package com.peldeza.clouddevice;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

public final class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
	/**
	 * Every Log.d call in the class is guarded by this flag, so it stays silent while the flag is
	 * false.
	 */
	private static boolean debugEnabled = false;

	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	Camera camera;
	CameraActivity activity;
	/**
	 * Raw list of Camera.Size, cast inside getOptimalPreviewSize. It stays null until a non-null
	 * camera is set, and while it is null onMeasure skips the size choice.
	 */
	List supportedPreviewSizes;
	/**
	 * Written by onMeasure and switchCamera, and read by onLayout and surfaceChanged. It stays
	 * null until a camera's sizes are known.
	 */
	Camera.Size previewSize;

	public CameraPreview(Context context) {
		super(context);
		if (debugEnabled) {
			Log.d("CameraPreview", "CameraPreview()");
		}
		surfaceView = new SurfaceView(context);
		addView(this.surfaceView);

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers are the surface type that older platform versions require for a camera
		// preview; newer versions ignore the setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Read only in surfaceDestroyed, where a null activity simply skips the release call.
	 */
	public final void setActivity(CameraActivity cameraActivity) {
		this.activity = cameraActivity;
	}

	/**
	 * A null camera clears the reference but keeps the previous supportedPreviewSizes and
	 * previewSize.
	 */
	public final void setCamera(Camera newCamera) {

		if (debugEnabled) {
			Log.d("CameraPreview", "setCamera(): camera=" + newCamera);
		}

		// get Camera parameters
		this.camera = newCamera;

		if (this.camera != null) {
			this.supportedPreviewSizes = this.camera.getParameters()
					.getSupportedPreviewSizes();

			if (debugEnabled) {
				Log.d("CameraPreview", "setCamera(): call requestLayout()");
			}

			// We purposely disregard child measurements because act as a
			// wrapper to a SurfaceView that centers the camera preview instead
			// of stretching it.
			requestLayout();
		}
	}

	/**
	 * Attaches the display, picks a preview size and applies all parameters to the new camera
	 * without waiting for surfaceChanged. It does not call startPreview.
	 */
	public final void switchCamera(Camera newCamera) {

		if (debugEnabled) {
			Log.d("CameraPreview", "switchCamera(): camera=" + newCamera);
		}

		setCamera(newCamera);
		try {
			newCamera.setPreviewDisplay(this.surfaceHolder);
		} catch (IOException exception) {
			Log.e("CameraPreview", "IOException caused by setPreviewDisplay()",
					exception);
		}
		if (debugEnabled) {
			Log.d("CameraPreview",
					"switchCamera(): call getOptimalPreviewSize()");
		}
		// Uses the surface view's current size; before the first layout this is 0 by 0, which
		// makes the target ratio NaN, so the match falls to the nearest-height pass.
		previewSize = getOptimalPreviewSize(this.supportedPreviewSizes,
				surfaceView.getWidth(), surfaceView.getHeight());

		Camera.Parameters parameters = newCamera.getParameters();
		if (debugEnabled) {
			Log.d("CameraPreview", "switchCamera(): setPreviewSize("
					+ previewSize.width + "," + previewSize.height + ")");
		}
		// Any failure in this block, including a null previewSize, is caught and logged, and
		// setParameters is then never reached.
		try {
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			requestLayout();

			if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				if (debugEnabled) {
					Log.d("CameraPreview",
							"switchCamera(): setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE)");
				}
				parameters
						.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			// 100 is the top of the 1 to 100 JPEG quality range.
			parameters.setJpegQuality(100);

			applyLargestPictureSize(parameters);
			// Edits to the Parameters copy take effect only here, in one call.
			newCamera.setParameters(parameters);
			// Rotates only the displayed preview 90 degrees clockwise; captured picture data is
			// not rotated.
			newCamera.setDisplayOrientation(90);
		} catch (Exception e) {
			Log.e("CameraPreview", "IOException caused by setParameters()", e);
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// We purposely disregard child measurements because Activity as a
		// wrapper to a SurfaceView that centers the camera preview instead
		// of stretching it.
		final int width = resolveSize(getSuggestedMinimumWidth(),
				widthMeasureSpec);
		// resolveSize returns the full spec size only for an exact spec, such as match_parent or a
		// fixed size. Under an at-most spec it resolves to the suggested minimum instead.
		final int height = resolveSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		if (debugEnabled) {
			Log.d("CameraPreview", "onMeasure(): width=" + width
					+ " ,height=" + height);
		}
		setMeasuredDimension(width, height);

		// The target ratio is the unrotated view width over height. For a 1080x1920 view it is
		// 0.5625, so a 1920x1080 size (ratio 1.78) falls outside the 0.1 tolerance.
		if (supportedPreviewSizes != null) {
			previewSize = getOptimalPreviewSize(
					supportedPreviewSizes, width, height);
		}
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = 0;
		int height = 0;
		int previewWidth = 0;
		int previewHeight = 0;
		if (debugEnabled) {
			Log.d("CameraPreview", "onLayout(): changed=" + changed
					+ " ,l=" + l + " ,t=" + t + " ,r=" + r + " , b=" + b
					+ " ,getChildCount()=" + getChildCount());
		}

		// check device orientation
		final int orientation = getContext().getResources().getConfiguration().orientation;
		// The only child is the SurfaceView added in the constructor.
		if (getChildCount() > 0) {
			final View childView = getChildAt(0);

			width = r - l;
			height = b - t;

			if (previewSize != null) {
				previewWidth = previewSize.width;
				previewHeight = previewSize.height;
				// In portrait a 1280x720 preview is treated as 720 wide and 1280 high.
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					previewWidth = previewSize.height;
					previewHeight = previewSize.width;
				}
			} else {
				// With no preview size the ratios are equal, so the else branch gives the child
				// the full bounds.
				previewHeight = height;
				previewWidth = width;
			}

			// Center the child SurfaceView within the parent.
			if (width * previewHeight > height * previewWidth) {
				final int scaledChildWidth = previewWidth * height
						/ previewHeight;
				childView.layout((width - scaledChildWidth) / 2, 0,
						(width + scaledChildWidth) / 2, height);
			} else {
				// A parent narrower than the preview keeps full width and centers vertically;
				// equal ratios fill the parent exactly.
				final int scaledChildHeight = previewHeight * width
						/ previewWidth;
				childView.layout(0, (height - scaledChildHeight) / 2, width,
						(height + scaledChildHeight) / 2);
			}
		}
	}

	/**
	 * Attaches the surface only if a camera is already set. Otherwise switchCamera attaches it
	 * later.
	 */
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		if (debugEnabled) {
			Log.d("CameraPreview", "surfaceCreated(): holder=" + holder
					+ " ,mCamera=" + camera);
		}
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (IOException exception) {
			Log.e("CameraPreview", "IOException caused by setPreviewDisplay()",
					exception);
		}
	}

	/**
	 * The camera field is not cleared here; the activity does the release.
	 */
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		if (debugEnabled) {
			Log.d("CameraPreview", "surfaceDestroyed(): holder=" + holder
					+ " ,mCamera=" + camera);
		}
		if (camera != null) {
			if (debugEnabled) {
				Log.d("CameraPreview", "surfaceDestroyed(): call stopPreview()");
			}
			camera.stopPreview();
		}
		if (activity != null) {
			if (debugEnabled) {
				Log.d("CameraPreview","surfaceDestroyed(): call mActivity.releaseCamera()");
			}
			activity.releaseCamera();
		}
	}

	/**
	 * First pass keeps sizes whose ratio is within 0.1 of w/h and takes the one whose height is
	 * nearest h. Ties keep the earlier size because of the strict less-than. For a 1920x1080
	 * target, 640x480 is skipped and 1920x1080 wins with a difference of 0. The second pass
	 * ignores the ratio. Returns null for a null or empty list.
	 */
	private static Camera.Size getOptimalPreviewSize(List sizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) w / h;
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;

		// Try to find an size match aspect ratio and size
		for (Camera.Size size : (List<Camera.Size>) sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : (List<Camera.Size>) sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (debugEnabled) {
			Log.d("CameraPreview", "surfaceChanged(): holder=" + holder + " ,w="
					+ w + " ,h=" + h);
		}
		// If your preview can change or rotate, take care of those events here.
		// Make sure to stop the preview before resizing or reformatting it.
		if (surfaceHolder.getSurface() == null) {
			// preview surface does not exist
			return;
		}

		// stop preview before making changes
		try {
			if (debugEnabled) {
				Log.d("CameraPreview", "surfaceChanged(): call stopPreview()");
			}
			// Preview size can only be changed while the preview is stopped. With a null camera
			// this throws, and the throw is swallowed here.
			camera.stopPreview();
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}

		// start preview with new settings
		try {
			Camera.Parameters parameters = camera.getParameters();

			if (debugEnabled) {
				Log.d("CameraPreview", "surfaceChanged(): mPreviewSize.width="+ previewSize.width + " ,mPreviewSize.height="+ previewSize.height);

			}
			// The size comes from the last onMeasure or switchCamera.
			parameters.setPreviewSize(previewSize.width, previewSize.height);

			if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				if (debugEnabled) {
					Log.d("CameraPreview", "surfaceChanged(): setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE)");
				}
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			parameters.setJpegQuality(100);

			applyLargestPictureSize(parameters);

			if (debugEnabled) {
				Log.d("CameraPreview", "surfaceChanged(): call setParameters()");
			}
			camera.setParameters(parameters);
			if (debugEnabled) {
				Log.d("CameraPreview","surfaceChanged(): call setDisplayOrientation(90)");
			}
			camera.setDisplayOrientation(90);

			if (debugEnabled) {
				Log.d("CameraPreview","surfaceChanged(): call setPreviewDisplay(mHolder)");
			}
			// Reattaches the holder so the restarted preview draws on the current surface.
			camera.setPreviewDisplay(surfaceHolder);
			if (debugEnabled) {
				Log.d("CameraPreview",	"surfaceChanged(): call startPreview()");
			}
			camera.startPreview();

		} catch (Exception e) {
			// Failures are only logged at debug level, and the preview stays stopped.
			Log.d("CameraPreview", "Error starting camera preview: "
					+ e.getMessage());
		}
	}

	// Sets the picture size to the largest supported picture size; the list comes in no promised order.
	private static void applyLargestPictureSize(Camera.Parameters para) {
		if (para == null) {
			return;
		}
		List<Camera.Size> sizes = para.getSupportedPictureSizes();
		if (sizes == null || sizes.size() == 0) {
			return;
		}

		Camera.Size tmpSize = sizes.get(0);
		for (Camera.Size size : sizes) {
			// Compares pixel areas, keeping the earliest of equal areas. For example 4000x3000
			// (12,000,000) beats 4608x2592 (11,943,936).
			if (size.width * size.height > tmpSize.width * tmpSize.height) {
				tmpSize = size;
			}
		}

		if (debugEnabled) {
			Log.d("CameraPreview", "setJPGsize(): tmpSize.width=" + tmpSize.width + " ,tmpSize.height="+ tmpSize.height);
		}
		para.setPictureSize(tmpSize.width, tmpSize.height);
	}

	
}
