/*
 * Confirms a delete from the long-press dialog by removing the entry at the pressed list position
 * from the shared notification list, which then saves and refreshes the panel, and then closes the
 * dialog.
 */
package com.peldeza.clouddevice.notification;

import android.app.Dialog;
import android.view.View;

final class DeleteClickListener implements View.OnClickListener
{
    private final int position;
    private final Dialog dialog;
    final NotificationLongClickListener owner;

    DeleteClickListener(NotificationLongClickListener owner, int position, Dialog dialog)
    {
        super();
        this.owner = owner;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        NotificationMsgManager mgr = NotificationMsgManager.getInstance(NotificationPanel.activity);
        mgr.removeNotification(position);
        dialog.dismiss();
    }

}
