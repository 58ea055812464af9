/*
 * Runs a controller's delayed work on the main looper. Message 0 asks BLEService to disconnect the
 * address carried in obj. Message 1 broadcasts a key event for the controller's device and
 * re-posts itself every 3 seconds, so it repeats until something removes message 1.
 */
package com.peldeza.clouddevice.sensortag;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ControllerHandler extends Handler
{

    final SensorTagController controller;

    ControllerHandler(SensorTagController sensortagcontroller, Looper looper)
    {
        super(looper);
        controller = sensortagcontroller;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch(msg.what)
        {
        case 0:
            String address = (String)msg.obj;
            BLEService.sendDisconnect(controller.context, address);
            break;
        case 1:
        {
            SensorTagController.placeholder();
            SensorTagController.broadcastEvent("com.peldeza.ble.ACTION_KEY_EVENT", controller.deviceAddress, controller.deviceId, SensorCharacteristic.BATTERY.getUuid().toString(), "0");
            controller.handler.sendEmptyMessageDelayed(1, 3000L);
        }
            break;
        }
    }
}
