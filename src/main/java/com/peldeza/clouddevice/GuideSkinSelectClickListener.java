/*
 * Opens the skin type dialog from the profile page and keeps it in step with the page's skinType.
 * onClick builds a fresh dialog, binds its six images to fields, highlights the current pick, and
 * attaches one listener per image plus Cancel and Save. The image listeners write skinType and
 * then call refreshSkinSelection. That method reads the bound fields, so it may run only after
 * onClick. Save queues message 0 on the page's handler so the page redraws.
 */
package com.peldeza.clouddevice;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Click listener for skin type selection button trigger in setting profile
 * fragment.
 * 
 */
final class GuideSkinSelectClickListener implements View.OnClickListener {

	/**
	 * Rebound to the newest dialog's images on every click. refreshSkinSelection and the per-image
	 * listeners act on whichever dialog was opened last.
	 */
	ImageView skinType1Image;
	ImageView skinType2Image;
	ImageView skinType3Image;
	ImageView skinType4Image;
	ImageView skinType5Image;
	ImageView skinType6Image;

	/**
	 * The profile page whose skinType and handler the dialog and its listeners share.
	 */
	final UserGuidePages pages;

	GuideSkinSelectClickListener(UserGuidePages pages) {
		this.pages = pages;
	}

	@Override
	public final void onClick(View view) {
		Log.v("UserGuidePages", "mSkinSelClickListener(): mSkinTypeSelect="
				+ pages.skinType);
		// A new dialog is built on each click.
		final Dialog dialog = new Dialog(pages.context,
				R.style.CustomDialogTheme);

		// Views must be looked up after setContentView; before it, findViewById finds nothing.
		dialog.setContentView(R.layout.skin_type_dialog);

		((TextView) dialog.findViewById(R.id.skin_type_hint))
				.setText(R.string.s0_guide04_2_hint);

		skinType1Image = (ImageView) dialog.findViewById(R.id.skin_type1_image);
		skinType2Image = (ImageView) dialog.findViewById(R.id.skin_type2_image);
		skinType3Image = (ImageView) dialog.findViewById(R.id.skin_type3_image);
		skinType4Image = (ImageView) dialog.findViewById(R.id.skin_type4_image);
		skinType5Image = (ImageView) dialog.findViewById(R.id.skin_type5_image);
		skinType6Image = (ImageView) dialog.findViewById(R.id.skin_type6_image);

		// Shows the current skinType as selected when the dialog opens, before any tap.
		refreshSkinSelection();

		// Tile order maps to skinType 0 through 5: light, fair, medium, olive, brown, black.
		skinType1Image.setOnClickListener(new GuideSkinLightClickListener(this));
		skinType2Image.setOnClickListener(new GuideSkinFairClickListener(this));
		skinType3Image.setOnClickListener(new GuideSkinMediumClickListener(this));
		skinType4Image.setOnClickListener(new GuideSkinOliveClickListener(this));
		skinType5Image.setOnClickListener(new GuideSkinBrownClickListener(this));
		skinType6Image.setOnClickListener(new GuideSkinBlackClickListener(this));

		((TextView) dialog.findViewById(R.id.cancel))
				.setOnClickListener(new GuideSkinCancelClickListener(this,
						dialog));
		((TextView) dialog.findViewById(R.id.save))
				.setOnClickListener(new GuideSkinSaveClickListener(this,
						dialog));

		// Nothing waits on the dialog; onClick returns while the dialog stays open.
		dialog.show();
	}

	/**
	 * Requires onClick to have bound the images first. Resets all six to unselected, then
	 * highlights image skinType+1 for values 0 to 5. Any other value leaves none highlighted.
	 */
	final void refreshSkinSelection() {
		// Every image is reset first, so a previous highlight never stays beside the new one.
		skinType1Image.setImageResource(R.drawable.guide04_skin_light);
		skinType2Image.setImageResource(R.drawable.guide04_skin_fair);
		skinType3Image.setImageResource(R.drawable.guide04_skin_medium);
		skinType4Image.setImageResource(R.drawable.guide04_skin_olive);
		skinType5Image.setImageResource(R.drawable.guide04_skin_brown);
		skinType6Image.setImageResource(R.drawable.guide04_skin_black);

		// For example, skinType 3 leaves images 1, 2, 3, 5 and 6 plain and swaps image 4 to
		// guide04_skin_olive_sel.
		if (pages.skinType == 0) {
				skinType1Image.setImageResource(R.drawable.guide04_skin_light_sel);
		} else if (pages.skinType == 1) {
				skinType2Image.setImageResource(R.drawable.guide04_skin_fair_sel);
		} else if (pages.skinType == 2) {
				skinType3Image.setImageResource(R.drawable.guide04_skin_medium_sel);
		} else if (pages.skinType == 3) {
				skinType4Image.setImageResource(R.drawable.guide04_skin_olive_sel);
		} else if (pages.skinType == 4) {
				skinType5Image.setImageResource(R.drawable.guide04_skin_brown_sel);
		} else if (pages.skinType == 5) {
				skinType6Image.setImageResource(R.drawable.guide04_skin_black_sel);
		}
	}

}
