/*
 * Shows the paired-device list inside a fragment and keeps the header's device count current. The
 * Bluetooth state receiver is registered from onCreate to onDestroy, while the GATT
 * connect/disconnect receiver and the content observer on the device URI are registered only from
 * onResume to onPause. Each onResume builds a new list adapter over the shared pairedDevices list,
 * sends message 0 to the handler built on PairedListCallback, and then calls initView. The
 * observer is given that same handler. initView must run before updateResultText is used, because
 * it sets detailView.
 */
package com.peldeza.clouddevice.sensortag;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldeza.clouddevice.CloudDeviceApplication;
import com.peldeza.clouddevice.R;
import com.peldeza.clouddevice.database.SensorContentProvider;

import java.util.ArrayList;
import java.util.List;

public class PairedFragment extends Fragment {

    static final String TAG = PairedFragment.class.getSimpleName();
    
    private BluetoothAdapter adapter;
    
    /**
     * Raw list shared with every PairedItemAdapter made in onResume. It is never cleared here, so
     * its contents carry over between resumes, and its size drives the header count.
     */
    private List pairedDevices = new ArrayList();
    private ListView listView;
    private TextView detailView;
    
    /**
     * Replaced on every onResume, so it always wraps the current pairedDevices list.
     */
    PairedItemAdapter pairedAdapter;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Registered in onCreate rather than onResume, so adapter state changes are still received
		// while the fragment is paused. onDestroy undoes this.
		this.getActivity().registerReceiver(stateReceiver, filter);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.paired_fragment, container, false);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	this.getActivity().unregisterReceiver(stateReceiver);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Undoes both registrations made in onResume, in the same pairing, so the GATT receiver
    	// and the observer are active only while the fragment is visible.
    	this.getActivity().unregisterReceiver(gattReceiver);
    	this.getActivity().getContentResolver().unregisterContentObserver(observer);
    }
    
	@Override
	public void onResume() {
		super.onResume();
		
		this.getActivity().registerReceiver(gattReceiver, makeGattUpdateIntentFilter());
		
        pairedAdapter = new PairedItemAdapter(getActivity(), pairedDevices);
        
        // Looked up through the host activity, so the fragment's layout must already be attached,
        // which it is by onResume.
        listView = (ListView) this.getActivity().findViewById(R.id.bluetooth_pair_paired_device_list);
        listView.setAdapter(pairedAdapter);
        
		this.getActivity().getContentResolver().registerContentObserver(SensorContentProvider.DEVICE_URI, true, observer);
		
		// The message is queued rather than handled at once, so the handler callback runs after
		// onResume returns, by which point initView has set detailView.
		handler.sendEmptyMessage(0);
		
		initView();
	}
	
	/**
	 * Every "*" in the chosen string resource is replaced by the count. For example, 3 takes the
	 * plural string and 1 takes the single one.
	 */
	final void updateResultText(int itemCount) {
    	Resources r = CloudDeviceApplication.getInstance().getResources();
    	
    	// Both 0 and 1 take the single-item string.
    	if (itemCount <= 1) {
    		String text = r.getString(R.string.s2_bluetooth_pair_pair_result_single);
    		detailView.setText(text.replace("*", String.valueOf(itemCount)));
    	} else {
    		String text = r.getString(R.string.s2_bluetooth_pair_pair_result);
    		detailView.setText(text.replace("*", String.valueOf(itemCount)));
    	}
	}
	
	
	@Override
	public void onStart() {
		super.onStart();

		// Initializes Bluetooth adapter.
		final BluetoothManager bluetoothManager = (BluetoothManager) this
				.getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = bluetoothManager.getAdapter();
		
		// Ensures Bluetooth is available on the device. If not, closes the activity.
        if (adapter == null) {
        	Toast.makeText(this.getActivity(), R.string.s2_bluetooth_bt_not_supported, Toast.LENGTH_SHORT).show();
            // Ends the host activity when the device has no Bluetooth adapter.
            this.getActivity().finish();
        }
        
	}
	
	static public void noOp() {
	}
	
	private void initView() {
        Button b = (Button)this.getActivity().findViewById(R.id.btn_fancyCustomTitleTextView_right);
    	// The right-hand title button is hidden on this screen.
    	b.setVisibility(View.GONE);
    	TextView title = (TextView)this.getActivity().findViewById(R.id.fancyCustomTitleTextView_title);
		title.setText(R.string.s2_bluetooth);

    	detailView = (TextView)this.getActivity().findViewById(R.id.fancyCustomTitleTextView_detail);

    	updateResultText(pairedDevices.size());
	}
	
	/**
	 * Posts the finish work to the handler, so it runs later on the handler's looper rather than
	 * inside the caller.
	 */
	public final void scheduleFinish() {
		handler.post(new FragmentFinishRunnable(this));
	}
    
    private final BroadcastReceiver gattReceiver = new GattStateReceiver(this);
    
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.peldeza.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.peldeza.ble.ACTION_GATT_DISCONNECTED");
        return intentFilter;
    }
    
    private final BroadcastReceiver stateReceiver = new PairedStateReceiver(this);
    
    Handler handler = new Handler(new PairedListCallback(this));
    
    /**
     * Field initializers run in declaration order, so handler is already built when it is passed
     * in here.
     */
    private PairedObserver observer = new PairedObserver(this, handler);
}
