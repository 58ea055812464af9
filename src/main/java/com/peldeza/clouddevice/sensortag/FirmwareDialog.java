/*
 * Builds the prompt from a custom layout in onCreateDialog and routes both of its buttons to
 * onClick. The address and version come from arguments read in onCreate, so setArguments must be
 * called before the dialog is shown. Only the yes branch calls the listener, which has to be set
 * with setListener beforehand.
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

/**
 * Asks whether to update firmware. It shows the "com.peldeza.bundle.version" text, and yes passes
 * the "com.peldeza.bundle.address" value to the listener.
 */
public class FirmwareDialog extends DialogFragment implements View.OnClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = FirmwareDialog.class.getSimpleName();

    private AlertDialog dialog;
    private String address;
    private String version;
    private FwUpdateListener listener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when no bundle was set, and the getString calls below then
        // throw.
        final Bundle arguments = this.getArguments();
        address = arguments.getString("com.peldeza.bundle.address");
        version = arguments.getString("com.peldeza.bundle.version");
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final LayoutInflater vi = LayoutInflater.from(this.getActivity());
        final LinearLayout layout =
            (LinearLayout)vi.inflate(R.layout.bluetooth_update_dialog, null);
        final TextView info = (TextView)layout.findViewById(R.id.bluetooth_update_info);
        info.setText(version);

        final Button cancelBtn = (Button)layout.findViewById(R.id.bluetooth_update_later);
        cancelBtn.setOnClickListener(this);
        final Button yesBtn = (Button)layout.findViewById(R.id.bluetooth_update_yes);
        yesBtn.setOnClickListener(this);

        // The builder gets no title or buttons, so both choices come only from the inflated
        // layout.
        dialog = new AlertDialog.Builder(this.getActivity()).setView(layout).create();

        return dialog;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.bluetooth_update_yes:
            listener.onUpdateConfirmed(address);
            // The listener runs before dismiss, so it is called while the dialog is still showing.
            dismiss();
            break;
        case R.id.bluetooth_update_later:
            dismiss();
            break;
        }
    }

    @Override
    public void onPause() {
        // Dismissing on pause closes the prompt without calling the listener, so leaving the
        // screen has the same outcome as choosing later.
        this.dismiss();
        super.onPause();
    }

    public final void setListener(final FwUpdateListener listener) {
        this.listener = listener;
    }
}
