/*
 * Activity shown while searching for equipment. On each resume it sends message 0 to its
 * NoEquipmentHandler, watches the device content URI through an EquipmentObserver, and asks
 * BLEService to scan. On pause it stops watching, and onDestroy stops the scan and unregisters the
 * Bluetooth state receiver that onCreate registered. onCreate also posts message 2 to the same
 * handler after 20 seconds. Every way out goes through finish, so the caller always gets result
 * code 9005 with result set to true.
 */
package com.peldeza.clouddevice.sensortag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.peldeza.clouddevice.CloudDeviceApplication;
import com.peldeza.clouddevice.R;
import com.peldeza.clouddevice.database.SensorContentProvider;

public class NoEquipmentActivity extends Activity implements View.OnClickListener {
    static final String TAG = NoEquipmentActivity.class.getSimpleName();

    @SuppressLint("HandlerLeak")
    Handler timeoutHandler = new NoEquipmentHandler(this);
    private BluetoothAdapter bluetoothAdapter;
    private final BroadcastReceiver stateReceiver = new StateReceiver(this);
    private EquipmentObserver contentObserver;

    /**
     * Read from the com.peldeza.bundle.address extra in onCreate.
     */
    String address;

    /**
     * Runs finish through the handler queue, on the thread that owns the handler.
     */
    public final void scheduleFinish() {
        this.timeoutHandler.post(new FinishActivityRunnable(this));
    }

    @Override
    public void finish() {
        // Back, a tap on the transparent layout and scheduleFinish all end here, so the caller
        // gets the same result in every case.
        Intent result = new Intent();
        result.putExtra("result", true);
        setResult(9005, result);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bluetooth_no_equipment_activity);
        findViewById(R.id.bluetooth_no_equipment_transparent_layout).setOnClickListener(this);
        findViewById(R.id.bluetooth_no_equipment_dark_layout).setOnClickListener(this);
        this.address = getIntent().getStringExtra("com.peldeza.bundle.address");
        String str = "mAddress:" + this.address;

        // The observer shares timeoutHandler with the activity's own messages.
        this.contentObserver = new EquipmentObserver(this, this.timeoutHandler);

        // Ensures Bluetooth Low Energy is supported on this device,
        // or else finish.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.s2_bluetooth_ble_not_supported, Toast.LENGTH_SHORT).show();
            // finish() does not leave onCreate, so the rest of setup still runs, including the
            // receiver registration that onDestroy undoes.
            finish();
        }

        // Initialize a Bluetooth adapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (this.bluetoothAdapter == null) {
            Toast.makeText(this, R.string.s2_bluetooth_bt_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        // Message 2 is delivered to timeoutHandler 20000 ms after creation.
        this.timeoutHandler.sendEmptyMessageDelayed(2, 20000L);
        IntentFilter filter = new IntentFilter(
                BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(this.stateReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        BLEService.stopScan(CloudDeviceApplication.getInstance());
        unregisterReceiver(this.stateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        getContentResolver().unregisterContentObserver(this.contentObserver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Message 0 is sent on every resume, not just the first.
        this.timeoutHandler.sendEmptyMessage(0);
        getContentResolver().registerContentObserver(
                SensorContentProvider.DEVICE_URI, true, this.contentObserver);
        BLEService.startScan(CloudDeviceApplication.getInstance());
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Clicks on the dark layout fall to the default branch and do nothing; only the
        // transparent layout closes the screen.
        switch (view.getId()) {
            default:
                break;
            case R.id.bluetooth_no_equipment_transparent_layout:
                finish();
        }
    }
}
