/*
 * Callback receiving the tab mode and the fetched record list, which may be null.
 */
package com.peldeza.clouddevice.history;

import java.util.List;

public abstract interface RecordsListener
{
  @SuppressWarnings("rawtypes")
  public abstract void onRecordsLoaded(int mode, List records);
}
