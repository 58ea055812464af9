/*
 * Runs one sensor-history query off the UI thread and hands the result to a listener. configure()
 * must be called before each run; it stores the device, date key, tab and row limit. run() picks
 * the monthly, weekly or daily repository query from the tab. Its finally block then reports the
 * tab and the records, which are null if the query threw, and drops both references so the task
 * can be reused.
 */
package com.peldeza.clouddevice.history;

import android.util.Log;

import com.peldeza.clouddevice.database.SensorDataRepository;

import java.util.List;

public final class DataFetchTask implements Runnable
{
  private RecordsListener listener;

  @SuppressWarnings("rawtypes")
  private List records;

  /**
   * Device 1 is used only if run() happens without a prior configure().
   */
  private int deviceId = 1;

  private String dateKey;

  private int mode;

  private int count;

  public final void configure(int device, String key, int tab, int days, RecordsListener callback)
  {
    deviceId = device;
    dateKey = key;
    mode = tab;
    count = days;
    listener = callback;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final void run()
  {
    try
    {
      // never taken; keeps the interrupt handler below valid for the compiler
      if (false)
      {
        throw new InterruptedException();
      }

      System.currentTimeMillis();

      // Any tab other than the monthly and weekly constants, including TAB_DAILY, falls through to
      // the daily query.
      switch (mode)
      {
      case HistoryView.TAB_MONTHLY:
        records = SensorDataRepository.queryMonthlyLog(deviceId, dateKey, count);
        break;

      case HistoryView.TAB_WEEKLY:
        records = SensorDataRepository.queryWeeklyLog(deviceId, dateKey, count);
        break;

      default:
        records = SensorDataRepository.queryDailyLog(deviceId, dateKey, count);
        break;
      }

      if (records != null)
      {
        System.currentTimeMillis();
      }

    }
    catch (InterruptedException ie)
    {
      Log.v("DataRunnable", "Thread was inturrupted");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Runs even when the query threw, so a configured listener still hears back, then with null
      // records.
      if (listener != null)
      {
        listener.onRecordsLoaded(mode, records);
      }

      // Clearing here means a second run without a new configure() reports to no one.
      listener = null;
      records = null;
    }

    System.gc();
  }
}
