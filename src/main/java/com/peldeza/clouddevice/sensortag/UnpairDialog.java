/*
 * onCreate reads the target address, and onCreateDialog wires the layout's cancel and yes buttons
 * to onClick. The yes branch runs its steps in order before dismissing: send the delete request,
 * choose the new current device from the stored list, then look up the id and delete its logs.
 * saveCurrentDevice stores the chosen device in the 'settings' SharedPreferences.
 */
package com.peldeza.clouddevice.sensortag;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.peldeza.clouddevice.R;
import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorDataRepository;
import com.peldeza.clouddevice.database.SensorSample;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Confirms removing the device whose address arrives under "com.peldeza.bundle.address". On yes
 * it removes the device, makes a neighbouring stored device current, and deletes the removed
 * device's logs.
 */
public class UnpairDialog extends DialogFragment implements View.OnClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = UnpairDialog.class.getSimpleName();

    private AlertDialog dialog;
    private String address;

    private SharedPreferences preferences;

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.bluetooth_unpair_cancel:
            dismiss();
            break;
        case R.id.bluetooth_unpair_yes:

            BLEService.sendDeleteDevice(this.getActivity(), address);

            List devices = SensorDataRepository.getAllDeviceItems();
            // With exactly one stored device there is no neighbour left, so the current-device
            // cache is cleared through id 0.
            if (devices.size() != 1) {
                // If the address is missing from the list, deviceIndex stays 0 and the entry at
                // index 1 becomes current.
                int deviceIndex = 0;

                for (int i = 0; i < devices.size(); i++) {
                    DeviceSettings deviceInfo = (DeviceSettings)devices.get(i);
                    if (address.equals(deviceInfo.getAddress())) {
                        deviceIndex = i;
                        break;
                    }
                }

                // Picks the previous entry, or the next one when the removed device is first. With
                // [A, B, C], removing A or C makes B current, and removing B makes A current.
                if (deviceIndex - 1 < 0)
                    saveCurrentDevice(((DeviceSettings)devices.get(deviceIndex + 1)).getId());
                else
                    saveCurrentDevice(((DeviceSettings)devices.get(deviceIndex - 1)).getId());
            } else
                saveCurrentDevice(0);

            // Logs are removed only when the address still resolves to a positive id; an id of 0
            // or less skips the step.
            final int id = SensorDataRepository.getDeviceIdByAddress(address);
            if (id > 0)
                SensorDataRepository.deleteDeviceLogs(id);

            dismiss();

            break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = this.getArguments();
        // Read once here; the yes branch compares every stored address against it.
        address = args.getString("com.peldeza.bundle.address");
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final LayoutInflater vi = LayoutInflater.from(this.getActivity());
        final LinearLayout layout =
            (LinearLayout)vi.inflate(R.layout.bluetooth_unpair_dialog, null);

        final Button cancelBtn = (Button)layout.findViewById(R.id.bluetooth_unpair_cancel);
        cancelBtn.setOnClickListener(this);
        final Button yesBtn = (Button)layout.findViewById(R.id.bluetooth_unpair_yes);
        yesBtn.setOnClickListener(this);

        dialog = new AlertDialog.Builder(this.getActivity()).setView(layout).create();

        return dialog;
    }

    /**
     * Rewrites the current-device keys. Id 0 zeroes the numbers and removes the update time. Any
     * other id copies that device's latest sample and formats its time as yyyy/MM/dd HH:mm:ss in
     * the default locale.
     */
    private void saveCurrentDevice(final int deviceId) {
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = this.getActivity().getSharedPreferences("settings", 0);
        SharedPreferences.Editor editor = preferences.edit();

        if (deviceId == 0) {
            editor.putInt("current_device_id", 0);
            editor.putInt("current_device_humidity", 0);
            editor.putInt("current_device_humidity", 0);
            editor.putInt("current_device_temperature", 0);
            editor.putFloat("current_device_temperature_float", 0);
            editor.putInt("current_device_uv", 0);
            // A null value makes the editor remove the key on commit.
            editor.putString("current_device_update_time", null);
            // commit writes synchronously on the calling thread, here the UI thread handling the
            // click.
            editor.commit();
        } else {
            final SensorSample weather = SensorDataRepository.getCurrentWeather(deviceId);
            final SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            // getDateTime is read as epoch milliseconds, as the Date constructor expects.
            final String time = sdf.format(new Date(weather.getDateTime()));

            editor.putInt("current_device_id", deviceId);
            // The int keys truncate toward zero, e.g. 23.7 becomes 23, while the float key keeps
            // the full temperature.
            editor.putInt("current_device_humidity", (int)weather.getHumidity());
            editor.putInt("current_device_humidity", (int)weather.getHumidity());
            editor.putInt("current_device_temperature", (int)weather.getTemperature());
            editor.putFloat("current_device_temperature_float", weather.getTemperature());
            editor.putInt("current_device_uv", weather.getUvLevel());
            editor.putInt("current_device_uv", weather.getUvLevel());
            editor.putString("current_device_update_time", time);
            editor.commit();
        }
    }

}
