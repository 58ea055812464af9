/*
 * Opens a delete-confirmation dialog when a notification row is long-pressed, sizing the dialog
 * and its three sections as tenths of the screen width. The OK button hands the row position to
 * DeleteClickListener, and the cancel button gets DismissDialogListener.
 */
package com.peldeza.clouddevice.notification;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.peldeza.clouddevice.R;

final class NotificationLongClickListener implements AdapterView.OnItemLongClickListener
{
    final NotificationPanel owner;

    NotificationLongClickListener(NotificationPanel owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
    {
        // The section ratios 1 + 3 + 1 add up to ratHeight 5, so title, content and buttons
        // together fill the dialog height.
        final int ratWidth = 8;
        final int ratHeight = 5;
        final int ratTitle = 1;
        final int ratContent = 3;
        final int ratBtns = 1;

        DisplayMetrics metrics = new DisplayMetrics();
        NotificationPanel.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int SW = metrics.widthPixels;// screen width

        final Dialog dlg = new Dialog(NotificationPanel.activity, R.style.NotificationDialog);
        dlg.setContentView(R.layout.notification_dialog);

        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        // Both dimensions derive from width; example: a 1080-pixel-wide screen gives an 864 x 540
        // dialog with sections of 108, 324 and 108 pixels.
        lp.width = (SW * ratWidth) / 10;
        lp.height = (SW * ratHeight) / 10;

        LinearLayout title = (LinearLayout) dlg.findViewById(R.id.notification_title);
        ViewGroup.LayoutParams lpNT = title.getLayoutParams();
        lpNT.height = (SW * ratTitle) / 10;

        LinearLayout content = (LinearLayout) dlg.findViewById(R.id.notification_content);
        ViewGroup.LayoutParams lpNC = content.getLayoutParams();
        lpNC.height = (SW * ratContent) / 10;

        LinearLayout buttons = (LinearLayout) dlg.findViewById(R.id.notification_buttons);
        ViewGroup.LayoutParams lpNB = buttons.getLayoutParams();
        lpNB.height = (SW * ratBtns) / 10;

        Button oBtn = (Button) dlg.findViewById(R.id.notification_ok);
        // position is the adapter position and is used unchanged as the index into the manager's
        // list.
        oBtn.setOnClickListener(new DeleteClickListener(this, position, dlg));

        Button cBtn = (Button) dlg.findViewById(R.id.notification_cancel);
        cBtn.setOnClickListener(new DismissDialogListener(this, dlg));

        dlg.show();
        // Returning false reports the long press as not consumed.
        return false;
    }

}
