/*
 * Process-wide singleton that loads daily, weekly or monthly sensor records on a background thread
 * and caches one list per tab. load() turns a time into a day key and a row limit. It starts a
 * DataFetchTask thread unless the key repeats or a fetch is still running, and otherwise calls the
 * listener at once. LoadResultHandler stores the returned list into the matching field, clears
 * fetchThread and notifies the saved completion listener. getRecords() reads those lists, and
 * release() interrupts the thread and empties everything.
 */
package com.peldeza.clouddevice.history;

import android.app.Activity;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class HistoryManager
{
  private static HistoryManager instance;

  /**
   * Listener of the most recently started fetch; each started load overwrites it.
   */
  CompletionListener completionListener;

  /**
   * Set to null by LoadResultHandler when a fetch delivers, which lets the next load start.
   */
  Thread fetchThread;

  private DataFetchTask fetchTask;

  private RecordsListener recordsListener = new LoadResultHandler(this);

  @SuppressWarnings("rawtypes")
  List dailyRecords;

  @SuppressWarnings("rawtypes")
  List weeklyRecords;

  @SuppressWarnings("rawtypes")
  List monthlyRecords;

  /**
   * Day key of the last started fetch; an equal key suppresses a new fetch until resetDateKey()
   * clears it.
   */
  private String lastDateKey = "";

  private HistoryManager()
  {
  }

  public static synchronized HistoryManager getInstance()
  {
    if (instance == null)
    {
      instance = new HistoryManager();
    }
    return instance;
  }

  public final void resetDateKey()
  {
    lastDateKey = "";
  }

  public final void load(int mode, int deviceId, long time, CompletionListener listener)
  {
    // The trailing zeros are literal characters, so any two times on the same day in the default
    // time zone give the same key.
    String dateKey = new SimpleDateFormat("yyyyMMdd000000").format(new Date(time));
    // Row limit per tab is 8, 30 or 140; an unknown mode leaves 0.
    int limit = 0;
    switch (mode)
    {
    case HistoryView.TAB_DAILY:
      limit = 8;
      break;

    case HistoryView.TAB_WEEKLY:
      limit = 30;
      break;

    case HistoryView.TAB_MONTHLY:
      limit = 140;
      break;
    }

    // A fetch starts only for a new day key and only when no fetch thread is running. Otherwise
    // this caller's listener is notified at once, even while a fetch is still in progress.
    if (!dateKey.equals(lastDateKey) && (fetchThread == null || !fetchThread.isAlive()))
    {
      lastDateKey = dateKey;
      completionListener = listener;

      // The task object is reused across loads, which works because no fetch thread is alive at
      // this point.
      if (fetchTask == null)
      {
        fetchTask = new DataFetchTask();
      }
      fetchTask.configure(deviceId, dateKey, mode, limit, recordsListener);

      if (fetchThread != null)
      {
        fetchThread = null;
      }

      fetchThread = new Thread(fetchTask);
      fetchThread.start();
    }
    else if (listener != null)
    {
      listener.onComplete();
    }
  }

  @SuppressWarnings("rawtypes")
  public final List getRecords(int mode)
  {
    List result = dailyRecords;
    switch (mode)
    {
    case HistoryView.TAB_WEEKLY:
      result = weeklyRecords;
      break;

    case HistoryView.TAB_MONTHLY:
      result = monthlyRecords;
      break;
    }
    return result;
  }

  public static int getCurrentDeviceId(Activity activity)
  {
    // Mode 0 is private preferences; returns 0 when no device id is stored.
    SharedPreferences prefs = activity.getSharedPreferences("settings", 0);
    return prefs.getInt("current_device_id", 0);
  }

  public final void release()
  {
    // The next getInstance() builds a fresh manager, so cached lists and the day key start empty
    // again.
    instance = null;
    recordsListener = null;
    completionListener = null;

    // Only a live thread is interrupted; a finished one is left for LoadResultHandler to clear.
    if (fetchThread != null && fetchThread.isAlive())
    {
      fetchThread.interrupt();
      fetchThread = null;
    }
    fetchTask = null;

    if (dailyRecords != null)
    {
      dailyRecords.clear();
    }
    dailyRecords = null;

    if (weeklyRecords != null)
    {
      weeklyRecords.clear();
    }
    weeklyRecords = null;

    if (monthlyRecords != null)
    {
      monthlyRecords.clear();
    }
    monthlyRecords = null;

    System.gc();
  }
}
