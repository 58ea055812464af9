/*
 * Click handler that restarts a UVI session. It closes the dialog, sets mode 1, restamps the start
 * time and stores mode, start time and SPF value. It then asks the handler to redraw and update
 * the timer.
 */
package com.peldeza.clouddevice;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

final class SetAgainButtonClickListener implements View.OnClickListener {
	final FragmentUVDetect fragment;
	private final Dialog dialog;

	SetAgainButtonClickListener(FragmentUVDetect fragmentuvdetect,
			Dialog dialog1) {
		fragment = fragmentuvdetect;
		dialog = dialog1;
	}

	public final void onClick(View v) {
		if (FragmentUVDetect.DEBUG_LOG) {
			Log.v("FragmentUVDetect", "btn_set_again is clicked");
		}
		dialog.dismiss();
		SharedPreferences.Editor editor = fragment.uviSettings.edit();
		FragmentUVDetect.mUVImode = 1;
		editor.putInt("uvi_mode", FragmentUVDetect.mUVImode);
		FragmentUVDetect.mStartTime = System.currentTimeMillis();
		editor.putLong("start_time", FragmentUVDetect.mStartTime);
		editor.putInt("spf_value", FragmentUVDetect.mSPFValue);
		// Unlike the OK handler, this one does not reset the maximum UV value, so the earlier peak
		// carries into the new session.
		editor.commit();
		if (FragmentUVDetect.DEBUG_LOG) {
			Log.v("FragmentUVDetect", "mStartTime = "
					+ FragmentUVDetect.mStartTime);
		}
		fragment.handler.sendEmptyMessage(6001);
		fragment.handler.sendEmptyMessage(6002);
	}
}
