/*
 * onCreate reads the image, pauses BLEService's scan, builds an FwUpdateCallback from the handler,
 * the image and the image version, and connects. handleMessage turns messages 0 to 3 into screen
 * updates: progress, finished, failed and low battery. onDestroy closes the connection and
 * restarts scanning whether or not the update ran.
 */
package com.peldeza.clouddevice.sensortag.oad;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldeza.clouddevice.CloudDeviceApplication;
import com.peldeza.clouddevice.R;
import com.peldeza.clouddevice.sensortag.BLEService;
import com.peldeza.clouddevice.sensortag.FirmwareVersionDialog;
import com.peldeza.clouddevice.sensortag.LowBatteryDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sends the firmware image shipped in the assets ("SensorTag?_1_0_<n>.bin") to the tag whose
 * address comes in "com.peldeza.bundle.address", over its own connection (FwUpdateCallback), and
 * shows the progress. Like SearchActivity it stops BLEService's scan while it runs and hands
 * scanning back when it closes, so the service reconnects the restarted tag and reads its new
 * version. Result: RESULT_OK once the whole image was sent.
 */
public class FwUpdateActivity extends Activity implements Handler.Callback {
	static final String TAG = FwUpdateActivity.class.getSimpleName();

	private ProgressBar progressBar;
	private TextView statusText;
	private BluetoothGatt gatt;
	private String version;
	private int imageVersion;

	/**
	 * Created on the main thread with this activity as its callback, so handleMessage runs on that
	 * thread and can update the views.
	 */
	Handler handler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fwupdate_activity);
		progressBar = (ProgressBar) findViewById(R.id.fwupdate_progress);
		statusText = (TextView) findViewById(R.id.fwupdate_status);

		final byte[] image = readImage();
		// With no image, the failure text stays up, the scan keeps running and no connection is
		// made. onDestroy still calls startScan.
		if (image == null) {
			statusText.setText(R.string.fwupdate_failed);
			return;
		}
		if (BLEService.getInstance() != null) {
			BLEService.getInstance().scheduleStopScan(false);
		}
		final FwUpdateCallback callback = new FwUpdateCallback(handler, image, imageVersion);
		// The bar's maximum is the block count, so the arg1 of message 0 is read on that same
		// scale.
		progressBar.setMax(callback.blockCount);
		statusText.setText(R.string.fwupdate_connecting);
		final String address = getIntent().getStringExtra("com.peldeza.bundle.address");
		// autoConnect is false, so this is a direct connection attempt rather than a background
		// one.
		gatt = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()
				.getRemoteDevice(address).connectGatt(this, false, callback);
	}

	@Override
	protected void onDestroy() {
		if (gatt != null) {
			gatt.close();
		}
		// Runs even when the update never started, so scanning is always handed back to
		// BLEService.
		BLEService.startScan(CloudDeviceApplication.getInstance());
		super.onDestroy();
	}

	/**
	 * The first "SensorTag*.bin" asset, named as SensorTagController reads it: the fourth "_"
	 * token is the image version.
	 */
	private byte[] readImage() {
		try {
			for (String name : getAssets().list("")) {
				if (name.startsWith("SensorTag") && name.endsWith(".bin")) {
					// For example, "SensorTagA_1_0_12.bin" splits into SensorTagA, 1, 0 and 12,
					// giving version "1.0.12" and imageVersion 12. A name with fewer than four
					// tokens, or a non-numeric fourth token, throws an exception that the
					// IOException catch does not handle.
					final String[] tokens = name.substring(0, name.indexOf(".bin")).split("_");
					version = tokens[1] + "." + tokens[2] + "." + tokens[3];
					imageVersion = Integer.parseInt(tokens[3]);
					final InputStream in = getAssets().open(name);
					final ByteArrayOutputStream out = new ByteArrayOutputStream();
					final byte[] buffer = new byte[1024];
					for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
						out.write(buffer, 0, n);
					}
					in.close();
					return out.toByteArray();
				}
			}
		} catch (IOException e) {
		}
		return null;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			progressBar.setProgress(msg.arg1);
			statusText.setText(R.string.fwupdate_sending);
			break;
		case 1: {
			progressBar.setProgress(progressBar.getMax());
			statusText.setText(R.string.fwupdate_finished);
			// Set only on success, so in every other case the caller gets the default
			// RESULT_CANCELED.
			setResult(RESULT_OK);
			final FirmwareVersionDialog dialog = new FirmwareVersionDialog();
			final Bundle args = new Bundle();
			args.putString("com.peldeza.bundle.version", version);
			dialog.setArguments(args);
			dialog.show(getFragmentManager(), null);
			break;
		}
		case 2:
			statusText.setText(R.string.fwupdate_failed);
			break;
		case 3:
			statusText.setText(R.string.fwupdate_low_battery);
			new LowBatteryDialog().show(getFragmentManager(), null);
			break;
		}
		// Unknown message codes are also reported as handled.
		return true;
	}
}
