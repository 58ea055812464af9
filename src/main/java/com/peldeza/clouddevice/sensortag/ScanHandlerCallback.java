/*
 * Dispatches the dialog's handler messages: 1 adds a scanned device, 2 checks for a stored match,
 * and 3 is consumed with no action. Any other code returns false, so the Handler's own
 * handleMessage runs.
 */
package com.peldeza.clouddevice.sensortag;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

final class ScanHandlerCallback implements Handler.Callback {
    final ProfileDialogFragment owner;

    ScanHandlerCallback(final ProfileDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(final Message message) {
        boolean flag = false;
        switch (message.what) {
        case 1:
            owner.addScannedDevice((BluetoothDevice)message.obj, message.arg1);
            flag = true;
            break;

        case 2:
            owner.showPairedDevice();
            flag = true;
            break;

        case 3:
            flag = true;
            break;
        }
        return flag;
    }
}
