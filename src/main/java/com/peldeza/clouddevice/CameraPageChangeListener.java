/*
 * Refreshes the camera fragment's buttons each time the pager settles on a page; the page position
 * itself is not used.
 */
package com.peldeza.clouddevice;

import android.support.v4.view.ViewPager;

	final class CameraPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		final FragmentCamera fragment;

		CameraPageChangeListener(final FragmentCamera fragment) {
			this.fragment = fragment;
		}

		@Override
		public final void onPageSelected(final int position) {
			fragment.invalidateButtons();
		}
	}
