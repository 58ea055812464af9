/*
 * Drives scanning and reconnection for BLEService on the given looper, and does nothing once
 * service.alive is false. Message 0 starts a scan unless one is running. Message 1 stops it and
 * can arm a check. Message 2 connects the address in obj if GATT reports it disconnected. Message
 * 3 is that check: it calls scheduleScan when any saved device is not connected, and otherwise
 * re-posts itself after 15 seconds.
 */
package com.peldeza.clouddevice.sensortag;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorDataRepository;

import java.util.Iterator;
import java.util.List;

final class ScanHandler extends Handler
{

    final BLEService service;

    ScanHandler(BLEService bleservice, Looper looper)
    {
        super(looper);
        service = bleservice;
    }

    @Override
    public final void handleMessage(Message message)
    {
        if(service.alive)
        {
            switch(message.what)
            {
            case 0:
                String startLog = "MSG_START_SCAN " + service.scanning;
                BLEService.noOp();
                if(!service.scanning)
                    service.scanning = service.startLeScan();
                break;
            case 1:
            {
                // obj must be a Boolean. True asks for a reconnect check 15 seconds after the
                // stop.
                boolean restartCheck = ((Boolean)message.obj).booleanValue();
                String stopLog = "MSG_STOP_SCAN " + restartCheck;
                BLEService.noOp();
                if(service.scanning)
                    service.stopLeScan();
                service.scanning = false;
                // hasMessages keeps a second check from being queued on service.handler while one
                // is pending, so repeated stops do not stack timers.
                if(!service.handler.hasMessages(3) && restartCheck)
                    service.handler.sendEmptyMessageDelayed(3, 15000L);
            }
                break;
            case 2:
            {
                String address = (String)message.obj;
                BluetoothDevice bluetoothdevice = service.mBluetoothAdapter.getRemoteDevice(address);
                // Only a disconnected device is connected.
                if(service.mBluetoothManager.getConnectionState(bluetoothdevice, BluetoothProfile.GATT) == BluetoothProfile.STATE_DISCONNECTED)
                    service.connect(address);
            }
                break;
            case 3:
            {
                BLEService.noOp();
                boolean allConnected = true;
                // An empty device list leaves allConnected true, so the check keeps re-posting
                // itself every 15 seconds.
                List allConnect = SensorDataRepository.getAllDeviceItems();
                Iterator iterator = allConnect.iterator();
                do
                {
                    if(!iterator.hasNext())
                        break;
                     if (!((DeviceSettings) iterator.next()).isConnect())
                    {
                        allConnected = false;
                        // The loop stops at the first unconnected device. Scanning then takes
                        // over, and the check is not re-posted from this branch.
                        service.scheduleScan();
                        break;
                    }
                } while(true);
                allConnect.clear();
                if(allConnected)
                    service.handler.sendEmptyMessageDelayed(3, 15000L);
            }
                break;
            }
        }
    }
}
