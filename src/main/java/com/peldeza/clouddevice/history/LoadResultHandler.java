/*
 * Receives a finished fetch on the fetch thread and stores it in HistoryManager. It waits while
 * DataGraph reports drawing, swaps the new list into the field for its tab and empties the old
 * one. It then clears fetchThread so the next load may start, and calls the saved completion
 * listener.
 */
package com.peldeza.clouddevice.history;

import java.util.List;

final class LoadResultHandler implements RecordsListener
{
  final HistoryManager manager;

  LoadResultHandler(HistoryManager input)
  {
    manager = input;
  }

  @SuppressWarnings("rawtypes")
  @Override
  public final void onRecordsLoaded(int mode, List records)
  {
    // Spins without sleeping on the fetch thread, so a list is not replaced while a graph draws.
    while (DataGraph.isDrawing())
    {
      // wait until the graphs are done drawing
    }

    List oldList;
    // A failed query delivers null, and the lists already loaded are kept.
    if (records != null)
    switch (mode)
    {
    case HistoryView.TAB_WEEKLY:

      oldList = manager.weeklyRecords;
      manager.weeklyRecords = records;
      if (oldList != null)
      {
        // The old list is emptied after the swap, so any holder of it now sees no records.
        oldList.clear();
      }
      break;

    case HistoryView.TAB_MONTHLY:

      oldList = manager.monthlyRecords;
      manager.monthlyRecords = records;
      if (oldList != null)
      {
        oldList.clear();
      }
      break;

    // Any mode other than weekly or monthly is stored as daily.
    default:

      oldList = manager.dailyRecords;
      manager.dailyRecords = records;
      if (oldList != null)
      {
        oldList.clear();
      }
      break;
    }

    // Cleared before notifying, so a load started from the listener is not blocked by this
    // finished thread.
    manager.fetchThread = null;
    if (manager.completionListener != null)
    {
      manager.completionListener.onComplete();
    }
  }
}
