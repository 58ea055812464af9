/*
 * Starts the main screen with the tag linked, has the tag notify readings, and checks what the
 * home page and the UV timer screen then show. The timer tests pick a skin type and an SPF,
 * confirm the allowance dialog, and then read the TimerBG dial's private fields by reflection. A
 * later, higher UV reading shortens the allowance; when it leaves no time, the timer ends and the
 * screen goes back to input.
 */
package com.peldeza.clouddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.peldeza.clouddevice.widget.TimerBG;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home page and the UV exposure timer, fed by the current tag's readings. */
public class TrackerTest extends AppTest {
	@Test
	public void homePageShowsTheTagsReadingsAndPlace() {
		MainScreenActivity main = startWithTag();
		reading(6, 55, 23.4);
		host.run(1500);
		assertEquals("6", text(main, R.id.tracker_text_uv_value));
		// 23.4 is split across three views: the whole degrees, the tenths with their point, and
		// the degree sign.
		assertEquals("23", text(main, R.id.tracker_text_temperature_value));
		assertEquals(".4", text(main, R.id.tracker_text_temperature_value1));
		assertEquals("°", text(main, R.id.tracker_text_temperature_value2));
		assertEquals("55%", text(main, R.id.tracker_text_humidity_value));
		// Only the end of the text is checked, as a US month/day/year date, so the time part in
		// front of it does not matter.
		assertTrue(text(main, R.id.date_time).endsWith(new SimpleDateFormat("M/d/yyyy", Locale.US).format(new Date())));
		assertEquals("Taipei", text(main, R.id.location));
		ImageView plant = (ImageView) main.findViewById(R.id.plant_img);
		// UV 6 selects the plant_m5 image and the middle UV background.
		assertEquals(R.drawable.plant_m5, shadowOf(plant.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.bg_middle_uv, shadowOf(main.findViewById(R.id.area_trcker).getBackground()).getCreatedFromResId());
	}

	@Test
	public void uvTimerCountsDownTheAllowanceOfSkinSpfAndPeakUv() throws Exception {
		MainScreenActivity main = startWithTag();
		// The UV timer screen opens before the reading arrives, so the reading shows on it.
		main.findViewById(R.id.btn_uv).performClick();
		host.run(300);
		reading(6, 55, 23.4);
		host.run(1000);
		assertEquals("UV index: 6", text(main, R.id.uv_value));
		main.findViewById(R.id.skin_type).performClick();
		Dialog skin = ShadowDialog.getLatestDialog();
		// Skin type 2 is chosen and saved, and the label then shows its string.
		skin.findViewById(R.id.skin_type2_image).performClick();
		skin.findViewById(R.id.save).performClick();
		host.run(300);
		assertEquals(main.getString(R.string.s0_guide04_2_skin_type2), text(main, R.id.skin_type_txt));

		// Fair skin (MED 100), SPF 30, peak UV 6: (100 * 30 / 6 / 5) * 60 = 6000 s.
		((EditText) main.findViewById(R.id.spf)).setText("30");
		main.findViewById(R.id.count_exposure_time).performClick();
		Dialog allowance = ShadowDialog.getLatestDialog();
		// 6000 s is 100 minutes, shown as 1 hour 40 mins.
		assertEquals("1 hour 40 mins", ((TextView) allowance.findViewById(R.id.calculate_minutes)).getText().toString());
		long started = System.currentTimeMillis();
		allowance.findViewById(R.id.btn_ok).performClick();
		host.run(2500);
		assertEquals(View.VISIBLE, main.findViewById(R.id.timer_area).getVisibility());
		assertEquals("SPF 30", text(main, R.id.timer_spf));
		long left = (Long) dial(main, "remainTime");
		// Whole seconds since the confirm, plus one for rounding, bound how far the countdown may
		// already have gone.
		long spent = (System.currentTimeMillis() - started) / 1000 + 1;
		assertTrue("time left " + left, left >= 6000 - spent && left < 6000);
		// With just under the whole allowance left, the dial's angle is 359.
		assertEquals(359, dial(main, "angle"));

		main.findViewById(R.id.question_img).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		info.findViewById(R.id.btn_ok).performClick();
		// The info dialog's OK closes it.
		assertFalse(info.isShowing());
	}

	@Test
	public void spfZeroOrEmptyIsRefused() {
		MainScreenActivity main = startWithTag();
		main.findViewById(R.id.btn_uv).performClick();
		host.run(300);
		String refused = main.getString(R.string.s3_1_UVI_setting_invalid_spf);
		// Empty, zero and 101 each give the invalid SPF toast; the toasts are reset first so that
		// each check sees only its own.
		for (String spf : new String[] {"", "0", "101"}) {
			ShadowToast.reset();
			((EditText) main.findViewById(R.id.spf)).setText(spf);
			main.findViewById(R.id.count_exposure_time).performClick();
			assertEquals("SPF '" + spf + "'", refused, ShadowToast.getTextOfLatestToast());
		}
		// No allowance dialog was opened, and uvi_mode was not set.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, main.getSharedPreferences("uvi_settings", Context.MODE_PRIVATE).getInt("uvi_mode", 0));
	}

	@Test
	public void risingUvEndsTheTimeAndCloseGoesBackToInput() {
		MainScreenActivity main = startWithTag();
		main.findViewById(R.id.btn_uv).performClick();
		host.run(300);
		reading(3, 55, 23.4);
		host.run(1000);
		// Light skin (MED 67), SPF 1, peak UV 3: (67 / 3 / 5) * 60 = 240 s.
		((EditText) main.findViewById(R.id.spf)).setText("1");
		main.findViewById(R.id.count_exposure_time).performClick();
		Dialog allowance = ShadowDialog.getLatestDialog();
		// 240 s is shown as 4 mins.
		assertEquals("4 mins", ((TextView) allowance.findViewById(R.id.calculate_minutes)).getText().toString());
		allowance.findViewById(R.id.btn_ok).performClick();
		host.run(1500);
		// A peak of 14 leaves no time: 67 / 14 / 5 = 0.
		reading(14, 55, 23.4);
		host.run(1500);
		Dialog timeout = ShadowDialog.getLatestDialog();
		assertTrue(timeout.isShowing());
		// The timeout dialog is up, and the dial has no time left.
		assertEquals(0L, dial(main, "remainTime"));
		timeout.findViewById(R.id.btn_close).performClick();
		host.run(300);
		assertEquals(View.VISIBLE, main.findViewById(R.id.step2).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.timer_area).getVisibility());
		// Close returns to the input step, hides the timer and writes uvi_mode 0; the -1 default
		// shows that the key was really written.
		assertEquals(0, main.getSharedPreferences("uvi_settings", Context.MODE_PRIVATE).getInt("uvi_mode", -1));
	}

	/** The main screen with the tag connected as the current device. */
	private MainScreenActivity startWithTag() {
		MainScreenActivity main = startToMainScreen();
		// The 1.5 s run lets the tag link up and finish setup before the test acts.
		host.run(1500);
		return main;
	}

	/** The tag measures these and notifies them. */
	private void reading(int uv, int humidity, double temperature) {
		// The arguments come in UV, humidity, temperature order, but setReadings takes temperature
		// first.
		tag.setReadings(temperature, humidity, uv);
		tag.notifyReadings();
	}

	private static String text(MainScreenActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** What the countdown dial draws: the time left (s) or the angle of the share left. */
	private static Object dial(MainScreenActivity main, String field) {
		try {
			// TimerBG's fields are private, so reflection reads them from the timer view; a
			// missing field fails the test as an AssertionError.
			Field f = TimerBG.class.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(main.findViewById(R.id.timer));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
