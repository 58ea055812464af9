package com.peldeza.clouddevice.sensortag;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs SensorGattManager's retry loops on the given looper. Message 0 re-queues sensor reads every
 * 30 s while fewer reads have arrived than expected. Message 1 re-sends the period every 10 s
 * until dataReady becomes true.
 */
final class MainHandler extends Handler {
    final SensorGattManager controller;

    MainHandler(final SensorGattManager controller, final Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public final void handleMessage(final Message message) {
        switch (message.what) {
        case 0: {
            final String s = "MSG_REREAD mIsSensorEnable:" + controller.dataReady;
            SensorGattManager.noOp();
            if (controller.store.getReceivedCount() < controller.store.getExpectedCount()) {
                controller.queueSensorReads();
                // With serviceReady false, the reread chain stops here even if reads are still
                // missing.
                if (controller.serviceReady)
                    controller.handler.sendEmptyMessageDelayed(0, 30000L);
            }
            break;
        }
        case 1: {
            final String s = "MSG_RECHECK mIsSensorEnable:" + controller.dataReady;
            SensorGattManager.noOp();
            if (!controller.dataReady) {
                controller.setPeriod((short)20);
                // Reposting only while dataReady is false ends the loop once data arrives.
                controller.handler.sendEmptyMessageDelayed(1, 10000L);
            }
            break;
        }
        default:
            break;
        }
    }

}
