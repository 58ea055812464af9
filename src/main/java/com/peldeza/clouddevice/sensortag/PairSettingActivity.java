/*
 * Shows the pair-setting layout under the shared custom title bar, hides the bar's notification
 * and settings buttons, and sets the title text.
 */
package com.peldeza.clouddevice.sensortag;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peldeza.clouddevice.R;

public class PairSettingActivity extends Activity {

    private ImageButton notificationButton;
    private ImageButton settingsButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and setFeatureInt
        // has to come after it, for the title_bar layout to apply.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_pair_setting);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
        this.notificationButton = ((ImageButton) findViewById(R.id.titlebar_notification));
        this.settingsButton = ((ImageButton) findViewById(R.id.titlebar_settings));
        this.titleView = ((TextView) findViewById(R.id.titlebar_title));

        this.notificationButton.setVisibility(View.GONE);
        this.settingsButton.setVisibility(View.GONE);
        this.titleView.setText(getString(R.string.s2_bluetooth));
    }
}
