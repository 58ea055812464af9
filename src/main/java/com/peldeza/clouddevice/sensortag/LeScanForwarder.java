/*
 * Scan callback that repackages each result as message 1, carrying the device and RSSI, and posts
 * it to the owning dialog's handler. This way the list is updated on the handler's thread rather
 * than the scan thread.
 */
package com.peldeza.clouddevice.sensortag;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Message;

final class LeScanForwarder implements BluetoothAdapter.LeScanCallback {
    final ProfileDialogFragment owner;

    LeScanForwarder(final ProfileDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        final String s = "onLeScan device.getName():" + device.getName();
        ProfileDialogFragment.noop();
        final Message message = new Message();
        message.what = 1;
        message.obj = device;
        message.arg1 = rssi;
        owner.handler.sendMessage(message);
    }
}
