/*
 * Runnable that, if a BLEService instance exists, disables it and clears its controllers; with no
 * instance it does nothing.
 */
package com.peldeza.clouddevice.sensortag;

final class BluetoothOffTask implements Runnable {
    final SensorTagReciever owner;

    BluetoothOffTask(final SensorTagReciever owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (BLEService.getInstance() != null) {
            BLEService.getInstance().setDisabled(true);
            BLEService.getInstance().clearControllers();
        }
    }
}
