/*
 * Saves the profile edit screen. It copies the name and email fields into the static fields of
 * ProfileEditActivity and checks the email. When the email is valid, it writes name, email, gender
 * and skin type to the activity's preferences and closes the activity.
 */
package com.peldeza.clouddevice;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

final class CreateProfileClickListener implements View.OnClickListener {
	final ProfileEditActivity activity;

	CreateProfileClickListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View paramView) {
		// Each null check lets a missing field keep the previous static value instead of throwing.
		if (this.activity.userNameEdit != null) {
			ProfileEditActivity.userName = this.activity.userNameEdit
					.getText().toString();
		}
		if (this.activity.emailEdit != null) {
			ProfileEditActivity.email = this.activity.emailEdit
					.getText().toString();
		}
		Log.v("ProfileEditActivity", "mCreateProfileClickListener():"
				+ " mSextualSelect=" + ProfileEditActivity.gender
				+ " ,mSkinTypeSelect=" + ProfileEditActivity.skinType);
		Log.v("ProfileEditActivity", "mCreateProfileClickListener():"
				+ " mUserNameTxt=" + ProfileEditActivity.userName
				+ " ,mEmailAddressTxt=" + ProfileEditActivity.email);
		// An invalid email stops here with a toast, so nothing is written and the screen stays
		// open.
		if (!ProfileEditActivity.isValidEmail(ProfileEditActivity.email)) {
			Toast.makeText(this.activity, R.string.s6_2_profile_edit_invalid_email, Toast.LENGTH_SHORT).show();
			return;
		}
		SharedPreferences.Editor editor = this.activity.prefs.edit();
		editor.putString("user_name", ProfileEditActivity.userName);
		editor.putString("email_address", ProfileEditActivity.email);
		// The stored ints are the values the selection listeners set: gender 0 or 1, and skin type
		// 0 to 5.
		editor.putInt("sextual", ProfileEditActivity.gender);
		editor.putInt("skin_type", ProfileEditActivity.skinType);
		// commit writes synchronously, so the values are stored before the toast shows and finish
		// runs.
		editor.commit();

		Toast.makeText(this.activity, R.string.s6_2_profile_profile_updated, Toast.LENGTH_SHORT).show();

		this.activity.finish();
	}
}
