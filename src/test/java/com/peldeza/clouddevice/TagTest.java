/*
 * Drives the app against a simulated tag and checks what BLEService does with each event the tag
 * raises. It reads the results from the device row in SensorDataRepository, from the broadcasts
 * the app sent, and from the notification and media player shadows. Each test reaches the main
 * screen and runs the host for 1.5 s before it acts. Every later tag event or service command is
 * followed by another run before its results are read.
 */
package com.peldeza.clouddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorDataRepository;
import com.peldeza.clouddevice.database.SensorSample;
import com.peldeza.clouddevice.findme.FindMeIntentService;
import com.peldeza.clouddevice.sensortag.BLEService;
import com.peldeza.clouddevice.sensortag.SensorCharacteristic;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The tag's jobs through BLEService: the link and command queue, live readings, stored records, battery, key. */
public class TagTest extends AppTest {
	/**
	 * Address of the tag the tests act on: broadcasts carry it in EXTRA_ADDRESS, and device()
	 * looks its row up by it.
	 */
	private static final String ADDRESS = "B0:B4:48:00:00:01";
	/**
	 * Used only for rows saved after delete all, when no tag is linked.
	 */
	private static final String GARDEN = "B0:B4:48:00:00:02";
	/**
	 * Prefix of the intent extra keys, so EXTRA + "ADDRESS" gives the full key.
	 */
	private static final String EXTRA = "com.peldeza.ble.EXTRA_";

	@Test
	public void connectsSetsTheTagUpAndReconnectsAfterALoss() {
		startToMainScreen();
		// The 1.5 s run lets the connection and its setup finish, and the asserts below read what
		// that setup left.
		host.run(1500);
		assertTrue(tag.isConnected());
		assertTrue(device().isConnect());
		// The firmware string the tag reports is stored on its device row.
		assertEquals("1.0.12 A 2015", device().getFirmwareUpdateVersion());
		// Setup leaves humidity and UV sampling at period 20 with both sensors on, and turns
		// notifications on for all four characteristics; the loop names any failing one in its
		// message.
		assertEquals(20, tag.getPeriod(SensorCharacteristic.HUMIDITY));
		assertEquals(20, tag.getPeriod(SensorCharacteristic.UV));
		assertTrue(tag.isSensorOn(SensorCharacteristic.HUMIDITY));
		assertTrue(tag.isSensorOn(SensorCharacteristic.UV));
		for (SensorCharacteristic c : new SensorCharacteristic[] {SensorCharacteristic.HUMIDITY, SensorCharacteristic.UV,
				SensorCharacteristic.SIMPLE_KEYS, SensorCharacteristic.BATTERY}) {
			assertTrue(c.name(), tag.isNotifying(c));
		}

		// A lost link must clear the row's connected flag within half a second, before the tag
		// comes back in range.
		tag.outOfRange();
		host.run(500);
		assertFalse(device().isConnect());
		tag.inRange();
		// ScanHandler checks every 15 s, after each 5 s scan: within 19 s one check scans, finds the tag
		// and connects; the link then comes up over the air.
		shadowOf(Looper.getMainLooper()).idleFor(19, TimeUnit.SECONDS);
		host.run(1500);
		assertTrue(tag.isConnected());
		assertTrue(device().isConnect());
	}

	@Test
	public void readingsAreBroadcastAndTheFirstUvStartsTheLog() throws Exception {
		startToMainScreen();
		host.run(1500);
		// Temperature 27.3, humidity 62, UV 7: the humidity broadcast carries the temperature both
		// as the int 27 and as the float 27.3.
		tag.setReadings(27.3, 62, 7);
		// before and after bracket the time the log row is stamped with.
		long before = System.currentTimeMillis();
		tag.notifyReadings();
		host.run(1500);
		long after = System.currentTimeMillis();

		List<Intent> data = broadcasts("com.peldeza.ble.ACTION_DATA_NOTIFY");
		// Exactly two data broadcasts arrive, humidity first and UV second, one for each notified
		// characteristic.
		assertEquals(2, data.size());
		Intent humidity = data.get(0), uv = data.get(1);
		assertEquals(ADDRESS, humidity.getStringExtra(EXTRA + "ADDRESS"));
		assertEquals(device().getId(), humidity.getIntExtra(EXTRA + "ID", 0));
		assertEquals(62, humidity.getIntExtra(EXTRA + "HUMIDITY", 0));
		assertEquals(27, humidity.getIntExtra(EXTRA + "TEMPERATURE", 0));
		assertEquals(27.3f, humidity.getFloatExtra(EXTRA + "TEMPERATURE_FLOAT", 0), 0.01f);
		assertEquals(7, uv.getIntExtra(EXTRA + "UV", 0));

		// The reads that follow make one row, stamped when they were asked for.
		List<SensorSample> log = log();
		assertEquals(1, log.size());
		assertEquals(7, log.get(0).getUvLevel()); // the UV column
		assertEquals(27.3f, log.get(0).getTemperature(), 0.01f);
		assertEquals(62f, log.get(0).getHumidity(), 0.01f);
		long time = log.get(0).getDateTime();
		// The row's time must fall inside the window around the notification and the reads that
		// follow it.
		assertTrue(time + " in " + before + ".." + after, time >= before && time <= after);
	}

	@Test
	public void storedRecordsLandInTheLogThenTheTagIsClearedAndSetToNow() throws Exception {
		// The first stored record is two hours back, with its milliseconds cleared so that row
		// times compare exactly.
		Calendar first = Calendar.getInstance();
		first.add(Calendar.HOUR_OF_DAY, -2);
		first.set(Calendar.MILLISECOND, 0);
		tag.setRecordTime(first);
		// Each record holds temperature, humidity and UV.
		double[][] records = {{20.5, 50, 1}, {21.5, 52, 2}, {22.5, 54, 4}, {23.5, 56, 6}};
		for (double[] r : records) {
			tag.addRecord(r[0], r[1], r[2]);
		}
		// The records are on the tag before the app connects, so they are downloaded during the
		// setup run.
		startToMainScreen();
		host.run(1500);

		List<SensorSample> log = log();
		assertEquals(records.length, log.size());
		for (int i = 0; i < records.length; i++) {
			SensorSample row = log.get(i);
			// Records are 15 minutes apart from the first: the third, i = 2, is stamped first + 2
			// * 15 * 60000 = first + 1,800,000 ms.
			assertEquals(first.getTimeInMillis() + i * 15 * 60000L, row.getDateTime());
			assertEquals(records[i][0], row.getTemperature(), 0.01);
			assertEquals(records[i][1], row.getHumidity(), 0.01);
			assertEquals((int) records[i][2], row.getUvLevel()); // the UV column
		}
		// After the download the tag holds no records, its counter was cleared exactly once, and
		// its clock was set to within 5 s of now.
		assertEquals(0, tag.getRecordCount());
		assertEquals(1, tag.getCounterClears());
		assertEquals(System.currentTimeMillis(), tag.getClockSet().getTimeInMillis(), 5000);
	}

	@Test
	public void batteryIsStoredAndFivePercentOrLessIsNotified() {
		startToMainScreen();
		host.run(1500);
		// The battery level read at setup, 80, is stored on the row.
		assertEquals(80, device().getBattery());
		// At 6 % the level is stored but nothing is posted; 5 % is the first level that posts the
		// low battery notification.
		tag.lowBattery(6);
		host.run(500);
		assertEquals(6, device().getBattery());
		assertEquals(0, lowBatteryNotifications());
		tag.lowBattery(5);
		host.run(500);
		assertEquals(5, device().getBattery());
		assertEquals(1, lowBatteryNotifications());
	}

	@Test
	public void keyPressRingsThePhoneAndASecondPressStopsIt() {
		// The host's part: a ringtone to play (Robolectric has none).
		Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
		Settings.System.putString(host.app.getContentResolver(), Settings.System.RINGTONE, ringtone.toString());
		// A 30 s ringtone is registered for the URI, so a player created for it can prepare and
		// play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, ringtone), new ShadowMediaPlayer.MediaInfo(30000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer the app creates is collected, so the test can count rings and reach
		// the player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
		// The ring volume before any ring, to compare with once ringing stops.
		int ringVolume = audio.getStreamVolume(AudioManager.STREAM_RING);
		startToMainScreen();
		host.run(1500);

		// While the camera screen has find me off, a press is only the key event.
		settings.edit().putInt("allow_find_me", 0).commit();
		tag.pressKey();
		host.run(500);
		List<Intent> keys = broadcasts("com.peldeza.ble.ACTION_KEY_EVENT");
		assertEquals(1, keys.size());
		assertEquals(ADDRESS, keys.get(0).getStringExtra(EXTRA + "ADDRESS"));
		assertEquals(device().getId(), keys.get(0).getIntExtra(EXTRA + "ID", 0));
		// No player was created, so nothing rang.
		assertTrue(players.isEmpty());

		// With find me allowed, a press rings with one looping player and the ring volume raised
		// to its maximum.
		settings.edit().putInt("allow_find_me", 1).commit();
		tag.pressKey();
		host.run(1000);
		assertEquals(1, players.size());
		MediaPlayer player = players.get(0);
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));

		// A second press stops the player, which reaches END; the ring volume is put back and no
		// new player is made.
		tag.pressKey();
		host.run(1500);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(ringVolume, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(1, players.size());

		// With no ringtone set nothing rings, and the volumes are left as they were.
		Settings.System.putString(host.app.getContentResolver(), Settings.System.RINGTONE, null);
		tag.pressKey();
		host.run(1500);
		assertEquals(1, players.size());
		assertEquals(ringVolume, audio.getStreamVolume(AudioManager.STREAM_RING));
		// The find me service holds no instance after the press with no ringtone set.
		assertNull(FindMeIntentService.getInstance());
	}

	@Test
	public void disconnectUnpairAndDeleteAllGoThroughTheService() {
		startToMainScreen();
		host.run(1500);
		// The service's static helpers send the commands: disconnect drops the link and clears the
		// row's flag, and connect brings the link back.
		BLEService.sendDisconnect(host.app, ADDRESS);
		host.run(500);
		assertFalse(tag.isConnected());
		assertFalse(device().isConnect());
		BLEService.sendConnect(host.app, ADDRESS);
		host.run(1500);
		assertTrue(tag.isConnected());

		// Unpair: the link and the tag's row go.
		BLEService.sendDeleteDevice(host.app, ADDRESS);
		host.run(500);
		assertFalse(tag.isConnected());
		assertNull(device());

		// Delete all (pairing given up): the same for every tag.
		pairTag();
		BLEService.sendConnect(host.app, ADDRESS);
		host.run(1500);
		assertTrue(tag.isConnected());
		BLEService.sendDeleteAll(host.app);
		host.run(500);
		assertFalse(tag.isConnected());
		// Delete all leaves no device rows at all.
		assertTrue(SensorDataRepository.getAllDeviceItems().isEmpty());

		// With no tag linked, both still remove the rows.
		SensorDataRepository.saveDevice(GARDEN, "GardenTag");
		BLEService.sendDeleteDevice(host.app, GARDEN);
		host.run(500);
		assertTrue(SensorDataRepository.getAllDeviceItems().isEmpty());
		SensorDataRepository.saveDevice(GARDEN, "GardenTag");
		BLEService.sendDeleteAll(host.app);
		host.run(500);
		assertTrue(SensorDataRepository.getAllDeviceItems().isEmpty());
	}

	@Test
	public void bluetoothTurningOffDropsTheLinkWithoutHoldingTheMainThread() {
		startToMainScreen();
		host.run(1500);
		// Wall clock time before the broadcast: the main looper must finish handling the
		// turning-off broadcast in under 3 s.
		long start = System.currentTimeMillis();
		host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(System.currentTimeMillis() - start < 3000); // one wait round on the main thread is 3 s
		// The link and the row's connected flag go down within a further second.
		host.run(1000);
		assertFalse(tag.isConnected());
		assertFalse(device().isConnect());
	}

	/**
	 * The stored row for ADDRESS, or null once it has been deleted.
	 */
	private DeviceSettings device() {
		return SensorDataRepository.getDeviceItemByAddress(ADDRESS);
	}

	private List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<>();
		// Every broadcast the app sent during the test, in send order, filtered by action; callers
		// index the result, so the order matters.
		for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) found.add(i);
		}
		return found;
	}

	/** The tag's daily log of yesterday and today, oldest first. */
	private List<SensorSample> log() throws Exception {
		// Midnight today as yyyyMMdd followed by six zeros is the start the query takes, and 2 is
		// the number of days it spans.
		String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()) + "000000";
		return SensorDataRepository.queryDailyLog(device().getId(), today, 2);
	}

	private int lowBatteryNotifications() {
		int n = 0;
		NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			// Only notifications whose text is the low battery string are counted, so other
			// notifications do not change the count.
			if (host.app.getString(R.string.s7_notification_low_battery).equals(shadowOf(notification).getContentText())) n++;
		}
		return n;
	}
}
