/*
 * Runnable that finishes the given NoEquipmentActivity when it runs, so the finish can be posted
 * or delayed through a handler.
 */
package com.peldeza.clouddevice.sensortag;

final class FinishActivityRunnable implements Runnable {
    final NoEquipmentActivity activity;

    FinishActivityRunnable(final NoEquipmentActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.finish();
    }
}
