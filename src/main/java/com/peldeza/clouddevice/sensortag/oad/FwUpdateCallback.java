/*
 * Sends a firmware image to the device as a chain of GATT callbacks. A successful connection
 * starts service discovery, and discovery starts the battery read. After that, each successful
 * read or write calls sendNext for the next step, so only one GATT operation is outstanding at a
 * time. The instance keeps the step counter and the finished flag between callbacks. Every failure
 * path goes through end, which posts one result message to the handler and disconnects.
 */
package com.peldeza.clouddevice.sensortag.oad;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;

import com.peldeza.clouddevice.sensortag.GattUuids;

import java.util.Arrays;

/**
 * The firmware download on FwUpdateActivity's own connection: battery read, then the image
 * identify write (ffc1) and the blocks (ffc2), each sent after the previous write's response.
 * Layouts: see SensorCharacteristic. Messages to the activity's handler: 0 progress (arg1 blocks
 * sent), 1 finished, 2 failed, 3 battery low.
 */
final class FwUpdateCallback extends BluetoothGattCallback {
	/**
	 * Number of image bytes carried by each block write; a block value is this many bytes plus a
	 * two-byte index.
	 */
	static final int BLOCK_SIZE = 16;

	final Handler handler;
	final byte[] image;
	final int imageVersion;
	final int blockCount;
	/**
	 * -1 until the identify write is sent, then the next block to send.
	 */
	private int nextBlock = -1;
	private boolean finished = false;

	FwUpdateCallback(final Handler handler, final byte[] image, final int imageVersion) {
		super();
		this.handler = handler;
		this.image = image;
		this.imageVersion = imageVersion;
		// Rounds up so that a partial last block is still sent: a 33-byte image gives (33 + 15) /
		// 16 = 3 blocks.
		this.blockCount = (image.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
	}

	@Override
	public final void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
		// Any other state or a failed status goes to end, including the disconnect that end itself
		// causes; if a result was already sent, the finished flag drops it.
		if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
			if (!gatt.discoverServices()) {
				end(gatt, 2);
			}
		} else {
			end(gatt, 2);
		}
	}

	@Override
	public final void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
		final BluetoothGattService battery = gatt.getService(GattUuids.batteryService);
		// Both services must be present before anything is written, because sendNext looks up the
		// OAD service again without a null check.
		if (status != BluetoothGatt.GATT_SUCCESS || battery == null || gatt.getService(GattUuids.oadService) == null
				|| !gatt.readCharacteristic(battery.getCharacteristic(GattUuids.batteryLevel))) {
			end(gatt, 2);
		}
	}

	@Override
	public final void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
		// 5 % or less is the app's low battery level (SensorTagController).
		if (status != BluetoothGatt.GATT_SUCCESS) {
			end(gatt, 2);
		} else if (characteristic.getValue()[0] <= 5) {
			end(gatt, 3);
		} else {
			// Only a level above the limit reaches this point; nextBlock is still -1, so sendNext
			// writes the identify value first.
			sendNext(gatt);
		}
	}

	@Override
	public final void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			end(gatt, 2);
		} else {
			sendNext(gatt);
		}
	}

	private void sendNext(final BluetoothGatt gatt) {
		// Checked before any write, so the response to the last block write ends the run with
		// message 1: with 3 blocks, nextBlock reaches 3 once block 2 has been written.
		if (nextBlock == blockCount) {
			end(gatt, 1);
			return;
		}
		final BluetoothGattService service = gatt.getService(GattUuids.oadService);
		final BluetoothGattCharacteristic characteristic;
		final byte[] value;
		if (nextBlock < 0) {
			characteristic = service.getCharacteristic(GattUuids.oadImageIdentify);
			// Version then block count, each little-endian and cut to 16 bits: version 0x0102 with
			// 300 blocks gives 02 01 2C 01.
			value = new byte[] { (byte) imageVersion, (byte) (imageVersion >> 8), (byte) blockCount, (byte) (blockCount >> 8) };
		} else {
			// The progress value is the index of the block about to go out, which equals the
			// number of blocks already sent.
			handler.obtainMessage(0, nextBlock, 0).sendToTarget();
			characteristic = service.getCharacteristic(GattUuids.oadImageBlock);
			value = new byte[2 + BLOCK_SIZE];
			// Fills with 0xFF so that a short last block is padded; with a 33-byte image, block 2
			// copies one byte and keeps 15 padding bytes.
			Arrays.fill(value, (byte) 0xFF);
			value[0] = (byte) nextBlock;
			value[1] = (byte) (nextBlock >> 8);
			final int offset = nextBlock * BLOCK_SIZE;
			System.arraycopy(image, offset, value, 2, Math.min(BLOCK_SIZE, image.length - offset));
		}
		// Advanced before the write so the write-response callback moves on to the following step;
		// if the write cannot start, the run ends here instead.
		nextBlock++;
		characteristic.setValue(value);
		if (!gatt.writeCharacteristic(characteristic)) {
			end(gatt, 2);
		}
	}

	/**
	 * Reports the first end only; the disconnect that follows it is not a failure.
	 */
	private void end(final BluetoothGatt gatt, final int message) {
		if (!finished) {
			// Set before disconnecting, so the callback for that disconnect finds it set and posts
			// nothing more.
			finished = true;
			handler.sendEmptyMessage(message);
			gatt.disconnect();
		}
	}
}
