/*
 * Keeps the three graphs in step when one of them changes its view, and writes the marker time
 * into the date labels. The graph that reported the change is skipped, and the other two get
 * setViewTime. The label text is then formatted for the view's current period and passed to
 * setDateLabels().
 */
package com.peldeza.clouddevice.history;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

final class GraphRangeListener implements RangeListener
{
  final HistoryView owner;

  GraphRangeListener(HistoryView input)
  {
    owner = input;
  }

  @Override
  public final void onRangeChanged(int source, long time, long markerTime)
  {
    // source names the graph that changed; an unknown kind moves no graph but still updates the
    // labels.
    switch (source)
    {
    case DataGraph.KIND_TEMPERATURE:
      owner.uvGraph.setViewTime(time);
      owner.humidityGraph.setViewTime(time);
      break;

    case DataGraph.KIND_HUMIDITY:
      owner.tempGraph.setViewTime(time);
      owner.uvGraph.setViewTime(time);
      break;

    case DataGraph.KIND_UVI:
      owner.tempGraph.setViewTime(time);
      owner.humidityGraph.setViewTime(time);
      break;
    }

    String dateText = null;
    Date date = new Date(markerTime);

    switch (owner.period)
    {
    // Two lines, date then an AM/PM hh:mm time, because setDateLabels() splits non-weekly text at
    // the newline.
    case HistoryView.TAB_DAILY:
      SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy/MM/dd\naa hh:mm", Locale.ENGLISH);
      dateText = fullFormat.format(date);
      break;

    // A single line, since the weekly period shows only the bottom label.
    case HistoryView.TAB_WEEKLY:
      SimpleDateFormat weeklyFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
      dateText = weeklyFormat.format(date);
      break;

    // Monthly text also needs two lines, so the second line is the week of the month taken from a
    // default Calendar.
    case HistoryView.TAB_MONTHLY:
      SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy/MM", Locale.ENGLISH);
      String yearMonth = monthFormat.format(date);

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);

      int week = calendar.get(Calendar.WEEK_OF_MONTH);
      dateText = new StringBuilder(String.valueOf(yearMonth)).append("\nWeek ").append(week).toString();
      break;
    }

    // An unknown period leaves dateText null, which setDateLabels() ignores.
    owner.setDateLabels(dateText);
  }
}
