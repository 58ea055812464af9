/*
 * Forwards each content change it observes to the shared NotificationMsgManager, which rechecks
 * the latest sensor samples against warning bounds for every stored device.
 */
package com.peldeza.clouddevice.notification;

import android.database.ContentObserver;

final class DatabaseChangeObserver extends ContentObserver
{
    final NotificationService service;
    
    DatabaseChangeObserver(NotificationService service)
    {
        super(null);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange)
    {
        super.onChange(selfChange);

        NotificationMsgManager.getInstance(service).onDatabaseChanged();
    }

}
