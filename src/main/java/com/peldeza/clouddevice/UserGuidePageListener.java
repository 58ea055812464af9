/*
 * Reacts to user guide page changes by redrawing the dot indicator. On a first run it also keeps
 * the user off page 4 until a valid profile exists.
 */
package com.peldeza.clouddevice;

import android.support.v4.view.ViewPager;
import android.widget.Toast;

/**
 * Page change listener for pager in UserGuideActivity.
 * 
 */
final class UserGuidePageListener extends ViewPager.SimpleOnPageChangeListener {

	final UserGuideActivity activity;

	UserGuidePageListener(UserGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageSelected(final int position) {
		activity.updateDots(); // update dot circles
		// Moving to page 4 without a valid profile scrolls back to page 3 with animation and shows
		// a short toast; the dots were already updated for page 4.
		if (activity.firstTime && position == 4) {
			if (UserGuideActivity.hasValidProfile(activity) == false) {
				activity.pager.setCurrentItem(3, true);
				Toast.makeText(activity, R.string.s0_guide04_1_profile_not_set, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
