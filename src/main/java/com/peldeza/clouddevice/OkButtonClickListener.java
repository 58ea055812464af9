/*
 * Click handler that starts a UVI session. It closes the dialog, sets mode 1, stamps the start
 * time and stores mode, start time and SPF value. It then clears the maximum UV value and asks the
 * handler to redraw and update the timer.
 */
package com.peldeza.clouddevice;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

final class OkButtonClickListener implements View.OnClickListener {
	final FragmentUVDetect fragment;
	private final Dialog dialog;

	OkButtonClickListener(FragmentUVDetect fragmentuvdetect, Dialog dialog1) {
		fragment = fragmentuvdetect;
		dialog = dialog1;
	}

	public final void onClick(View v) {
		if (FragmentUVDetect.DEBUG_LOG) {
			Log.v("FragmentUVDetect", "btn_ok is clicked");
		}
		dialog.dismiss();
		SharedPreferences.Editor editor = fragment.uviSettings.edit();
		FragmentUVDetect.mUVImode = 1;
		editor.putInt("uvi_mode", FragmentUVDetect.mUVImode);
		FragmentUVDetect.mStartTime = System.currentTimeMillis();
		editor.putLong("start_time", FragmentUVDetect.mStartTime);
		editor.putInt("spf_value", FragmentUVDetect.mSPFValue);
		// commit is synchronous, so the settings are stored before messages 6001 and 6002 are
		// handled.
		editor.commit();
		if (FragmentUVDetect.DEBUG_LOG) {
			Log.v("FragmentUVDetect", "set mMaxUVValue to zero");
		}
		FragmentUVDetect.resetMaxUVValue();
		if (FragmentUVDetect.DEBUG_LOG) {
			Log.v("FragmentUVDetect", "mStartTime = "
					+ FragmentUVDetect.mStartTime);
		}
		fragment.handler.sendEmptyMessage(6001);
		fragment.handler.sendEmptyMessage(6002);
	}
}
