/*
 * Enumerates the BLE operation kinds that a SensorCommand can carry.
 */
package com.peldeza.clouddevice.sensortag;

public enum BleCommand {
    NOTIFY, PEROID, READ, SERVICE, UPDATE, WRITE, CONNECT_CONTROL
}
