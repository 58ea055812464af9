/*
 * Starts the owning dialog's BLE scan; onResume runs it on a new thread.
 */
package com.peldeza.clouddevice.sensortag;

final class ScanStarter implements Runnable {
    final ProfileDialogFragment owner;

    ScanStarter(final ProfileDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.startScan();
    }
}
