/*
 * Turns every content change it sees into message 2 on the given handler, which also delivers
 * onChange itself. The dialog's callback then checks scanned devices against stored ones.
 */
package com.peldeza.clouddevice.sensortag;

import android.database.ContentObserver;
import android.os.Handler;

final class SensorTagObserver extends ContentObserver {
    final ProfileDialogFragment owner;

    Handler handler;

    public SensorTagObserver(final ProfileDialogFragment owner, final Handler handler) {
        super(handler);
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public final void onChange(final boolean selfChange) {
        ProfileDialogFragment.noop();
        handler.sendEmptyMessage(2);
    }
}
