/*
 * Shows a half-screen dialog that runs a BLE scan, lists newly seen devices, and hands off to a
 * naming dialog once a scanned device appears in the stored device list. onResume clears the list,
 * registers a content observer on the device URI and starts the scan on a background thread;
 * onPause unregisters the observer and stops scanning. Scan results arrive through LeScanForwarder
 * and store changes through SensorTagObserver, both as messages on one handler. Its callback calls
 * addScannedDevice or showPairedDevice, so the list only changes on the handler's thread.
 */
package com.peldeza.clouddevice.sensortag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.peldeza.clouddevice.CloudDeviceApplication;
import com.peldeza.clouddevice.R;
import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorContentProvider;
import com.peldeza.clouddevice.database.SensorDataRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProfileDialogFragment extends DialogFragment implements View.OnClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = ProfileDialogFragment.class.getSimpleName();

    private Activity activity;
    private BluetoothAdapter adapter;
    /**
     * True between onResume and onPause or a cancel tap; showPairedDevice opens the naming dialog
     * only while it is set.
     */
    private boolean scanning = false;

    private LinearLayout cancelLayout;
    private ListView searchedList;
    private ScanResultAdapter deviceAdapter;
    /**
     * Holds ScannedDevice entries that are unique by address, and is cleared on each resume.
     */
    private List scannedDevices = new ArrayList();

    /**
     * Field initialisers run in order, so this handler exists before the observer below captures
     * it. It uses the looper of the thread that creates the fragment.
     */
    Handler handler = new Handler(new ScanHandlerCallback(this));

    private ContentObserver observer = new SensorTagObserver(this, handler);
    private BluetoothAdapter.LeScanCallback scanCallback = new LeScanForwarder(this);

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.bluetooth_search_cancel_layout:
            // Clearing the flag stops any later showPairedDevice call from opening the naming
            // dialog.
            scanning = false;

            BLEService.sendDeleteAll(CloudDeviceApplication.getInstance());
            SensorDataRepository.deleteAll();

            dismiss();
            break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = this.getActivity();
        final BluetoothManager manager =
            (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter is fetched once here and reused by startScan and onPause.
        adapter = manager.getAdapter();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final LayoutInflater vi = LayoutInflater.from(this.getActivity());
        final RelativeLayout layout =
            (RelativeLayout)vi.inflate(R.layout.bluetooth_search_dialog, null);
        // The adapter is built over scannedDevices; each later change passes the list again with
        // setDevices and then notifies.
        deviceAdapter = new ScanResultAdapter(this.getActivity(), scannedDevices);
        searchedList = (ListView)layout.findViewById(R.id.searched_list);
        final String s = "scannedTagList:" + searchedList;
        searchedList.setAdapter(deviceAdapter);

        cancelLayout = (LinearLayout)layout.findViewById(R.id.bluetooth_search_cancel_layout);
        cancelLayout.setOnClickListener(this);

        final AlertDialog alert =
            new AlertDialog.Builder(this.getActivity()).setView(layout).create();
        // Touches outside the dialog do not dismiss it.
        alert.setCanceledOnTouchOutside(false);
        return alert;
    }

    @Override
    public void onPause() {
        super.onPause();
        final ContentResolver resolver = this.getActivity().getContentResolver();
        resolver.unregisterContentObserver(observer);
        scanning = false;
        // stopLeScan must receive the same callback object given to startLeScan, which is why
        // scanCallback is kept in a field.
        adapter.stopLeScan(scanCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        scanning = true;
        // Cleared before scanning restarts, so each resume lists only the devices seen since then.
        scannedDevices.clear();

        activity = this.getActivity();

        final ContentResolver resolver = this.getActivity().getContentResolver();
        // With notifyForDescendants set to true, changes under any child URI of DEVICE_URI also
        // reach the observer.
        resolver.registerContentObserver(SensorContentProvider.DEVICE_URI, true, observer);

        // startLeScan runs on a new thread so onResume does not wait for it; results still come
        // back through the handler.
        new Thread(new ScanStarter(this)).start();
    }

    @Override
    public void onStart() {
        super.onStart();

        final Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        final int height = size.y;

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        final Window window = this.getDialog().getWindow();
        params.copyFrom(this.getDialog().getWindow().getAttributes());
        // The dialog height is half the display height in pixels, e.g. 1920 becomes 960; the other
        // attributes are copied from the current window.
        params.height = height / 2;
        window.setAttributes(params);
    }

    public final boolean startScan() {
        // Returns the adapter's result, which is false when the scan could not start; ScanStarter
        // ignores it.
        final boolean scanning = adapter.startLeScan(scanCallback);
        final String s = "scanning:" + scanning;
        return scanning;
    }

    // Empty hook called from the scan and content observer callbacks.
    public static void noop() {
    }

    /**
     * Finds the first scanned device whose address matches a stored device and, while scanning,
     * opens BluetoothNameDialog for it, removes it from the list and closes this dialog. The
     * immediate return means at most one naming dialog opens per call. Being synchronized with
     * addScannedDevice keeps the two from changing the list at once.
     */
    final synchronized void showPairedDevice() {
        final List paires = SensorDataRepository.getAllDeviceItems();

        for (final Iterator iterator = scannedDevices.iterator(); iterator.hasNext();) {
            final ScannedDevice scannedDevice = (ScannedDevice)iterator.next();

            for (final Iterator iterator1 = paires.iterator(); iterator1.hasNext();) {
                final DeviceSettings pair = (DeviceSettings)iterator1.next();
                // When scanning is false no branch is taken and the loops run to the end without
                // effect.
                if (scannedDevice.getAddress().equals(pair.getAddress()) && scanning) {
                    final String address = pair.getAddress();
                    final FragmentTransaction transaction =
                        activity.getFragmentManager().beginTransaction();
                    final DialogFragment fragment = new BluetoothNameDialog();
                    final Bundle bundle = new Bundle();
                    bundle.putString("com.peldeza.bundle.address", address);
                    fragment.setArguments(bundle);
                    fragment.show(transaction, null);
                    // Removing through the iterator avoids a ConcurrentModificationException, and
                    // the return below ends both loops right after.
                    iterator.remove();
                    deviceAdapter.setDevices(scannedDevices);
                    deviceAdapter.notifyDataSetChanged();
                    dismiss();
                    return;
                }
            }
        }
    }

    /**
     * Adds a device unless it is stored and enabled or already listed by address. For example, a
     * second result for a listed address with a new RSSI is dropped, so the first RSSI is kept.
     */
    final synchronized void addScannedDevice(final BluetoothDevice device, final int rssi) {
        final String s = "onTagScanned address:" + device.getAddress();

        final String address = device.getAddress();

        final List result = SensorDataRepository.getAllDeviceItems();
        boolean isEnable = false;
        for (final Iterator iterator = result.iterator(); iterator.hasNext();) {
            final DeviceSettings dev = (DeviceSettings)iterator.next();
            if (dev.getAddress().equals(device.getAddress()) && dev.isEnable())
                isEnable = true;
        }

        if (isEnable)
            return;

        for (int i = 0; i < scannedDevices.size(); i++) {
            final String s1 = "mScanTagList.size():" + scannedDevices.size();
            if (((ScannedDevice)scannedDevices.get(i)).getAddress().equals(address))
                return;
        }

        // New devices go to the end, so the list keeps the order in which devices were first seen.
        scannedDevices.add(new ScannedDevice(device, rssi));
        deviceAdapter.setDevices(scannedDevices);
        final String s1 = "scanTagsAdapter.getCount():" + deviceAdapter.getCount();
        deviceAdapter.notifyDataSetChanged();
    }
}
