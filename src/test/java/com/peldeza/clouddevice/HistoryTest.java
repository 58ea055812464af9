/*
 * Robolectric tests of the history screen. Each test stores readings straight through
 * SensorDataRepository.insertLog, opens the history page from the main screen, lets the host run
 * its loopers, and then reads the result off the pixels that the DataGraph views draw into their
 * bitmap backgrounds. shown turns the vertical centre of a graph's value tag into a value on that
 * graph's scale. drawnText captures the strings a view draws, and touch feeds single-pointer drag
 * events. HistoryManager is a shared singleton, so each test releases it first.
 */
package com.peldeza.clouddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import com.peldeza.clouddevice.database.SensorDataRepository;
import com.peldeza.clouddevice.database.SensorReading;
import com.peldeza.clouddevice.history.DataGraph;
import com.peldeza.clouddevice.history.FragmentHistory;
import com.peldeza.clouddevice.history.HistoryManager;
import com.peldeza.clouddevice.history.HistoryView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** History: the Daily / Weekly / Monthly tabs draw the tag's log rows on the three graphs, which scroll together. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // legacy Paint.measureText ignores the text size: DataGraph.fitTextSize would never end
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HistoryTest extends AppTest {
	/**
	 * Milliseconds in a minute and in a day. DAY ignores daylight-saving days, so stepping by it
	 * from local midnight can land an hour off noon.
	 */
	static final long MIN = 60000, DAY = 24 * 60 * MIN;

	@Before
	public void noHistoryYet() {
		// Robolectric keeps the app's statics from test to test; the history loaded by one is not the next one's.
		HistoryManager.getInstance().release();
	}

	@Test
	public void tabsDrawTheLogsAndTheGraphsScrollTogether() {
		MainScreenActivity main = startToMainScreen();
		int id = settings.getInt("current_device_id", 0);
		long now = System.currentTimeMillis(), today = startOfDay(now);
		Calendar monday = Calendar.getInstance();
		monday.setTimeInMillis(today);
		// Steps back to the week's Monday. DAY_OF_WEEK counts from Sunday = 1, so a Wednesday (4)
		// goes back (4 + 5) % 7 = 2 days, a Monday (2) stays put, and a Sunday (1) goes back 6.
		monday.add(Calendar.DATE, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		// Noon readings for four weeks: this (Monday-based) week like today's average, earlier weeks lower.
		for (long day = today - 27 * DAY; day < today; day += DAY) {
			// On a Monday no earlier day falls in this week, so every stored day gets the lower
			// values and the week's average rests on today's two readings alone.
			boolean thisWeek = day >= monday.getTimeInMillis();
			// Today's two readings average (5 + 35) / 2 = 20, (35 + 75) / 2 = 55 and (2 + 10) / 2
			// = 6. This week therefore averages 20, 55 and 6 however many of its days come before
			// today.
			log(id, day + 12 * 60 * MIN, thisWeek ? 20 : 0, thisWeek ? 55 : 20, thisWeek ? 6 : 1);
		}
		// first is clamped to today, so both readings fall on the daily tab's day even just after
		// midnight; last is one second before now.
		long first = Math.max(now - 40 * MIN, today), last = now - 1000;
		log(id, first, 5, 35, 2);
		log(id, last, 35, 75, 10);

		main.findViewById(R.id.btn_history).performClick();
		host.run(1500);
		DataGraph temp = (DataGraph) main.findViewById(R.id.temp);
		DataGraph hum = (DataGraph) main.findViewById(R.id.hum);
		DataGraph uv = (DataGraph) main.findViewById(R.id.uv);
		View label = main.findViewById(R.id.data_time);
		SimpleDateFormat time = new SimpleDateFormat("aa hh:mm", Locale.ENGLISH);
		// The daily tab opens on the newest reading, so the marker starts on last's values and
		// time.
		assertShows(temp, hum, uv, 35, 75, 10);
		assertTrue(drawnText(label).contains(time.format(last)));

		// Drag the temperature graph right by the time between the two readings, slowly: all three move back.
		float x = 100, to = x + (last - first) / (15f * MIN) * temp.getWidth() / 10;
		// The end point to allows a tenth of the graph's width per 15 minutes. For readings 40
		// minutes apart that is 40 / 15 ≈ 2.67 tenths, about 171 pixels on a 640-pixel-wide graph.
		touch(temp, MotionEvent.ACTION_DOWN, x);
		while (x < to) touch(temp, MotionEvent.ACTION_MOVE, x = Math.min(x + 8, to));
		touch(temp, MotionEvent.ACTION_UP, x);
		host.run(300);
		// Only the temperature graph was dragged, yet the humidity and UV graphs must now show
		// first's values too.
		assertShows(temp, hum, uv, 5, 35, 2);
		assertTrue(drawnText(label).contains(time.format(first)));

		main.findViewById(HistoryView.TAB_WEEKLY).performClick();
		host.run(1500);
		assertShows(temp, hum, uv, 20, 55, 6);
		// The weekly marker sits on today's date and on this week's average.
		assertTrue(drawnText(label).contains(new SimpleDateFormat("yyyy/MM/dd").format(today)));

		main.findViewById(HistoryView.TAB_MONTHLY).performClick();
		host.run(1500);
		assertShows(temp, hum, uv, 20, 55, 6);
		// The monthly marker also falls on this week, labelled by week rather than by date, with
		// the same average.
		assertTrue(drawnText(label).contains("Week"));
	}

	@Test
	public void crowdedHoursKeepTheSameReadingsForTheDotsAsForTheLine() {
		MainScreenActivity main = startToMainScreen();
		int id = settings.getInt("current_device_id", 0);
		Calendar hour = Calendar.getInstance();
		hour.set(Calendar.MINUTE, 0);
		hour.set(Calendar.SECOND, 0);
		hour.set(Calendar.MILLISECOND, 0);
		// busy is the start of the previous full hour, so the crowded hour ends where the current
		// hour begins. Before it come 24 sparse readings over four hours, each 30 s past a
		// ten-minute mark.
		long busy = hour.getTimeInMillis() - 60 * MIN;
		// A reading every 10 minutes, then an hour read twice a minute: UV 1, and UV 10 a second later. In
		// that crowded hour the graph keeps one reading a minute, the UV 1s, for its line and for its dots.
		for (long t = busy - 240 * MIN; t < busy; t += 10 * MIN) log(id, t + 30000, 20, 50, 1);
		for (long t = busy; t < busy + 60 * MIN; t += MIN) {
			log(id, t + 30000, 20, 50, 1);
			log(id, t + 31000, 20, 50, 10);
		}

		main.findViewById(R.id.btn_history).performClick();
		host.run(1500);
		Bitmap b = ((BitmapDrawable) main.findViewById(R.id.uv).getBackground()).getBitmap();
		int green = 0, red = 0;
		// Scans the whole UV bitmap. Any pixel in the high-UV dot range would mean a UV 10 reading
		// had been drawn as a dot.
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				int p = b.getPixel(x, y);
				if (Color.red(p) < 0x40 && Color.green(p) > 0xa0 && Color.blue(p) < 0x90) green++; // UV 0-2 dot
				if (Color.red(p) > 0xe0 && Color.green(p) < 0x60 && Color.blue(p) < 0x60) red++; // UV 8-10 dot
			}
		}
		assertTrue(green > 0);
		assertEquals(0, red);
	}

	@Test
	public void aHistoryPageRemovedBeforeItsViewIsMadeGoesQuietly() {
		// Added and removed while its activity is only created: the page never lays out its view.
		FragmentManager pages = Robolectric.buildActivity(FragmentActivity.class).create().get().getSupportFragmentManager();
		FragmentHistory history = new FragmentHistory();
		// The page is added without a container to an activity that is only created, never
		// started, so it never gets as far as making its view.
		pages.beginTransaction().add(history, "history").commit();
		pages.executePendingTransactions();
		pages.beginTransaction().remove(history).commit();
		pages.executePendingTransactions();
		// The test passes if both transactions run without throwing; this check confirms that the
		// removal went through.
		assertFalse(history.isAdded());
	}

	/** A record stored as SensorTagController.saveRecord stores it: each value under its own name. */
	static void log(int id, long time, double temperature, double humidity, int uv) {
		// Writes straight to the repository with no tag involved, so the test sets each reading's
		// time exactly.
		SensorDataRepository.insertLog(id, new SensorReading(time, temperature, humidity, uv));
	}

	static void assertShows(DataGraph temp, DataGraph hum, DataGraph uv, double t, double h, double u) {
		// The tolerances are 2 degrees, 2 percent and half a UV step, because each value is read
		// back from a pixel position.
		assertEquals(t, shown(temp, -40, 60), 2);
		assertEquals(h, shown(hum, 0, 100), 2);
		assertEquals(u, shown(uv, 0, 15), 0.5);
	}

	/** The value under the marker: the graph's value tag (tag_frame, solid 113344) is centred on its height. */
	static double shown(DataGraph graph, double min, double max) {
		Bitmap b = ((BitmapDrawable) graph.getBackground()).getBitmap();
		// x is the column w - w * 177 / 640 + 3, which is column 466 for w = 640. top and bottom
		// stay -1 until a tag pixel is found.
		int w = b.getWidth(), h = b.getHeight(), x = w - w * 177 / 640 + 3, top = -1, bottom = -1;
		for (int y = 0; y < h; y++) {
			// Only exact, fully opaque tag-colour pixels count, so blended edge pixels are skipped
			// and top..bottom spans the tag's solid height.
			if (b.getPixel(x, y) == 0xff113344) {
				if (top < 0) top = y;
				bottom = y;
			}
		}
		// Vertical padding: for h = 420 it is 420 * 84 / 210 / 2 = 84 pixels at the top and at the
		// bottom.
		int padding = h * 84 / 210 / 2;
		// Maps the tag's centre row linearly, row h - padding to min and row padding to max. With
		// h = 420, padding 84 and a centre at row 210, the temperature scale gives -40 + (420 - 84
		// - 210) * 100 / 252 = 10.
		return min + (h - padding - (top + bottom + 1) / 2.0) * (max - min) / (h - 2 * padding);
	}

	static void touch(View v, int action, float x) {
		long t = SystemClock.uptimeMillis();
		// Both down time and event time are the current uptime, the y coordinate is the view's
		// vertical middle, and the meta state is 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0));
	}

	/** The words a view draws. */
	static String drawnText(View v) {
		StringBuilder out = new StringBuilder();
		// Draws onto a throwaway bitmap whose Canvas records the text instead of painting it.
		// Bitmap.createBitmap refuses a zero width or height, which an unlaid view would have,
		// hence the minimum of 1. Only the drawText(String, float, float, Paint) overload is
		// recorded.
		v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				out.append(text).append('\n');
			}
		});
		return out.toString();
	}

	/**
	 * Local midnight of t's day, in the default time zone.
	 */
	static long startOfDay(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}

