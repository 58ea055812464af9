/*
 * Supplies the camera pager with six pages, each a CameraSlidePageFragment built from its position
 * 0 to 5. FragmentPagerAdapter calls getItem only when the fragment for a position is not already
 * held by the manager.
 */
package com.peldeza.clouddevice;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

	final class CameraPagerAdapter extends FragmentPagerAdapter {

		final FragmentCamera fragment;

		public CameraPagerAdapter(final FragmentCamera fragment,
				final FragmentManager fm) {
			super(fm);
			this.fragment = fragment;
		}

		@Override
		public final Fragment getItem(final int position) {
			if (FragmentCamera.debugEnabled) {
				Log.v("FragmentCamera", "getItem(): position=" + position);
			}

			return CameraSlidePageFragment.newInstance(position);
		}

		@Override
		public final int getCount() {
			// Positions 0 to 5 are the only ones the pager asks getItem for.
			return 6;
		}
	}
