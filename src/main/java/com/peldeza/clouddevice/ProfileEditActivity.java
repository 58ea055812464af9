/*
 * Edits the user profile: gender, skin type, user name and email address. Listener objects built
 * when the activity is constructed are attached to the buttons and text fields in onCreate. Each
 * resume copies the saved values from the "settings" preferences into static fields, and
 * refreshView pushes those fields into the views. Because the four values are static, they are
 * shared by every instance of this screen and by any class in the package that reads them, and
 * they persist until the process ends. isValidEmail is a standalone check that needs no instance.
 */
package com.peldeza.clouddevice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ProfileEditActivity extends Activity {
	
	 /**
	  * Field initializers run in the constructor, before onCreate, so these listeners get the
	  * activity before any view exists; they are attached only after the views are found.
	  */
	 private View.OnClickListener maleListener = new MaleClickListener(ProfileEditActivity.this);
    private View.OnClickListener femaleListener = new FemaleClickListener(ProfileEditActivity.this);
    private View.OnClickListener skinTypeListener = new SkinTypeDialogListener(ProfileEditActivity.this);
     
    View.OnClickListener saveListener = new CreateProfileClickListener(this);

    private ImageView maleButton;
    private ImageView femaleButton;
    private ImageView skinTypeImage;
    private TextView skinTypeText;
    /**
     * refreshView maps gender 0 to the male button being chosen and every other value to the
     * female button.
     */
    static int gender;
    /**
     * Only values 0 to 5 select an image and text in refreshView; any other value leaves the skin
     * type image and text as they were.
     */
    static int skinType;
    EditText userNameEdit;
    EditText emailEdit;
    static String userName;
    static String email;
    TextView saveButton;

    /**
     * Stays null until onCreate runs, which is why onResume checks it before reading.
     */
    SharedPreferences prefs = null;

    private static boolean debugLog = true;
    final Handler handler = new ProfileHandler(this, (byte) 0);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; after the content is set, the
		// call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE) ;
		setContentView(R.layout.activity_profile_edit);
		
		skinTypeImage = (ImageView) findViewById(R.id.skin_type_image);

        userNameEdit = (EditText) findViewById(R.id.user_name);

        emailEdit = (EditText) findViewById(R.id.email_address);

        // The field is typed TextView, and a Button is one, so the cast result fits it.
        saveButton = (Button) findViewById(R.id.btn_save);

        maleButton = (ImageView) findViewById(R.id.male_button);

        femaleButton = (ImageView) findViewById(R.id.female_button);

        skinTypeText = (TextView) findViewById(R.id.skin_type_txt);

        maleButton.setOnClickListener(maleListener);

        femaleButton.setOnClickListener(femaleListener);

        skinTypeImage.setOnClickListener(skinTypeListener);

        saveButton.setOnClickListener(saveListener);

        //Get the preferences.
        prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);

        userNameEdit.setOnEditorActionListener(new FocusEditorActionListener(this));
        emailEdit.setOnEditorActionListener(new SubmitEditorActionListener(this));
        
	}
	
	@Override
    public void onResume() {
        super.onResume();
        if(debugLog) {
        	Log.v("ProfileEditActivity", "onResume()");
        }
        // onCreate always runs before the first onResume, so prefs is normally set here; if it
        // were null, the static values from an earlier instance would be shown unchanged.
        if(prefs != null) {
            // Defaults when a key is absent: gender 0 (male), skin type 1 (fair), and null name
            // and email, which refreshView leaves out so the fields keep their current text.
            gender = prefs.getInt("sextual", 0);
            skinType = prefs.getInt("skin_type", 1);
            userName = prefs.getString("user_name", null);
            email = prefs.getString("email_address", null);
        }
        refreshView();
    }
	
	/**
	 * Each view is null-checked, so a call before onCreate has found the views just skips them.
	 * Example: skinType 3 shows the olive image, sets the text colour to white and sets the fourth
	 * skin type string.
	 */
	final void refreshView() {
		if (gender == 0) {
	        	 if(maleButton != null) {
	        		 maleButton.setImageResource(R.drawable.male_button_chosen);
	        	 }
	        	 if(femaleButton != null) {
	        		 femaleButton.setImageResource(R.drawable.female_button_unchosen);
	        	 }
	         }
	         else {
	        	  if(maleButton != null) {
	        		  maleButton.setImageResource(R.drawable.male_button_unchosen);
	        	  }
	        	  if(femaleButton != null) {
	        		  femaleButton.setImageResource(R.drawable.female_button_chosen);
	        	  }
	         }
	         if (skinType == 0) {
	        	 if(skinTypeImage != null) {
	        		 skinTypeImage.setImageResource(R.drawable.skin_light);
	        	 }
	        	 if(skinTypeText != null) {
	        		 // Skin types 0 to 2 use grey text (#727171) and types 3 to 5 use white text
	        		 // (#FFFFFF).
	        		 skinTypeText.setTextColor(Color.parseColor("#727171"));
	         	}
	        	 if(skinTypeText != null) {
	        		skinTypeText.setText(R.string.s0_guide04_2_skin_type1); 
	        	 }
	         } else if (skinType == 1) {
	        	 if(skinTypeImage != null) {
	        		 skinTypeImage.setImageResource(R.drawable.skin_fair);
	        	 }
	        	 if(skinTypeText != null) {
	        		 skinTypeText.setTextColor(Color.parseColor("#727171"));
	        	 }
	        	 if(skinTypeText != null) {
	        		skinTypeText.setText(R.string.s0_guide04_2_skin_type2);
	        	 }
	         } else if (skinType == 2) {
	        	 if(skinTypeImage != null) {
		          skinTypeImage.setImageResource(R.drawable.skin_medium);
		          }
		          if(skinTypeText != null) 
		          {
		        	  skinTypeText.setTextColor(Color.parseColor("#727171"));
		          }
		          if(skinTypeText != null) 
		          {
		          skinTypeText.setText(R.string.s0_guide04_2_skin_type3);
		          }
	         } else if (skinType == 3) {
		         if(skinTypeImage != null) {
		           skinTypeImage.setImageResource(R.drawable.skin_olive);
		         }
		         if(skinTypeText != null) {
		        	 skinTypeText.setTextColor(Color.parseColor("#FFFFFF"));
		         }
		         if(skinTypeText != null) {
		         skinTypeText.setText(R.string.s0_guide04_2_skin_type4);
		         }
	         } else if (skinType == 4) {
		          if(skinTypeImage != null) {
		        	  skinTypeImage.setImageResource(R.drawable.skin_brown);
		          }
		          if(skinTypeText != null) {
		        	  skinTypeText.setTextColor(Color.parseColor("#FFFFFF"));
		          }
		          if(skinTypeText != null) {
		          skinTypeText.setText(R.string.s0_guide04_2_skin_type5);
		          }
	         } else if (skinType == 5) {
		          if(skinTypeImage != null) {
		        	  skinTypeImage.setImageResource(R.drawable.skin_black);
		          }
		          if(skinTypeText != null) {
		        	  skinTypeText.setTextColor(Color.parseColor("#FFFFFF"));
		          }
		          if(skinTypeText != null) {
		          skinTypeText.setText(R.string.s0_guide04_2_skin_type6);
		          }
	         }
	         // A null name or email leaves the field's existing text in place instead of clearing
	         // it.
	         if(userName != null) {
	        	 if (userNameEdit != null) {
	        		 userNameEdit.setText(userName);
	        	 }
	         }
	         if (email != null) {
	        	 if (emailEdit != null) {
	        		 emailEdit.setText(email);
	        	 }
	         }
	}
	
	public static final boolean isValidEmail(CharSequence target) {
	    return target != null && !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
