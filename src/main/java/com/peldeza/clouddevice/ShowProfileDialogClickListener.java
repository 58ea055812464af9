/*
 * Shows the profile dialog only when the stored user name and email address are both present and
 * non-empty. Otherwise it shows a short toast saying the profile is not set.
 */
package com.peldeza.clouddevice;

import android.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.peldeza.clouddevice.sensortag.ProfileDialogFragment;

final class ShowProfileDialogClickListener implements View.OnClickListener {

	final UserGuidePages pages;

	ShowProfileDialogClickListener(final UserGuidePages pages) {
		this.pages = pages;
	}

	@Override
	public final void onClick(final View v) {
		// A missing key and an empty string both count as unset, so the same toast covers both
		// cases.
		final String savedName =
				pages.prefs.getString("user_name", null);
		if (savedName == null || savedName.length() == 0) {
			Toast.makeText(pages.getActivity(),
					R.string.s0_guide04_1_profile_not_set,
					Toast.LENGTH_SHORT).show();
		} else {
			final String savedEmail =
					pages.prefs.getString("email_address", null);
			if (savedEmail == null || savedEmail.length() == 0) {
				Toast.makeText(pages.getActivity(),
						R.string.s0_guide04_1_profile_not_set,
						Toast.LENGTH_SHORT).show();
			} else {
				// The framework FragmentManager is used here, not the support one, since
				// ProfileDialogFragment is shown through an android.app.FragmentTransaction.
				final FragmentTransaction ft =
					pages.getActivity().getFragmentManager().beginTransaction();

				final ProfileDialogFragment newFragment =
					new ProfileDialogFragment();
				// Passing a null tag means the dialog cannot be found again by tag later.
				newFragment.show(ft, null);
			}
		}
	}
}
