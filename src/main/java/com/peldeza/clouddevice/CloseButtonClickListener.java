/*
 * Click handler that closes the dialog and switches UVI mode off. It stores mode 0 and a zero
 * start time in the fragment's settings, then asks the fragment's handler to redraw.
 */
package com.peldeza.clouddevice;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

final class CloseButtonClickListener implements View.OnClickListener {
	final FragmentUVDetect fragment;
	private final Dialog dialog;

	CloseButtonClickListener(FragmentUVDetect fragmentuvdetect, Dialog dialog1) {
		fragment = fragmentuvdetect;
		dialog = dialog1;
	}

	public final void onClick(View v) {
		if (FragmentUVDetect.DEBUG_LOG) {
			Log.v("FragmentUVDetect", "btn_close is clicked");
		}
		dialog.dismiss();		
        SharedPreferences.Editor editor = fragment.uviSettings.edit();
        FragmentUVDetect.mUVImode = 0;
        editor.putInt("uvi_mode", FragmentUVDetect.mUVImode);
        // The static start time takes the current clock, but 0 is stored, so the saved and
        // in-memory values differ.
        FragmentUVDetect.mStartTime = System.currentTimeMillis();
        editor.putLong("start_time", 0);
        editor.commit();
        // Only 6001 (updateUI) is sent; no 6002 timer update follows, unlike the OK and set-again
        // handlers.
        fragment.handler.sendEmptyMessage(6001);
	}
}
