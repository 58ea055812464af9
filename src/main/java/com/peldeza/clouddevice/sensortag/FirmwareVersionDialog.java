/*
 * Shows a one-button dialog with a device's firmware version. onCreate reads the version string
 * from the fragment arguments. onCreateDialog inflates the layout, fills the version text if one
 * was given and routes the button's clicks to this fragment. onClick dismisses the dialog when
 * that button is pressed.
 */
package com.peldeza.clouddevice.sensortag;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldeza.clouddevice.R;

public class FirmwareVersionDialog extends DialogFragment implements
        View.OnClickListener {

    private static final String TAG = FirmwareVersionDialog.class.getSimpleName();

    private String firmwareVersion = null;
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Arguments must be set before the fragment is created, because they are used directly
        // here. Without the key, firmwareVersion stays null.
        firmwareVersion = arguments.getString("com.peldeza.bundle.version");

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LinearLayout v = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.bluetooth_updating_version, null);

        Button yesBtn = (Button) v.findViewById(R.id.bluetooth_low_battery_yes);
        yesBtn.setOnClickListener(this);

        TextView version = (TextView) v.findViewById(R.id.bluetooth_firmware_version);
        // With no version, the text view keeps whatever text the layout gives it.
        if (firmwareVersion != null) {
            version.setText(firmwareVersion);
        }
        dialog = (new AlertDialog.Builder(getActivity())).setView(v)
                .create();
        return dialog;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Only this button is handled; clicks from any other view fall through and do nothing.
            case R.id.bluetooth_low_battery_yes:
                dismiss();
                break;
            default:
                break;
        }
    }
}
