/*
 * Shows the pairing layout without a title bar; the window feature is requested before the content
 * view is set, as Android requires.
 */
package com.peldeza.clouddevice;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class PairActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE) ;
		setContentView(R.layout.activity_pair);
	}
	
}
