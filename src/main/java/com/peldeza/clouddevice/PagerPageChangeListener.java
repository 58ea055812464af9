package com.peldeza.clouddevice;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.peldeza.clouddevice.weatherapp.FragmentForecast;

final class PagerPageChangeListener implements ViewPager.OnPageChangeListener {

	final PagerTrackerFragment fragment;

	PagerPageChangeListener(PagerTrackerFragment paramPagerTrackerFragment) {
		this.fragment = paramPagerTrackerFragment;
	}

	@Override
	public final void onPageScrollStateChanged(int paramInt) {
	
	}

	@Override
	public final void onPageScrolled(int paramInt1, float paramFloat,
			int paramInt2) {
		
	}

	@Override
	public final void onPageSelected(int paramInt) {
		if (PagerTrackerFragment.DEBUG_LOG) {
			Log.v("PagerTrackerFragment", "onPageSelected " + paramInt);
		}
		// Selecting page 1 scrolls the forecast list back to its first row. getItem(1) is cast to
		// FragmentForecast, so page 1 must hold that fragment. A missing or empty list is left
		// alone.
		if (paramInt == 1) {
			FragmentForecast localFragmentForecast = (FragmentForecast) ((FragmentPagerAdapter) this.fragment.adapter)
					.getItem(1);
			if ((localFragmentForecast != null)
					&& (localFragmentForecast.forecastList != null && localFragmentForecast.forecastList
							.getCount() > 0)) {
				localFragmentForecast.forecastList.setSelection(0);
			}
		}
	}
}
