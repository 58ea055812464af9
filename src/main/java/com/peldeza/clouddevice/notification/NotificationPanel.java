/*
 * Builds a NotificationListView inside the activity's R.id.layout_notification container and hides
 * the loading text. The list is sized once a layout pass gives the container a size, through
 * LayoutSizeListener. refresh, release and the static helpers all check for null first, so calls
 * made after release, or before any panel exists, do nothing.
 */
package com.peldeza.clouddevice.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldeza.clouddevice.R;

/**
 * Holds the one live notification list. The activity and instance are static so
 * NotificationMsgManager can refresh the list without a reference.
 */
public final class NotificationPanel
{
    /**
     * Shared by every panel. The static helpers use it to reach the notification service and the
     * message manager.
     */
    static Activity activity;
    LinearLayout container;
    NotificationListView listView;
    int viewWidth = 0;
    int viewHeight = 0;
    int bottomOffset = 0;

    private static NotificationPanel instance;
    /**
     * Held in a field so release can unregister this exact listener object.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutSizeListener(this);

    public NotificationPanel(Activity activity)
    {
        // Each construction replaces the static activity and instance. release() drops them only
        // while they are still this one's.
        NotificationPanel.activity = activity;
        instance = this;
        listView = new NotificationListView(NotificationPanel.activity);
        listView.setOnItemLongClickListener(new NotificationLongClickListener(this));
        listView.setDivider(new ColorDrawable(0xff0d686e));
        listView.setDividerHeight(2);
        container = (LinearLayout) NotificationPanel.activity.findViewById(R.id.layout_notification);
        container.addView(listView);
        // The loading placeholder is hidden as soon as the list is added, before any item has been
        // loaded.
        TextView tv = (TextView) container.findViewById(R.id.loading);
        tv.setVisibility(View.GONE);

        // The container has no size yet at construction, so sizing waits for a layout pass.
        container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    }

    /**
     * The view's layout params must be LinearLayout.LayoutParams, or the cast throws
     * ClassCastException. Both margins are reset to 0 whenever a size is set.
     */
    static void setSize(View view, int width, int height)
    {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.leftMargin = 0;
        lp.topMargin = 0;
        view.setLayoutParams(lp);
    }

    /**
     * Null before the first construction and after release.
     */
    public static synchronized NotificationPanel getInstance()
    {
        return instance;
    }
    
    public static void cancelAllNotifications()
    {
        if (activity != null)
        {
            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears every notification this app has posted, not only the ones shown in the list.
            nm.cancelAll();
        }
    }

    public static void markAllRead()
    {
        if (activity != null)
            NotificationMsgManager.getInstance(activity).markAllRead();
    }

    /**
     * May be called from any thread; the update itself runs on the UI thread.
     */
    public final void refresh()
    {
        if (activity != null && listView != null)
        {
            // The check covers both the static activity and this panel's own list, so a released
            // panel, whose listView is null, posts nothing.
            activity.runOnUiThread(new LoadingStateUpdater(this));
        }
    }

    public final void release()
    {
        // Does nothing once this one is released, so a second call is harmless.
        if (container != null)
        {
            if (listView != null)
            {
                container.removeView(listView);
                listView.release();
            }
            // Covers the case where layout never produced a nonzero size and the listener is still
            // registered.
            this.container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

            // Dropping these references lets the container and list be collected even if this
            // panel object is still held somewhere.
            layoutListener = null;
            container = null;
            listView = null;
            // A newer list view's activity and instance stay.
            if (instance == this)
            {
                activity = null;
                instance = null;
            }

            // Only a request to the VM, which may ignore it.
            System.gc();
        }
    }

}
