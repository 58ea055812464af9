/*
 * Reacts to changes in the settings preferences. A change to the warning switch starts or stops
 * the foreground notification, and a new device update time feeds the stored temperature, humidity
 * and UV readings into NotificationMsgManager.
 */
package com.peldeza.clouddevice.notification;

import android.content.SharedPreferences;

final class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    final NotificationService service;
    
    SettingsChangeListener(NotificationService service)
    {
        super();
        this.service = service;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // react to the preference item changed here
        if (key.equals("settings_warning"))
        {
            // With no active device the foreground notification is stopped. Otherwise it is
            // refreshed.
            if (!NotificationService.hasActiveDevice(this.service))
            {
                NotificationService.shouldStartOnBoot();
                NotificationService.shouldStopOnBoot();
                NotificationService.stopForegroundNotification(this.service);
            }
            else
            {
                this.service.startForegroundNotification();
            }
        }

        if (key.equals("current_device_update_time"))
        {
            // Read when the update-time key changes, so the writer must store the three readings
            // before that key for this pass to see them; missing values read as 0.
            int hum = this.service.settings.getInt("current_device_humidity", 0);
            int temp = this.service.settings.getInt("current_device_temperature", 0);
            int uv = this.service.settings.getInt("current_device_uv", 0);
            // Argument order is temp, hum, uv, matching onSensorData.
            NotificationMsgManager.getInstance(service).onSensorData(temp, hum, uv);
        }
    }

}
