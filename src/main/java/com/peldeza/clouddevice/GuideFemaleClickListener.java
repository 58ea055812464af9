/*
 * Records female on the guide's profile page and moves it to the profile step.
 */
package com.peldeza.clouddevice;

import android.util.Log;
import android.view.View;

/**
 * Click listener for female selection button in setting profile fragment.
 * 
 */
final class GuideFemaleClickListener implements View.OnClickListener {

	final UserGuidePages pages;

	GuideFemaleClickListener(UserGuidePages l) {
		this.pages = l;
	}

	@Override
	public final void onClick(View v) {
		Log.v("UserGuidePages", "mFemaleClickListener():");
		// 1 stands for female. It is stored before advancing so the next page sees it.
		pages.gender = 1;
		// This is the same switch the male button makes; only the stored gender value differs.
		pages.showProfileStep(pages);
	}

}
