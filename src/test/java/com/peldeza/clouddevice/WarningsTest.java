/*
 * Sets a temperature bound through the reminder setup screens, then has the tag notify readings or
 * a low battery. It checks the posted notifications, the title bar icon and the notification list
 * on the main screen. The list is read from the rows of the shown ListViews in
 * layout_notification, using their drawn text. Opening the list marks its entries read, which
 * switches the title icon back and hides the tracker's warning. NotificationService is also
 * checked to start in the foreground when a warning is turned on.
 */
package com.peldeza.clouddevice;

import static com.peldeza.clouddevice.HistoryTest.drawnText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import com.peldeza.clouddevice.database.SensorDataRepository;
import com.peldeza.clouddevice.notification.NotificationService;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Warnings: a reading past a bound set in the reminder setup posts a notification, which the list shows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // legacy Paint.measureText ignores the text size: AutoResizeView's text fitting would never end
public class WarningsTest extends AppTest {

	@Test
	public void aReadingAboveTheBoundWarnsAndTheListShowsIt() {
		MainScreenActivity main = startToMainScreen();
		// Settings -> Reminding -> the tag: temperature up to 30 deg C, warning on, save.
		main.findViewById(R.id.titlebar_settings).performClick();
		host.run(300);
		ListView menu = (ListView) main.findViewById(R.id.settings_list);
		// Position 2 of the settings menu is Reminding, and row 0 of the reminding list is the
		// tag.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		host.run(500);
		ListView tags = (ListView) host.top().findViewById(R.id.listview_reminding);
		tags.performItemClick(tags.getChildAt(0), 0, 0);
		host.run(500);
		Activity setup = host.top();
		View range = ((ViewGroup) setup.findViewById(R.id.rangeseekbar_temp)).getChildAt(0);
		// The thumbs have a 10 dp radius, and the track between them spans -40 to 60 degrees, so
		// 30 lies 70 % along: at 400 px wide and density 1 that is 10 + 380 * 0.7 = 276 px.
		float radius = 10 * setup.getResources().getDisplayMetrics().density;
		float at30 = radius + (range.getWidth() - 2 * radius) * (30 + 40) / 100f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at that x set the bound to 30; y 10 only needs to land inside the view.
		range.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at30, 10, 0));
		range.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at30, 10, 0));
		setup.findViewById(R.id.switch_reminding_session_temp).performClick();
		// The right title button saves; the left one on the next screen goes back toward the main
		// screen.
		setup.findViewById(R.id.btn_fancyCustomTitleTextView_right).performClick();
		host.run(500);
		host.top().findViewById(R.id.btn_fancyCustomTitleTextView_left).performClick();
		host.run(500);
		assertEquals(main, host.top());

		// 35 degrees is above the 30 bound, so one warning with that reading in its text is
		// posted, and the title icon turns to unread.
		tag.setReadings(35, 40, 3);
		tag.notifyReadings();
		host.run(1500);
		String warning = "Temperature out of your range: 35.0°C";
		assertEquals(1, posted(warning));
		assertEquals(R.drawable.titlebar_notification_unread, titleIcon(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tracker_temperature_warning).getVisibility());

		main.findViewById(R.id.titlebar_notification).performClick();
		host.run(500);
		// The first row's drawn text gives the title, message, tag name and age, one per line.
		String row = drawnText(rows(main).get(0));
		assertTrue(row, row.contains("Temperature Warning\n" + warning + "\nCloudTag\n0 min ago"));
		// Opening the list marks the warning read, so the icon goes back and the tracker's
		// temperature warning hides.
		assertEquals(R.drawable.titlebar_notification, titleIcon(main));
		assertEquals(View.GONE, main.findViewById(R.id.tracker_temperature_warning).getVisibility());
	}

	@Test
	public void openingTheListMarksItReadAndALongPressDeletes() {
		MainScreenActivity main = startToMainScreen();
		main.findViewById(R.id.titlebar_notification).performClick();
		// Before any event, the list shows its loading view.
		assertTrue(main.findViewById(R.id.loading).isShown());
		// The button is clicked again, the battery event comes in, and a third click shows the
		// list with the new entry.
		main.findViewById(R.id.titlebar_notification).performClick();
		tag.lowBattery(5);
		host.run(1000);
		main.findViewById(R.id.titlebar_notification).performClick();
		host.run(500);
		List<View> rows = rows(main);
		assertEquals(1, rows.size());
		assertTrue(drawnText(rows.get(0)).startsWith("Low Battery\n"));
		// The row's image is at half alpha once the list has been opened.
		assertEquals(0.5f, rows.get(0).findViewById(R.id.image).getAlpha(), 0);

		ListView list = (ListView) rows.get(0).getParent();
		// The long-press listener is called directly, and confirming with notification_ok deletes
		// the row.
		list.getOnItemLongClickListener().onItemLongClick(list, rows.get(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.notification_ok).performClick();
		host.run(500);
		assertEquals(0, rows(main).size());
		TextView empty = (TextView) main.findViewById(R.id.loading);
		// With no rows left, the loading view shows the empty text.
		assertTrue(empty.isShown());
		assertEquals("No events yet", empty.getText().toString());
	}

	@Test
	public void aSecondMainScreenKeepsItsListWhenTheFirstCloses() {
		MainScreenActivity first = startToMainScreen();
		// As a tap on a posted notification does: a new main screen on top; then the first closes.
		first.startActivity(new Intent(first, MainScreenActivity.class));
		host.run(1000);
		MainScreenActivity main = (MainScreenActivity) host.top();
		first.finish();
		host.run(500);
		tag.lowBattery(5);
		host.run(1000);
		main.findViewById(R.id.titlebar_notification).performClick();
		host.run(500);
		// The second screen's list still gets the new entry, and opening it clears the unread
		// icon.
		assertEquals(1, rows(main).size());
		assertEquals(R.drawable.titlebar_notification, titleIcon(main));
	}

	@Test
	public void aWarningTurnedOnWhileTheServiceIsNotRunningStartsIt() {
		startToMainScreen();
		// Turning on the temperature warning for the current tag and then asking the service to
		// update starts it with a foreground notification.
		SensorDataRepository.setTempWarning(settings.getInt("current_device_id", 0), true);
		NotificationService.updateService(host.app);
		host.run(300);
		assertNotNull(shadowOf(host.service(NotificationService.class)).getLastForegroundNotification());
	}

	/** The rows the notification list shows. */
	static List<View> rows(MainScreenActivity main) {
		// Only children of shown ListViews are collected, so a hidden list's rows are skipped;
		// these are the laid-out row views, not every entry.
		List<View> rows = new ArrayList<>();
		ViewGroup panel = (ViewGroup) main.findViewById(R.id.layout_notification);
		for (int i = 0; i < panel.getChildCount(); i++) {
			if (panel.getChildAt(i) instanceof ListView && panel.getChildAt(i).isShown()) {
				ListView list = (ListView) panel.getChildAt(i);
				for (int j = 0; j < list.getChildCount(); j++) rows.add(list.getChildAt(j));
			}
		}
		return rows;
	}

	/**
	 * Counts the posted notifications whose content text equals text exactly.
	 */
	int posted(String text) {
		int n = 0;
		NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			if (text.equals(shadowOf(notification).getContentText())) n++;
		}
		return n;
	}

	/**
	 * Returns the resource id the notification button's drawable was made from, which tells read
	 * from unread.
	 */
	static int titleIcon(MainScreenActivity main) {
		return shadowOf(((ImageButton) main.findViewById(R.id.titlebar_notification)).getDrawable()).getCreatedFromResId();
	}
}
