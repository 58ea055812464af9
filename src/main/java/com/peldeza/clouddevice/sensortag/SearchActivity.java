/*
 * Scans for BLE devices while visible and lists those that are not already saved with pairing
 * enabled. onCreate asks BLEService to stop its own scan, checks BLE and adapter support, builds
 * the views and registers a Bluetooth state receiver. onDestroy restarts the service scan and
 * unregisters that receiver. Each onResume empties the list, sends message 1 to the handler,
 * registers the device URI observer and runs SearchStarter on a new thread; onPause removes the
 * observer and stops any LE scan. Scan callbacks reach onTagScanned through LeScanListener, and
 * removePaired closes the activity once a listed device appears in the repository.
 */
package com.peldeza.clouddevice.sensortag;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldeza.clouddevice.CloudDeviceApplication;
import com.peldeza.clouddevice.R;
import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorContentProvider;
import com.peldeza.clouddevice.database.SensorDataRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchActivity extends Activity {
	
	static final String TAG = SearchActivity.class.getSimpleName();
	
	/**
	 * True only between a successful startLeScan and the next onPause.
	 */
	private boolean scanning = false;
	
	private BluetoothAdapter adapter;
	
	/**
	 * Raw list of ScannedDevice, the same list object held by scanAdapter. It is changed by the
	 * synchronized methods below and emptied in onResume.
	 */
	List scanTags = new ArrayList();
	
	private Resources resources;
	
	ScanResultAdapter scanAdapter;
	
	private ListView listView;
	private TextView detailView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs first, before any support checks, so the service scan is asked to stop whenever
		// this screen is created.
		BLEService.getInstance().scheduleStopScan(false);
		
		resources = this.getResources();
		
	    // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.s2_bluetooth_ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
        
        // Initializes a Bluetooth adapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
        
        // Ensures Bluetooth is available on the device. If not, closes the activity.
        if (adapter == null) {
        	Toast.makeText(this, R.string.s2_bluetooth_bt_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
        
        // Must come before setContentView for the window feature to apply.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_activity);
        
        Button b = (Button)this.findViewById(R.id.btn_fancyCustomTitleTextView_right);
    	b.setVisibility(View.GONE);
    	TextView title = (TextView)this.findViewById(R.id.fancyCustomTitleTextView_title);
		title.setText(R.string.s2_bluetooth);
		
    	detailView = (TextView)this.findViewById(R.id.fancyCustomTitleTextView_detail);

    	// The list is still empty at creation, so this shows a count of 0.
    	updateResultText();

    	
        scanAdapter = new ScanResultAdapter(this, scanTags);
                
        listView = (ListView) this.findViewById(R.id.searched_list);
        listView.setAdapter(scanAdapter);
        
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		this.registerReceiver(stateReceiver, filter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		this.getContentResolver().unregisterContentObserver(observer);
		
		// stopLeScan is called only if a scan was started, and the flag is reset so the next
		// startScan starts a fresh scan.
		if (scanning) {
			adapter.stopLeScan(scanCallback);
		}
		scanning = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each visible period starts from an empty list, and the adapter keeps pointing at this
		// same list.
		scanTags.clear();
		handler.sendEmptyMessage(1);
		
		// Register the ContentObserver to receive callbacks when the uri changes
    	this.getContentResolver().registerContentObserver(SensorContentProvider.DEVICE_URI, true, observer);
    	
    	// SearchStarter runs on its own thread instead of the main thread.
    	new Thread(new SearchStarter(this)).start();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	static public void noOp() {
	}
	
	/**
	 * Returns true at once if a scan is already running, without starting a second one. Returns
	 * false when there is no adapter or Bluetooth is disabled. Otherwise returns startLeScan's
	 * result, which is also stored in scanning.
	 */
	public final boolean startScan() {
    	if (scanning) {
    		return scanning;
        }
        if (adapter == null || !adapter.isEnabled()) {
        	return false;
        }
        
        scanning = adapter.startLeScan(scanCallback);
    	
    	return scanning;
    }
    
	/**
	 * Compares each scanned address with every saved DeviceSettings, whether enabled or not, and
	 * removes matches through the iterator so the list is not changed under the loop. Example:
	 * scanned A and B, repository holds B; the list becomes A, a toast is shown and the activity
	 * finishes.
	 */
	final synchronized void removePaired() {
    	boolean isChanged = false;
    	
    	List items = SensorDataRepository.getAllDeviceItems();
    	
    	Iterator iterator = scanTags.iterator();
        while (iterator.hasNext()) {
        	ScannedDevice scannedDevice = (ScannedDevice)iterator.next();
        	
            Iterator iterator2 = items.iterator();
        	while (iterator2.hasNext()) {
                DeviceSettings data = (DeviceSettings)iterator2.next();

                if (scannedDevice.getAddress().equals(data.getAddress())) {
			    	iterator.remove();
			    	isChanged = true;
                }
            }
        }
        
        scanAdapter.setDevices(scanTags);
        updateResultText();

    	// A removal means a listed device is now saved, which is treated as a successful pairing.
    	if (isChanged) {
    		scanAdapter.notifyDataSetChanged();
    		Toast.makeText(this, R.string.s2_bluetooth_pair_success, Toast.LENGTH_SHORT).show();
    		this.finish();
    	}
    }
    
    /**
     * Ignores devices saved with pairing enabled, while saved but disabled ones are still listed.
     * A repeated address is ignored, so the first RSSI seen is kept. Example: address X saved as
     * disabled is added once; a second callback for X returns at the duplicate check.
     */
    final synchronized void onTagScanned(BluetoothDevice device, int rssi) {
    	// is being paired, no need to scan again
    	String addr = device.getAddress();
    	boolean isPaired = false;
    	
    	List items = SensorDataRepository.getAllDeviceItems();
    	Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            DeviceSettings data = (DeviceSettings)iterator.next();
            if (data.getAddress().equals(device.getAddress())) {
            	if (data.isEnable()) {
            		isPaired = true;
            		break;
            	}
            }
        }
        items.clear();
        if (isPaired) {
        	return;
        }
    	
    	// device is already in scan list
        for(int i = 0; i < scanTags.size(); i++) {
        	if (((ScannedDevice)scanTags.get(i)).getAddress().equals(addr)) {
        		return;
        	}
        }
        
        scanTags.add(new ScannedDevice(device, rssi));
        
        scanAdapter.setDevices(scanTags);
        scanAdapter.notifyDataSetChanged();
        updateResultText();
        
    }
    
	private void updateResultText() {
		String text = resources.getString(R.string.s2_1_4_search_bluetooth_search_result);
		// Every "*" in the resource text is replaced by the number of listed devices.
		detailView.setText(text.replace("*", String.valueOf(scanTags.size())));
	}
    
    // Device scan callback.
    private final BluetoothAdapter.LeScanCallback scanCallback = new LeScanListener(this);
	    

    private final BroadcastReceiver stateReceiver = new ScanStateReceiver(this);

	@Override
	protected void onDestroy() {
        // Counterpart of scheduleStopScan in onCreate, so the service scan resumes once this
        // screen is gone.
        BLEService.startScan(CloudDeviceApplication.getInstance());
		unregisterReceiver(stateReceiver);
		super.onDestroy();
	}
	
	/**
	 * Posts the close to the handler, so it runs later on the main looper.
	 */
	public final void scheduleFinish() {
		handler.post(new ActivityCloser(this));
	}
	
    Handler handler = new Handler(new SearchMessageHandler(this));
    
	/**
	 * Declared after handler, so handler is already built when this initializer runs.
	 */
	private SearchObserver observer = new SearchObserver(this, handler);
}
