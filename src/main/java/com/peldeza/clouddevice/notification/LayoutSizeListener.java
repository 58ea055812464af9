/*
 * Sizes the notification panel once its container has been measured. It builds the title strip at
 * a fixed 530:170 aspect, with two corner images and a centred title text, and gives the list view
 * the remaining height. The work waits for a global layout pass because getWidth and getHeight
 * return 0 before the first layout.
 */
package com.peldeza.clouddevice.notification;

import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.peldeza.clouddevice.R;
import com.peldeza.clouddevice.autoresizelayout.AutoResizeView;
import com.peldeza.clouddevice.autoresizelayout.BitmapItem;
import com.peldeza.clouddevice.autoresizelayout.TextItem;

final class LayoutSizeListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final NotificationPanel owner;

    LayoutSizeListener(NotificationPanel owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout()
    {
        // title layout ratio
        final int ratioWidth = 530;
        final int ratioHeight = 170;
        final int viewWidth = owner.container.getWidth();
        final int viewHeight = owner.container.getHeight();

        // Recorded on every pass, including passes where the size is still zero.
        this.owner.viewWidth = viewWidth; // update viewWidth
        this.owner.viewHeight = viewHeight; // update viewHeight
        if (viewWidth > 0 && viewHeight > 0)
        {
            // Removed before building so the setSize calls below, which trigger further layouts,
            // do not run this setup again and add the items a second time.
            this.owner.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            LinearLayout titleLayout = (LinearLayout) this.owner.container.findViewById(R.id.notication_title);

            int titleWidth = viewWidth;
            // Example: a 1080-pixel-wide container gives 1080 * 170 / 530 = 346 after integer
            // division.
            int titleHeight = ((titleWidth * ratioHeight) / ratioWidth);

            NotificationPanel.setSize(titleLayout, titleWidth, titleHeight);
            AutoResizeView titleView = (AutoResizeView) titleLayout.findViewById(R.id.title_view);
            titleView.init(titleLayout, ratioWidth, ratioHeight);

            {
                BitmapItem item = new BitmapItem(NotificationPanel.activity, 96, 50);
                item.setResourceId(R.drawable.cloud_pattern_left);
                item.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                titleView.addItem(item);
            }

            {
                BitmapItem item = new BitmapItem(NotificationPanel.activity, 100, 120);
                item.setResourceId(R.drawable.cloud_pattern_right);
                item.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                titleView.addItem(item);
            }

            {
                TextItem item = new TextItem(110, 30);
                String title = NotificationPanel.activity.getResources().getString(R.string.s7_notification_title);
                item.setText(title);
                item.setHint("EVENT");
                item.setColor(0xFF9FA0A0);
                item.setGravity(Gravity.CENTER);
                titleView.addItem(item);
            }
            titleView.updateLayoutParams(titleWidth, titleHeight);

            // update list view, set height to height of the container minus the bottom offset
            int listHeight = this.owner.container.getHeight() - this.owner.bottomOffset;
            // Example: a 1920-pixel-high container with a bottomOffset of 200 leaves a 1720-pixel
            // list; the height is read again here rather than taken from viewHeight.
            NotificationPanel.setSize(this.owner.listView, this.owner.container.getWidth(), listHeight);
        }
    }

}
