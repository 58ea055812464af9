package com.peldeza.clouddevice;

import android.support.v4.view.ViewPager;

	/**
	 * Refreshes the camera buttons whenever a different page is selected.
	 */
	final class CameraPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		final FragmentCamera camera;

		CameraPageChangeListener(final FragmentCamera camera) {
			this.camera = camera;
		}

		@Override
		public final void onPageSelected(final int position) {
			camera.invalidateButtons();
		}
	}
