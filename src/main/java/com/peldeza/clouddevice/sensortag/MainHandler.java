/*
 * Runs two self-repeating retry loops for a SensorGattManager on the given looper. Message 0
 * queues sensor reads again and, while the service is ready, reposts itself every 30 s until the
 * store's received count reaches its expected count. Message 1 sets the period to 20 and reposts
 * itself every 10 s until data is ready. Other codes are ignored.
 */
package com.peldeza.clouddevice.sensortag;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MainHandler extends Handler {
    final SensorGattManager manager;

    MainHandler(final SensorGattManager manager, final Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public final void handleMessage(final Message message) {
        switch (message.what) {
        case 0: {
            final String s = "MSG_REREAD mIsSensorEnable:" + manager.dataReady;
            SensorGattManager.noOp();
            if (manager.store.getReceivedCount() < manager.store.getExpectedCount()) {
                manager.queueSensorReads();
                if (manager.serviceReady)
                    manager.handler.sendEmptyMessageDelayed(0, 30000L);
            }
            break;
        }
        case 1: {
            final String s = "MSG_RECHECK mIsSensorEnable:" + manager.dataReady;
            SensorGattManager.noOp();
            if (!manager.dataReady) {
                manager.setPeriod((short)20);
                manager.handler.sendEmptyMessageDelayed(1, 10000L);
            }
            break;
        }
        default:
            break;
        }
    }

}
