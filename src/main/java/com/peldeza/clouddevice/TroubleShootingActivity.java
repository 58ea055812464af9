/*
 * Troubleshooting screen. It takes a device address from the launching intent and listens for
 * Bluetooth adapter state changes through a BluetoothStateReceiver for as long as it exists. It
 * can close in four ways: a click on the transparent layout, the back key, finishActivity, or
 * scheduleFinish, which posts a finish task through the handler. All of them go through the
 * overridden finish, which returns result code 9005 with "result" set to true.
 */
package com.peldeza.clouddevice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

/**
 * Trouble Shooting.
 */
public class TroubleShootingActivity extends Activity implements View.OnClickListener {
	/** Log tag*/
	static final String TAG = TroubleShootingActivity.class.getSimpleName();

	private final BroadcastReceiver bluetoothReceiver = new BluetoothStateReceiver(this);

	/** Address. */
	private String address;
	@SuppressLint("HandlerLeak")
	private Handler handler = new TroubleShootingHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE) ; 
		setContentView(R.layout.activity_troubleshooting);
		
		Intent intent = getIntent();
		address = intent.getStringExtra("com.peldeza.bundle.address"); 
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Registered in onCreate and unregistered in onDestroy, so the receiver is active for the
		// activity's whole life.
		registerReceiver(bluetoothReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(bluetoothReceiver);
		Intent result = new Intent();
		result.putExtra("result", true);
		setResult(9007, result);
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
    public void onBackPressed() {
        // Routing back through finish makes it set the same result as every other exit.
        finish();
    }

	/**
	* On click.
	*
	* @param view : the view
	*/
	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.bluetooth_no_equipment_transparent_layout:
			finish();
			break;
		default:
			break;
		}
		
	}

	/**
	* Schedule finish.
	*/
	public final void scheduleFinish() {
		// Posting to the handler runs the finish task on the handler's thread later, instead of
		// finishing inside the caller.
		handler.post(new TroubleShootingFinishTask(this));
	}

	/**
	 * The View parameter matches the signature a layout's onClick attribute calls.
	 */
	public void finishActivity(View view) {
		this.finish() ;
	}

	@Override
	public void finish() {
		Intent result = new Intent();
		result.putExtra("result", true);
		setResult(9005, result);
		super.finish();
	}

	
}
