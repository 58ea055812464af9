/*
 * Shows a low-battery notice from a custom layout whose single yes button only dismisses it. It
 * takes no arguments and reports nothing back, so callers just show it.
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

import com.peldeza.clouddevice.R;

public class LowBatteryDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = LowBatteryDialog.class.getSimpleName();

    private AlertDialog dialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final LayoutInflater vi = LayoutInflater.from(this.getActivity());
        final LinearLayout layout =
            (LinearLayout)vi.inflate(R.layout.bluetooth_updating_low_battery, null);

        final Button yesBtn = (Button)layout.findViewById(R.id.bluetooth_low_battery_yes);
        // Only this button is wired to onClick; the builder below adds no buttons of its own.
        yesBtn.setOnClickListener(this);

        dialog = new AlertDialog.Builder(this.getActivity()).setView(layout).create();

        return dialog;
    }

    @Override
    public void onClick(final View v) {
        // Clicks from any other view id fall through the switch and do nothing.
        switch (v.getId()) {
        case R.id.bluetooth_low_battery_yes:
            dismiss();
            break;
        }
    }

}
