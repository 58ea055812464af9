/*
 * Picks the first scan result that matches a known, not yet connected device and hands it to the
 * service for connection. Results are ignored while BLEService.disabled is set. Otherwise each
 * callback locks on BLEService.class and walks service.scanResults. On a match it stops scanning,
 * clears service.scanning, calls onScanStopped and posts message 2 with the address to
 * service.handler, which does the connect off this callback thread.
 */
package com.peldeza.clouddevice.sensortag;

import android.bluetooth.BluetoothDevice;
import android.os.Message;

import com.peldeza.clouddevice.database.DeviceSettings;

import java.util.Iterator;

final class ScanCallback
        implements android.bluetooth.BluetoothAdapter.LeScanCallback
{

    final BLEService service;

    ScanCallback(BLEService bleservice)
    {
        service = bleservice;
    }

    @Override
    public final void onLeScan(BluetoothDevice bluetoothdevice, int rssi, byte scanRecord[])
    {
        if(!BLEService.disabled)
        {
            synchronized(BLEService.class)
            {
                String scanLog =  (new StringBuilder("#####onLeScan: ")).append(bluetoothdevice.getName()).toString();
                BLEService.noOp();
                // A null or empty list means no device is wanted, so the result is dropped.
                if(service.scanResults == null || service.scanResults.isEmpty())
                    return;
                Iterator iterator = service.scanResults.iterator();
                do
                {
                    if(!iterator.hasNext())
                        break;
                     DeviceSettings deviceitem = (DeviceSettings)iterator.next();
                    // Connect to the first known, not yet connected device that was found.
                    if(!deviceitem.isConnect() && deviceitem.getAddress().equals(bluetoothdevice.getAddress()))
                    {
                        String processLog = (new StringBuilder("onLeScan process:")).append(bluetoothdevice.getAddress()).toString();
                        BLEService.noOp();
                        // Stopping the scan and clearing the flag lets a later start-scan message
                        // (message 0 in ScanHandler) begin a new scan, since that message only
                        // starts one while the flag is false.
                        service.stopLeScan();
                        service.scanning = false;
                        BLEService.onScanStopped(service);
                        Message message = new Message();
                        message.obj = bluetoothdevice.getAddress();
                        message.what = 2;
                        // The address travels in obj; message 2 connects it only if GATT still
                        // reports it disconnected.
                        service.handler.sendMessage(message);
                        break;
                    }
                } while(true);
            }
        }
    }
}
