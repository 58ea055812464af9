/*
 * Supplies the guide pager with fragments built by UserGuidePages from the page index and the
 * activity's firstTime flag, and sizes it from the activity's pageCount.
 */
package com.peldeza.clouddevice;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class UserGuidePagerAdapter extends FragmentPagerAdapter {

	final UserGuideActivity activity;

	public UserGuidePagerAdapter(UserGuideActivity activity,
			FragmentManager fragmentManager) {
		super(fragmentManager);
		this.activity = activity;
	}

	@Override
	public final Fragment getItem(int position) {
		return UserGuidePages.createPage(position, activity.firstTime);
	}

	@Override
	public final int getCount() {
		// Read on each call, so pageCount must match the pages createPage can build.
		return activity.pageCount;
	}

}
