/*
 * Callback with no arguments, fired when a history load finishes or is skipped.
 */
package com.peldeza.clouddevice.history;

public abstract interface CompletionListener
{
  public abstract void onComplete();
}
