/*
 * Supplies the gallery pager with six pages, positions 0 to 5, each a CameraSlidePageFragment. It
 * logs every getItem call regardless of any debug flag.
 */
package com.peldeza.clouddevice;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

final class GalleryPagerAdapter extends FragmentPagerAdapter {

	final FragmentGallery gallery;

	public GalleryPagerAdapter(final FragmentGallery gallery, final FragmentManager fm) {
		super(fm);
		this.gallery = gallery;
	}

	@Override
	public final Fragment getItem(final int position) {
		Log.v("FragmentGallery", "getItem(): position=" + position);

		return CameraSlidePageFragment.newInstance(position);
	}

	@Override
	public final int getCount() {
		return 6;
	}
}
