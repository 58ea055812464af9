/*
 * Shows a ViewPager of gallery pages with six dot indicators, and loads an image file into an
 * ImageView through a background task. It can also snapshot the captureOutput layout to a JPEG in
 * the public Pictures/CloudDevice folder, add GPS EXIF tags from a location kept in shared
 * preferences, and offer the picture through an ACTION_SEND chooser. onAttach must store the
 * activity before onCreateView reads its application context, and invalidateButtons needs the
 * views found in onCreateView. setFileUri supplies the path that loadCapturedImage reads, and
 * sharePicture hides the dot area around captureAndSave and shows it again afterwards.
 */
package com.peldeza.clouddevice;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;

public class FragmentGallery extends Fragment{

	private Context appContext;
	private FragmentPagerAdapter pagerAdapter;
	private ViewPager viewPager;

	String fileUri;
	ImageView capturedImage;
	RelativeLayout captureOutput;
    private ImageView firstDot, secondDot, thirdDot, fourthDot,
    fifthDot, sixthDot;
    private LinearLayout dotArea;

	/**
	 * Message 2001 is sent on every onResume, and any copies still queued are removed in onPause.
	 */
	private final Handler handler = new GalleryHandler(this, (byte) 0);
	private Activity activity;
	
	int frameWidth = 0;
	int frameHeight = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v("FragmentGallery", "onAttach(): activity=" + activity);
		// Kept because onCreateView takes the application context from it, so that call depends on
		// this one running first.
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("FragmentGallery", "onCreateView():");

		View view = inflater.inflate(R.layout.fragment_gallery, null);
		captureOutput = (RelativeLayout) view
				.findViewById(R.id.capture_output);
		capturedImage = (ImageView) view
				.findViewById(R.id.captured_img);

		appContext = activity.getApplicationContext();

		viewPager = (ViewPager)view.findViewById(R.id.pager);
		// Pages are managed by the child fragment manager, the same field that onDetach clears by
		// reflection.
		pagerAdapter = new GalleryPagerAdapter(this, getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new GalleryPageChangeListener(this));

		firstDot = (ImageView) view.findViewById(R.id.dot0);
		secondDot = (ImageView) view.findViewById(R.id.dot1);
		thirdDot = (ImageView) view.findViewById(R.id.dot2);
		fourthDot = (ImageView) view.findViewById(R.id.dot3);
		fifthDot = (ImageView) view.findViewById(R.id.dot4);
		sixthDot = (ImageView) view.findViewById(R.id.dot5);

		dotArea = (LinearLayout) view.findViewById(R.id.dot_area);

		// Page 0 is selected before invalidateButtons runs, so the first dot is focused on first
		// display.
		viewPager.setCurrentItem(0);
		
		invalidateButtons();
		return view;
	}

	/**
	 * Resets all six dots, then focuses the one for the current page; a page index above 5 leaves
	 * every dot unfocused. It reads views set in onCreateView, so calling it earlier fails on null
	 * fields.
	 */
	final void invalidateButtons() {
		Log.v("FragmentGallery", "invalidateButtons(): CurrentItem=" + viewPager.getCurrentItem());
		
		firstDot.setImageResource(R.drawable.dot);
		secondDot.setImageResource(R.drawable.dot);
		thirdDot.setImageResource(R.drawable.dot);
		fourthDot.setImageResource(R.drawable.dot);
		fifthDot.setImageResource(R.drawable.dot);
		sixthDot.setImageResource(R.drawable.dot);

		if( viewPager.getCurrentItem() == 0 ) {
			firstDot.setImageResource(R.drawable.dot_focus);
		} else if( viewPager.getCurrentItem() == 1 ) {
			secondDot.setImageResource(R.drawable.dot_focus);
		} else if( viewPager.getCurrentItem() == 2 ) {
			thirdDot.setImageResource(R.drawable.dot_focus);
		} else if( viewPager.getCurrentItem() == 3 ) {
			fourthDot.setImageResource(R.drawable.dot_focus);
		} else if( viewPager.getCurrentItem() == 4 ) {
			fifthDot.setImageResource(R.drawable.dot_focus);
		} else if( viewPager.getCurrentItem() == 5 ) {
			sixthDot.setImageResource(R.drawable.dot_focus);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		handler.sendEmptyMessage(2001);
	}
	@Override
	public void onPause() {
		super.onPause();
		handler.removeMessages(2001);
	}

	// Loads the image at fileUri into the captured image view in the background
	final void loadCapturedImage() {
		// A null path does nothing, and a path with no file behind it is only logged.
		if (fileUri != null) {
			File imgFile = new File(fileUri);
			if (imgFile.exists()) {
				Log.v("FragmentGallery", "loadTrakerView(): loading mFileUri=" + fileUri);
				new GalleryImageLoadTask(this, capturedImage).execute(new File[]{imgFile});
			} else {
				Log.v("FragmentGallery", "loadTrakerView(): mFileUri NOT exist!!!");
			}
		}
	}

	/**
	 * Decodes in two passes: the first reads only the bounds into options, and the second decodes
	 * with a power-of-two sample size picked from those bounds. BitmapFactory returns null when
	 * the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmap(File fileName, int reqWidth,
			int reqHeight) {
		Log.v("FragmentGallery", "decodeSampledBitmapFromResource(): reqWidth=" + reqWidth + " ,reqHeight="  + reqHeight);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName.getAbsolutePath(), options);

		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;
		Log.v("FragmentGallery", "decodeSampledBitmapFromResource(): imageWidth=" + imageWidth + " ,imageHeight="  + imageHeight);
		
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		Log.v("FragmentGallery", "decodeSampledBitmapFromResource(): options.inSampleSize=" + options.inSampleSize);
		
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(fileName.getAbsolutePath(), options);
	}

	/**
	 * For a 4000x3000 image and an 800x600 request, the halves are 2000x1500; 2000>800 and
	 * 1500>600 give 2, 1000>800 and 750>600 give 4, then 500>800 fails, so 4 is returned and the
	 * image decodes at 1000x750. If neither side exceeds the request, 1 is returned.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		
		if( (height > reqHeight) || (width > reqWidth) ) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			
			while((halfHeight/inSampleSize)>reqHeight && (halfWidth/inSampleSize)>reqWidth) {
				inSampleSize *= 2;
			}
		}
		
		return inSampleSize;
	}

	/**
	 * Renders captureOutput into a JPEG and returns the file. It returns null if the directory
	 * cannot be made, the stream cannot be opened or the write fails.
	 */
	private File captureAndSave() {
		File mediaStorageDir = null;
		FileOutputStream fos = null;
		Location loc = null;

		// get bitmap
		captureOutput.setDrawingCacheEnabled(true);
		captureOutput.buildDrawingCache(true);
		// The cache bitmap is copied because the next line disables the drawing cache, which
		// discards it.
		Bitmap captureBitmap = Bitmap.createBitmap(
				captureOutput.getDrawingCache());
		captureOutput.setDrawingCacheEnabled(false);

		File fileName = null;
		try {
			mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"CloudDevice");
			// Create the storage directory if it does not exist
			if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
				Log.d("FragmentGallery",
						"getOutputMediaFile(): failed to create directory");
				fileName = null;
			} else {
				String timeStamp = String.valueOf(Calendar.getInstance()
						.getTimeInMillis());
				// Names use the current time in milliseconds, so two captures in the same
				// millisecond share a name, and the second stream overwrites the first.
				fileName = new File(mediaStorageDir.getPath() + File.separator
						+ "IMG_" + timeStamp + ".jpg");
			}
			if (fileName == null)
				return null;
			fos = new FileOutputStream(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.v("FragmentGallery", "FileNotFoundException: " + e.getMessage());
			return null;
		}

		try {
			captureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// After a write error the stream is closed again, any close error is ignored, and null
			// is returned.
			try {
				fos.close();
			} catch (IOException e) {
			}
			return null;
		}

		SharedPreferences sp = appContext.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		// Coordinates are stored as the raw long bits of doubles, so a missing key gives bits 0,
		// which decode to 0.0.
		double lat = Double.longBitsToDouble(sp.getLong("location_latitude",
				0));
		double lon = Double.longBitsToDouble(sp.getLong("location_longitude",
				0));

		// Both coordinates at 0 count as no location, and the file is returned without GPS tags.
		if (lat != 0 || lon != 0) {
			loc = new Location("exif");
			loc.setLatitude(lat);
			loc.setLongitude(lon);
		}

		if (loc != null) {
			String fn = fileName.getAbsolutePath();
			Log.d("FragmentGallery", "loc2Exif(): fileName=" + fn + " ,loc="
					+ loc.toString());

			ExifInterface exif;
			try {
				exif = new ExifInterface(fn);
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
						toExifCoordinate(loc.getLatitude()));
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
						toExifCoordinate(loc.getLongitude()));

				// An exact 0 latitude is tagged S, and an exact 0 longitude W; this branch only
				// runs when the other coordinate is nonzero.
				if (loc.getLatitude() > 0)
					exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
				else
					exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");

				if (loc.getLongitude() > 0)
					exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
				else
					exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");

				// Any IOException while writing EXIF is swallowed, so the file is still returned,
				// only without GPS data.
				exif.saveAttributes();
			} catch (IOException e) {
			}
		}
		return fileName;
	}

	/**
	 * Hides the dot area while the picture is captured and shown again afterwards, including when
	 * capture fails. It then finds the picture's MediaStore row by its file path, or inserts one,
	 * and shares its content URI.
	 */
	public final void sharePicture() {
		Uri contentUri = null;
		if (dotArea != null)
			dotArea.setVisibility(View.GONE);
		File file = captureAndSave();
		if (file != null) {
			String filePath = file.getAbsolutePath();
			String filePaths[] = { filePath };
			String[] columns = { MediaStore.Images.Media._ID };
			String filter = MediaStore.Images.Media.DATA + "=? ";
			Cursor cursor = appContext.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, filter,
					filePaths, null);

			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor
						.getColumnIndex(MediaStore.MediaColumns._ID));
				Uri baseUri = Uri.parse("content://media/external/images/media");
				// The row id is appended to the external images base, giving a URI such as
				// .../images/media/42 for id 42.
				contentUri = Uri.withAppendedPath(baseUri, "" + id);
			} else {
				// With no existing row, a new one holding only the file path is inserted; insert
				// may return null, which skips sharing.
				if (file.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, filePath);
					contentUri = appContext
							.getContentResolver()
							.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									values);
				}
			}
			if (cursor != null)
				cursor.close();
			// With no MediaStore row for the picture there is nothing to share.
			if (contentUri != null) {
				Log.v("FragmentGallery",
						"sharePic(): file URI = " + contentUri.toString());
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("image/jpeg");
				sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
				// startActivity needs the fragment attached to an activity.
				startActivity(Intent.createChooser(sendIntent, "Share Image"));
			}
		}

		if (dotArea != null)
			dotArea.setVisibility(View.VISIBLE);
	}
	
	public final void setFileUri(String fileUri) {
		this.fileUri = fileUri;
	}

	// Formats a coordinate as EXIF rational degrees/minutes/seconds
	private static String toExifCoordinate(double dms) {
		double d;
		StringBuffer strb = new StringBuffer();

		if (dms > 0)
			d = dms;
		else
			d = -dms;

		strb.append(Integer.toString((int) d)).append("/1,");
		double minutes = d % 1 * 60;
		strb.append(Integer.toString((int) minutes)).append("/1,");
		strb.append(Integer.toString((int) (minutes % 1 * 60000))).append("/1000");
		return strb.toString();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Clear the support library's child fragment manager via reflection
		try {
			// Sets the support Fragment's private mChildFragmentManager field to null. If the
			// field is missing or inaccessible, the exception is rethrown as a RuntimeException,
			// which ends onDetach with a crash.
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
}
