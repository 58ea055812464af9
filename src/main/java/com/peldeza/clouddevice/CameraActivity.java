/*
 * Runs a full-screen camera screen that shows a live preview, grabs a single preview frame as a
 * capture, or lets the user pick and crop an image from the gallery, and switches the visible
 * fragment and button row to match. currentMode moves between camera, captured and gallery states,
 * and showButtonsForMode turns each mode into either the camera button row or the capture button
 * row. The opened Camera lives in a static field that every open, reuse, stop and release path
 * reads and writes, so these steps must stay in order: open or reuse, attach to the preview view,
 * start, apply the flash mode. The chosen camera id and flash mode persist in the
 * "camera_settings" preferences. The "allow_find_me" setting is written as 0 while the screen is
 * resumed and as 1 when it pauses.
 */
package com.peldeza.clouddevice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CameraActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = "CameraActivity";

	/**
	 * Every Log call in this class is guarded by this flag, so with false nothing is logged.
	 */
	static boolean debug = false;

	/**
	 * currentMode holds one of these three values; showButtonsForMode shows the camera button row
	 * for 1 and the capture button row for 2 and 3.
	 */
	private static final int MODE_CAMERA = 1;
	private static final int MODE_CAPTURED = 2;
	// an image picked from the gallery is shown
	private static final int MODE_GALLERY = 3;
	/**
	 * Request code that onActivityResult matches to recognise the gallery pick result.
	 */
	private static final int RESULT_LAUNCH_GALLERY = 9001;
	/**
	 * Only these two flash mode names are kept in flashModes, so switchCameraFlash cycles between
	 * them and skips any other mode the camera reports.
	 */
	private static final String OFF = "off";
	private static final String TORCH = "torch";

	/**
	 * Static, so the static getCameraInstance can reuse it. A non-null value means an opened
	 * camera that is handed out again instead of being reopened.
	 */
	static Camera camera;

	private CameraPreview preview;

	public SharedPreferences preferences;
	/**
	 * -1 means no camera chosen or found. backCameraId and frontCameraId hold the first
	 * back-facing and the first front-facing index.
	 */
	static int cameraId = -1;
	static int backCameraId = -1;
	static int frontCameraId = -1;
	private static int numberOfCameras;

	/**
	 * -1 means the camera reported no flash mode list, and switchCameraFlash then does nothing.
	 */
	private static int numberOfFlashModes = -1;
	private static String cameraFlashMode = null;
	/**
	 * Position of cameraFlashMode in flashModes, set by initCameraFlashMode and stepped by
	 * switchCameraFlash.
	 */
	private static int cameraFlashModeIndex = -1;

	/**
	 * Static, so enableCaptureButtons can clear it during a capture. While it is false, Back,
	 * retake and share are ignored.
	 */
	private static boolean captureEnabled;

	int cropWidth;
	int cropHeight;
	/**
	 * Holds String mode names. initCameraFlashMode rebuilds it each time it runs with an open
	 * camera.
	 */
	private ArrayList flashModes = null;

	LinearLayout titleBar;
	FragmentCamera cameraFragment;
	private FragmentGallery galleryFragment;
	private FragmentManager fragmentManager;

	private int currentMode;
	private Camera.CameraInfo[] cameraInfos; 

	private LinearLayout cameraButtons;
	private LinearLayout captureButtons;

	/**
	 * Cleared by onFaceTaskFinished once the capture task reports back.
	 */
	FaceCaptureTask cameraTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, otherwise the framework
		// rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera);

		currentMode = MODE_CAMERA;
		cameraFragment = new FragmentCamera();
		galleryFragment = new FragmentGallery();
		fragmentManager = getSupportFragmentManager();
		// The camera fragment is added, not replaced, and put on the back stack.
		showFragment(cameraFragment, false, true);

		// Create our Preview view.
		preview = new CameraPreview(this);
		preview.setActivity(this);


		camera = null;
		numberOfCameras = Camera.getNumberOfCameras();
		cameraInfos = new Camera.CameraInfo[numberOfCameras];
		if (debug) {
			Log.v(TAG, "initCameraID(): mNumberOfCamera="
					+ numberOfCameras);
		}

		// Reads the facing and mounting orientation of every camera once, for the id search below.
		for (int i = 0 ;i < numberOfCameras; i++) {
			cameraInfos[i] = new Camera.CameraInfo();
			Camera.getCameraInfo(i, cameraInfos[i]);
		}

		// Keeps the first camera of each facing. Example: camera 0 back, 1 back, 2 front gives
		// backCameraId 0 and frontCameraId 2. These ids are static and only set while still -1, so
		// a later onCreate in the same process keeps the earlier values.
		for (int i = 0 ;i < numberOfCameras; i++) {
			if ((backCameraId == -1) && (cameraInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK)) {
				backCameraId = i;
			} else if ((frontCameraId == -1) && (cameraInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT)) {
				frontCameraId = i;
			}
		}

		// Preference data created
		preferences = getSharedPreferences("camera_settings", MODE_PRIVATE);
		// Uses the last saved camera, or the back camera if none was saved. switchCamera writes
		// this key.
		cameraId = preferences.getInt("pref_camera_id_key", backCameraId);
		if (debug) {
			Log.v(TAG, "initCameraID(): mBackCameraId="
					+ backCameraId + " ,mFrontCameraId=" + frontCameraId 
					+ " ,mCameraId=" + cameraId);
		}

		if (debug) {
			Log.v(TAG, "onCreate(): mCamera ="
					+ camera + " ,mPreview=" + preview);
		}

		FrameLayout preview_frame = (FrameLayout) findViewById(R.id.camera_preview);
		// The preview view fills the preview frame. The camera is attached to it later, in
		// startPreview.
		preview_frame.addView(preview);

		// Move the layout to the top, so its buttons are clickable
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.camera_layout);
		layout.bringToFront();

		// set callback functions for camera function buttons
		View gallButton = findViewById(R.id.button_camera_gallery);
		gallButton.setOnClickListener(this);
		View capButton = findViewById(R.id.button_camera_capture);
		capButton.setOnClickListener(this);
		View camLocationButton = findViewById(R.id.button_camera_location);
		camLocationButton.setOnClickListener(this);
		
		// set callback functions for capture function buttons
		View retakeButton = findViewById(R.id.button_capture_retake);
		retakeButton.setOnClickListener(this);
		View shareButton = findViewById(R.id.button_capture_share);
		shareButton.setOnClickListener(this);
		View capLocationButton = findViewById(R.id.button_capture_location);
		capLocationButton.setOnClickListener(this);

		cameraButtons = (LinearLayout) findViewById(R.id.camera_btns);
		captureButtons = (LinearLayout) findViewById(R.id.capture_btns);
		titleBar = (LinearLayout) findViewById(R.id.title_bar);
		// Capture starts enabled. It is cleared only through enableCaptureButtons.
		captureEnabled = true;
	}

	/**
	 * Restores the saved flash mode (default "off") for the open camera, builds flashModes from
	 * the supported modes, finds the saved mode's position, applies the mode and saves it back.
	 * Does nothing when no camera is open or cameraId is -1.
	 */
	private void initCameraFlashMode(int cameraId) {
		if (debug) {
			Log.v(TAG, "initCameraFlahMode()"
					+ ": mCameraId=" + cameraId);
		}
		if ((camera != null) && (cameraId != -1)) {
			List<String> supportedFlashModes = camera.getParameters()
					.getSupportedFlashModes();
			cameraFlashMode = preferences.getString("pref_camera_flash_key", OFF);
			if (debug) {
				Log.v(TAG, "initCameraFlahMode()"
						+ ": mCameraFlashMode=" + cameraFlashMode);
			}
			// A null list means the camera has no flash control, so the mode becomes null and that
			// null is saved below.
			if (supportedFlashModes == null) { // no support for
				// flash mode
				numberOfFlashModes = -1;				
				cameraFlashMode = null;
			} else {
				final int size = supportedFlashModes.size();
				flashModes = new ArrayList();
				flashModes.clear();
				if (debug) {
					Log.v(TAG, "initCameraFlahMode()"
							+ ": size=" + size);
				}
				// Index 0 is the fallback when the saved mode is not found among the supported
				// modes.
				cameraFlashModeIndex = 0;
				String supportedFlashMode;
				for (int i = 0; i < size; i++) {
					supportedFlashMode = supportedFlashModes
							.get(i);
					if (debug) {
						Log.v(TAG, "initCameraFlahMode()"
								+ ": supportedFlashMode(" + i + ")="
								+ supportedFlashMode);
					}
					if (OFF.equals(supportedFlashMode)
							|| TORCH.equals(supportedFlashMode)) {
						if (debug) {
							Log.v(TAG, "initCameraFlahMode()"
									+ ": add to flash mode="
									+ supportedFlashMode);
						}
						flashModes.add(supportedFlashMode);
					}

					// Example: supported [off, auto, torch] with "torch" saved gives flashModes
					// [off, torch] and index 1. If "auto" is saved, indexOf returns -1 because
					// auto was never added, so the next switchCameraFlash lands on index 0.
					if (cameraFlashMode != null && cameraFlashMode.equals(supportedFlashMode)) {
						cameraFlashModeIndex = flashModes.indexOf(supportedFlashMode);
					}
				}

				numberOfFlashModes = flashModes.size();
				if (debug) {
					Log.v(TAG, "initCameraFlahMode()"
							+ ": mNumberOfFlashMode=" + numberOfFlashModes
							+ " ,mCameraFlashMode=" + cameraFlashMode
							+ " ,mCameraFlashModeIndex=" + cameraFlashModeIndex);
				}
				// The saved mode is applied even when it is not in flashModes, as long as the
				// camera listed it as supported.
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(cameraFlashMode);
				camera.setParameters(parameters);		
			}


			// save data to shared preference
			if (debug) {
				Log.v(TAG, "initCameraFlahMode(): save to share preference:="
						+ cameraFlashMode);
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("pref_camera_flash_key", cameraFlashMode);
			editor.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (debug) {
			Log.v(TAG, "onResume(): mCurrentMode=" + currentMode);
		}
		// Clears allow_find_me while this screen is in front; onPause sets it back to 1.
		setAllowFindMe(false);
		
		showButtonsForMode(currentMode);
		
		// Only camera mode restarts the live preview. Captured and gallery modes keep their shown
		// image.
		if (currentMode == MODE_CAMERA) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (debug) {
			Log.v(TAG, "onPause()");
		}
		// Only the preview stops here, so resuming in camera mode reuses the same Camera object
		// through getCameraInstance.
		stopCamera();
		setAllowFindMe(true);		
	}

	/**
	 * Only stops the preview. The camera stays open, and the next startPreview reuses it.
	 */
	private void stopCamera() {
		if (debug) {
			Log.v(TAG, "stopCamera(): mCamera=" + camera);
		}
		if (camera != null) {
			if (debug) {
				Log.v(TAG, "stopCamera(): call stopPreview()");
			}
			// Stop preview.
			camera.stopPreview();
		}
	}

	@Override
	public void onBackPressed() {
		if (debug) {
			Log.v(TAG, "onBackPressed(): mCurrentmode =" + currentMode);
		}

		// captureEnabled is cleared when a capture starts, so Back is ignored until
		// enableCaptureButtons(true) is called.
		if (!captureEnabled) {
			if (debug) {
				Log.v(TAG, "skip BACK button");
			}
			// skip it
		}
		else if ((currentMode == MODE_CAPTURED) || (currentMode == MODE_GALLERY)) {
			
			// Gallery mode swapped the camera fragment out, so it has to come back before its
			// methods are called.
			if (currentMode == MODE_GALLERY) {
				showFragment(cameraFragment, true, false);
			}
			cameraFragment.hideGalleryImage();
			cameraFragment.enableCameraSettings(true);
			showButtonsForMode(MODE_CAMERA);
			// Reuses the still-open camera if there is one. Otherwise it opens cameraId again.
			camera = getCameraInstance();
			preview.switchCamera(camera);
			currentMode = MODE_CAMERA;
			startPreview();
		}
		else {
			// first remove cameraFragment
			{
				// Local variable that shadows the field. The camera fragment is removed before the
				// activity finishes.
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction().remove(cameraFragment)
						.commit();
			}
			finish();
			super.onBackPressed();
		}
	}

	/**
	 * Gets or opens the camera, starts it, attaches it to the preview view and applies the flash
	 * mode. The flash mode is set only when the preview view exists.
	 */
	private void startPreview() {
		camera = getCameraInstance();
		if (debug) {
			Log.v(TAG, "startPreview(): mCamera =" + camera + " ,mPreview=" + preview);
		}

		if (camera != null) {
			if (debug) {
				Log.v(TAG, "startPreview(): call mCamera.startPreview()");
			}
			camera.startPreview();

			if (preview != null) {
				if (debug) {
					Log.v(TAG, "startPreview(): call mPreview.setCamera(mCamera)");
				}
				preview.setCamera(camera);

				// init camera flash mode
				if (debug) {
					Log.v(TAG, "startPreview(): call initCameraFlahMode()");
				}
				initCameraFlashMode(cameraId);
			}
		}
	}

	/**
	 * Any exception from Camera.open is caught, so callers must handle a null result.
	 */
	private static Camera getCameraInstance() {
		Camera c = null;
		if (debug) {
			Log.v(TAG, "getCameraInstance(): mCamera="
					+ camera + " ,mCameraId=" + cameraId);
		}
		if (camera != null) {
			c = camera;
		}
		else {
			try {
				c = Camera.open(cameraId); // attempt to get a Camera instance
			} catch (Exception e) {
				// Camera is not available (in use or does not exist)
			}
		}
		return c; // returns null if camera is unavailable
	}

	/**
	 * Clears the frame callback and detaches the preview before releasing, so neither is left
	 * pointing at a released camera. The static reference is then reset so the next
	 * getCameraInstance opens a new one.
	 */
	public final void releaseCamera() {
		if (debug) {
			Log.v(TAG, "releaseCamera(): mCamera=" + camera);
		}
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			if (debug) {
				Log.v(TAG, "releaseCamera(): setCamera(null)");
			}
			preview.setCamera(null);
			if (debug) {
				Log.v(TAG, "releaseCamera(): mCamera.release()");
			}
			camera.release();
			if (debug) {
				Log.v(TAG, "releaseCamera(): set mCamera to null");
			}
			camera = null;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_camera_gallery:
			if (debug) {
				Log.v(TAG, "button_camera_gallery is clicked");
			}
			// The crop output target is kept in the static cropImageUri so onActivityResult can
			// fall back to it when the picker returns no data.
			cropImageUri = Uri.fromFile(FragmentCamera.getOutputMediaFile());

			// choose image from Gallery and crop it
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// These extras ask the picker to crop the chosen image and write the result to
			// cropImageUri.
			intent.putExtra("crop", "true");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
			startActivityForResult(intent, RESULT_LAUNCH_GALLERY);
			break;

		case R.id.button_camera_capture:
			// A second capture press while already in captured mode is ignored.
			if (currentMode == MODE_CAPTURED) {
				if (debug) {
					Log.v(TAG, "already in capture mode, skip button_camera_capture");
				}
			} else {
				// The mode changes even when no camera is open. In that case no frame is requested
				// and the capture buttons stay enabled.
				currentMode = MODE_CAPTURED;
				if (debug) {
					Log.v(TAG, "button_camera_capture is clicked");
				}
				cameraFragment.enableCameraSettings(false);
				if (debug) {
					Log.v(TAG, "takePicture(): mCamera=" + camera);
				}
				if (camera != null) {
					// The callback receives the next single preview frame. Back, retake and share
					// are blocked until enableCaptureButtons(true) is called.
					camera.setOneShotPreviewCallback(previewCallback);
					enableCaptureButtons(false);		                           
				}
			}
			break;

		case R.id.button_camera_location:
			if (debug) {
				Log.v(TAG, "button_camera_location is clicked");
			}
			openLocationSelect();
			break;

		case R.id.button_capture_retake:
			if (debug) {
				Log.v(TAG, "button_capture_retake is clicked, mCurrentmode="
						+ currentMode);
			}
			// Follows the same steps as onBackPressed for returning from captured or gallery mode
			// to a live preview.
			if (!captureEnabled) {
				if (debug) {
					Log.v(TAG, "skip button_capture_retake");
				}
				// skip it
			} else if ((currentMode == MODE_CAPTURED) || (currentMode == MODE_GALLERY)) {

				// retake photo could be clicked after galleryFragment is launched.
				if (currentMode == MODE_GALLERY) {
					showFragment(cameraFragment, true, false);
				}
				
				cameraFragment.enableCameraSettings(true);
				showButtonsForMode(MODE_CAMERA);
				cameraFragment.hideGalleryImage();
				camera = getCameraInstance();
				preview.switchCamera(camera);
				currentMode = MODE_CAMERA;
				startPreview();
			}
			break;

		case R.id.button_capture_share:
			if (debug) {
				Log.v(TAG, "share button is clicked, mCurrentmode="
						+ currentMode);
			}
			if (!captureEnabled) {
				if (debug) {
					Log.v(TAG, "skip button_capture_retake");
				}
				// skip it
			} else if ((currentMode == MODE_CAPTURED) || (currentMode == MODE_CAMERA)) {
				cameraFragment.sharePic();
			} else if (currentMode == MODE_GALLERY) {
				galleryFragment.sharePicture();
			}
			break;

		case R.id.button_capture_location:
			if (debug) {
				Log.v(TAG, "button_capture_location is clicked");
			}
			openLocationSelect();
			break;
		}

	}

	/**
	 * Opens the location screen by explicit component name, but only when a connected network
	 * exists. Otherwise it shows a short toast.
	 */
	private void openLocationSelect() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if( info != null && info.isConnected() ) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.peldeza.clouddevice", 
					"com.peldeza.clouddevice.LocationSelectActivity"));
			
			startActivity(intent);
		}
		else {
			Toast.makeText(this, R.string.s4_5_location_no_network, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Static, so the crop target survives as long as the process does, not only as long as this
	 * activity instance.
	 */
	static Uri cropImageUri;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (debug) {
			Log.v(TAG, "onActivityResult(): requestCode=" + requestCode
					+ " ,resultCode=" + resultCode + " , intent=" + intent);
		}
		switch (requestCode) {
		case RESULT_LAUNCH_GALLERY:
			// On cancel or missing data, the camera is released fully and reopened, then
			// restarted. Unlike startPreview, this path does not reapply the flash mode.
			if (intent == null || resultCode != Activity.RESULT_OK) {
				if (camera != null) {
					camera.setOneShotPreviewCallback(null);
					camera.stopPreview();
					preview.setCamera(null);
					camera.release();
					camera = null;
				}
				// A camera held by another app is not opened, and the screen stays without a preview.
				camera = getCameraInstance();
				if (camera != null) {
					preview.switchCamera(camera);
					camera.startPreview();
				}
				break;
			}
			// The mode switches to gallery before the URI is checked. A null URI below shows the
			// toast and leaves the buttons unchanged.
			currentMode = MODE_GALLERY;
			
			Uri selectedImage = intent.getData();

			// An empty result URI falls back to the crop file requested when the picker was
			// launched.
			if(selectedImage == null || selectedImage.toString().length() == 0){
				selectedImage = cropImageUri; // use the path we used earlier
			}

			if (debug) {
				Log.v(TAG, "RESULT_LAUNCH_GALLERY: selectedImage=" + selectedImage + " ,mCropImageUri=" + cropImageUri);
			}

			if(selectedImage == null) {
				Toast.makeText(this, R.string.s4_2_select_image_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			
			String location = selectedImage.getPath();

			if (debug) {
				Log.v(TAG, "RESULT_LAUNCH_GALLERY: location=" + location);
			}
			
			// The gallery fragment replaces the camera fragment and is not put on the back stack.
			// Back and retake restore the camera fragment themselves.
			showFragment(galleryFragment, true, false);

			// workaround in case the Uri starts with "content://" instead of "file://"
			if (selectedImage != null && intent.getScheme() != null 
					&& intent.getScheme().equals("content")) {
				if (selectedImage.getPath().startsWith("/external")) {
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor c = getContentResolver().query(selectedImage, filePathColumn, null, null, null); 
					int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);					
					c.moveToFirst();
					// The column holds a plain file path, not a URL-encoded one.
					location = c.getString(columnIndex);
					c.close();
				}
			}

			if (debug) {
				Log.v(TAG, "RESULT_LAUNCH_GALLERY: final location=" + location);
			}
			galleryFragment.setFileUri(location);
			showButtonsForMode(MODE_GALLERY);
			
			break;
		}
	}

	/**
	 * Puts the fragment into the frame container, replacing or adding it, and optionally records
	 * the transaction on the back stack. The manager is fetched lazily in case this runs before
	 * onCreate sets it.
	 */
	private void showFragment(Fragment fragment, boolean replace, boolean addToBackStack) {
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (replace) {
			transaction.replace(R.id.frame, fragment);
		} else {
			transaction.add(R.id.frame, fragment);
		}
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	final void showButtonsForMode(int mode) {
		// Does nothing before onCreate has found both button rows. A mode value other than 1, 2 or
		// 3 changes nothing.
		if ((captureButtons == null) || (cameraButtons == null)) 
			return;
		if (mode == MODE_CAMERA) {
			cameraButtons.setVisibility(View.VISIBLE);
			captureButtons.setVisibility(View.GONE);
		}
		if ((mode == MODE_CAPTURED) || (mode == MODE_GALLERY)) {
			cameraButtons.setVisibility(View.GONE);
			captureButtons.setVisibility(View.VISIBLE);            
		}
	}

	/**
	 * Called on the UI thread when FaceCaptureTask ends: the captured mode's buttons (retake,
	 * share, location) replace the camera buttons, and the task is dropped.
	 */
	final void onFaceTaskFinished() {
		showButtonsForMode(MODE_CAPTURED);
		cameraTask = null;
	}

	/**
	 * Static, so the capture callback or task can toggle it without an activity reference.
	 */
	public static void enableCaptureButtons(boolean enable) {
		if (debug) {
			Log.v(TAG, "enableCaptureButtons(): enable=" + enable);
		}		
		captureEnabled = enable;        
	}

	/**
	 * The value is stored as int 1 or 0 in the "settings" preferences, and commit writes it before
	 * returning.
	 */
	private void setAllowFindMe(boolean allow) {
		// save allow_find_me option
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);  
		SharedPreferences.Editor editor = settings.edit();    
		editor.putInt("allow_find_me", (allow) ? 1 : 0); 
		editor.commit();
		if (debug) {
			Log.v(TAG, "setAllowFindMe = " + allow);
		}
	}

	/**
	 * Toggles between the back and front camera, saves the choice, clears the saved flash mode,
	 * fully releases the current camera and reopens the new id, then rebuilds the flash modes.
	 * Example: back 0 and front 1 with cameraId 0 switches to 1. An id that matches neither stays
	 * unchanged but is still reopened.
	 */
	public final void switchCamera() {
		if (debug) {
			Log.v(TAG, "switchCameraID()");
		}		
		if ((numberOfCameras != 1)) {  			
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				if (cameraId == backCameraId) {
					cameraId = frontCameraId;
				} else if (cameraId == frontCameraId) {
					cameraId = backCameraId;
				}

				editor.putInt("pref_camera_id_key", cameraId);
				// reset
				editor.putString("pref_camera_flash_key", null);
				editor.commit();

				// stop and release the opening camera
				if (camera != null) {
					// stop the preview
					camera.setOneShotPreviewCallback(null);
					camera.stopPreview();
					preview.setCamera(null);
					camera.release();
					camera = null;
				}

				// reopen the camera; one held by another app is not opened
				camera = getCameraInstance();
				if (camera != null) {
					preview.switchCamera(camera);

					camera.startPreview();
				}

				// init camera flash mode
				initCameraFlashMode(cameraId);
			}
		}
	}

	/**
	 * Moves to the next kept mode with wraparound. Example: flashModes [off, torch] at index 0
	 * goes to 1 (torch), then (1+1)%2 = 0 (off). The new mode is saved, and it is applied only if
	 * a camera is open.
	 */
	public final void switchCameraFlash() {
		if (numberOfFlashModes != -1) {
			cameraFlashModeIndex = (cameraFlashModeIndex + 1)
					% numberOfFlashModes;
			cameraFlashMode = (String) flashModes.get(cameraFlashModeIndex);
			if (debug) {
				Log.v(TAG, "switchCameraFlash(): new mCameraFlashModeIndex="
						+ cameraFlashModeIndex);
			}

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("pref_camera_flash_key", cameraFlashMode);
			editor.commit();
			if (debug) {
				Log.v(TAG, "switchCameraFlash(): new mCameraFlashMode="
						+ cameraFlashMode);
			}

			if (camera != null) {
				final Camera.Parameters params = camera.getParameters();
				params.setFlashMode(cameraFlashMode);
				camera.setParameters(params);
			}
		}
	}

	// display rotation in degrees for the given camera, with the screen rotation taken as 0
	static int getCameraDisplayOrientation(int cameraId) {
		// degrees stays 0, so only the sensor's mounting angle counts. Example: a front camera at
		// 270 gives (360-270)%360 = 90, and a back camera at 90 gives 90.
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// compensate the mirror of the front camera
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation + degrees + 360) % 360;
	}
	
    /**
     * Built during construction, before onCreate, and set as the one-shot frame callback when
     * capture is pressed.
     */
    private Camera.PreviewCallback previewCallback = new CameraPreviewCallback(this);
	
	/**
	 * Returns a path under Pictures/CloudDevice named IMG_<current millis>.jpg, creating the
	 * folder if needed and returning null if that fails. The file itself is not created, and two
	 * calls in the same millisecond give the same name.
	 */
	public static File getOutputMediaFile() {
		final File destFolder = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"CloudDevice");
		String path = null;
		File outputFile;
		if (!destFolder.exists()) {
			if (!destFolder.mkdirs()) {
				if (debug) {
					Log.d(TAG, "getOutputMediaFile(): "
							+ "failed to create directory");
				}
				return null;
			}
		}

		String timeStamp = String.valueOf(Calendar.getInstance()
				.getTimeInMillis());
		path = destFolder.getPath() + File.separator + "IMG_"
				+ timeStamp + ".jpg";

		outputFile = new File(path);
		if (debug) {
			Log.v(TAG, "getOutputMediaFile(): out file:"
					+ outputFile.getAbsolutePath());
		}
		return outputFile;
	}
}
