/*
 * Stand-in for the sensor tag device (no real tag is here), used by the tests and the start. It
 * speaks the GATT layouts of com.peldeza.clouddevice.sensortag.SensorCharacteristic (its UUID
 * getters, so both sides stay in step) and the firmware download of GattUuids ffc0/ffc1/ffc2, on
 * Robolectric's Bluetooth shadows: it answers the app's legacy LE scans with its address and name,
 * accepts GATT connections (ShadowTagGatt) and keeps BluetoothManager.getConnectionState right
 * (ShadowTagManager). Every answer and notification goes out on the tag's own radio thread, after
 * the call that asked for it has returned, as a radio delivers it.
 *
 * What it reports is what the run gives it: readings (deg C, %, UV index), stored records, battery
 * percent and version text; it encodes them itself. Wiring (see also ShadowTagGatt):
 *
 *   @Config(shadows = {ShadowTagGatt.class, ShadowTagManager.class})
 *   shadowOf(bluetoothAdapter).setEnabled(true);
 *   StandInTag tag = new StandInTag("B0:B4:48:00:00:01", "CloudTag", context);
 *   tag.setBattery(80); tag.setVersion("1.0.12 A 2015"); tag.setReadings(24.5, 40, 3);
 *   tag.inRange();   // answers the app's scans every ADVERTISING_MS of main looper time
 *   host.run(2000);  // AppHost: main looper and real time together; a link and the app's
 *                    // command queue take about 1.5 s
 *   tag.notifyReadings(); tag.pressKey(); tag.lowBattery(4); host.run(500);
 *   StandInTag.removeAll();   // in @After: drops the links, stops the radio threads
 */
package stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.peldeza.clouddevice.sensortag.GattUuids;
import com.peldeza.clouddevice.sensortag.SensorCharacteristic;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadow.api.Shadow;

import static org.robolectric.Shadows.shadowOf;

public class StandInTag {
	/** One request and its answer over the air, ms of real time. */
	static final long RADIO_MS = 10;
	/** From connectGatt to the connected callback, ms. */
	static final long CONNECT_MS = 100;
	/** A direct connection attempt to a tag out of range ends with GATT_ERROR after this, ms. */
	static final long CONNECT_TIMEOUT_MS = 30000;
	/** From the last firmware block to the tag's restart, ms. */
	static final long RESTART_MS = 200;
	/** The UV sensor notifies this long after the humidity sensor, ms. */
	static final long SENSOR_GAP_MS = 500;
	/** Between two advertisements, ms of main looper time. */
	public static final long ADVERTISING_MS = 500;
	/** Signal strength of a tag at arm's length, dBm. */
	static final int RSSI = -60;
	static final int GATT_ERROR = 133;
	static final int CONN_TIMEOUT = 8;
	static final int TERMINATED_BY_PEER = 19;
	static final int INVALID_LENGTH = 13;
	/** The characteristics that notify (with a 2902 descriptor). */
	static final EnumSet<SensorCharacteristic> NOTIFYING = EnumSet.of(SensorCharacteristic.HUMIDITY,
			SensorCharacteristic.UV, SensorCharacteristic.SIMPLE_KEYS, SensorCharacteristic.BATTERY);

	private static final Map<String, StandInTag> tags = new ConcurrentHashMap<>();

	final String address;
	final String name;
	final BluetoothDevice device;
	private final BluetoothAdapter adapter;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ScheduledExecutorService radio;
	/** Clients with a link. */
	final List<ShadowTagGatt> links = new CopyOnWriteArrayList<>();
	/** Clients whose connectGatt waits for the link. */
	private final List<ShadowTagGatt> pending = new CopyOnWriteArrayList<>();
	private volatile boolean inRange;

	// What the run gives it.
	private volatile double temperature = Double.NaN;
	private volatile double humidity = Double.NaN;
	private volatile double uvIndex = Double.NaN;
	private volatile int battery = -1;
	private volatile String version;
	private final List<double[]> records = new ArrayList<>();
	private Calendar recordTime;

	// What the app wrote to it.
	private final Map<UUID, byte[]> written = new ConcurrentHashMap<>();
	private volatile int counterClears;
	private volatile Calendar clockSet;
	private volatile long clockSetAt;
	private int recordBatch;
	private int imageVersion;
	private int imageBlocks;
	private int nextBlock = -1;
	private final ByteArrayOutputStream image = new ByteArrayOutputStream();

	private final Runnable advertiser = new Runnable() {
		@Override
		public void run() {
			advertise();
			main.postDelayed(this, ADVERTISING_MS);
		}
	};

	public StandInTag(String address, String name, Context context) {
		this.address = address;
		this.name = name;
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::connectRequested);
		radio = new ScheduledThreadPoolExecutor(1, r -> {
			Thread thread = new Thread(r, "tag radio " + address);
			thread.setDaemon(true);
			return thread;
		});
		StandInTag old = tags.put(address, this);
		if (old != null) {
			old.remove();
		}
	}

	static Iterable<StandInTag> all() {
		return tags.values();
	}

	/** Takes every tag away (links dropped, radio and advertising stopped); call it when a test ends. */
	public static void removeAll() {
		for (StandInTag tag : tags.values()) {
			tag.remove();
		}
		tags.clear();
	}

	/** Drops its links (so the app's per-connection threads end) and stops its radio. */
	private void remove() {
		inRange = false;
		main.removeCallbacks(advertiser);
		try {
			radio.submit(() -> dropLinks(CONN_TIMEOUT)).get(2, TimeUnit.SECONDS);
			radio.submit(() -> { }).get(2, TimeUnit.SECONDS);
		} catch (Exception e) {
			// A radio already stopped, or an app callback that does not return: stop it anyway.
		}
		radio.shutdownNow();
		tags.remove(address, this);
	}

	// ---- input of the run

	public void setReadings(double temperatureCelsius, double humidityPercent, double uvIndex) {
		this.temperature = temperatureCelsius;
		this.humidity = humidityPercent;
		this.uvIndex = uvIndex;
	}

	public void setBattery(int percent) {
		battery = percent;
	}

	public void setVersion(String text) {
		version = text;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Stores one record, taken 15 min after the one before. The first one is taken at the time given
	 * to setRecordTime, or else now by the tag's clock, if the app has set it.
	 */
	public void addRecord(double temperatureCelsius, double humidityPercent, double uvIndex) {
		synchronized (records) {
			if (records.isEmpty() && recordTime == null && clockSet != null) {
				recordTime = clockNow();
			}
			records.add(new double[] { temperatureCelsius, humidityPercent, uvIndex });
		}
	}

	/** Time of the first stored record. */
	public void setRecordTime(Calendar firstRecord) {
		synchronized (records) {
			recordTime = (Calendar) firstRecord.clone();
		}
	}

	public int getRecordCount() {
		synchronized (records) {
			return records.size();
		}
	}

	// ---- range, scan and links

	/** Comes in range: answers the app's LE scans and takes connections. */
	public void inRange() {
		if (battery < 0 || version == null) {
			throw new IllegalStateException("give the tag its battery percent and version text first");
		}
		inRange = true;
		for (ShadowTagGatt client : pending) {
			post(() -> link(client), CONNECT_MS);
		}
		main.removeCallbacks(advertiser);
		main.post(advertiser);
	}

	/** Goes out of range: no more advertising, and every link is lost (supervision timeout). */
	public void outOfRange() {
		inRange = false;
		main.removeCallbacks(advertiser);
		post(() -> dropLinks(CONN_TIMEOUT), 0);
	}

	/**
	 * Delivers one advertisement to every LE scan callback the app has registered, while the tag is
	 * in range and has no link (a linked tag does not advertise).
	 */
	public void advertise() {
		if (!inRange || !links.isEmpty() || !adapter.isEnabled()) {
			return;
		}
		List<BluetoothAdapter.LeScanCallback> callbacks;
		try {
			callbacks = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
		} catch (ConcurrentModificationException e) {
			return;
		}
		for (BluetoothAdapter.LeScanCallback callback : callbacks) {
			// Every advertisement reports the fixed RSSI of -60 dBm, where a real scan reports a
			// signal strength that changes from packet to packet.
			callback.onLeScan(device, RSSI, scanRecord());
		}
	}

	/** Flags, then the complete local name. */
	private byte[] scanRecord() {
		byte[] text = name.getBytes();
		// The record is only as long as its two fields. Android usually gives a legacy scan
		// callback the advertising and scan response data padded with zeros to 62 bytes.
		byte[] record = new byte[5 + text.length];
		record[0] = 2;
		record[1] = 0x01;
		record[2] = 0x06;
		record[3] = (byte) (text.length + 1);
		record[4] = 0x09;
		System.arraycopy(text, 0, record, 5, text.length);
		return record;
	}

	public boolean isConnected() {
		return !links.isEmpty();
	}

	/** connectGatt of the app on this tag's device: the link comes up later, on the radio. */
	private void connectRequested(BluetoothGatt gatt) {
		Object shadow = Shadow.extract(gatt);
		if (!(shadow instanceof ShadowTagGatt)) {
			throw new IllegalStateException("add ShadowTagGatt.class to @Config(shadows = ...)");
		}
		connectRequested((ShadowTagGatt) shadow, gatt);
	}

	void connectRequested(ShadowTagGatt client, BluetoothGatt gatt) {
		client.attach(this, gatt);
		pending.add(client);
		if (inRange) {
			post(() -> link(client), CONNECT_MS);
		}
		post(() -> {
			if (pending.remove(client)) {
				client.deliverState(GATT_ERROR, BluetoothGatt.STATE_DISCONNECTED);
			}
		}, CONNECT_TIMEOUT_MS);
	}

	void cancel(ShadowTagGatt client) {
		pending.remove(client);
	}

	private void link(ShadowTagGatt client) {
		if (!inRange || !pending.remove(client)) {
			return;
		}
		synchronized (records) {
			recordBatch = 0;
		}
		links.add(client);
		client.linked(true);
		client.deliverState(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
	}

	/** The client's link is gone (its disconnect or close). */
	void unlinked(ShadowTagGatt client) {
		links.remove(client);
	}

	private void dropLinks(int status) {
		for (ShadowTagGatt client : links) {
			links.remove(client);
			client.linked(false);
			client.deliverState(status, BluetoothGatt.STATE_DISCONNECTED);
		}
	}

	/** Runs task on the radio thread after delayMillis; nothing once the tag is removed. */
	void post(Runnable task, long delayMillis) {
		try {
			radio.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException e) {
			// removed
		}
	}

	// ---- GATT table

	/** A fresh copy of the tag's services for one client. */
	List<BluetoothGattService> services() {
		List<BluetoothGattService> services = new ArrayList<>();
		for (SensorCharacteristic c : SensorCharacteristic.values()) {
			BluetoothGattService service = find(services, c.getServiceUuid());
			int notify = NOTIFYING.contains(c) ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0;
			add(service, c.getDataUuid(), BluetoothGattCharacteristic.PROPERTY_READ | notify);
			add(service, c.getConfigUuid(), BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE);
			add(service, c.getPeriodUuid(), BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE);
		}
		BluetoothGattService download = find(services, GattUuids.oadService);
		add(download, GattUuids.oadImageIdentify, BluetoothGattCharacteristic.PROPERTY_WRITE);
		add(download, GattUuids.oadImageBlock, BluetoothGattCharacteristic.PROPERTY_WRITE);
		return services;
	}

	private static BluetoothGattService find(List<BluetoothGattService> services, UUID uuid) {
		for (BluetoothGattService service : services) {
			if (service.getUuid().equals(uuid)) {
				return service;
			}
		}
		BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		services.add(service);
		return service;
	}

	private static void add(BluetoothGattService service, UUID uuid, int properties) {
		if (uuid == null) {
			return;
		}
		BluetoothGattCharacteristic old = service.getCharacteristic(uuid);
		if (old != null) {
			// RECORD_TIME is read and written on one characteristic.
			properties |= old.getProperties();
			service.getCharacteristics().remove(old);
		}
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
			characteristic.addDescriptor(new BluetoothGattDescriptor(GattUuids.descriptorConfig,
					BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		}
		service.addCharacteristic(characteristic);
	}

	// ---- answers (on the radio thread)

	byte[] read(UUID uuid) {
		if (uuid.equals(SensorCharacteristic.HUMIDITY.getDataUuid())) {
			return sensorOn(SensorCharacteristic.HUMIDITY) ? humidityValue() : new byte[4];
		}
		if (uuid.equals(SensorCharacteristic.UV.getDataUuid())) {
			return sensorOn(SensorCharacteristic.UV) ? uvValue() : new byte[2];
		}
		if (uuid.equals(SensorCharacteristic.BATTERY.getDataUuid())) {
			return new byte[] { (byte) battery };
		}
		if (uuid.equals(SensorCharacteristic.VERSION.getDataUuid())) {
			return version.getBytes();
		}
		synchronized (records) {
			if (uuid.equals(SensorCharacteristic.RECORD_COUNTER.getDataUuid())) {
				return le16(new byte[2], 0, records.size());
			}
			if (uuid.equals(SensorCharacteristic.RECORD_TIME.getDataUuid())) {
				return timeValue(recordTime);
			}
			if (uuid.equals(SensorCharacteristic.RECORD_TIME_COUNTER.getDataUuid())) {
				return timeValue(clockSet == null ? null : clockNow());
			}
			if (uuid.equals(SensorCharacteristic.RECORD.getDataUuid())) {
				return nextBatch();
			}
		}
		byte[] value = written.get(uuid);
		return value == null ? new byte[0] : value.clone();
	}

	/** The next batch of three records (count of the batch's last record, then three slots). */
	private byte[] nextBatch() {
		byte[] value = new byte[20];
		int first = recordBatch * 3;
		if (first < records.size()) {
			int last = Math.min(first + 3, records.size());
			le16(value, 0, last);
			for (int i = first; i < last; i++) {
				double[] record = records.get(i);
				int offset = 2 + (i - first) * 6;
				le16(value, offset, rawTemperature(record[0]));
				le16(value, offset + 2, rawHumidity(record[1]));
				le16(value, offset + 4, rawUv(record[2]));
			}
			recordBatch++;
		}
		return value;
	}

	/** Takes a write; a value the tag accepts is kept (lastWritten). */
	int write(UUID uuid, byte[] value) {
		int status = apply(uuid, value);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			written.put(uuid, value.clone());
		}
		return status;
	}

	private int apply(UUID uuid, byte[] value) {
		if (uuid.equals(SensorCharacteristic.HUMIDITY.getConfigUuid()) || uuid.equals(SensorCharacteristic.UV.getConfigUuid())
				|| uuid.equals(SensorCharacteristic.LIGHT.getConfigUuid())) {
			return value.length == 1 ? BluetoothGatt.GATT_SUCCESS : INVALID_LENGTH;
		}
		if (uuid.equals(SensorCharacteristic.HUMIDITY.getPeriodUuid()) || uuid.equals(SensorCharacteristic.UV.getPeriodUuid())) {
			return value.length == 2 ? BluetoothGatt.GATT_SUCCESS : INVALID_LENGTH;
		}
		if (uuid.equals(SensorCharacteristic.RECORD_COUNTER.getConfigUuid())) {
			if (value.length != 2) {
				return INVALID_LENGTH;
			}
			if (value[0] == 0 && value[1] == 0) {
				synchronized (records) {
					records.clear();
					recordTime = null;
					recordBatch = 0;
				}
				counterClears++;
			}
			return BluetoothGatt.GATT_SUCCESS;
		}
		if (uuid.equals(SensorCharacteristic.RECORD_TIME.getConfigUuid())) {
			if (value.length != 7) {
				return INVALID_LENGTH;
			}
			Calendar clock = Calendar.getInstance();
			clock.clear();
			clock.set((value[5] & 0xFF) | (value[6] & 0xFF) << 8, value[4] - 1, value[3], value[2], value[1], value[0]);
			clockSetAt = System.currentTimeMillis();
			clockSet = clock;
			return BluetoothGatt.GATT_SUCCESS;
		}
		if (uuid.equals(GattUuids.oadImageIdentify)) {
			if (value.length != 4) {
				return INVALID_LENGTH;
			}
			imageVersion = le16(value, 0);
			imageBlocks = le16(value, 2);
			nextBlock = 0;
			image.reset();
			return BluetoothGatt.GATT_SUCCESS;
		}
		if (uuid.equals(GattUuids.oadImageBlock)) {
			if (value.length != 18) {
				return INVALID_LENGTH;
			}
			if (nextBlock < 0 || le16(value, 0) != nextBlock) {
				return BluetoothGatt.GATT_FAILURE;
			}
			image.write(value, 2, 16);
			if (++nextBlock == imageBlocks) {
				nextBlock = -1;
				post(this::restart, RESTART_MS);
			}
			return BluetoothGatt.GATT_SUCCESS;
		}
		return BluetoothGatt.GATT_SUCCESS;
	}

	/** After a whole image: the tag restarts on it, dropping its links, and reports the new version. */
	private void restart() {
		Matcher matcher = Pattern.compile("^(\\d+\\.\\d+\\.)\\d+").matcher(version);
		version = matcher.find() ? matcher.replaceFirst("$1" + imageVersion) : "1.0." + imageVersion;
		dropLinks(TERMINATED_BY_PEER);
	}

	// ---- notifications (a run or test triggers them)

	/** Humidity and temperature, and UV, to each client that turned them on (sensor on, 2902 on). */
	public void notifyReadings() {
		if (Double.isNaN(humidity) || Double.isNaN(uvIndex)) {
			throw new IllegalStateException("give the tag its readings first (setReadings)");
		}
		post(() -> {
			if (sensorOn(SensorCharacteristic.HUMIDITY)) {
				notifyClients(SensorCharacteristic.HUMIDITY, humidityValue());
			}
		}, RADIO_MS);
		post(() -> {
			if (sensorOn(SensorCharacteristic.UV)) {
				notifyClients(SensorCharacteristic.UV, uvValue());
			}
		}, SENSOR_GAP_MS);
	}

	/** The key goes down (01) and up again (00). */
	public void pressKey() {
		post(() -> notifyClients(SensorCharacteristic.SIMPLE_KEYS, new byte[] { 1 }), RADIO_MS);
		post(() -> notifyClients(SensorCharacteristic.SIMPLE_KEYS, new byte[] { 0 }), RADIO_MS * 10);
	}

	public void notifyBattery() {
		post(() -> notifyClients(SensorCharacteristic.BATTERY, new byte[] { (byte) battery }), RADIO_MS);
	}

	public void lowBattery(int percent) {
		setBattery(percent);
		notifyBattery();
	}

	private void notifyClients(SensorCharacteristic c, byte[] value) {
		for (ShadowTagGatt client : links) {
			client.notifyChanged(c.getServiceUuid(), c.getDataUuid(), value);
		}
	}

	// ---- what was written to it

	/** Last period written for HUMIDITY or UV, in 100 ms units; -1 if none. */
	public int getPeriod(SensorCharacteristic c) {
		byte[] value = written.get(c.getPeriodUuid());
		return value == null || value.length < 2 ? -1 : le16(value, 0);
	}

	public boolean isSensorOn(SensorCharacteristic c) {
		return sensorOn(c);
	}

	/** Whether some linked client has turned the notifications of c on (2902 = 01 00). */
	public boolean isNotifying(SensorCharacteristic c) {
		for (ShadowTagGatt client : links) {
			if (client.notifying.contains(c.getDataUuid())) {
				return true;
			}
		}
		return false;
	}

	/** Last value written to a characteristic (any UUID), or null. */
	public byte[] lastWritten(UUID uuid) {
		byte[] value = written.get(uuid);
		return value == null ? null : value.clone();
	}

	/** How many times the app cleared the stored records (00 00 to RECORD_COUNTER's config). */
	public int getCounterClears() {
		return counterClears;
	}

	/** The time the app last set the tag's clock to (RECORD_TIME write), or null. */
	public Calendar getClockSet() {
		return clockSet == null ? null : (Calendar) clockSet.clone();
	}

	/** Firmware blocks received since the last image identify write. */
	public int getFirmwareBlocks() {
		return image.size() / 16;
	}

	public byte[] getFirmwareImage() {
		return image.toByteArray();
	}

	// ---- encoding (SensorCharacteristic's layouts)

	private boolean sensorOn(SensorCharacteristic c) {
		byte[] value = written.get(c.getConfigUuid());
		return value != null && value.length == 1 && value[0] == 1;
	}

	private byte[] humidityValue() {
		byte[] value = new byte[4];
		if (!Double.isNaN(humidity)) {
			le16(value, 0, rawTemperature(temperature));
			le16(value, 2, rawHumidity(humidity));
		}
		return value;
	}

	private byte[] uvValue() {
		return le16(new byte[2], 0, Double.isNaN(uvIndex) ? 0 : rawUv(uvIndex));
	}

	/**
	 * SHT2x: T = -46.85 + 175.72 * raw / 65536. Rounded away from zero (within the 0.003 deg
	 * resolution), so a whole-number cut of the decoded value gives the given value's whole part.
	 */
	static int rawTemperature(double celsius) {
		double raw = (celsius + 46.85) * 65536 / 175.72;
		return clamp((long) (celsius < 0 ? Math.floor(raw) : Math.ceil(raw)));
	}

	/** SHT2x: RH = -6 + 125 * raw / 65536, rounded up like the temperature. */
	static int rawHumidity(double percent) {
		return clamp((long) Math.ceil((percent + 6) * 65536 / 125));
	}

	/** UV index in hundredths. */
	static int rawUv(double index) {
		return clamp(Math.round(index * 100));
	}

	private static int clamp(long raw) {
		return (int) Math.max(0, Math.min(0xFFFF, raw));
	}

	/** second, minute, hour, day, month 1-12, year (2 bytes); all zero when there is no time. */
	private static byte[] timeValue(Calendar time) {
		byte[] value = new byte[7];
		if (time != null) {
			value[0] = (byte) time.get(Calendar.SECOND);
			value[1] = (byte) time.get(Calendar.MINUTE);
			value[2] = (byte) time.get(Calendar.HOUR_OF_DAY);
			value[3] = (byte) time.get(Calendar.DAY_OF_MONTH);
			value[4] = (byte) (time.get(Calendar.MONTH) + 1);
			le16(value, 5, time.get(Calendar.YEAR));
		}
		return value;
	}

	private Calendar clockNow() {
		Calendar now = (Calendar) clockSet.clone();
		now.add(Calendar.MILLISECOND, (int) (System.currentTimeMillis() - clockSetAt));
		return now;
	}

	private static byte[] le16(byte[] bytes, int offset, int value) {
		bytes[offset] = (byte) value;
		bytes[offset + 1] = (byte) (value >> 8);
		return bytes;
	}

	private static int le16(byte[] bytes, int offset) {
		return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8;
	}
}
