/*
 * Reacts to page changes in the fragment's ViewPager; only selection matters, and the scroll
 * callbacks are empty. When page 1 is selected, it takes the FragmentForecast from the adapter
 * and, if its forecast list exists and has items, moves the list back to its first row.
 */
package com.peldeza.clouddevice;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.peldeza.clouddevice.weatherapp.FragmentForecast;

final class PagerPageChangeListener implements ViewPager.OnPageChangeListener {

	final PagerTrackerFragment fragment;

	PagerPageChangeListener(PagerTrackerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public final void onPageSelected(int position) {
		if (PagerTrackerFragment.DEBUG_LOG) {
			Log.v("PagerTrackerFragment", "onPageSelected " + position);
		}
		if (position == 1) {
			// The casts require the adapter to be a FragmentPagerAdapter whose item 1 is a
			// FragmentForecast; otherwise a ClassCastException is thrown.
			FragmentForecast forecast = (FragmentForecast) ((FragmentPagerAdapter) this.fragment.adapter)
					.getItem(1);
			if ((forecast != null)
					&& (forecast.forecastList != null && forecast.forecastList
							.getCount() > 0)) {
				forecast.forecastList.setSelection(0);
			}
		}
	}
}
