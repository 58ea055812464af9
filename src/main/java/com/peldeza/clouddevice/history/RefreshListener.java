/*
 * Completion callback for view loads; it can run on the fetch thread, so it posts the graph update
 * to the activity's UI thread.
 */
package com.peldeza.clouddevice.history;

final class RefreshListener implements CompletionListener
{
  final HistoryView owner;

  RefreshListener(HistoryView input)
  {
    owner = input;
  }

  @Override
  public final void onComplete()
  {
    owner.activity.runOnUiThread(new RefreshRunnable(this));
  }
}
