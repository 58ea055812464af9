/*
 * Drives one SensorTag connection through Android's GATT API, which handles one outstanding
 * request at a time. Callers and the poll thread queue SensorCommand objects in commandQueue under
 * queueLock. The thread that onServicesDiscovered starts sends the head command whenever busy is
 * clear. A send sets busy, and the matching read, write, descriptor-write or connection-state
 * callback clears it. Incoming data and connection changes go to the SensorTagController in store,
 * which also supplies the last record time used to schedule periodic sensor reads. Failed sends
 * and failed read or write callbacks ask BLEService to disconnect the device.
 */
package com.peldeza.clouddevice.sensortag;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.peldeza.clouddevice.CloudDeviceApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class SensorGattManager extends BluetoothGattCallback implements Runnable {
	
	private static final String TAG = SensorGattManager.class.getSimpleName();
	/**
	 * Thread running the run loop; onServicesDiscovered starts a new one only when none exists or
	 * the last one has ended.
	 */
	private Thread pollThread;
	/**
	 * Pending SensorCommand objects in send order. Index 0 is sent next, and urgent commands are
	 * inserted there.
	 */
	private List commandQueue;
	private Object queueLock = new Object();
	private BLEService service;
	/**
	 * Last period chosen by setPeriod or setFastPeriod; it starts at 9000.
	 */
	private short currentPeriod;
	private BluetoothGatt gatt;
	/**
	 * True from issuing a GATT request until its callback arrives. It is volatile because
	 * callbacks run on another thread while the poll thread reads it.
	 */
	private volatile boolean busy;
	/**
	 * Milliseconds the poll loop sleeps while busy or idle.
	 */
	private long pollInterval;
	SensorTagController store;
	/**
	 * Set after service discovery and cleared by reset or closeGatt; the poll loop exits once it
	 * is false.
	 */
	boolean serviceReady;
	private String deviceAddress;
	/**
	 * Set by the first UV data change; the periodic sensor reads in run wait for it.
	 */
	boolean dataReady;
	/**
	 * Message codes posted to handler with a 30 s delay: recordMessage after queuing periodic
	 * reads, serviceMessage after discovery. reset removes both.
	 */
	final int recordMessage = 0;
	final int serviceMessage = 1;
	final int timeoutMillis = 30000;
	final int delayMillis = 1000;
	
	
	/**
	 * Built on the main looper, so the delayed messages are handled on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new MainHandler(this, Looper.getMainLooper());
	
	/**
	 * Starts with period 9000 and no GATT. Nothing can be sent until setGatt supplies one, because
	 * canSend rejects a null gatt.
	 */
	public SensorGattManager() {
		currentPeriod = 9000;
		commandQueue = new ArrayList();
		gatt = null;
		deviceAddress = null;
		busy = false;
		pollInterval = 100L;
		store = null;
		store = new SensorTagController(this);
	}

	public final SensorTagController getStore() {
		return store;
	}
	
	/**
	 * Send precondition shared by processQueue, setNotification and writeCharacteristic: a GATT
	 * must be set and no request may be waiting for its callback.
	 */
	private boolean canSend() {
		boolean flag = false;
		if (gatt == null) {
			Log.w(TAG, "BluetoothGatt not initialized");
		} else if (busy) {
			Log.w(TAG, "LeService busy");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Appends a write of two zero bytes to the record counter, sent after everything already
	 * queued.
	 */
	protected final void queueRecordCounterWrite() {
		synchronized (queueLock) {
			commandQueue.add(new SensorCommand(BleCommand.WRITE, SensorCharacteristic.RECORD_COUNTER, new byte[2]));
			return;
		}
	}

	protected final void closeGatt() {
		// Acts only while a GATT is set, so a second call does nothing.
		if (gatt != null) {
			Log.i(TAG, "close");
			// Caches the address while gatt is still set, so removeController still finds this one.
			getDeviceAddress();
			// Clearing serviceReady ends the poll loop after its current pass. Clearing the queue
			// keeps stale commands from being sent over a later GATT.
			serviceReady = false;
			synchronized (queueLock) {
				commandQueue.clear();
			}
			// Nulling gatt after the disconnect request makes canSend refuse any further sends.
			gatt.disconnect();
			gatt = null;
		}
	}

	/**
	 * Stops work without touching the GATT: it empties the queue, ends the poll loop and cancels
	 * both pending delayed messages, leaving gatt and the cached address in place.
	 */
	protected final void reset() {
		synchronized (queueLock) {
			commandQueue.clear();
		}
		serviceReady = false;
		handler.removeMessages(serviceMessage);
		handler.removeMessages(recordMessage);
	}

	// Sends only the first queued command; it is dropped on success, otherwise the device is disconnected.
	private synchronized void processQueue() {
		
		synchronized(queueLock) {
			// A request is still waiting for its callback, so the head command stays queued for a
			// later pass.
			if (busy) {
				return;
			}
			boolean flag;
			Iterator iter = commandQueue.iterator();
			// An empty queue does nothing.
			if (iter.hasNext()) {
				SensorCommand sensorCommand = (SensorCommand) iter.next();
				switch (sensorCommand.getType()) {
				case READ: {
					String message = " =====READ " + sensorCommand.getCharacteristic().name();
					SensorCharacteristic characteristic = sensorCommand.getCharacteristic();
					flag = false;
					// Since busy was already checked, canSend fails here only for a null gatt,
					// which leaves flag false.
					if (canSend()) {
						busy = true;
						UUID servUuid = characteristic.getServiceUuid();
						UUID dataUuid = characteristic.getDataUuid();
						
						BluetoothGattService serv = gatt.getService(servUuid);
						if (serv == null) {
							flag = false;
							
						} else {
							BluetoothGattCharacteristic dataCharac = serv.getCharacteristic(dataUuid);
							if (dataCharac == null) {
								// A missing characteristic counts as success: the read is dropped
								// from the queue without a request, and busy is released.
								flag = true;
								busy = false;
							
							} else {
								// busy stays true until onCharacteristicRead clears it.
								flag = gatt.readCharacteristic(dataCharac);
							}
						}
					}
					String result = " isSucc:" + flag;
					break;
				}
				case SERVICE: {
					String message = " =====SERVICE " + sensorCommand.getCharacteristic().name()
							+ " isEnable:" + sensorCommand.getFlag();
					SensorCharacteristic serviceCharacteristic = sensorCommand.getCharacteristic();
					// The command's flag chooses between the enable and disable value written to
					// the config characteristic.
					flag = sensorCommand.getFlag();
					String enableMessage = " setSensor enable:" + flag;
					UUID servUuid = serviceCharacteristic.getServiceUuid();
					UUID serviceDataUuid = serviceCharacteristic.getConfigUuid();
					byte[] controlValue;
					if (flag) {
						controlValue = serviceCharacteristic.getEnableValue();
					} else {
						controlValue = serviceCharacteristic.getDisableValue();
					}
					flag = writeCharacteristic(servUuid, serviceDataUuid, controlValue);
					String result = " isSucc:" + flag;
					break;
				}

				case NOTIFY: {
					String message = " =====NOTIFY " + sensorCommand.getCharacteristic().name()
							+ " isEnable:" + sensorCommand.getFlag();
					SensorCharacteristic characteristic = sensorCommand.getCharacteristic();
					boolean isEnable = sensorCommand.getFlag();
					flag = false;
					UUID servUuid = characteristic.getServiceUuid();
					UUID dataUuid = characteristic.getDataUuid();
					// This case checks gatt and both UUIDs itself, so any missing part just fails
					// the command.
					if (gatt == null || servUuid == null || dataUuid == null) {
						flag = false;
					} else {
						BluetoothGattService serv = gatt.getService(servUuid);
						if (serv == null) {
							Log.e(TAG, "serv == null servUuid:"	+ servUuid.toString());
							flag = false;
						} else {
							BluetoothGattCharacteristic dataCharac = serv.getCharacteristic(dataUuid);
							if (dataCharac == null) {
								Log.e(TAG, "dataCharac == null dataUuid:" + dataUuid.toString());
								flag = false;
							} else {
								flag = setNotification(dataCharac, isEnable);
							}
						}
					}
					String result = " isSucc:" + flag;
					break;
				}

				case PEROID: {
					String message = " =====PEROID " + sensorCommand.getCharacteristic().name()
							+ " peroid:" + sensorCommand.getShortValue();
					// The period goes to the characteristic's period UUID, in the byte order
					// writePeriod builds.
					flag = writePeriod(sensorCommand.getCharacteristic(), sensorCommand.getShortValue());
					String result = " isSucc:" + flag;
					break;
				}

				case WRITE: {
					String message = " =====WRITE " + sensorCommand.getCharacteristic().name()
							+ " data:" + HexFormatter.toHexString(sensorCommand.getPayload(), sensorCommand.getPayload().length);
					SensorCharacteristic characteristicWrite = sensorCommand.getCharacteristic();
					byte[] writeValue = sensorCommand.getPayload();
					// WRITE commands target the config UUID, not the data UUID.
					flag = writeCharacteristic(characteristicWrite.getServiceUuid(),	characteristicWrite.getConfigUuid(), writeValue);
					String result = " isSucc:" + flag;
					break;
				}

				case CONNECT_CONTROL: {

					String message = " =====CONNECT_CONTROL " + sensorCommand.getCharacteristic().name();
					SensorCharacteristic characteristicConnectControl = sensorCommand.getCharacteristic();
					boolean connectControlEnable = sensorCommand.getFlag();
					String enableMessage = " setSensor isUpdate:" + connectControlEnable;

					UUID servUuid = characteristicConnectControl.getServiceUuid();
					UUID characterUuid = characteristicConnectControl.getConfigUuid();
					byte[] connectControlValue;
					// True selects the timing control value and false the interval control value;
					// queueConnect always queues false.
					if (connectControlEnable) {
						connectControlValue = ConnectControlUtils.getTimingControlValue();
					} else {
						connectControlValue = ConnectControlUtils.getIntervalControlValue();
					}
					String valueMessage = "ConnectControlValue:" + HexFormatter.toHexString(connectControlValue,
									connectControlValue.length);

					flag = writeCharacteristic(servUuid, characterUuid, connectControlValue);
					break;
				}

				default:
					throw new IllegalAccessError("no such cmd!");
				}
				try {
					// Success removes the head, so the next pass sends the following command.
					// Failure keeps the head in place and asks BLEService to drop the connection,
					// and any exception from that request is ignored.
					if (flag) {						
						iter.remove();
					} else {
						BLEService.sendDisconnect(CloudDeviceApplication.getInstance(), getDeviceAddress());
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns an empty string when no address was ever cached and no GATT is set; after the first
	 * successful read, later calls return the cached value.
	 */
	protected final String getDeviceAddress() {
		if (deviceAddress == null) {
			if (gatt == null) {
				return "";
			}
			deviceAddress = gatt.getDevice().getAddress();
		}
		return deviceAddress;
	}

	protected final BluetoothGatt getGatt() {
		return gatt;
	}

	protected final BLEService getService() {
		return service;
	}

	public static void noOp() {
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// Values reach store only when present; the UV check below runs either way.
		if (characteristic.getValue() != null) {
			store.onCharacteristicChanged(characteristic, gatt);
		}
		// UUIDs are compared as strings. The first UV change sets dataReady, which enables the
		// periodic reads in run.
		if(characteristic.getUuid().toString().equals(SensorCharacteristic.UV.getDataUuid().toString())){
			dataReady = true;
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		// Releases the queue for the next command before any failure handling.
		busy = false;
		String message = "onCharacteristicRead status:" + status;
		// A failed read requests a disconnect, but it is still passed to store with its status.
		if (status != BluetoothGatt.GATT_SUCCESS) {			
			BLEService.sendDisconnect(CloudDeviceApplication.getInstance(), gatt.getDevice().getAddress());
		}
		store.onCharacteristicRead(characteristic, gatt, status);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		String message = "onCharacteristicWrite characteristic:" + characteristic.getUuid().toString() + " status:" + status;
		// A failed write requests a disconnect; busy is released either way.
		if (status != BluetoothGatt.GATT_SUCCESS) {			
			BLEService.sendDisconnect(CloudDeviceApplication.getInstance(), gatt.getDevice().getAddress());
		}
		busy = false;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		// Clears busy so that a request cut off by a connection change cannot block the queue.
		busy = false;
		
		String address = gatt.getDevice().getAddress();		
		store.onConnectionStateChange(address, status, newState);
	}

	@Override
	public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		String message = "onDescriptorRead status:" + status;
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		String message = "onDescriptorWrite status:" + status;
		// Completes the descriptor write issued by setNotification.
		busy = false;
	}
	
	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		super.onReadRemoteRssi(gatt, rssi, status);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		String address = gatt.getDevice().getAddress();
		String name = gatt.getDevice().getName();
		gatt.getServices();
		// store learns the device, serviceReady lets the poll loop run, and a serviceMessage is
		// posted 30 s later.
		store.setDefaultDevice(address, name);
		serviceReady = true;
		
		handler.sendEmptyMessageDelayed(serviceMessage, timeoutMillis);
		// A live poll thread is kept, so a repeated discovery does not start a second loop.
		if (pollThread == null || pollThread.isAlive() == false) {
			pollThread = new Thread(this);
			pollThread.start();
		}
	}

	

	protected final void queueBatteryRead() {
		synchronized (queueLock) {
			// Inserted at index 0, so the battery read goes before everything already queued.
			commandQueue.add(0, new SensorCommand(BleCommand.READ, SensorCharacteristic.BATTERY, true));
			return;
		}
	}

	final void queueSensorReads() {
		synchronized (queueLock) {
			// Both are inserted at index 0 in turn, so UV ends up first and humidity second, ahead
			// of older commands.
			commandQueue.add(0, new SensorCommand(BleCommand.READ, SensorCharacteristic.HUMIDITY));
			commandQueue.add(0, new SensorCommand(BleCommand.READ, SensorCharacteristic.UV));
			return;
		}
	}

	protected final void queueRecordRead() {
		synchronized (queueLock) {
			// Appended, so it runs after everything already queued.
			commandQueue.add(new SensorCommand(BleCommand.READ, SensorCharacteristic.RECORD));
			return;
		}
	}

	protected final void queueRecordTimeRead() {
		synchronized (queueLock) {
			commandQueue.add(new SensorCommand(BleCommand.READ,	SensorCharacteristic.RECORD_TIME));
			return;
		}
	}

	@Override
	public void run() {
		// Setup order once run starts: battery read (moved to the head), version read, four
		// notification enables, the two period writes, the humidity and UV enables, then the
		// record counter read. All of these come after commands queued earlier, except the battery
		// read. setPeriod also drops any period commands queued earlier.
		synchronized (queueLock) {
			commandQueue.add(new SensorCommand(BleCommand.READ, SensorCharacteristic.VERSION));
		}
		queueBatteryRead();
		queueNotifications(true);
		setPeriod((short) 20);
		synchronized (queueLock) {
			commandQueue.add(new SensorCommand(BleCommand.SERVICE, SensorCharacteristic.HUMIDITY, true));
			commandQueue.add(new SensorCommand(BleCommand.SERVICE, SensorCharacteristic.UV, true));
		}

		synchronized (queueLock) {
			commandQueue.add(new SensorCommand(BleCommand.READ, SensorCharacteristic.RECORD_COUNTER));

		}

		// Loops until reset or closeGatt clears serviceReady. The loop sleeps only while busy or
		// idle; otherwise it tries the next command at once.
		while (serviceReady) {
			if (busy || commandQueue.size() <= 0) {
				try {
					Thread.sleep(pollInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			try {
				if (serviceReady) {
					long lastRecordTime = store.getLastRecordTime();
					long nowTime = System.currentTimeMillis();
					
					// Once UV data has arrived, sensor reads are queued at the head every
					// scanDurationMs (15 min). Each round also posts a 30 s recordMessage timeout.
					if (nowTime - lastRecordTime > ConnectControlUtils.scanDurationMs 
							&& dataReady) {
						
						String message = "nowTime:" + nowTime 
								+ " lastRecordTime:" + lastRecordTime 
								+ " (nowTime - lastRecordTime):" + (nowTime - lastRecordTime);
						queueSensorReads();
						// The timestamp is set before the reads complete, so the next round falls
						// due scanDurationMs from now.
						store.setLastRecordTime(System.currentTimeMillis());

						handler.sendEmptyMessageDelayed(recordMessage, timeoutMillis);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// Exceptions are printed, so one failed pass does not end the loop.
				processQueue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	protected final void queueLightService(boolean enable) {
		synchronized (queueLock) {
			// Light service enable or disable goes to the head of the queue.
			commandQueue.add(0, new SensorCommand(BleCommand.SERVICE, SensorCharacteristic.LIGHT, enable));
			return;
		}
	}

	/**
	 * Turns notifications on or off locally, then writes the client configuration descriptor so
	 * the device starts or stops sending them. Returns false if canSend fails, the local call
	 * fails or the descriptor is missing. After a write request, busy stays set until
	 * onDescriptorWrite.
	 */
	private synchronized boolean setNotification(BluetoothGattCharacteristic characteristic, boolean isEnable) {
		boolean flag;
		flag = false;
		if (canSend() && gatt != null && characteristic != null) {
			if (!gatt.setCharacteristicNotification(characteristic, isEnable)) {
				Log.w(TAG, "setCharacteristicNotification failed");
				flag = false;
			} else {

				BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattUuids.descriptorConfig);
				if (descriptor != null) {

					if (isEnable) {

						Log.i(TAG, "enable notification");
						descriptor
								.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

					} else {

						Log.i(TAG, "disable notification");
						descriptor
								.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

					}

					busy = true;
					flag = gatt.writeDescriptor(descriptor);
				}
			}

		}
		return flag;
	}

	protected final void queueConnect() {
		synchronized (queueLock) {
			// Queues CONNECT_CONTROL with false, which processQueue turns into the interval
			// control value.
			commandQueue.add(new SensorCommand(BleCommand.CONNECT_CONTROL, SensorCharacteristic.CONNECT, false));
			return;
		}
	}

	public final void setFastPeriod() {
		// Only stores the value; no period write is queued here.
		currentPeriod = 20;
	}

	protected final void setGatt(BluetoothGatt gatt) {
		this.gatt = gatt;
	}

	public final void queueNotifications(boolean isEnable) {

		synchronized (queueLock) {
			// Appended in this order: humidity, UV, keys, battery.
			commandQueue.add(new SensorCommand(BleCommand.NOTIFY, SensorCharacteristic.HUMIDITY, isEnable));
			commandQueue.add(new SensorCommand(BleCommand.NOTIFY, SensorCharacteristic.UV, isEnable));
			commandQueue.add(new SensorCommand(BleCommand.NOTIFY, SensorCharacteristic.SIMPLE_KEYS, isEnable));
			commandQueue.add(new SensorCommand(BleCommand.NOTIFY, SensorCharacteristic.BATTERY, isEnable));
			
		}
	}

	/**
	 * Serializes the short with DataOutputStream, then flips the bytes. For example, 20 is 0x0014,
	 * serialized as 00 14 and sent as 14 00; 9000 is 0x2328 and is sent as 28 23. Returns false if
	 * serializing throws, otherwise the result of writeCharacteristic.
	 */
	private boolean writePeriod(SensorCharacteristic characteristic, short peroid) {
		boolean flag = false;
		UUID servUuid = characteristic.getServiceUuid();
		UUID periodUuid = characteristic.getPeriodUuid();
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();

			DataOutputStream oos = new DataOutputStream(bao);
			oos.writeShort(peroid);
			oos.close();
			byte[] byteArray = bao.toByteArray();
			byte[] value = new byte[byteArray.length];
			
			// reverse the big-endian bytes into little-endian order
			for (int i = 0; i < value.length; i++) {
				value[i] = byteArray[value.length - i - 1];
			}
			String message = " setPeroid:" + HexFormatter.toHexString(value, value.length);

			return writeCharacteristic(servUuid, periodUuid, value);
		} catch (Exception e) {
			return flag;
		}

	}

	/**
	 * 20 is used as given. Any other argument is replaced by 9000 minus the time since the last
	 * record counted in 100 ms steps. For example, 5 minutes is 300000 ms, which gives 3000 steps
	 * and a period of 6000. Past 9000 steps, for example 20 minutes giving 12000, the period
	 * resets to 9000.
	 */
	protected final void setPeriod(short data) {
		if (data == 20) {
			currentPeriod = data;
		} else {
			long elapsed = (long) ((System.currentTimeMillis() - store
					.getLastRecordTime()) / 100L);
			if (elapsed > 9000) {
				currentPeriod = 9000;
			} else {
				currentPeriod = (short) (9000 - (short) elapsed);
			}
		}

		String message = " mCurrentPeroid:" + currentPeriod;
		synchronized (queueLock) {
			// Drops any queued period commands so only the newest pair is sent; the new pair is
			// appended at the tail.
			for (Iterator iter = commandQueue.iterator(); iter.hasNext();) {
				SensorCommand sensorCommand = (SensorCommand) iter.next();
				if (sensorCommand.getType().equals(BleCommand.PEROID)) {
					iter.remove();
				}
			}

			commandQueue.add(new SensorCommand(BleCommand.PEROID, SensorCharacteristic.HUMIDITY, currentPeriod));
			commandQueue.add(new SensorCommand(BleCommand.PEROID, SensorCharacteristic.UV, currentPeriod));
			return;
		}
	}

	protected final void setService(BLEService service) {
		this.service = service;
	}

	/**
	 * Appends a write of the current local time as seven bytes: second, minute, hour, day, month
	 * counted from 1, then the year split into a low byte (year % 256) and a high byte (year /
	 * 256).
	 */
	protected final void queueRecordTime() {
		synchronized (queueLock) {
			Calendar calendar = Calendar.getInstance();
			int second = calendar.get(Calendar.SECOND);
			int minute = calendar.get(Calendar.MINUTE);
			int hour_of_day = calendar.get(Calendar.HOUR_OF_DAY);
			int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
			int month = calendar.get(Calendar.MONTH) + 1;
			int year = calendar.get(Calendar.YEAR);
			byte[] data = { (byte) second, (byte) minute, (byte) hour_of_day,
					(byte) day_of_month, (byte) month, (byte) (year % 256),
					(byte) (year / 256) };

			commandQueue.add(new SensorCommand(BleCommand.WRITE, SensorCharacteristic.RECORD_TIME, data));
			return;
		}
	}

	/**
	 * Shared by the SERVICE, WRITE, CONNECT_CONTROL and PEROID commands. It looks up the service
	 * and characteristic; if canSend allows, it sets the value, marks busy and issues the write,
	 * and busy stays set until onCharacteristicWrite. A null UUID, a missing service or
	 * characteristic, or a canSend refusal returns false.
	 */
	private synchronized boolean writeCharacteristic(UUID servUuid, UUID dataUuid, byte[] data) {
		boolean flag = false;
		if ((servUuid != null) && (dataUuid != null)) {
			BluetoothGattService serv = gatt.getService(servUuid);
			if (serv == null) {
				Log.e(TAG, "serv == null servUuid:" + servUuid.toString());
				flag = false;
			} else {
				Log.e(TAG, "servUuid:" + servUuid.toString());
				
				BluetoothGattCharacteristic dataCharac = serv.getCharacteristic(dataUuid);

				if (canSend()) {
					if (dataCharac == null) {
						Log.e(TAG, "servUuid:" + servUuid.toString());
					} else {
						dataCharac.setValue(data);
						busy = true;
						flag = gatt.writeCharacteristic(dataCharac);
					}
				}
			}
		}

		return flag;
	}
}
