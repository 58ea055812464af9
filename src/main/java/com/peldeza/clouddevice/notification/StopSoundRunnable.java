/*
 * Wraps NotificationMsgManager.stopSound as a Runnable; it is the manager's stopSoundTask, which
 * stopSound removes from the handler.
 */
package com.peldeza.clouddevice.notification;

final class StopSoundRunnable implements Runnable
{
    final NotificationMsgManager manager;
    
    StopSoundRunnable(NotificationMsgManager manager)
    {
        super();
        this.manager = manager;
    }

    @Override
    public void run()
    {
        manager.stopSound();
    }

}
