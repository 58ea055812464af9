/*
 * Robolectric tests of the paired-tags list, reached through row 0 of the main screen's settings
 * list. Each test starts from startToMainScreen with CloudTag listed, drives the rows' controls
 * and dialogs, and lets the host run its loopers. It then checks the rows, the title count,
 * toasts, broadcasts and the SensorDataRepository records. A second StandInTag stands for an
 * unpaired tag in range. Switching Bluetooth off is acted out through the shadow adapter and a
 * state broadcast. row and text read the list's child views, so rows are looked up again after
 * every change instead of being kept.
 */
package com.peldeza.clouddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.peldeza.clouddevice.database.SensorContentProvider;
import com.peldeza.clouddevice.database.SensorDataRepository;
import com.peldeza.clouddevice.database.SensorReading;
import com.peldeza.clouddevice.sensortag.SearchActivity;
import com.peldeza.clouddevice.sensortag.oad.FwUpdateActivity;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.StandInTag;

/** The paired tags screen (settings list, first row): list, search, rename, unpair, battery, firmware. */
public class PairedTest extends AppTest {
	/**
	 * The tag that every test finds in row 0 at start.
	 */
	private static final String CLOUD = "B0:B4:48:00:00:01";
	/**
	 * The second tag, which is either found by a search or saved directly by a test.
	 */
	private static final String GARDEN = "B0:B4:48:00:00:02";

	@Test
	public void pairedListShowsTheSavedTagAndItsLink() {
		Calendar hourAgo = Calendar.getInstance();
		hourAgo.add(Calendar.HOUR_OF_DAY, -1);
		// Backdates the tag's records by an hour before adding two, so the row's record count
		// reads 2.
		tag.setRecordTime(hourAgo);
		tag.addRecord(22, 50, 2);
		tag.addRecord(23, 51, 3);
		PairActivity pair = openPairedList();
		View row = row(pair, 0);
		assertEquals("CloudTag", text(row, R.id.bluetooth_pair_item_name));
		assertEquals(View.VISIBLE, row.findViewById(R.id.bluetooth_pair_item_connection).getVisibility());
		assertEquals("80", text(row, R.id.bluetooth_pair_battery_value));
		assertEquals("2", text(row, R.id.bluetooth_pair_record_value));
		// One tag takes the singular word, two take the plural, and the unpair test shows that
		// zero also takes the singular.
		assertEquals("1 paired tag", text(pair, R.id.fancyCustomTitleTextView_detail));
		// The link came up with a broadcast for the list, besides the database row.
		boolean connectedSent = false;
		// Looks through every broadcast sent so far. |= keeps the flag true once any intent
		// matches both the action and this tag's address.
		for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
			connectedSent |= "com.peldeza.ble.ACTION_GATT_CONNECTED".equals(i.getAction())
					&& CLOUD.equals(i.getStringExtra("com.peldeza.ble.EXTRA_ADDRESS"));
		}
		assertTrue(connectedSent);

		tag.outOfRange();
		host.run(500);
		// Once the tag drops out of range, the link icon becomes INVISIBLE, not GONE. The row is
		// fetched again because the list may have rebound its child views.
		assertEquals(View.INVISIBLE, row(pair, 0).findViewById(R.id.bluetooth_pair_item_connection).getVisibility());
	}

	@Test
	public void searchListsTheNewTagAndConnectingItPairsIt() {
		PairActivity pair = openPairedList();
		StandInTag garden = secondTag();
		((ViewGroup) pair.findViewById(R.id.bluetooth_pair_search_layout)).getChildAt(0).performClick();
		host.run(300);
		// Clicking the first child of the search layout puts SearchActivity on top.
		SearchActivity search = (SearchActivity) host.top();
		// The saved tag loses its link and advertises too: the search leaves it out.
		tag.outOfRange();
		host.run(300);
		tag.inRange();
		host.run(1500);
		ListView found = (ListView) search.findViewById(R.id.searched_list);
		assertEquals(1, found.getCount());
		View row = found.getChildAt(0);
		assertEquals("GardenTag", text(row, R.id.bluetooth_search_item_name));
		assertEquals(GARDEN, text(row, R.id.bluetooth_search_item_address));
		assertEquals("1 tags found", text(search, R.id.fancyCustomTitleTextView_detail));

		// Tapping the status control connects the found tag. After 2.5 s the tag is linked, a
		// toast confirms it, the search has closed, and the new tag is the list's second row.
		row.findViewById(R.id.bluetooth_search_item_connection_status).performClick();
		host.run(2500);
		assertTrue(garden.isConnected());
		assertEquals("Tag paired.", ShadowToast.getTextOfLatestToast());
		assertEquals(pair, host.top());
		assertEquals("GardenTag", text(row(pair, 1), R.id.bluetooth_pair_item_name));
		assertEquals("2 paired tags", text(pair, R.id.fancyCustomTitleTextView_detail));

		// Bluetooth switched off closes the search screen and the list. Only the receivers run here:
		// with Bluetooth off, BLEService's stop and the home page's sync request restart each other
		// without end, each start waiting 10 s for Bluetooth.
		((ViewGroup) pair.findViewById(R.id.bluetooth_pair_search_layout)).getChildAt(0).performClick();
		host.run(300);
		search = (SearchActivity) host.top();
		bluetoothOff();
		// idle runs only the tasks due now, without moving the clock, so no 10 s Bluetooth wait
		// ever elapses.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(search.isFinishing());
		assertTrue(pair.isFinishing());
	}

	@Test
	public void renameSavesOnEnterOrTheConfirmIconButNotABlankName() {
		PairActivity pair = openPairedList();
		View search = pair.findViewById(R.id.bluetooth_pair_search_layout);
		// The edit icon switches the row to its edit layout and hides the search control until the
		// edit ends.
		row(pair, 0).findViewById(R.id.bluetooth_pair_item_edit).performClick();
		host.run(100);
		View row = row(pair, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.bluetooth_pair_item_layout_edit).getVisibility());
		assertEquals(View.GONE, search.getVisibility());
		EditText name = (EditText) row.findViewById(R.id.bluetooth_pair_item_name_edit);
		name.setText("Balcony");
		// Pressing Enter in the name field saves the name and switches the row back to its normal
		// layout.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		host.run(300);
		assertEquals("Balcony", SensorDataRepository.getDeviceItemByAddress(CLOUD).getName());
		row = row(pair, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.bluetooth_pair_item_layout_normal).getVisibility());
		assertEquals("Balcony", text(row, R.id.bluetooth_pair_item_name));
		assertEquals(View.VISIBLE, search.getVisibility());

		// rename types the name and taps the row's bluetooth_pair_item_cancel view. A name of only
		// spaces leaves the saved name unchanged, while Porch is saved and shown.
		rename(pair, "   ");
		assertEquals("Balcony", SensorDataRepository.getDeviceItemByAddress(CLOUD).getName());
		rename(pair, "Porch");
		assertEquals("Porch", SensorDataRepository.getDeviceItemByAddress(CLOUD).getName());
		assertEquals("Porch", text(row(pair, 0), R.id.bluetooth_pair_item_name));
	}

	@Test
	public void unpairDeletesTheTagAndItsLogsAndMovesTheCurrentTag() {
		Calendar hourAgo = Calendar.getInstance();
		hourAgo.add(Calendar.HOUR_OF_DAY, -1);
		tag.setRecordTime(hourAgo);
		tag.addRecord(22, 50, 2);
		// A second saved tag with one log a minute old, whose values must become the current ones
		// once CloudTag is unpaired.
		SensorDataRepository.saveDevice(GARDEN, "GardenTag");
		// GardenTag's last reading: 18.5 deg C, 70 %, UV 1.
		SensorDataRepository.insertLog(SensorDataRepository.getDeviceIdByAddress(GARDEN),
				new SensorReading(System.currentTimeMillis() - 60000, 18.5f, 70, 1));
		PairActivity pair = openPairedList();
		int cloudId = SensorDataRepository.getDeviceIdByAddress(CLOUD);
		assertEquals(cloudId, settings.getInt("current_device_id", 0));
		assertTrue(logs(cloudId) > 0);
		// At this point GardenTag is in row 0 and CloudTag in row 1.
		assertEquals("CloudTag", text(row(pair, 1), R.id.bluetooth_pair_item_name));

		// Unpairing removes the device, so the id lookup returns 0, and it removes all of that
		// device's daily logs.
		unpair(pair, 1);
		assertEquals(0, SensorDataRepository.getDeviceIdByAddress(CLOUD));
		assertEquals(0, logs(cloudId));
		assertEquals(SensorDataRepository.getDeviceIdByAddress(GARDEN), settings.getInt("current_device_id", 0));
		// The current-tag settings are ints: 18.5 deg C is held as 18 and 70 % as 70.
		assertEquals(18, settings.getInt("current_device_temperature", 0));
		assertEquals(70, settings.getInt("current_device_humidity", 0));
		assertEquals("GardenTag", text(row(pair, 0), R.id.bluetooth_pair_item_name));
		assertEquals("1 paired tag", text(pair, R.id.fancyCustomTitleTextView_detail));

		unpair(pair, 0);
		assertEquals(0, SensorDataRepository.getAllDeviceItems().size());
		// The -1 default shows that current_device_id is written as 0 when no tag is left, not
		// removed.
		assertEquals(0, settings.getInt("current_device_id", -1));
		assertEquals("0 paired tag", text(pair, R.id.fancyCustomTitleTextView_detail));
	}

	@Test
	public void batteryIconAsksTheTag() {
		PairActivity pair = openPairedList();
		tag.setBattery(55);
		// Tapping the battery icon has the row ask the tag again, so it shows the level just set.
		row(pair, 0).findViewById(R.id.bluetooth_pair_battery).performClick();
		host.run(500);
		assertEquals("55", text(row(pair, 0), R.id.bluetooth_pair_battery_value));
	}

	@Test
	public void firmwareUpdateSendsTheShippedImageToTheTag() throws Exception {
		PairActivity pair = openPairedList();
		// The update icon opens a dialog offering the firmware version that ships with the app.
		row(pair, 0).findViewById(R.id.bluetooth_pair_item_update).performClick();
		host.run(200);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("1.0.13", ((TextView) offer.findViewById(R.id.bluetooth_update_info)).getText().toString());
		offer.findViewById(R.id.bluetooth_update_yes).performClick();
		host.run(2000);
		FwUpdateActivity update = (FwUpdateActivity) host.top();
		assertEquals(update.getString(R.string.fwupdate_finished), text(update, R.id.fwupdate_status));
		// The tag must have received the shipped image byte for byte, sent in 16-byte blocks; a
		// 4096-byte image, for example, makes 256 blocks.
		byte[] shipped = readAsset("SensorTagB_1_0_13.bin");
		assertEquals(shipped.length / 16, tag.getFirmwareBlocks());
		assertTrue(Arrays.equals(shipped, tag.getFirmwareImage()));
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("1.0.13", ((TextView) done.findViewById(R.id.bluetooth_firmware_version)).getText().toString());

		// Confirms the dialog shown after the update and leaves the update screen. After 2.5 s the
		// tag reports the new version, the device record stores it, and the link is back.
		done.findViewById(R.id.bluetooth_low_battery_yes).performClick();
		update.onBackPressed();
		host.run(2500);
		assertEquals(pair, host.top());
		assertEquals("1.0.13 A 2015", tag.getVersion());
		assertEquals("1.0.13 A 2015", SensorDataRepository.getDeviceItemByAddress(CLOUD).getFirmwareUpdateVersion());
		assertEquals(View.VISIBLE, row(pair, 0).findViewById(R.id.bluetooth_pair_item_connection).getVisibility());
	}

	/** What Android does when the user switches Bluetooth off. */
	private void bluetoothOff() {
		// Disables the shadow adapter and sends the state-change broadcast the system would send,
		// so the app's receivers see Bluetooth off.
		BluetoothAdapter adapter = ((BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(false);
		host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
	}

	private PairActivity openPairedList() {
		MainScreenActivity main = startToMainScreen();
		// Row 0 of the main screen's settings list opens PairActivity.
		main.settingsListView.performItemClick(null, 0, 0);
		host.run(300);
		return (PairActivity) host.top();
	}

	/** A second tag in range, not yet paired. */
	private StandInTag secondTag() {
		// The readings, battery level and firmware version are what this tag reports. inRange
		// makes it advertise so that a search can find it.
		StandInTag garden = new StandInTag(GARDEN, "GardenTag", host.app);
		garden.setReadings(20, 60, 1);
		garden.setBattery(90);
		garden.setVersion("1.0.13 A 2015");
		garden.inRange();
		return garden;
	}

	private void rename(PairActivity pair, String name) {
		row(pair, 0).findViewById(R.id.bluetooth_pair_item_edit).performClick();
		host.run(100);
		View row = row(pair, 0);
		((EditText) row.findViewById(R.id.bluetooth_pair_item_name_edit)).setText(name);
		row.findViewById(R.id.bluetooth_pair_item_cancel).performClick();
		host.run(300);
	}

	private void unpair(PairActivity pair, int position) {
		row(pair, position).findViewById(R.id.bluetooth_pair_item_unpair).performClick();
		host.run(200);
		// The unpair icon opens a confirmation dialog, and its yes button is looked up on the
		// latest dialog shown.
		ShadowDialog.getLatestDialog().findViewById(R.id.bluetooth_unpair_yes).performClick();
		host.run(1000);
	}

	private int logs(int deviceId) {
		// Counts one device's rows in the daily log table through the app's content provider.
		Cursor c = host.app.getContentResolver().query(SensorContentProvider.DAILY_LOG_URI, null, "device_id = ?",
				new String[] {String.valueOf(deviceId)}, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private byte[] readAsset(String name) throws Exception {
		InputStream in = host.app.getAssets().open(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		// Copies the asset in 1 KB chunks until read returns -1 at its end.
		for (int n = in.read(b); n > 0; n = in.read(b)) out.write(b, 0, n);
		return out.toByteArray();
	}

	private static View row(PairActivity pair, int position) {
		// getChildAt counts laid-out children, so position matches the row number only while the
		// list shows from its first row.
		return ((ListView) pair.findViewById(R.id.bluetooth_pair_paired_device_list)).getChildAt(position);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
