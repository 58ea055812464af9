/*
 * Click handler that closes the dialog it was given. It logs the click when FragmentUVDetect's
 * debug flag is set and changes no UVI setting.
 */
package com.peldeza.clouddevice;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

final class CancelButtonClickListener implements View.OnClickListener {
	final FragmentUVDetect fragment;
	private final Dialog dialog;

	CancelButtonClickListener(FragmentUVDetect fragmentuvdetect, Dialog dialog1) {
		fragment = fragmentuvdetect;	
		dialog = dialog1;						
	}

	public final void onClick(View v) {
		if (FragmentUVDetect.DEBUG_LOG) {
			Log.v("FragmentUVDetect", "btn_cancel is clicked");
		}
		dialog.dismiss();
	}
}
