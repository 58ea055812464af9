/*
 * Mirrors the settings_warning branch of SettingsChangeListener for content changes: with no
 * active device it stops the foreground notification, otherwise it refreshes it.
 */
package com.peldeza.clouddevice.notification;

import android.database.ContentObserver;

final class WarningSettingObserver extends ContentObserver
{
    final NotificationService service;

    WarningSettingObserver(NotificationService service)
    {
        // With no Handler, onChange runs on the thread that delivers the change.
        super(null);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange)
    {
        super.onChange(selfChange);

        if (!NotificationService.hasActiveDevice(service))
        {
            NotificationService.shouldStartOnBoot();
            NotificationService.shouldStopOnBoot();
            NotificationService.stopForegroundNotification(service);
        }
        else
        {
            this.service.startForegroundNotification();

        }
    }
}
