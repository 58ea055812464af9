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
    if (owner.width == 0 || owner.height == 0)
    {
      owner.width = owner.getWidth();
      owner.height = owner.getHeight();

      // If either size is zero the children are not built, and the next layout pass tries again.
      if (owner.width > 0 && owner.height > 0)
      {
        // Removed once built, so the layout is built at most once.
        owner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        owner.buildLayout();
        // Applies the period requested before the graphs existed.
        owner.setPeriod(owner.pendingPeriod);
      }
    }
  }
}
