/*
 * Robolectric tests of the main screen's settings list and the screens it leads to.
 * connectedMainScreen reaches the main screen with a reading received and the settings list open.
 * tapRow and row lay the list out at a fixed size so its child views exist, then click or read
 * them. Reminder bounds are set and read through the RangeSlider inside each container. Bluetooth
 * changes are acted out through the shadow adapter and a state broadcast. The checks read the
 * shared settings, SensorDataRepository, toasts, the activities that host tracks, and the intents
 * that left the app.
 */
package com.peldeza.clouddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorDataRepository;
import com.peldeza.clouddevice.sensortag.NoEquipmentActivity;
import com.peldeza.clouddevice.sensortag.PairSettingActivity;
import com.peldeza.clouddevice.sensortag.ScanActivity;
import com.peldeza.clouddevice.widget.RangeSlider;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The main screen's settings list, reminders, profile edit, trouble-shooting and no-tag screens. */
public class SettingsTest extends AppTest {
	/**
	 * In the order temperature, UV, humidity, matching on[0..2] and the isTempWarning, isUvWarning
	 * and isHumWarning checks.
	 */
	private static final int[] SWITCHES = { R.id.switch_reminding_session_temp, R.id.switch_reminding_session_uv,
			R.id.switch_reminding_session_humidity };

	@Test
	public void unitRowFlipsTheUnitAndTheHomePageFollows() {
		MainScreenActivity main = connectedMainScreen();
		// The reading shown in °C is 24.5, split over two views as 24 and .5.
		assertEquals("24", text(main, R.id.tracker_text_temperature_value));
		row(main, 1).findViewById(R.id.temperature_fahrenheit).performClick();
		// The home page redraws within a second of a change.
		host.run(1200);
		assertFalse(settings.getBoolean("settings_temperature", true));
		// settings_temperature false means °F. 24.5 °C is 24.5 * 9 / 5 + 32 = 76.1 °F, shown as
		// 76°.
		assertEquals("76°", text(main, R.id.tracker_text_temperature_value));
		// Tapping the unit row itself flips the unit back to °C.
		tapRow(main, 1);
		host.run(1200);
		assertTrue(settings.getBoolean("settings_temperature", false));
		assertEquals("24", text(main, R.id.tracker_text_temperature_value));
		assertEquals(".5", text(main, R.id.tracker_text_temperature_value1));
	}

	@Test
	public void settingsRowsOpenTheirScreensOrLeaveTheApp() {
		MainScreenActivity main = connectedMainScreen();
		// Indexed by row. Row 1 is the unit row, which opens no screen and is skipped.
		Class<?>[] screens = { PairActivity.class, null, RemindingActivity.class, UserGuideActivity.class };
		for (int i : new int[] { 0, 2, 3 }) {
			tapRow(main, i);
			host.run(300);
			assertEquals(screens[i], host.top().getClass());
			if (i == 3) {
				assertEquals(4, ((ViewPager) host.top().findViewById(R.id.pager)).getAdapter().getCount());
			}
			host.top().finish();
			host.run(300);
			assertEquals(main, host.top());
		}
		// Rows 4 to 7 hand off to other apps, recorded in order in host.leftApp, while the main
		// screen stays on top.
		for (int i = 4; i < 8; i++) {
			tapRow(main, i);
			host.run(100);
		}
		assertEquals(4, host.leftApp.size());
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, host.leftApp.get(0).getAction());
		// The share row sends a chooser, so its ACTION_SEND intent sits inside EXTRA_INTENT.
		Intent share = host.leftApp.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(main.getString(R.string.s4_share_text), share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Intent.ACTION_VIEW, host.leftApp.get(2).getAction());
		assertEquals(main.getString(R.string.s4_privacy_policy_url), host.leftApp.get(2).getDataString());
		assertEquals(Intent.ACTION_SENDTO, host.leftApp.get(3).getAction());
		assertEquals("mailto:" + main.getString(R.string.s4_feedback_address), host.leftApp.get(3).getDataString());
		assertEquals(main, host.top());
	}

	@Test
	public void reminderSavedWithChosenBoundsReadsBackTheSameInBothUnits() {
		MainScreenActivity main = connectedMainScreen();
		RemindingSetupActivity setup = openReminder(main);
		boolean[] on = new boolean[3];
		for (int i = 0; i < 3; i++) {
			ToggleButton toggle = (ToggleButton) setup.findViewById(SWITCHES[i]);
			toggle.performClick();
			// performClick flips each toggle from whatever state it started in; on keeps the
			// result so the saved flags can be compared.
			on[i] = toggle.isChecked();
		}
		choose(setup, R.id.rangeseekbar_temp, 10, 30);
		choose(setup, R.id.rangeseekbar_uvi, 3, 8);
		choose(setup, R.id.rangeseekbar_hum, 20, 70);
		setup.findViewById(R.id.btn_fancyCustomTitleTextView_right).performClick();
		host.run(300);
		assertEquals(setup.getString(R.string.s2_2_2_reminding_setup_session_saved), ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof RemindingActivity);
		DeviceSettings saved = SensorDataRepository.getDeviceItemByAddress("B0:B4:48:00:00:01");
		assertEquals(on[0], saved.isTempWarning());
		assertEquals(on[1], saved.isUvWarning());
		assertEquals(on[2], saved.isHumWarning());
		// The list shows the alert spans outside the chosen range, within each slider's limits:
		// -40 to 10 and 30 to 60 for temperature, 0 to 20 and 70 to 100 for humidity. For UV it
		// shows the chosen range itself.
		assertEquals("-40~10/30~60(°C)", text(row(host.top(), 0), R.id.textView_temp));
		assertEquals("3~8", text(row(host.top(), 0), R.id.textView_uv));
		assertEquals("0~20/70~100(%)", text(row(host.top(), 0), R.id.textView_humidity));

		// In °F the same bounds show converted, and saved there they read back in °C unchanged.
		host.top().finish();
		host.run(300);
		// Row 1 flips the unit to °F before the reminder reopens.
		tapRow(main, 1);
		setup = openReminder(main);
		assertEquals("Temperature (°F)", text(setup, R.id.textview_reminding_session_temp));
		// 10 and 30 °C read as 10 * 9 / 5 + 32 = 50 and 30 * 9 / 5 + 32 = 86 °F.
		assertBounds(setup, R.id.rangeseekbar_temp, 50, 86);
		assertBounds(setup, R.id.rangeseekbar_uvi, 3, 8);
		assertBounds(setup, R.id.rangeseekbar_hum, 20, 70);
		setup.findViewById(R.id.btn_fancyCustomTitleTextView_right).performClick();
		host.run(300);
		// Saved in °F, the limits convert as well: -40 stays -40, and 60 °C becomes 140 °F.
		assertEquals("-40~50/86~140(°F)", text(row(host.top(), 0), R.id.textView_temp));
		host.top().finish();
		host.run(300);
		// Back in °C, bounds that were saved from °F read 10 and 30 again, with no rounding drift.
		tapRow(main, 1);
		setup = openReminder(main);
		assertBounds(setup, R.id.rangeseekbar_temp, 10, 30);

		// Back (title button or key) leaves the reminder unchanged.
		setup.findViewById(R.id.switch_reminding_session_temp).performClick();
		choose(setup, R.id.rangeseekbar_temp, 0, 40);
		// The title bar's left button leaves without saving, so the temperature toggle flipped
		// just before still reads as saved.
		setup.findViewById(R.id.btn_fancyCustomTitleTextView_left).performClick();
		host.run(300);
		// The reminders list is on top again, so the row is opened from there rather than from the
		// main screen.
		setup = openReminderRow();
		assertEquals(on[0], ((ToggleButton) setup.findViewById(R.id.switch_reminding_session_temp)).isChecked());
		choose(setup, R.id.rangeseekbar_temp, 0, 40);
		setup.onBackPressed();
		host.run(300);
		setup = openReminderRow();
		assertBounds(setup, R.id.rangeseekbar_temp, 10, 30);
	}

	@Test
	public void reminderSetupForATagNoLongerSavedCloses() {
		// 42 is an id the test never saved, so the screen finds no tag and finishes during setup.
		Activity setup = Robolectric.buildActivity(RemindingSetupActivity.class,
				new Intent(host.app, RemindingSetupActivity.class).putExtra("deviceId", 42)).setup().get();
		assertTrue(setup.isFinishing());
	}

	@Test
	public void profileEditRefusesABadEmailAndSavesAGoodOne() {
		MainScreenActivity main = connectedMainScreen();
		main.findViewById(R.id.main_user_name).performClick();
		host.run(300);
		ProfileEditActivity edit = (ProfileEditActivity) host.top();
		edit.findViewById(R.id.female_button).performClick();
		((EditText) edit.findViewById(R.id.user_name)).setText("Mei");
		((EditText) edit.findViewById(R.id.email_address)).setText("mei@");
		// mei@ has no domain, so saving is refused with a toast and nothing is written.
		edit.findViewById(R.id.btn_save).performClick();
		host.run(300);
		assertEquals(edit.getString(R.string.s6_2_profile_edit_invalid_email), ShadowToast.getTextOfLatestToast());
		assertEquals(edit, host.top());
		assertFalse(settings.contains("email_address"));

		((EditText) edit.findViewById(R.id.email_address)).setText("mei@example.com");
		edit.findViewById(R.id.btn_save).performClick();
		host.run(300);
		assertEquals(edit.getString(R.string.s6_2_profile_profile_updated), ShadowToast.getTextOfLatestToast());
		assertEquals(main, host.top());
		assertEquals("mei@example.com", settings.getString("email_address", null));
		// The female button stores 1 under sextual.
		assertEquals(1, settings.getInt("sextual", 0));
		assertEquals("Mei", text(main, R.id.main_user_name));
	}

	@Test
	public void troubleShootingOpensWhileTheTagIsAwayAndClosesOnTapBackOrBluetooth() {
		MainScreenActivity main = connectedMainScreen();
		View noConnection = main.findViewById(R.id.btn_no_connection);
		assertEquals(View.GONE, noConnection.getVisibility());
		// With the tag out of range the no-connection button appears, and each pass opens
		// trouble-shooting from it.
		tag.outOfRange();
		host.run(500);
		assertEquals(View.VISIBLE, noConnection.getVisibility());
		for (int way = 0; way < 3; way++) {
			noConnection.performClick();
			host.run(300);
			Activity trouble = host.top();
			assertTrue(trouble instanceof TroubleShootingActivity);
			if (way == 0) {
				trouble.findViewById(R.id.bluetooth_no_equipment_transparent_layout).performClick();
			} else if (way == 1) {
				trouble.onBackPressed();
			} else {
				// The third way closes the screen through the Bluetooth state broadcasts, off and
				// then on again.
				bluetooth(false);
				bluetooth(true);
			}
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("way " + way, trouble.isFinishing());
			// Every way of closing sets the same result code.
			assertEquals(9005, shadowOf(trouble).getResultCode());
			host.run(300);
			assertEquals(main, host.top());
		}
	}

	@Test
	public void noTagScreenScansAndClosesOnConnectTimeoutTapBackOrBluetoothOff() {
		tag.outOfRange();
		// Clearing first_time_init takes the launch past the user guide, as a later run would.
		settings.edit().putBoolean("first_time_init", false).commit();
		pairTag();
		for (int way = 0; way < 5; way++) {
			host.launch();
			host.run(2000);
			Activity none = host.top();
			assertTrue("way " + way, none instanceof NoEquipmentActivity);
			// The main screen sits just below the no-tag screen in host's activity list.
			Activity main = host.activities.get(host.activities.size() - 2).get();
			assertTrue(main instanceof MainScreenActivity);
			if (way == 0) {
				// The no-tag screen has started a BLE scan, so bringing the tag into range
				// connects it.
				assertFalse(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
				tag.inRange();
				host.run(2000);
				assertTrue(tag.isConnected());
			} else if (way == 1) {
				// The screen is still open 17 s on and has closed by 19 s, so its connect timeout
				// falls between the two.
				shadowOf(Looper.getMainLooper()).idleFor(17, TimeUnit.SECONDS);
				assertFalse(none.isFinishing());
				shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
			} else if (way == 2) {
				none.findViewById(R.id.bluetooth_no_equipment_transparent_layout).performClick();
			} else if (way == 3) {
				none.onBackPressed();
			} else {
				bluetooth(false);
			}
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("way " + way, none.isFinishing());
			assertEquals(9005, shadowOf(none).getResultCode());
			if (way == 4) {
				// Back on, or the service that the closing screen asks to stop scanning waits 10 s for it.
				bluetooth(true);
			}
			host.run(300);
			assertEquals(main, host.top());
			if (way == 0) {
				// Takes the tag out of range again so that the next launch shows the no-tag screen
				// once more.
				tag.outOfRange();
				host.run(500);
			}
		}
	}

	@Test
	public void pairSettingAndScanScreensOpenWithTheirTitleBar() {
		for (Class<? extends Activity> c : new Class[] { PairSettingActivity.class, ScanActivity.class }) {
			// Each screen is built straight to resumed with no intent. Both must show the
			// Bluetooth title and hide the settings button.
			Activity screen = Robolectric.buildActivity(c).setup().get();
			assertEquals(screen.getString(R.string.s2_bluetooth), text(screen, R.id.titlebar_title));
			assertEquals(View.GONE, screen.findViewById(R.id.titlebar_settings).getVisibility());
		}
	}

	/** The main screen once the tag's link is up and has sent a reading, its settings list open. */
	private MainScreenActivity connectedMainScreen() {
		MainScreenActivity main = startToMainScreen();
		// Waits for the link, has the tag send a reading, and waits again for the home page to
		// show it. Only then does it open the settings list with the title bar button.
		host.run(1500);
		tag.notifyReadings();
		host.run(1500);
		assertEquals(main, host.top());
		main.findViewById(R.id.titlebar_settings).performClick();
		return main;
	}

	private RemindingSetupActivity openReminder(MainScreenActivity main) {
		tapRow(main, 2);
		host.run(300);
		return openReminderRow();
	}

	/** Taps the first row of the reminders list on top. */
	private RemindingSetupActivity openReminderRow() {
		ListView list = (ListView) host.top().findViewById(R.id.listview_reminding);
		assertEquals("CloudTag", text(row(host.top(), 0), R.id.textView_primary));
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		host.run(300);
		return (RemindingSetupActivity) host.top();
	}

	private static void choose(Activity setup, int container, int min, int max) {
		RangeSlider slider = (RangeSlider) ((ViewGroup) setup.findViewById(container)).getChildAt(0);
		slider.setSelectedMaxValue(max);
		slider.setSelectedMinValue(min);
	}

	private static void assertBounds(Activity setup, int container, int min, int max) {
		RangeSlider slider = (RangeSlider) ((ViewGroup) setup.findViewById(container)).getChildAt(0);
		// The slider hands back boxed numbers, compared here as whole degrees, percent or UV
		// steps.
		assertEquals(min, slider.getSelectedMinValue().intValue());
		assertEquals(max, slider.getSelectedMaxValue().intValue());
	}

	private void tapRow(MainScreenActivity main, int position) {
		// The settings list must already be open, as connectedMainScreen leaves it.
		assertEquals(View.VISIBLE, main.settingsListView.getVisibility());
		main.settingsListView.performItemClick(row(main, position), position, position);
	}

	/** The row view at this position of the screen's settings or reminders list. */
	private static View row(Activity screen, int position) {
		ListView list = (ListView) (screen instanceof MainScreenActivity ? ((MainScreenActivity) screen).settingsListView
				: screen.findViewById(R.id.listview_reminding));
		// Measures and lays out the list at 480 by 1600 so its rows exist as children without a
		// window pass. The child index is then shifted by the first visible position.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** What Android does when the user switches Bluetooth on or off. */
	private void bluetooth(boolean on) {
		// Enables or disables the shadow adapter, then sends the matching STATE_ON or STATE_OFF
		// broadcast the system would send.
		shadowOf(adapter()).setEnabled(on);
		host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
	}

	private BluetoothAdapter adapter() {
		return ((BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	private static String text(Object parent, int id) {
		// Takes either an Activity or a View as the place in which to look up id.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
