/*
 * Camera screen fragment that hosts a paged preview area, the camera switch and flash buttons, and
 * a row of six page indicator dots, and sends button clicks on to the hosting CameraActivity.
 * While resumed, it listens for Bluetooth adapter state changes and a BLE key-event broadcast,
 * watches the camera preference store, and tells the BLE service to put the current device into
 * camera mode. A capture renders the capture_output layout to a JPEG under the public Pictures
 * folder, tags it with the last stored GPS position, and registers it with MediaStore so it can be
 * shared. A captured file is loaded by an async task that uses a two-pass bitmap decode. onAttach
 * must run before onCreateView, which must run before onResume, because each uses state the
 * earlier one sets.
 */
package com.peldeza.clouddevice;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorDataRepository;
import com.peldeza.clouddevice.sensortag.BLEService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;

public class FragmentCamera extends Fragment implements
        View.OnClickListener {

    public static final String TAG = "FragmentCamera";
    static boolean debugEnabled = false;

    /**
     * Absolute path of the last captured file, set through setFileUri and read by
     * loadCapturedImage; null until it is first set.
     */
    String fileUri;
    int frameHeight;
    int frameWidth;
    CameraActivity cameraActivity;
    private ImageView switcherButton;
    ImageView flashButton;
    RelativeLayout captureOutput;
    ImageView capturedImage;
    private Context context;
    SharedPreferences cameraSettings;
    private IntentFilter intentFilter;

    private ViewPager pager;
    private FragmentPagerAdapter pagerAdapter;
    private ImageView firstDot;
    private ImageView secondDot;
    private ImageView thirdDot;
    private ImageView fourthDot;
    private ImageView fifthDot;
    private ImageView sixthDot;
    /**
     * Shared message queue: setFileUri posts 2001, onResume posts 2002, and onPause removes both.
     */
    final Handler handler = new CameraHandler(this, (byte) 0);
    /**
     * Registered in onResume and unregistered in onPause, using the filter built in onCreate.
     */
    private BroadcastReceiver receiver = new CameraReceiver(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (debugEnabled)
            Log.v(TAG, "onAttach(): activity=" + activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity;
        // the reference is later used for the application context and the button actions.
        cameraActivity = (CameraActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (debugEnabled)
            Log.v(TAG, "onCreateView():");

        // Inflated with no parent, so the root layout params of fragment_camera are not resolved
        // against the container.
        View view = inflater
                .inflate(R.layout.fragment_camera, null);
        captureOutput = (RelativeLayout) view.findViewById(R.id.capture_output);

        capturedImage = (ImageView) view.findViewById(R.id.captured_img);
        // The captured image stays hidden until a capture is loaded into it.
        capturedImage.setVisibility(View.GONE);
        if (debugEnabled)
            Log.v(TAG, "onCreateView(): mCapturedImg=" + capturedImage);
        switcherButton = (ImageView) view
                .findViewById(R.id.button_camera_switcher);
        flashButton = (ImageView) view.findViewById(R.id.button_camera_flash);

        switcherButton.setClickable(true);
        flashButton.setClickable(true);
        switcherButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);

        // Depends on onAttach having set cameraActivity; the stored context is reused by onResume,
        // captureAndSaveImage and sharePic.
        context = cameraActivity.getApplicationContext();
        cameraSettings = context.getSharedPreferences(
                "camera_settings", Context.MODE_PRIVATE);

        pager = ((ViewPager) view.findViewById(R.id.pager));
        pagerAdapter = new CameraPagerAdapter(this, getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new CameraPageChangeListener(this));

        firstDot = (ImageView) view.findViewById(R.id.dot0);
        secondDot = (ImageView) view.findViewById(R.id.dot1);
        thirdDot = (ImageView) view.findViewById(R.id.dot2);
        fourthDot = (ImageView) view.findViewById(R.id.dot3);
        fifthDot = (ImageView) view.findViewById(R.id.dot4);
        sixthDot = (ImageView) view.findViewById(R.id.dot5);
        // Setting page 0 and then calling invalidateButtons highlights the first dot before any
        // page change event fires.
        pager.setCurrentItem(0);
        invalidateButtons();

        return view;
    }

    /*
     * widget: dots
     */
    final void invalidateButtons() {
        // Resets all six dots to the plain image, then highlights only the one that matches the
        // current page; a page index of 6 or more leaves every dot plain.
        if (debugEnabled)
            Log.v(TAG, "invalidateButtons(): CurrentItem="
                    + pager.getCurrentItem());
        firstDot.setImageResource(R.drawable.dot);
        secondDot.setImageResource(R.drawable.dot);
        thirdDot.setImageResource(R.drawable.dot);
        fourthDot.setImageResource(R.drawable.dot);
        fifthDot.setImageResource(R.drawable.dot);
        sixthDot.setImageResource(R.drawable.dot);

        if (pager.getCurrentItem() == 0)
            firstDot.setImageResource(R.drawable.dot_focus);
        else if (pager.getCurrentItem() == 1)
            secondDot.setImageResource(R.drawable.dot_focus);
        else if (pager.getCurrentItem() == 2)
            thirdDot.setImageResource(R.drawable.dot_focus);
        else if (pager.getCurrentItem() == 3)
            fourthDot.setImageResource(R.drawable.dot_focus);
        else if (pager.getCurrentItem() == 4)
            fifthDot.setImageResource(R.drawable.dot_focus);
        else if (pager.getCurrentItem() == 5)
            sixthDot.setImageResource(R.drawable.dot_focus);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The filter is built once here and reused on every onResume registration.
        intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("com.peldeza.ble.ACTION_KEY_EVENT");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregistration in onPause.
        cameraSettings.registerOnSharedPreferenceChangeListener(flashPreferenceListener);
        handler.sendEmptyMessage(2002);
        SharedPreferences deviceSettings = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        // 0 is used when no device has been chosen; what getDeviceItem returns for it depends on
        // the repository.
        int deviceId = deviceSettings.getInt("current_device_id", 0);
        DeviceSettings currentDevice;
        // If the repository throws IllegalAccessError, camera mode is not sent, but the receiver
        // is still registered so that the unregister in onPause stays balanced.
        try {
            currentDevice = SensorDataRepository.getDeviceItem(deviceId);
        } catch (IllegalAccessError e){
            getActivity().registerReceiver(receiver, intentFilter);
            return;
        }

        String mac = currentDevice.getAddress();
        // Sends the camera-mode command through the BLE service to the device with this MAC
        // address.
        BLEService.sendCameraMode(getActivity(), mac);
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending 2002 and 2001 messages posted by onResume and setFileUri.
        handler.removeMessages(2002);
        handler.removeMessages(2001);
        cameraSettings
                .unregisterOnSharedPreferenceChangeListener(flashPreferenceListener);
        // Throws IllegalArgumentException if the receiver was never registered, so every path
        // through onResume must register it.
        getActivity().unregisterReceiver(receiver);
    }

    /*
     * Loads the captured image file into the gallery image view.
     */
    final void loadCapturedImage() {
        // A null path does nothing. An existing file is decoded on a background task into
        // capturedImage. A missing file only re-enables the capture buttons.
        if (fileUri != null) {
            File file = new File(fileUri);
            if (file.exists()) {
                if (debugEnabled)
                    Log.v(TAG, "loadTrakerView(): loading mFileUri=" + fileUri);
                new CameraImageLoadTask(this, capturedImage).execute(new File[] {
                        file });
            } else {
                if (debugEnabled)
                    Log.v(TAG, "loadTrakerView(): mFileUri NOT exist!!!");
                CameraActivity.enableCaptureButtons(true);
            }
        }
    }

    /*
     * Flash-related
     */
    private SharedPreferences.OnSharedPreferenceChangeListener flashPreferenceListener = new FlashPreferenceListener(
            this);

    /**
     * Decodes in two passes: the first reads only the image bounds, and the second decodes pixels
     * at the power-of-two downscale chosen by calculateInSampleSize. Returns null if the file
     * cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(File file, int reqWidth,
            int reqHeight) {
        if (debugEnabled)
            Log.v(TAG, "decodeSampledBitmapFromResource(): reqWidth="
                    + reqWidth + " ,reqHeight=" + reqHeight);
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // Calculate inSampleSize
        final int imageHeight = options.outHeight;
        final int imageWidth = options.outWidth;
        if (debugEnabled)
            Log.v(TAG,
                    "decodeSampledBitmapFromResource(): imageWidth="
                            + imageWidth + " ,imageHeight=" + imageHeight);
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        if (debugEnabled)
            Log.v(TAG, "decodeSampledBitmapFromResource(): options.inSampleSize="
                    + options.inSampleSize);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Starts at 1 and grows only when the image exceeds the request in either dimension. Example:
     * a 4000x3000 image with a 1000x750 request gives halves of 2000 and 1500. At 1 both exceed
     * the request, so the value becomes 2. At 2 the height gives 750, which is not above 750, so
     * the loop stops and 2 is returned, decoding to about 2000x1500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Half of the raw height and width
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Largest power of two that keeps both halved dimensions
            // above the requested height and width.
            while ((heightRatio / inSampleSize) > reqHeight
                    && (widthRatio / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Builds the path IMG_<epoch milliseconds>.jpg in a CloudDevice folder under the public
     * Pictures directory and creates the folder if needed. Returns null only when the folder is
     * absent and mkdirs fails. The file itself is not created here.
     */
    public static File getOutputMediaFile() {
        File mediaFile = null;
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "CloudDevice");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                if (debugEnabled)
                    Log.d(TAG,
                            "getOutputMediaFile(): failed to create directory");
            } else {
                String timeStamp = String.valueOf(Calendar.getInstance()
                        .getTimeInMillis());
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + "IMG_" + timeStamp + ".jpg");
            }
        } else {
            String timeStamp = String.valueOf(Calendar.getInstance()
                    .getTimeInMillis());
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"
                    + timeStamp + ".jpg");
        }
        return mediaFile;
    }

    /**
     * Renders the capture_output layout to a quality-100 JPEG, then adds GPS EXIF tags when a
     * stored location exists. Returns the file, or null if no path could be made or writing fails.
     */
    private File captureAndSaveImage() {
        View rootView = captureOutput;
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache(true);
        // Copied before the drawing cache is disabled, because disabling the cache discards its
        // bitmap.
        Bitmap capturedBitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);

        FileOutputStream fos;
        File photoFile;
        try {
            photoFile = getOutputMediaFile();
            // getOutputMediaFile returns null when the Pictures subfolder cannot be created.
            if (photoFile == null) {
                return null;
            }
            fos = new FileOutputStream(photoFile);
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
            Log.v(TAG, "FileNotFoundException: " + fe.getMessage());
            return null;
        }
        try {
            capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            // The stream is closed again here because the failure may have come before the close
            // in the try block.
            try {
                fos.close();
            } catch (IOException ce) {
            }
            return null;
        }

        // Write GPS data
        SharedPreferences settings = context.getSharedPreferences(
                "settings", Context.MODE_PRIVATE);
        // Coordinates are stored as the raw long bits of a double. The default of 0 bits decodes
        // to 0.0, so an unset value and an exact 0.0 look the same.
        double latitude = Double.longBitsToDouble(settings.getLong(
                "location_latitude", 0));
        double longitude = Double.longBitsToDouble(settings.getLong(
                "location_longitude", 0));
        Location loc = null;
        // Tagging is skipped only when both values are 0.0; a point that lies on the equator alone
        // or the prime meridian alone is still written.
        if (latitude != 0 || longitude != 0) {
            loc = new Location("exif");
            loc.setLatitude(latitude);
            loc.setLongitude(longitude);
        }
        if (loc != null) {
            String path = photoFile.getAbsolutePath();
            if (debugEnabled)
                Log.d(TAG,
                        "loc2Exif(): fileName=" + path + " ,loc="
                                + loc.toString());
            try {
                ExifInterface exif = new ExifInterface(path);

                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
                        toExifCoordinate(loc.getLatitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
                        toExifCoordinate(loc.getLongitude()));
                // A value of exactly zero falls to the S or W branch; toExifCoordinate writes the
                // magnitude without sign either way.
                if (loc.getLatitude() > 0) {
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
                } else {
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
                }

                if (loc.getLongitude() > 0) {
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
                } else {
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
                }

                // Rewrites the file on disk so that it includes the new tags.
                exif.saveAttributes();
            } catch (IOException e) {
                // GPS tags are optional; the image is kept without them
            }
        }

        return photoFile;
    }

    /**
     * Captures a new image, finds its MediaStore row by file path or inserts one if none exists,
     * then offers it through a share chooser. Nothing happens if the capture fails or MediaStore
     * gives no row.
     */
    public final void sharePic() {
        File file = captureAndSaveImage();
        if (file != null) {
            Uri uri = null;

            final ContentResolver cr = context.getContentResolver();
            final String[] columns = {
                MediaStore.Images.Media._ID };
            // Matches the row whose stored file path equals the new file's absolute path.
            final String where = MediaStore.Images.Media.DATA + "=? ";

            final String imagePath = file.getAbsolutePath();
            final Cursor imageCursor = cr.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    where, new String[] {
                            imagePath },
                    null);
            if (imageCursor != null && imageCursor.moveToFirst()) {
                // The row id becomes the last path segment of the external images URI; for
                // example, id 42 is appended as the segment 42.
                final int id = imageCursor.getInt(imageCursor
                        .getColumnIndex(MediaStore.Images.Media._ID));
                final String mediaUri = "content://media/external/images/media";
                uri = Uri
                        .withAppendedPath(Uri.parse(mediaUri), "" + id);
            } else {
                if (file.exists()) {
                    final ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, imagePath);
                    // Inserting only the file path creates a new row and returns its URI, or null
                    // if the insert fails.
                    uri = cr.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);
                }
            }
            // Closed on both branches once the id has been read.
            if (imageCursor != null)
                imageCursor.close();
            // With no MediaStore row for the picture there is nothing to share.
            if (uri != null) {
                if (debugEnabled)
                    Log.v(TAG, "sharePic(): file URI = " + uri.toString());

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share Image"));
            }

        }
    }

    /**
     * Stores the path for loadCapturedImage and posts message 2001; onPause drops the message if
     * it is still pending.
     */
    public final void setFileUri(String fileUri) {
        this.fileUri = fileUri;
        handler.sendEmptyMessage(2001);
    }

    /**
     * Formats the magnitude of a decimal-degree value as the EXIF rational triple degrees/1,
     * minutes/1, and seconds in thousandths/1000, truncating at each step; the sign is dropped and
     * the caller sets the reference letter. Example: 12.515625 gives degree 12. The fraction
     * 0.515625 times 60 is 30.9375, so minutes is 30. Then 0.9375 times 60000 is 56250, which
     * yields 12/1,30/1,56250/1000.
     */
    private static String toExifCoordinate(double coord) {
        boolean isPostive = coord > 0;
        coord = isPostive ? coord : -coord;
        String ret = "";
        int degree = (int) coord;
        int min = (int) ((coord % 1) * 60);
        int sec = (int) (((coord % 1) * 60 % 1) * 60000);
        String degreeStr = Integer.toString(degree);
        String minStr = Integer.toString(min);
        String secStr = Integer.toString(sec);

        ret += (degreeStr + "/1,");
        ret += (minStr + "/1,");
        ret += (secStr + "/1000");
        return ret;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the Fragment superclass's private mChildFragmentManager field to null by
            // reflection after detaching. If the support library in use has no field by that name,
            // onDetach throws a RuntimeException.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing when no activity has been attached, and view ids other than the two
        // buttons are ignored.
        switch(v.getId()) {
            case R.id.button_camera_switcher:
                if (debugEnabled) {
                    Log.v(TAG, "camera switcher button is clicked");
                }
                if (cameraActivity != null) {
                    cameraActivity.switchCamera();
                }
                break;
            case R.id.button_camera_flash:
                if (debugEnabled) {
                    Log.v(TAG, "camera flash button is clicked");
                }
                if (cameraActivity != null) {
                    cameraActivity.switchCameraFlash();
                }
                break;
        }
    }

    /**
     * Maps the stored flash mode to the button. No stored value disables the button and shows the
     * off image. off and torch keep it clickable with the off or on image. Any other value
     * disables it and leaves the image as it was. The null checks mean nothing happens to the
     * button before onCreateView has run.
     */
    final void updateCameraFlashIndicator() {
        String flashMode = cameraSettings.getString("pref_camera_flash_key", null);
        if (debugEnabled) {
            Log.v(TAG, "updateCameraFlashIndicator(): CameraflashStr=" + flashMode);
        }
        if (flashMode == null) {
            if (flashButton != null) {
                flashButton.setClickable(false);
            }
            if (flashButton != null) {
                flashButton.setImageResource(R.drawable.flash_off_button);
            }
        } else {
            if (flashButton != null) {
                flashButton.setClickable(true);
            }
            if ("off".equals(flashMode)) {
                if (flashButton != null) {
                    flashButton.setImageResource(R.drawable.flash_off_button);
                }
            } else if ("torch".equals(flashMode)) {
                if (flashButton != null) {
                    flashButton.setImageResource(R.drawable.flash_on_button);
                }
            } else if (flashButton != null) {
                flashButton.setClickable(false);
            }
        }
    }

    /**
     * Changes only whether the two buttons can be clicked, not their images; the null checks allow
     * calls before the views exist.
     */
    public final void enableCameraSettings(boolean enable) {
        // Note: A related API is
        // setEnabled()/setClickable()/setFocusable()
        if (debugEnabled) {
            Log.v(TAG, "enableCameraSettings(): enable=" + enable);
        }
        if (enable) {
            if (flashButton != null) {
                flashButton.setClickable(true);
            }
            if (switcherButton != null) {
                switcherButton.setClickable(true);
            }
        } else {
            if (flashButton != null) {
                flashButton.setClickable(false);
            }
            if (switcherButton != null) {
                switcherButton.setClickable(false);
            }
        }
    }

    public final void hideGalleryImage() {
        if (debugEnabled) {
            Log.v(TAG, "hideGalleryImage()");
        }
        // Returns without effect when called before onCreateView has set the view.
        if (capturedImage == null) {
            return;
        }
        capturedImage.setVisibility(View.GONE);
    }

    /**
     * Both sizes are 0 before onCreateView, and they stay 0 until the pager has been laid out.
     */
    public final int getPreviewWidth() {
        return pager != null ? pager.getWidth() : 0;
    }

    public final int getPreviewHeight() {
        return pager != null ? pager.getHeight() : 0;
    }

}
