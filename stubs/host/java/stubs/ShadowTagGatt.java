/*
 * Stand-in for the sensor tag device's side of a GATT connection (no real tag is here), used by
 * the tests and the start: a Robolectric shadow of BluetoothGatt, named in
 * @Config(shadows = {ShadowTagGatt.class, ShadowTagManager.class}). For a client of a StandInTag
 * it delivers every callback (connection, discovery, read, write, descriptor write,
 * notification) on the tag's radio thread after the call has returned, as a radio does;
 * Robolectric's ShadowBluetoothGatt calls back inside the call. As on Android, one request may be
 * outstanding per client (a second one returns false until its callback), reads need
 * PROPERTY_READ, writes PROPERTY_WRITE, and a closed client gets no more callbacks. Clients of
 * devices without a stand-in keep ShadowBluetoothGatt's behaviour.
 */
package stubs;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;

import com.peldeza.clouddevice.sensortag.GattUuids;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowTagGatt extends ShadowBluetoothGatt {
	private StandInTag tag;
	private BluetoothGatt gatt;
	private volatile boolean linked;
	private volatile boolean closed;
	private volatile boolean busy;
	private volatile List<BluetoothGattService> services = new ArrayList<>();
	/** Data UUIDs whose 2902 descriptor this client set to 01 00. */
	final Set<UUID> notifying = ConcurrentHashMap.newKeySet();

	synchronized void attach(StandInTag tag, BluetoothGatt gatt) {
		this.tag = tag;
		this.gatt = gatt;
		closed = false;
	}

	void linked(boolean linked) {
		this.linked = linked;
		if (!linked) {
			busy = false;
			notifying.clear();
		}
	}

	/** Whether this client has a link to its tag. */
	public boolean hasLink() {
		return linked;
	}

	/**
	 * Runs call on the radio thread after delayMillis, once the call that posted it has returned
	 * (its monitor is free); not for a closed client, nor (when needsLink) for one without a link.
	 */
	private void deliver(long delayMillis, boolean needsLink, Consumer<BluetoothGattCallback> call) {
		tag.post(() -> {
			synchronized (this) {
				if (closed || (needsLink && !linked)) {
					return;
				}
			}
			try {
				call.accept(getGattCallback());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, delayMillis);
	}

	void deliverState(int status, int newState) {
		deliver(0, false, callback -> callback.onConnectionStateChange(gatt, status, newState));
	}

	/** A notification from the tag, if this client turned it on and has discovered the service. */
	void notifyChanged(UUID serviceUuid, UUID dataUuid, byte[] value) {
		BluetoothGattCharacteristic characteristic = find(serviceUuid, dataUuid);
		if (characteristic == null || !notifying.contains(dataUuid)) {
			return;
		}
		deliver(0, true, callback -> {
			characteristic.setValue(value);
			callback.onCharacteristicChanged(gatt, characteristic, value);
		});
	}

	private BluetoothGattCharacteristic find(UUID serviceUuid, UUID uuid) {
		for (BluetoothGattService service : services) {
			if (service.getUuid().equals(serviceUuid)) {
				return service.getCharacteristic(uuid);
			}
		}
		return null;
	}

	/** Takes the one outstanding request slot; false while linkless or a request waits. */
	private boolean request() {
		if (!linked || busy) {
			return false;
		}
		busy = true;
		return true;
	}

	@Implementation
	@Override
	protected synchronized boolean connect() {
		if (tag == null) {
			return super.connect();
		}
		if (!closed && !linked) {
			tag.connectRequested(this, gatt);
		}
		return !closed;
	}

	@Implementation
	@Override
	protected synchronized void disconnect() {
		if (tag == null) {
			super.disconnect();
			return;
		}
		tag.cancel(this);
		if (linked) {
			linked(false);
			tag.unlinked(this);
			deliver(StandInTag.RADIO_MS, false,
					callback -> callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
		}
	}

	@Implementation
	@Override
	protected synchronized void close() {
		if (tag == null) {
			super.close();
			return;
		}
		closed = true;
		tag.cancel(this);
		if (linked) {
			linked(false);
			tag.unlinked(this);
		}
	}

	@Implementation
	@Override
	protected synchronized boolean discoverServices() {
		if (tag == null) {
			return super.discoverServices();
		}
		if (!linked) {
			return false;
		}
		deliver(StandInTag.RADIO_MS, true, callback -> {
			services = tag.services();
			callback.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
		});
		return true;
	}

	@Implementation
	@Override
	protected List<BluetoothGattService> getServices() {
		return tag == null ? super.getServices() : new ArrayList<>(services);
	}

	@Implementation
	@Override
	protected BluetoothGattService getService(UUID uuid) {
		if (tag == null) {
			return super.getService(uuid);
		}
		for (BluetoothGattService service : services) {
			if (service.getUuid().equals(uuid)) {
				return service;
			}
		}
		return null;
	}

	@Implementation
	@Override
	protected synchronized boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
		if (tag == null) {
			return super.setCharacteristicNotification(characteristic, enable);
		}
		// The enable argument is ignored and nothing is registered: here, notifications depend
		// only on the 2902 descriptor write. On Android, a client also has to call
		// setCharacteristicNotification(characteristic, true) before onCharacteristicChanged
		// reaches it.
		return linked && characteristic != null && characteristic.getService() != null;
	}

	@Implementation
	@Override
	protected synchronized boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (tag == null) {
			return super.readCharacteristic(characteristic);
		}
		if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0
				|| characteristic.getService() == null || !request()) {
			return false;
		}
		UUID uuid = characteristic.getUuid();
		deliver(StandInTag.RADIO_MS, true, callback -> {
			byte[] value = tag.read(uuid);
			busy = false;
			characteristic.setValue(value);
			callback.onCharacteristicRead(gatt, characteristic, value, BluetoothGatt.GATT_SUCCESS);
		});
		return true;
	}

	@Implementation
	@Override
	protected synchronized boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (tag == null) {
			return super.writeCharacteristic(characteristic);
		}
		int properties = characteristic.getProperties();
		byte[] value = characteristic.getValue();
		if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0
				|| characteristic.getService() == null || value == null || !request()) {
			return false;
		}
		byte[] sent = value.clone();
		UUID uuid = characteristic.getUuid();
		deliver(StandInTag.RADIO_MS, true, callback -> {
			int status = tag.write(uuid, sent);
			busy = false;
			callback.onCharacteristicWrite(gatt, characteristic, status);
		});
		return true;
	}

	@Implementation
	@Override
	protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
		if (tag == null) {
			return super.writeCharacteristic(characteristic, value, writeType);
		}
		characteristic.setValue(value);
		// writeType is ignored, so every write is taken and answered as one with response. Every
		// refusal reports ERROR_GATT_WRITE_REQUEST_BUSY, even for a characteristic with no write
		// property, where Android returns ERROR_GATT_WRITE_NOT_ALLOWED.
		return writeCharacteristic(characteristic) ? BluetoothStatusCodes.SUCCESS : BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY;
	}

	@Implementation
	@Override
	protected synchronized boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
		if (tag == null) {
			return super.writeDescriptor(descriptor);
		}
		BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
		byte[] value = descriptor.getValue();
		if (characteristic == null || characteristic.getService() == null || value == null || !request()) {
			return false;
		}
		byte[] sent = value.clone();
		deliver(StandInTag.RADIO_MS, true, callback -> {
			int status = BluetoothGatt.GATT_SUCCESS;
			if (descriptor.getUuid().equals(GattUuids.descriptorConfig)) {
				if (sent.length != 2) {
					status = StandInTag.INVALID_LENGTH;
				} else if (Arrays.equals(sent, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
					notifying.add(characteristic.getUuid());
				} else {
					notifying.remove(characteristic.getUuid());
				}
			}
			busy = false;
			callback.onDescriptorWrite(gatt, descriptor, status);
		});
		return true;
	}

	@Implementation
	@Override
	protected int writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {
		if (tag == null) {
			return super.writeDescriptor(descriptor, value);
		}
		descriptor.setValue(value);
		return writeDescriptor(descriptor) ? BluetoothStatusCodes.SUCCESS : BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY;
	}
}
