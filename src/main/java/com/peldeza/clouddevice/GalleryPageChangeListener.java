/*
 * Refreshes the gallery fragment's buttons each time the pager settles on a page; the position is
 * not used.
 */
package com.peldeza.clouddevice;

import android.support.v4.view.ViewPager;

// Page change callback
	final class GalleryPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		final FragmentGallery gallery;

		GalleryPageChangeListener(final FragmentGallery gallery) {
			this.gallery = gallery;
		}

		@Override
		public final void onPageSelected(final int position) {
			gallery.invalidateButtons();
		}
	}
