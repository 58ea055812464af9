package com.peldeza.clouddevice.history;

import android.view.ViewTreeObserver;

final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener
{
  final HistoryView owner;

  LayoutReadyListener(HistoryView activity)
  {
    owner = activity;
  }

  @Override
  public final void onGlobalLayout()
  {
    // Removed first so the layout is built at most once.
    owner.getViewTreeObserver().removeOnGlobalLayoutListener(this);

    if (owner.width == 0)
    {
      owner.width = owner.getWidth();
      owner.height = owner.getHeight();

      // If either size is zero the children are not built, and since the listener is already
      // removed this is not retried.
      if (owner.width > 0 && owner.height > 0)
      {
        owner.buildLayout();
        // Applies the period requested before the graphs existed.
        owner.setPeriod(owner.pendingPeriod);
      }
    }
  }
}
