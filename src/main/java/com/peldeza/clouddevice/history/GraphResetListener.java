/*
 * Called when a graph reports it has no data; clears the readings of all three graphs together so
 * they stay consistent.
 */
package com.peldeza.clouddevice.history;

final class GraphResetListener implements EmptyCallback
{
  final HistoryView owner;

  GraphResetListener(HistoryView input)
  {
    owner = input;
  }

  @Override
  public final void onEmpty()
  {
    owner.tempGraph.resetReadings();
    owner.humidityGraph.resetReadings();
    owner.uvGraph.resetReadings();
  }
}
