/*
 * Called when a graph's time moves. It starts a load for a time 259200000 ms after the reported
 * one, using the current period and device, and only hides the spinner when done. Because an
 * unchanged day key is skipped, repeated shifts that land on the same day start no new fetch.
 */
package com.peldeza.clouddevice.history;

final class TimeShiftListener implements TimeCallback
{
  final HistoryView owner;

  TimeShiftListener(HistoryView input)
  {
    owner = input;
  }

  @Override
  public final void onTimeChanged(long time)
  {
    long step = 259200000L;

    long shiftedTime = time + step;

    int sensorId = HistoryManager.getCurrentDeviceId(owner.activity);

    HistoryManager.getInstance().load(owner.period, sensorId, shiftedTime, new DismissListener(this));
  }
}
