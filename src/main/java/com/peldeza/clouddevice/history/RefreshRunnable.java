/*
 * Runs on the UI thread after a load. It hides the loading dialog, reapplies the view's period and
 * selected time to all three graphs and invalidates them so they redraw with the new records.
 */
package com.peldeza.clouddevice.history;

final class RefreshRunnable implements Runnable
{
  final RefreshListener owner;

  RefreshRunnable(RefreshListener input)
  {
    owner = input;
  }

  @Override
  public final void run()
  {
    // Does nothing once release() has nulled the graphs, which can happen while a fetch is still
    // running.
    if (owner.owner.tempGraph != null && owner.owner.humidityGraph != null && owner.owner.uvGraph != null)
    {
      owner.owner.hideLoading();
      owner.owner.tempGraph.setRange(owner.owner.period, owner.owner.selectedTime);
      owner.owner.humidityGraph.setRange(owner.owner.period, owner.owner.selectedTime);
      owner.owner.uvGraph.setRange(owner.owner.period, owner.owner.selectedTime);
      owner.owner.tempGraph.invalidate();
      owner.owner.humidityGraph.invalidate();
      owner.owner.uvGraph.invalidate();
    }
  }
}
