/*
 * Hosts the pair-setting layout under a custom title bar, with the notification and settings
 * buttons hidden and the Bluetooth title shown.
 */
package com.peldeza.clouddevice.sensortag;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peldeza.clouddevice.R;

public class ScanActivity extends Activity {

	private ImageButton notificationButton;
	private ImageButton settingsButton;
	private TextView titleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, or the window rejects the feature request.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_pair_setting);
		
		// The title bar layout exists only after this call, so the titlebar views below can be
		// found only from here on.
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_bar);
		
		this.notificationButton = (ImageButton)this.findViewById(R.id.titlebar_notification);
        this.settingsButton = (ImageButton)this.findViewById(R.id.titlebar_settings);
        this.titleText = (TextView)this.findViewById(R.id.titlebar_title);

		this.notificationButton.setVisibility(View.GONE);
		this.settingsButton.setVisibility(View.GONE);
		this.titleText.setText(this.getString(R.string.s2_bluetooth));
	}
}
