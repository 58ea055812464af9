/*
 * Builds one user guide page from its "position" argument and, on the profile page, gathers
 * gender, skin type, name and email. onAttach must run before onCreateView, because it supplies
 * the preferences the profile page reads its starting values from. The gender listeners call
 * showProfileStep. The skin dialog writes skinType and posts message 0 so that updateDots redraws
 * the picture. The Create listener validates and saves everything, while the pairing page's search
 * button opens a profile dialog instead.
 */
package com.peldeza.clouddevice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the user guide: 0 to 2 are plain guide pages, 3 the profile page (gender first, then
 * skin type, name, email and Create) and 4 the pairing page.
 */
public class UserGuidePages extends Fragment {

	/** Name and email as last taken from the profile page. */
	static String userName;
	static String emailAddress;

	/** 0 male, 1 female. */
	int gender;
	/** 0 to 5, light to black. */
	int skinType;

	/**
	 * context and guideActivity are the same activity, both set in onAttach; both are null before
	 * it runs.
	 */
	Context context;
	Activity guideActivity;
	/**
	 * The same "settings" file the main screen uses, so values saved here appear there.
	 */
	SharedPreferences prefs;
	/**
	 * Created with the fragment; the skin dialog's Save posts message 0 to it.
	 */
	final Handler handler = new UserGuideHandler(this, (byte) 0);
	/**
	 * Null except on the profile page, so listeners that use these fields check for null.
	 */
	EditText userNameInput;
	EditText emailInput;
	/** Takes the focus after the email field. */
	View saveButton;

	private View genderStep;
	private View profileStep;
	private ImageView skinImage;
	private TextView skinText;

	/**
	 * Indexed by position for pages 0 to 2; positions 3 and 4 never reach it.
	 */
	private static final int[] GUIDE_TEXTS = { R.string.s0_guide01_text, R.string.s0_guide02_text,
			R.string.s0_guide03_text };
	/**
	 * SKIN_IMAGES and SKIN_NAMES are indexed by skinType, so both need six entries in the dialog's
	 * order: light, fair, medium, olive, brown, black.
	 */
	private static final int[] SKIN_IMAGES = { R.drawable.skin_light, R.drawable.skin_fair, R.drawable.skin_medium,
			R.drawable.skin_olive, R.drawable.skin_brown, R.drawable.skin_black };
	private static final int[] SKIN_NAMES = { R.string.s0_guide04_2_skin_type1, R.string.s0_guide04_2_skin_type2,
			R.string.s0_guide04_2_skin_type3, R.string.s0_guide04_2_skin_type4, R.string.s0_guide04_2_skin_type5,
			R.string.s0_guide04_2_skin_type6 };

	/**
	 * The page count already follows firstTime, so each position always gives the same page.
	 */
	static Fragment createPage(int position, boolean firstTime) {
		// Only position goes into the arguments, which the system keeps when it recreates the
		// fragment.
		UserGuidePages page = new UserGuidePages();
		Bundle arguments = new Bundle();
		arguments.putInt("position", position);
		page.setArguments(arguments);
		return page;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		guideActivity = activity;
		prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments are required; a page made without createPage has none, and getArguments
		// returns null.
		int position = getArguments().getInt("position");
		if (position == 3) {
			View view = inflater.inflate(R.layout.guide_profile, container, false);
			// Starting values come from the last saved profile and default to male and skin type
			// 0.
			gender = prefs.getInt("sextual", 0);
			skinType = prefs.getInt("skin_type", 0);
			genderStep = view.findViewById(R.id.guide_gender_step);
			profileStep = view.findViewById(R.id.guide_profile_step);
			skinImage = (ImageView) view.findViewById(R.id.skin_type_image);
			skinText = (TextView) view.findViewById(R.id.skin_type_txt);
			userNameInput = (EditText) view.findViewById(R.id.user_name);
			emailInput = (EditText) view.findViewById(R.id.email_address);
			saveButton = view.findViewById(R.id.btn_save);
			// With nothing saved, getString returns null, which leaves the field empty.
			userNameInput.setText(prefs.getString("user_name", null));
			emailInput.setText(prefs.getString("email_address", null));
			view.findViewById(R.id.male_button).setOnClickListener(new GuideMaleClickListener(this));
			view.findViewById(R.id.female_button).setOnClickListener(new GuideFemaleClickListener(this));
			view.findViewById(R.id.skin_type).setOnClickListener(new GuideSkinSelectClickListener(this));
			userNameInput.setOnEditorActionListener(new NextFieldEditorActionListener(this));
			emailInput.setOnEditorActionListener(new HideKeyboardEditorActionListener(this));
			saveButton.setOnClickListener(new GuideCreateProfileClickListener(this));
			// Shows the saved skin type before any dialog opens.
			showSkinType();
			return view;
		}
		if (position == 4) {
			View view = inflater.inflate(R.layout.guide_pairing, container, false);
			view.findViewById(R.id.guide_search_button).setOnClickListener(new ShowProfileDialogClickListener(this));
			return view;
		}
		// Positions 0 to 2 get the plain layout; any other position fails on GUIDE_TEXTS with
		// ArrayIndexOutOfBoundsException.
		View view = inflater.inflate(R.layout.guide_page, container, false);
		((TextView) view.findViewById(R.id.guide_text)).setText(GUIDE_TEXTS[position]);
		return view;
	}

	private void showSkinType() {
		// skinType must be 0 to 5; a saved value outside that range throws
		// ArrayIndexOutOfBoundsException here.
		skinImage.setImageResource(SKIN_IMAGES[skinType]);
		skinText.setText(SKIN_NAMES[skinType]);
	}

	/**
	 * Handler message 0, sent after the skin dialog's Save: redraws the dots and the skin type.
	 */
	static void updateDots(UserGuidePages pages) {
		((UserGuideActivity) pages.guideActivity).updateDots();
		// Reads skinType as the dialog tiles left it.
		pages.showSkinType();
	}

	/**
	 * Casts guideActivity, so the page must be attached to a UserGuideActivity.
	 */
	static void goToLastPage(UserGuidePages pages) {
		((UserGuideActivity) pages.guideActivity).goToLastPage();
	}

	/**
	 * After the gender choice the profile page shows its second step.
	 */
	static void showProfileStep(UserGuidePages pages) {
		// Assumes the profile layout; on other pages genderStep is null and this throws.
		pages.genderStep.setVisibility(View.GONE);
		pages.profileStep.setVisibility(View.VISIBLE);
	}

	static boolean isValidEmail(String email) {
		// Delegates to ProfileEditActivity, so the guide and the profile editor apply one rule.
		return ProfileEditActivity.isValidEmail(email);
	}
}
