/*
 * Completion callback for loads started by a graph time shift; it only hides the loading dialog of
 * the view behind its TimeShiftListener.
 */
package com.peldeza.clouddevice.history;

final class DismissListener implements CompletionListener
{
  final TimeShiftListener owner;

  DismissListener(TimeShiftListener input)
  {
    owner = input;
  }

  @Override
  public final void onComplete()
  {
    owner.owner.hideLoading();
  }
}
