/*
 * Updates the owning load task's error text when an animation ends; the task attaches it to the
 * slide animation, and start and repeat events are ignored.
 */
package com.peldeza.clouddevice.weatherapp;

import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener {

	final WeatherLoadTask task;

	AnimationEndListener(WeatherLoadTask t) {
		task = t;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		task.updateErrorText();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
