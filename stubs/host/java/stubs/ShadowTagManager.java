/*
 * Stand-in for the sensor tag device's link state as the phone sees it (no real tag is here), used
 * by the tests and the start: a Robolectric shadow of BluetoothManager, named in
 * @Config(shadows = {ShadowTagGatt.class, ShadowTagManager.class}). getConnectionState(device,
 * GATT), which BLEService checks before it connects or disconnects, comes from
 * getDevicesMatchingConnectionStates; for a StandInTag's device that is STATE_CONNECTED while one
 * of its GATT clients has a link, else STATE_DISCONNECTED. Other devices keep
 * ShadowBluetoothManager's behaviour (addDevice).
 */
package stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothManager;

@Implements(BluetoothManager.class)
public class ShadowTagManager extends ShadowBluetoothManager {

	@Implementation
	@Override
	protected List<BluetoothDevice> getDevicesMatchingConnectionStates(int profile, int[] states) {
		List<BluetoothDevice> devices = new ArrayList<>(super.getDevicesMatchingConnectionStates(profile, states));
		if (profile == BluetoothProfile.GATT && states != null) {
			for (StandInTag tag : StandInTag.all()) {
				int state = tag.isConnected() ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
				for (int wanted : states) {
					if (wanted == state && !devices.contains(tag.device)) {
						devices.add(tag.device);
					}
				}
			}
		}
		return devices;
	}
}
