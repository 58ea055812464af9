/*
 * Dialog fragment that asks the user to name a newly paired device whose address arrives in its
 * arguments. Confirming a non-blank name with the start button does four things: it saves the
 * device under that name, clears the first-time-init flag in the "settings" preferences, opens the
 * main screen when the host is the user guide activity, and dismisses. connectPressed links
 * onClick to onDismiss. It is reset on every resume and set only for a confirmed name, so any
 * other dismissal while resumed removes every paired device from both the BLE service and the
 * repository. NameEditorActionListener reads the nameEdit field to hide the keyboard when the user
 * presses Done.
 */
package com.peldeza.clouddevice.sensortag;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.peldeza.clouddevice.CloudDeviceApplication;
import com.peldeza.clouddevice.R;
import com.peldeza.clouddevice.UserGuideActivity;
import com.peldeza.clouddevice.database.SensorDataRepository;

public class BluetoothNameDialog extends DialogFragment implements View.OnClickListener {
	private static final String TAG = BluetoothNameDialog.class.getSimpleName();
	private String address;

	@Override
	public void onClick(View view) {
		int id = view.getId();

		switch (id) {
			case R.id.bluetooth_guide_start: {
				String name = nameEdit.getText().toString().trim();
				// A blank or whitespace-only name is refused with a toast, and the dialog stays
				// open.
				if (name.equals("")) {
					Toast.makeText(getActivity(), R.string.s0_guide05_3_bluetooth_guide_name_not_set, Toast.LENGTH_SHORT).show();
				}
				else {
					// This must be set before dismiss() below, so that onDismiss sees a confirmed
					// name and keeps the pairing.
					connectPressed = true;
					SensorDataRepository.saveDevice(address, name);
					// Mode 0 is private mode, so only this app can read the "settings" file.
					preferences = getActivity().getSharedPreferences("settings", 0);
					SharedPreferences.Editor prefEditor = preferences.edit();
					prefEditor.putBoolean("first_time_init", false);
					// commit() writes synchronously, so the flag is stored before the main screen
					// is started.
					prefEditor.commit();
					Intent intent = new Intent();
					intent.setComponent(new ComponentName("com.peldeza.clouddevice", "com.peldeza.clouddevice.MainScreenActivity"));
					// Any other host gets no navigation, but the dialog still dismisses.
					if (getActivity() instanceof UserGuideActivity) {
						((UserGuideActivity)getActivity()).startActivity(intent);
					}

					dismiss();
				}
			}
			break;
			
			default:
				break;
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismissed without confirming a name: drop the pairing again. A dismiss while the fragment
		// is not resumed comes from its teardown (a rotation re-creates it), not from the user.
		if (!connectPressed && isResumed()) {
			BLEService.sendDeleteAll(CloudDeviceApplication.getInstance());
			SensorDataRepository.deleteAll();
		}
		super.onDismiss(dialog);
	}

	private AlertDialog dialog;
	/**
	 * Reset in onResume; it is true only between a confirmed name and the dismissal that follows
	 * it.
	 */
	private boolean connectPressed = false;
	private SharedPreferences preferences;
	EditText nameEdit;

	@Override
	public void onResume() {
        super.onResume();
        connectPressed = false;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The arguments must carry the address under this key before the fragment is created,
		// because getArguments() is used without a check.
		address = getArguments().getString("com.peldeza.bundle.address");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.bluetooth_guide_name_dialog, null);
		
		Button startButton = (Button)layout.findViewById(R.id.bluetooth_guide_start);
		startButton.setOnClickListener(this);
		
		nameEdit = (EditText)layout.findViewById(R.id.bluetooth_guide_name_value);
		// Places the cursor after any text the layout presets in the field.
		nameEdit.setSelection(nameEdit.getText().toString().length());
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

		dialog = dialogBuilder
		 .setView(layout)
		 .create();
		// Outside touches must not close it, because the user's dismiss without a confirmed name
		// deletes every paired device.
		dialog.setCanceledOnTouchOutside(false);
		
		nameEdit.setOnEditorActionListener(new NameEditorActionListener(this));
		return dialog;
		
	}

}
