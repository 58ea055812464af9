/*
 * Records male on the guide's profile page and moves it to the profile step.
 */
package com.peldeza.clouddevice;

import android.util.Log;
import android.view.View;

/**
 * Click listener for male selection button in setting profile fragment.
 * 
 */
final class GuideMaleClickListener implements View.OnClickListener {

	final UserGuidePages pages;

	GuideMaleClickListener(UserGuidePages l) {
		this.pages = l;
	}

	@Override
	public final void onClick(View v) {
		Log.v("UserGuidePages", "mMaleClickListener():");
		// 0 stands for male. It is stored before advancing so the next page sees it.
		pages.gender = 0;
		// Hides the gender step and shows name, email and skin type; gender must already be set.
		pages.showProfileStep(pages);

	}

}
