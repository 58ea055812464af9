/*
 * Edits one device's reminder settings: three toggles (temperature, UV, humidity) and a
 * RangeSlider of bounds for each. onCreate takes the device id from the intent and loads the
 * device from SensorDataRepository. It converts the stored temperature bounds into the unit chosen
 * in the "settings" preferences and places each slider in its container. The right title button
 * writes every value back, records the display unit as the device's temperature format, starts
 * NotificationService and closes the screen. The left button closes it without saving. onDestroy
 * empties the containers and releases the sliders.
 */
package com.peldeza.clouddevice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorDataRepository;
import com.peldeza.clouddevice.notification.NotificationService;
import com.peldeza.clouddevice.widget.RangeSlider;

public class RemindingSetupActivity extends Activity implements View.OnClickListener {

    /** Device id. */
    private int deviceId;

    /** Switch for reminding session. */
    private ToggleButton tempSwitch;

    /** Switch for reminding session. */
    private ToggleButton uviSwitch;

    /** Switch for reminding session. */
    private ToggleButton humiditySwitch;

    /** Layout for temp range. */
    private ViewGroup tempContainer;

    /** Layout for uvi range. */
    private ViewGroup uviContainer;

    /** Layout for humidity range. */
    private ViewGroup humidityContainer;

    /** Integer Range SeekBar for Temp. */
    private RangeSlider tempRange;

    /** Integer Range SeekBar for UVI. */
    private RangeSlider uviRange;

    /** Integer Range SeekBar for Humidity. */
    private RangeSlider humidityRange;

    /** 現在溫度單位. */
    private boolean useCelsius;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Every early exit below still calls super.onCreate before finish, because an Activity
        // must always pass through super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean tempFormat;
        Intent intent = getIntent();
        // deviceId is assigned inside the condition, and -1 marks a missing extra. An id of 0
        // passes this check, but onClick then saves nothing for it.
        if (intent == null || (deviceId = intent.getIntExtra("deviceId", -1)) == -1) {
            Log.v("RemindingSetupActivity", "Device not found");
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        DeviceSettings whichDeviceInDB;
        // Only IllegalAccessError is caught. In that case the screen closes as above and no layout
        // is set.
        try {
            whichDeviceInDB = SensorDataRepository.getDeviceItem(deviceId);
        } catch (IllegalAccessError e) {
            Log.v("RemindingSetupActivity", " Can't find device");
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // true means the stored bounds are in Celsius, as the conversions below show: with Celsius
        // on screen, only Fahrenheit-stored bounds are converted.
        tempFormat = whichDeviceInDB.isTempFormat();

        setContentView(R.layout.activity_reminding_setup);

        tempSwitch = (ToggleButton) findViewById(R.id.switch_reminding_session_temp);
        uviSwitch = (ToggleButton) findViewById(R.id.switch_reminding_session_uv);
        humiditySwitch = (ToggleButton) findViewById(R.id.switch_reminding_session_humidity);

        // Clearing all three label texts leaves the toggles showing no text in either state.
        clearToggleLabels(tempSwitch);
        clearToggleLabels(uviSwitch);
        clearToggleLabels(humiditySwitch);

        tempSwitch.setChecked(whichDeviceInDB.isTempWarning());
        uviSwitch.setChecked(whichDeviceInDB.isUvWarning());
        humiditySwitch.setChecked(whichDeviceInDB.isHumWarning());

        ((TextView) findViewById(R.id.fancyCustomTitleTextView_title))
                .setText(R.string.s2_2_2_reminding_setup_detail_title);
        findViewById(R.id.fancyCustomTitleTextView_detail).setVisibility(View.GONE);
        findViewById(R.id.btn_fancyCustomTitleTextView_left).setOnClickListener(this);
        findViewById(R.id.btn_fancyCustomTitleTextView_right).setOnClickListener(this);

        // 目前顯示單位.
        SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The display unit defaults to Celsius when the preference has never been written.
        useCelsius = settings.getBoolean("settings_temperature", true);
        TextView textview_reminding_session_temp = (TextView) findViewById(R.id.textview_reminding_session_temp);
        textview_reminding_session_temp.setText(getString(
                R.string.s2_2_2_reminding_setup_session_temp, getString(useCelsius ? R.string.s3_reminder_celsius
                        : R.string.s3_reminder_fahrenheit)));
        tempContainer = (ViewGroup) findViewById(R.id.rangeseekbar_temp);
        // The two ranges cover the same span: -40 is the same in both scales, and 60 °C is 60 × 9
        // / 5 + 32 = 140 °F.
        tempRange = new RangeSlider(useCelsius ? -40 : -40, useCelsius ? 60 : 140, this);
        // The nested conditions pick one of four cases per bound. Display and storage units that
        // match pass the bound through unchanged. Celsius display with Fahrenheit storage uses
        // fahrenheitToCelsius. Fahrenheit display with Celsius storage uses celsiusToFahrenheit.
        attachRangeSlider(tempContainer, tempRange, useCelsius ? tempFormat ? whichDeviceInDB
                .getTempWarningLowerBound() : ReminderAdapter.fahrenheitToCelsius(whichDeviceInDB.getTempWarningLowerBound())
                : tempFormat ? ReminderAdapter.celsiusToFahrenheit(whichDeviceInDB.getTempWarningLowerBound())
                        : whichDeviceInDB.getTempWarningLowerBound(), useCelsius ? tempFormat ? whichDeviceInDB
                .getTempWarningUpperBound() : ReminderAdapter.fahrenheitToCelsius(whichDeviceInDB.getTempWarningUpperBound())
                : tempFormat ? ReminderAdapter.celsiusToFahrenheit(whichDeviceInDB.getTempWarningUpperBound())
                        : whichDeviceInDB.getTempWarningUpperBound());
        uviContainer = (ViewGroup) (findViewById(R.id.rangeseekbar_uvi));
        // UV bounds span 0 to 11 and humidity bounds span 0 to 100; both are used as stored, with
        // no conversion.
        uviRange = new RangeSlider(0, 11, this);
        attachRangeSlider(uviContainer, uviRange, whichDeviceInDB.getUvWarningLowerBound(),
                whichDeviceInDB.getUvWarningUpperBound());
        humidityContainer = (ViewGroup) (findViewById(R.id.rangeseekbar_hum));
        humidityRange = new RangeSlider(0, 100, this);
        attachRangeSlider(humidityContainer, humidityRange, whichDeviceInDB.getHumWarningLowerBound(),
                whichDeviceInDB.getHumWarningUpperBound());

        // super.onCreate is reached last on the success path, after the layout and sliders are in
        // place.
        super.onCreate(savedInstanceState);
    }

    /**
     * Passing null to all three setters removes the current text as well as the on and off labels.
     */
    private static void clearToggleLabels(final ToggleButton toggle) {
        toggle.setText(null);
        toggle.setTextOn(null);
        toggle.setTextOff(null);
    }

    /**
     * Sets the selection before adding the slider to its container.
     */
    private static void attachRangeSlider(final ViewGroup groupView, final RangeSlider rangeView, final int minValue,
            final int maxValue) {
        // The selection is set before the slider is added to the layout, so it is never shown with
        // its default selection.
        rangeView.setSelectedMinValue(Integer.valueOf(minValue));
        rangeView.setSelectedMaxValue(Integer.valueOf(maxValue));
        groupView.addView(rangeView);
    }

    @Override
    protected void onDestroy() {
        // Each field is null-checked because onCreate may have finished early, before any
        // container or slider was created.
        if (null != tempContainer) {
            tempContainer.removeAllViews();
            tempContainer = null;
        }
        if (null != tempRange) {
            tempRange.release();
            tempRange = null;
        }
        if (null != uviContainer) {
            uviContainer.removeAllViews();
            uviContainer = null;
        }
        if (null != uviRange) {
            uviRange.release();
            uviRange = null;
        }
        if (null != humidityContainer) {
            humidityContainer.removeAllViews();
            humidityContainer = null;
        }
        if (null != humidityRange) {
            humidityRange.release();
            humidityRange = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(final View button) {
        // The left title button is cancel, and the right one is save; both end by closing the
        // screen.
        switch (button.getId()) {
            case R.id.btn_fancyCustomTitleTextView_left:
                finish();
                break;
            case R.id.btn_fancyCustomTitleTextView_right:
                // With an id of 0, nothing is written, but the screen still closes.
                if (deviceId != 0) {
                    boolean tempStatus = tempSwitch.isChecked();
                    boolean humidityStatus = humiditySwitch.isChecked();
                    boolean uvStatus = uviSwitch.isChecked();
                    // The slider values are in the display unit. setTempFormat below stores that
                    // same unit, so the next load finds matching units and shows the bounds
                    // unchanged.
                    int tempL = tempRange.getSelectedMinValue().intValue();
                    int tempH = tempRange.getSelectedMaxValue().intValue();
                    int uviL = uviRange.getSelectedMinValue().intValue();
                    int uviH = uviRange.getSelectedMaxValue().intValue();
                    int humL = humidityRange.getSelectedMinValue().intValue();
                    int humH = humidityRange.getSelectedMaxValue().intValue();

                    SensorDataRepository.setTempWarning(deviceId, tempStatus);
                    SensorDataRepository.setHumWarning(deviceId, humidityStatus);
                    SensorDataRepository.setUvWarning(deviceId, uvStatus);
                    SensorDataRepository.setTempBounds(deviceId, tempL, tempH);
                    SensorDataRepository.setTempFormat(deviceId, useCelsius);
                    SensorDataRepository.setHumBounds(deviceId, humL, humH);
                    SensorDataRepository.setUvBounds(deviceId, uviL, uviH);
                    // The service is started only after all the settings above have been written.
                    NotificationService.startSensorService(this);
                    Toast.makeText(this, getString(R.string.s2_2_2_reminding_setup_session_saved), Toast.LENGTH_SHORT)
                            .show();
                }
                finish();
                break;
            default:
                break;
        }
    }

}
