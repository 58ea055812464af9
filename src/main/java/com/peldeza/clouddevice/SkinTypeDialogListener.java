/*
 * Opens a skin type dialog each time its view is clicked. The dialog shows six icons, and each
 * icon's listener writes a value from 0 to 5 into the static ProfileEditActivity.skinType and
 * calls updateSkinSelection. That method resets all icons and marks the one matching skinType.
 * Cancel only dismisses the dialog, while Save also sends message 0 to the activity's handler for
 * a refresh. A tap writes the static field at once, so Cancel leaves the last tapped value in
 * place.
 */
package com.peldeza.clouddevice;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class SkinTypeDialogListener implements View.OnClickListener {

	/**
	 * These six views are reassigned on every click, so they refer to the icons of the most
	 * recently opened dialog.
	 */
	ImageView skinLightView;
	ImageView skinFairView;
	ImageView skinMediumView;
	ImageView skinOliveView;
	ImageView skinBrownView;
	ImageView skinBlackView; 
	final ProfileEditActivity activity;

	SkinTypeDialogListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Log.v("ProfileEditActivity", "mSkinSelClickListener(): mSkinTypeSelect="
				+ ProfileEditActivity.skinType);

		// A new Dialog is built on every click, and the Cancel and Save listeners each receive
		// this instance.
		final Dialog dialog = new Dialog(this.activity,
				R.style.CustomDialogTheme);
		dialog.setContentView(R.layout.skin_type_dialog);

		((TextView) dialog.findViewById(R.id.skin_type_hint))
				.setText(R.string.s3_4_skin_hint);
		skinLightView = (ImageView) dialog.findViewById(R.id.skin_type1_image);
		skinFairView = (ImageView) dialog.findViewById(R.id.skin_type2_image);
		skinMediumView = (ImageView) dialog.findViewById(R.id.skin_type3_image);
		skinOliveView = (ImageView) dialog.findViewById(R.id.skin_type4_image);
		skinBrownView = (ImageView) dialog.findViewById(R.id.skin_type5_image);
		skinBlackView = (ImageView) dialog.findViewById(R.id.skin_type6_image);
		// Runs once the views are found so the dialog opens with the current skinType already
		// marked.
		updateSkinSelection();

		skinLightView
				.setOnClickListener(new SkinLightClickListener(this));
		skinFairView
				.setOnClickListener(new SkinFairClickListener(this));
		skinMediumView
				.setOnClickListener(new SkinMediumClickListener(this));
		skinOliveView
				.setOnClickListener(new SkinOliveClickListener(this));
		skinBrownView
				.setOnClickListener(new SkinBrownClickListener(this));
		skinBlackView
				.setOnClickListener(new SkinBlackClickListener(this));

		TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new CancelDialogListener(this, dialog));

		TextView saveButton = (TextView) dialog.findViewById(R.id.save);
		saveButton.setOnClickListener(new SaveDialogListener(this, dialog));

		dialog.show();
	}

	/**
	 * The view fields are set only in onClick, so this must not run before the first dialog has
	 * been opened.
	 */
	final void updateSkinSelection() {
		// Every icon is reset first so that, after a new pick, only one keeps its selected
		// drawable.
		this.skinLightView.setImageResource(R.drawable.guide04_skin_light);
		this.skinFairView.setImageResource(R.drawable.guide04_skin_fair);
		this.skinMediumView.setImageResource(R.drawable.guide04_skin_medium);
		this.skinOliveView.setImageResource(R.drawable.guide04_skin_olive);
		this.skinBrownView.setImageResource(R.drawable.guide04_skin_brown);
		this.skinBlackView.setImageResource(R.drawable.guide04_skin_black);

		// Values 0 to 5 map to light, fair, medium, olive, brown and black; any other value leaves
		// every icon unselected. For example, skinType 3 marks only the olive icon.
		if (ProfileEditActivity.skinType == 0) {
			this.skinLightView
					.setImageResource(R.drawable.guide04_skin_light_sel);
		} else if (ProfileEditActivity.skinType == 1) {
			this.skinFairView.setImageResource(R.drawable.guide04_skin_fair_sel);
		} else if (ProfileEditActivity.skinType == 2) {
			this.skinMediumView
					.setImageResource(R.drawable.guide04_skin_medium_sel);
		} else if (ProfileEditActivity.skinType == 3) {
			this.skinOliveView
					.setImageResource(R.drawable.guide04_skin_olive_sel);
		} else if (ProfileEditActivity.skinType == 4) {
			this.skinBrownView
					.setImageResource(R.drawable.guide04_skin_brown_sel);
		} else if (ProfileEditActivity.skinType == 5) {
			this.skinBlackView
					.setImageResource(R.drawable.guide04_skin_black_sel);
		} 
	}
}
