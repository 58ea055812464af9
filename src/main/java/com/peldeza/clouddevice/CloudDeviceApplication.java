/*
 * Holds process-wide state for the app: a static reference to itself and two static
 * weather-forecast arrays, cached and pending, that other code reads and replaces through plain
 * getters and setters. On startup it stores itself and creates the database helper.
 * startBleService asks the Bluetooth adapter to turn on, polls for up to about ten seconds until
 * it reports enabled, and only then starts BLEService, returning whether it got that far.
 */
package com.peldeza.clouddevice;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.peldeza.clouddevice.database.SensorDatabaseHelper;
import com.peldeza.clouddevice.sensortag.BLEService;
import com.peldeza.clouddevice.weatherapp.model.DayForecast;

public class CloudDeviceApplication extends Application {

    /**
     * Null until onCreate runs; getInstance returns this field as is.
     */
    private static CloudDeviceApplication instance; // Application context

    // for weather collect
    private static DayForecast[] cachedWeatherList = null;
    /**
     * The setters store the caller's array reference directly, so every reader shares that same
     * array object.
     */
    private static DayForecast[] pendingWeatherList = null;

    public static CloudDeviceApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Creates the database helper with the application context at startup; the returned
        // instance is not kept here.
        SensorDatabaseHelper.getInstance(this);
    }

    public static DayForecast[] getCachedWeatherList() {
        return cachedWeatherList;
    }

    public static void setCachedWeatherList(DayForecast[] cachedWeatherList) {
        CloudDeviceApplication.cachedWeatherList = cachedWeatherList;
    }

    public static DayForecast[] getPendingWeatherList() {
        return pendingWeatherList;
    }

    public static void setPendingWeatherList(DayForecast[] pendingWeatherList) {
        CloudDeviceApplication.pendingWeatherList = pendingWeatherList;
    }

    public final synchronized boolean startBleService() {
        Log.v("CloudDeviceApplication", "startBLEService Starting BT...");

        // Requesting enable does not wait for the adapter, which is why the polling loop below
        // follows.
        instance.enableBluetooth();

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.e("CloudDeviceApplication", "Unable to initialize BluetoothManager.");
            return false;
        }

        BluetoothAdapter btAdapter = bluetoothManager.getAdapter();

        Log.v("CloudDeviceApplication", "startBLEService Check BT Enabled...");
        // Ten tries at 1000 ms each block the calling thread for up to about ten seconds. The
        // method is synchronized on the application, so a second caller waits for the first to
        // finish.
        int retries = 10;

        // Wait up to 10 seconds for the adapter to come up
        while ((!btAdapter.isEnabled()) && (retries > 0)) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // An interrupt is only printed; the retry is still used up and polling continues.
                e.printStackTrace();
            }
            retries = retries - 1;
        }

        // If the adapter is still off after the retries, the method returns false and BLEService
        // is not started.
        if (!btAdapter.isEnabled()) {
            Log.e("CloudDeviceApplication", "Unable to initialize BluetoothManager.");
            return false;
        }

        Log.v("CloudDeviceApplication", "startBLEService Staring BLEService...");
        Intent serviceIntent = new Intent(this, BLEService.class);
        startService(serviceIntent);

        return true;
    }

    private synchronized void enableBluetooth() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.e("CloudDeviceApplication", "Unable to initialize BluetoothManager.");
            return;
        }
        BluetoothAdapter btAdapter = bluetoothManager.getAdapter();

        // enable() is requested only when the adapter reports being off.
        if (!btAdapter.isEnabled())
            btAdapter.enable();
        else
            btAdapter.isEnabled();
    }
}
