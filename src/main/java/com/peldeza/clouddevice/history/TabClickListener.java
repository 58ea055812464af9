/*
 * Tab button handler: shows the spinner and clears the manager's date key, so the same day is
 * fetched again for the new tab. It then applies the tab taken from the button's id.
 */
package com.peldeza.clouddevice.history;

import android.view.View;

final class TabClickListener implements View.OnClickListener
{
  final HistoryView owner;

  TabClickListener(HistoryView input)
  {
    owner = input;
  }

  @Override
  public final void onClick(View view)
  {
    owner.showLoading();
    HistoryManager.getInstance().resetDateKey();

    int tab = view.getId();
    owner.setPeriod(tab);
  }
}
