/*
 * Handles the Create button on the guide's profile page. It reads name and email into static
 * fields, validates the email, then writes name, email, gender and skin type to the "settings"
 * preferences and moves the guide to its last page. Gender and skin type come from the page's
 * fields, set earlier by the gender and skin listeners.
 */
package com.peldeza.clouddevice;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

/**
 * Copies the form fields into the shared static profile and saves it only if the email address is
 * valid.
 */
final class GuideCreateProfileClickListener implements View.OnClickListener {

	final UserGuidePages pages;

	GuideCreateProfileClickListener(final UserGuidePages pages) {
		this.pages = pages;
	}

	@Override
	public final void onClick(final View v) {

		// A missing field keeps whatever static value is already there.
		if (pages.userNameInput != null) {
			// The field is static, so its value is shared by every UserGuidePages instance.
			UserGuidePages.userName =
					pages.userNameInput.getText().toString();
		}

		if (pages.emailInput != null) {
			UserGuidePages.emailAddress =
					pages.emailInput.getText().toString();
		}

		Log.v("UserGuidePages",
				"mCreateProfileClickListener(): mSextualSelect="
						+ pages.gender
						+ " ,mSkinTypeSelect="
						+ pages.skinType);
		Log.v("UserGuidePages",
				"mCreateProfileClickListener(): mUserNameTxt="
						+ UserGuidePages.userName + " ,mEmailAddressTxt="
						+ UserGuidePages.emailAddress);

		// On an invalid email nothing is saved and the page stays open.
		if (UserGuidePages.isValidEmail(UserGuidePages.emailAddress) == false)
		{
			Toast.makeText(pages.getActivity(),
					R.string.s0_guide04_1_invalid_email, Toast.LENGTH_SHORT)
					.show();

		} else {

			// These keys must match the ones the profile dialog listener reads back.
			SharedPreferences.Editor edit = pages.prefs.edit();
			// An empty name is stored as is, but the profile dialog treats an empty name as not
			// set.
			edit.putString("user_name", UserGuidePages.userName);
			edit.putString("email_address", UserGuidePages.emailAddress);
			// gender is 0 for male or 1 for female, and skinType is 0 to 5; the profile page reads
			// both back from these keys.
			edit.putInt("sextual", pages.gender);
			edit.putInt("skin_type", pages.skinType);
			// commit() writes synchronously, so the values are on disk before the page changes.
			edit.commit();

			Toast.makeText(pages.getActivity(),
					R.string.s0_guide04_1_profile_created,
					Toast.LENGTH_SHORT).show();

			// guideActivity is null until onAttach runs; in that case the profile is still saved,
			// but the guide stays on this page.
			if (pages.guideActivity != null) {
				((UserGuideActivity)pages.guideActivity).goToLastPage();
			}

		}
	}
}
