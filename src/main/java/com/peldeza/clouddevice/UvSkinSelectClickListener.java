/*
 * Opens the skin-type dialog for the UV detect fragment and keeps its six skin images in step with
 * the static FragmentUVDetect.mSkinValue. onClick builds the dialog, looks up the images, draws
 * the current choice and wires one listener to each image, plus cancel and save. Each image
 * listener writes its own value to the static field and then calls back into refreshSkinImages, so
 * that one field is both the stored selection and what the dialog shows. Save passes the choice on
 * by messaging the fragment's handler, and cancel only closes the dialog.
 */
package com.peldeza.clouddevice;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Builds a new skin-type dialog on every click; the six image fields always point at the latest
 * dialog's views.
 */
final class UvSkinSelectClickListener implements View.OnClickListener {
	/**
	 * The owning fragment. Its mActivity hosts the dialog, and its handler receives the save
	 * message.
	 */
	final FragmentUVDetect detect;
	
	ImageView skin1Image, skin2Image, skin3Image, skin4Image, skin5Image, skin6Image;

    UvSkinSelectClickListener(FragmentUVDetect detect) {
            super();
            this.detect = detect;
            return;
    }

	@Override
	public final void onClick(final View view) {
		Log.v("FragmentUVDetect", "mSkinSelClickListener(): mSkinValue=" + FragmentUVDetect.mSkinValue);
		final Dialog dialog = new Dialog(this.detect.mActivity, R.style.CustomDialogTheme);
		dialog.setContentView(R.layout.skin_type_dialog);
		
		((TextView) dialog.findViewById(R.id.skin_type_hint)).setText(R.string.s3_4_skin_hint);
				
		this.skin1Image = (ImageView) dialog.findViewById(R.id.skin_type1_image);
		this.skin2Image = (ImageView) dialog.findViewById(R.id.skin_type2_image);
		this.skin3Image = (ImageView) dialog.findViewById(R.id.skin_type3_image);
		this.skin4Image = (ImageView) dialog.findViewById(R.id.skin_type4_image);
		this.skin5Image = (ImageView) dialog.findViewById(R.id.skin_type5_image);
		this.skin6Image = (ImageView) dialog.findViewById(R.id.skin_type6_image);
		// Drawn before any tap, so the dialog opens with the stored skin already highlighted. For
		// example, a value of 3 shows the olive image selected.
		refreshSkinImages();
		// Tapping the first two images writes mSkinValue at once, before save or cancel is
		// pressed.
		this.skin1Image.setOnClickListener(new UvSkinLightClickListener(this));
		this.skin2Image.setOnClickListener(new UvSkinFairClickListener(this));
		// The other four images behave the same way with values 2 to 5. Each calls
		// refreshSkinImages on this listener, which is why the images are kept in fields rather
		// than locals.
		this.skin3Image.setOnClickListener(new UvSkinMediumClickListener(this));
		this.skin4Image.setOnClickListener(new UvSkinOliveClickListener(this));
		this.skin5Image.setOnClickListener(new UvSkinBrownClickListener(this));
		this.skin6Image.setOnClickListener(new UvSkinBlackClickListener(this));
		((TextView) dialog.findViewById(R.id.cancel)).setOnClickListener(new UvSkinCancelClickListener(this, dialog));
		((TextView) dialog.findViewById(R.id.save)).setOnClickListener(new UvSkinSaveClickListener(this, dialog));
		// The dialog is held only in this local and by the cancel and save listeners, which need
		// it to dismiss it.
		dialog.show();
	}

	/**
	 * Must run only after onClick has looked up the images, or the fields are still null.
	 */
	final void refreshSkinImages() {
		// All six are reset to unselected first, so the previously marked skin loses its
		// highlight.
		this.skin1Image.setImageResource(R.drawable.guide04_skin_light);
		this.skin2Image.setImageResource(R.drawable.guide04_skin_fair);
		this.skin3Image.setImageResource(R.drawable.guide04_skin_medium);
		this.skin4Image.setImageResource(R.drawable.guide04_skin_olive);
		this.skin5Image.setImageResource(R.drawable.guide04_skin_brown);
		this.skin6Image.setImageResource(R.drawable.guide04_skin_black);
		
		// Values 0 to 5 map to light, fair, medium, olive, brown, black; any other value leaves
		// none marked.
		if (FragmentUVDetect.mSkinValue == 0) {
			this.skin1Image.setImageResource(R.drawable.guide04_skin_light_sel);
		} else if (FragmentUVDetect.mSkinValue == 1) {
			this.skin2Image.setImageResource(R.drawable.guide04_skin_fair_sel);
		} else if (FragmentUVDetect.mSkinValue == 2) {
			this.skin3Image.setImageResource(R.drawable.guide04_skin_medium_sel);
		} else if (FragmentUVDetect.mSkinValue == 3) {
			this.skin4Image.setImageResource(R.drawable.guide04_skin_olive_sel);
		} else if (FragmentUVDetect.mSkinValue == 4) {
			this.skin5Image.setImageResource(R.drawable.guide04_skin_brown_sel);
		} else if (FragmentUVDetect.mSkinValue == 5) {
			this.skin6Image.setImageResource(R.drawable.guide04_skin_black_sel);
		}
		return;
	}
}
