/*
 * Callback that FirmwareDialog calls with the device address when the user confirms.
 */
package com.peldeza.clouddevice.sensortag;

public interface FwUpdateListener {
    public void onUpdateConfirmed(String address);
}
