/*
 * Android service that scans for saved Bluetooth LE sensors and keeps GATT connections to them.
 * Callers use the static send and scan helpers, which start the service with an action intent.
 * onStartCommand either calls a synchronized method directly or posts scan, stop-scan, connect and
 * timeout messages to a ScanHandler on the main looper. Each connection attempt is a
 * SensorGattManager kept in mControllers, and most methods that walk that list lock on the
 * service. The static disabled flag, set from the result of initialize in onCreate and cleared in
 * onDestroy, blocks scanning and most commands. Device rows and alarm state are read and changed
 * through SensorDataRepository.
 */
package com.peldeza.clouddevice.sensortag;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorDataRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BLEService extends Service {
	private static final String TAG = BLEService.class.getSimpleName();
	/**
	 * Set true in onCreate and false at the end of onDestroy.
	 */
	boolean alive = true;
	/**
	 * Result of initialize; the device, period, camera and battery actions in onStartCommand are
	 * handled only when it is true.
	 */
	private boolean allowCommand;
	/**
	 * shutdownBle switches the adapter off only when this is true.
	 */
	private boolean mEnableBt;
	/**
	 * Created on first use by acquireWakeLock and released in onDestroy.
	 */
	PowerManager.WakeLock wakeLock;
	/**
	 * Published at the end of onCreate and cleared in onDestroy, so getInstance returns null while
	 * no service is alive.
	 */
	private static BLEService instance;

	public static BLEService getInstance() {
		return instance;
	}

	/**
	 * Handler message codes. ScanHandler switches on the literal values 0 to 3, so keep both in step.
	 */
	public final int MSG_SCAN = 0;
	public final int MSG_STOP_SCAN = 1;
	public final int MSG_CONNECT = 2;
	public final int MSG_TIMEOUT = 3;
	/**
	 * Delay in milliseconds that scheduleScan leaves between posting MSG_SCAN and MSG_STOP_SCAN.
	 */
	private final int SCAN_PERIOD_MS = 5000;
	private final int LONG_DELAY_MS = 15000;
	/**
	 * shutdownBle and setDisabled call stopLeScan only when this is true, then reset it.
	 */
	boolean scanning = false;
	BluetoothManager mBluetoothManager = null;
	BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Holds SensorGattManager objects. connect adds them, removeController removes them by
	 * address, and disconnectAll clears the list.
	 */
	private List mControllers = new ArrayList();
	/**
	 * Set by the sync-period action when period is true; connect gives a new controller for this
	 * address the fast period.
	 */
	private String mPeriodicDeviceAddress = null;
	/**
	 * Static, so the static startScan helper can check it without an instance; it survives between
	 * service instances.
	 */
	static boolean disabled = false;
	/**
	 * Saved device list loaded by startLeScan and emptied and dropped by stopLeScan.
	 */
	List scanResults;
	@SuppressLint("HandlerLeak")
	Handler handler = new ScanHandler(this, Looper.getMainLooper());
	private BluetoothAdapter.LeScanCallback scanCallback = new ScanCallback(this);
	/**
	 * Address of the one device allowed to hold the history slot; it is read and written only
	 * inside historyLock.
	 */
	private String historyAddress = null;
	private Object historyLock = new Object();

	/**
	 * Controllers are disconnected when there are any; the database rows are deleted either way.
	 */
	private synchronized void deleteAllDevices() {
		if (mControllers != null && !mControllers.isEmpty()) {
			disconnectAll();
		}
		SensorDataRepository.deleteAllDevices();
	}

	/**
	 * Stops any scan, disconnects and clears all controllers, then drops the manager.
	 * disconnectAll runs while the adapter is still set, because with a null adapter it returns
	 * without disconnecting.
	 */
	private synchronized void shutdownBle() {
		if (scanning) {
			stopLeScan();
		}
		scanning = false;
		disconnectAll();
		mBluetoothManager = null;
		if (mEnableBt && mBluetoothAdapter != null) {
			mBluetoothAdapter.disable();
			mBluetoothAdapter = null;
		}
	}

	/**
	 * The disconnect is skipped when there are no controllers; the row is deleted either way. A
	 * device id of 0 means the address was not found, so no delete is made.
	 */
	private synchronized void deleteDevice(String deviceAddr) {
		if (mControllers != null && !mControllers.isEmpty()) {

			disconnect(deviceAddr);
		}

		int deviceId = SensorDataRepository.getDeviceIdByAddress(deviceAddr);
		String s1 = (new StringBuilder()).append("delete deviceID:")
				.append(deviceId).toString();
		if (deviceId != 0)
			SensorDataRepository.deleteDevice(deviceId);
		return;
	}

	/**
	 * Removes every controller whose address matches, not just the first. It goes through
	 * iterator.remove so the list can change during the walk without a
	 * ConcurrentModificationException.
	 */
	public final synchronized void removeController(String addr) {
		String s = (new StringBuilder()).append("deleteController address:")
				.append(addr).toString();
		Iterator iterator = mControllers.iterator();
		while (iterator.hasNext()) {
			SensorGattManager sensorgattmanager = (SensorGattManager) iterator
					.next();
			if (sensorgattmanager.getDeviceAddress().equals(addr))
				iterator.remove();
		}
	}

	/**
	 * Returns true only when a new GATT connection was started. It returns false when the service
	 * is disabled, when the device is not in the disconnected state, or when connectGatt throws,
	 * and in that last case the service also stops itself. A null adapter, address or device
	 * throws an Error instead of returning.
	 */
	public final synchronized boolean connect(String address) {
		boolean flag = false;
		if (!disabled) {
			Log.d(TAG, (new StringBuilder()).append("connect address:")
					.append(address).toString());
			if (mBluetoothAdapter == null || address == null) {
				Log.w(TAG,
						"BluetoothAdapter not initialized or unspecified address.");
				throw new Error(
						"BluetoothAdapter not initialized or unspecified address.");
			}
			BluetoothDevice device = mBluetoothAdapter
					.getRemoteDevice(address);
			// Only a disconnected device gets a new connection.
			int i = mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
			if (i == BluetoothProfile.STATE_DISCONNECTED) {
				disconnect(address);
				if (device == null) {
					Log.w(TAG, "Device not found.  Unable to connect.");
					throw new Error("Device not found.  Unable to connect.");
				}

				Log.d(TAG, "Create a new GATT connection.");
				SensorGattManager manager = new SensorGattManager();
				// Uses the fast period only when this address matches the one marked by the
				// sync-period action.
				if (mPeriodicDeviceAddress != null
						&& address.equals(mPeriodicDeviceAddress))
					manager.setFastPeriod();

				// The controller is listed before connectGatt. If that throws, it is taken off the
				// list again, the service stops itself and false is returned.
				mControllers.add(manager);

				try {
					// autoConnect false asks for a direct connection. The manager is passed as the
					// callback, so it receives this connection's GATT events.
					manager.setGatt(device.connectGatt(this, false, manager));
					manager.setService(this);

				} catch (Exception e) {
					e.toString();
					mControllers.remove(manager);
					stopSelf();
					return false;
				}
				flag = true;
			} else {
				Log.w(TAG, (new StringBuilder())
						.append("Attempt to connect in state: ").append(i)
						.toString());
			}
		}
		return flag;
	}

	/**
	 * Disconnects at most one controller: the first one with this address and a gatt whose device
	 * is not in the disconnected state. It resets the device alarm and stops queued notifications
	 * before disconnecting. The controller stays in mControllers, and a null adapter or address
	 * ends the search at once.
	 */
	private synchronized void disconnect(String deviceAddr) {
		for (Iterator iterator = mControllers.iterator(); iterator.hasNext();) {
			SensorGattManager manager = (SensorGattManager) iterator.next();

			if (mBluetoothAdapter == null) {
				Log.w(TAG, "disconnect: BluetoothAdapter not initialized");
				break;
			}
			if (deviceAddr == null) {
				break;
			}
			BluetoothDevice mBluetoothDevice = mBluetoothAdapter
					.getRemoteDevice(deviceAddr);

			// The state comes from the address passed in, so it is the same on every pass; only
			// the address and gatt checks below pick the controller.
			int i = mBluetoothManager.getConnectionState(mBluetoothDevice, BluetoothProfile.GATT);
			if (!manager.getDeviceAddress().equals(deviceAddr)
					|| manager.getGatt() == null)
				continue;

			Log.i(TAG, "disconnect");
			if (i == BluetoothProfile.STATE_DISCONNECTED) {
				Log.w(TAG, (new StringBuilder())
						.append("Attempt to disconnect in state: ").append(i)
						.toString());
				continue;
			}
			SensorDataRepository.resetDeviceAlarm(deviceAddr);
			manager.queueNotifications(false);
			manager.getGatt().disconnect();
			break;
		}
		return;
	}

	/**
	 * Walks all controllers that have a gatt. Disconnected ones still get disconnect(), which
	 * calls off a connection still being made. Connected ones first stop queued notifications. The
	 * list is cleared only when the loop finishes, because a null adapter returns early and leaves
	 * it unchanged.
	 */
	private synchronized void disconnectAll() {
		for (Iterator iterator = mControllers.iterator(); iterator.hasNext();) {
			SensorGattManager manager = (SensorGattManager) iterator.next();

			if (mBluetoothAdapter == null) {
				Log.w(TAG, "disconnect: BluetoothAdapter not initialized");
				return;
			}

			if (manager.getGatt() != null) {
				String deviceAddr = manager.getGatt().getDevice().getAddress();

				BluetoothDevice mBluetoothDevice = mBluetoothAdapter
						.getRemoteDevice(deviceAddr);

				int i = mBluetoothManager.getConnectionState(mBluetoothDevice, BluetoothProfile.GATT);

				if (manager.getGatt() != null) {
					Log.i(TAG, (new StringBuilder()).append("disconnecting ")
							.append(deviceAddr).toString());
					if (i == BluetoothProfile.STATE_DISCONNECTED) {
						Log.w(TAG, (new StringBuilder())
								.append("Attempt to disconnect in state: ")
								.append(i).toString());
						manager.getGatt().disconnect(); // calls off a connection still being made
						continue;
					}
					manager.queueNotifications(false);
					manager.getGatt().disconnect();
				}
			}
		}
		mControllers.clear();
		return;
	}

	/**
	 * Queues a battery read on each controller whose gatt device has this address; nothing happens
	 * while disabled.
	 */
	private synchronized void requestBattery(String address) {
		if (!disabled)

			for (Iterator iterator = mControllers.iterator(); iterator
					.hasNext();) {
				SensorGattManager sensorgattmanager = (SensorGattManager) iterator
						.next();
				if (sensorgattmanager.getGatt().getDevice().getAddress()
						.equals(address))
					sensorgattmanager.queueBatteryRead();
			}

		return;
	}

	/**
	 * Gets the Bluetooth manager and adapter. If the adapter is off, it polls once a second for up
	 * to ten seconds (i from 10 down to 1) on the thread that called it, and stops the service if
	 * Bluetooth is still off. On success it resets all device states in the repository and posts a
	 * connect for pendingAddress when one is set.
	 */
	private boolean initialize() {
		Log.d(TAG, "initialize");
		scanning = false;
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			// Wait up to ten seconds for Bluetooth to be switched on
			for (int i = 10; !mBluetoothAdapter.isEnabled() && i > 0; i--) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException interruptedexception) {
					interruptedexception.printStackTrace();
				}
			}
			if (!mBluetoothAdapter.isEnabled()) {
				stopSelf();
				return false;
			}
		}
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		} else {
			SensorDataRepository.resetAllDevices();
			if (pendingAddress != null) {
				Message message = new Message();
				message.obj = pendingAddress;
				// MSG_CONNECT carries the address in obj.
				message.what = MSG_CONNECT;
				handler.sendMessage(message);
			}
			return true;
		}
	}

	/**
	 * When this is non-null at the end of initialize, a MSG_CONNECT for it is posted.
	 */
	private String pendingAddress = null;

	public static void noOp() {
		return;
	}

	/**
	 * Called by ScanCallback after it stopped the scan for a saved device and before it posts the
	 * connect. The pending stop-scan message stays, so the 15 s check still follows.
	 */
	static void onScanStopped(BLEService service) {
		Log.d(TAG, "scan stopped for connect, scanning:" + service.scanning);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound; every command arrives
		// through onStartCommand.
		return null;
	}

	@Override
	public void onCreate() {
		// initialize decides both allowCommand and the static disabled flag. A scan is scheduled
		// only on success, and instance is published only after setup.
		super.onCreate();
		Log.d(TAG, "onCreate() called");
		alive = true;
		allowCommand = initialize();
		setDisabled(!allowCommand);
		if (allowCommand) {
			scheduleScan();
		}
		instance = this;
		return;
	}

	@Override
	public void onDestroy() {
		// Teardown order: cancel timeouts, reset device states, shut down Bluetooth, release the
		// wake lock, clear instance, then clear disabled so that a later service and the static
		// startScan helper are not blocked.
		super.onDestroy();
		Log.d(TAG, "onDestroy() called");
		// Drops pending timeout messages before teardown so none arrive after shutdown.
		handler.removeMessages(MSG_TIMEOUT);
		SensorDataRepository.resetAllDevices();
		shutdownBle();
		alive = false;
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		wakeLock = null;
		instance = null;
		setDisabled(false);
		return;
	}

	public static boolean isDisabled() {
		return disabled;
	}

	/**
	 * Changing the flag in either direction also cancels any pending stop-scan message and ends a
	 * running scan.
	 */
	public final void setDisabled(boolean flag) {
		disabled = flag;
		handler.removeMessages(MSG_STOP_SCAN);
		if (scanning) {
			stopLeScan();
		}
		scanning = false;
		return;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service after a kill with a null intent, which
		// is why every branch checks intent first. Scan, stop-scan, delayed connect and disconnect
		// run whenever an intent is present; the actions further down also need allowCommand.
		Log.i(TAG, (new StringBuilder()).append("Received start id ").append(startId)
				.append(": ").append(intent).append(" mAllowCommand:")
				.append(allowCommand).toString());
		if (intent != null) {
			android.os.Bundle bundle = intent.getExtras();
			String action = intent.getAction();
			Log.i(TAG, (new StringBuilder()).append("Action ").append(action)
					.toString());
			if (action != null) {
				if (action.equals("com.peldeza.ble.BUNDLE_ACTION_SCAN_AND_CONNECT"))
					scheduleScan();
				if (action.equals("com.peldeza.ble.BUNDLE_ACTION_SCAN_AND_CONNECT_STOP"))
					scheduleStopScan(true);
			}
			if (action != null
					&& action.equals("com.peldeza.ble.BUNDLE_ACTION_DEVICE_CONNECT_RECURSION")) {
				String address = bundle.getString("address");
				Message message = new Message();
				message.obj = address;
				message.what = MSG_CONNECT;
				// The connect-recursion action waits 3000 ms before the connect message is
				// handled.
				handler.sendMessageDelayed(message, 3000L);
			}
			if (action != null
					&& action.equals("com.peldeza.ble.BUNDLE_ACTION_DEVICE_DISCONNECT")) {
				disconnect(bundle.getString("address"));
			}
		}
		if (intent != null && allowCommand) {
			Bundle bundle = intent.getExtras();
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("com.peldeza.ble.ACTION_DEVICE_DELETE"))
					deleteDevice(bundle.getString("address"));
				if (action.equals("com.peldeza.ble.ACTION_DEVICE_DELETE_ALL"))
					deleteAllDevices();
				if (action.equals("com.peldeza.ble.ACTION_DEVICE_CONNECT")) {
					String address = bundle.getString("address");
					Message message = new Message();
					message.obj = address;
					message.what = MSG_CONNECT;
					handler.sendMessage(message);
				}
				if (action.equals("com.peldeza.ble.ACTION_CAMERA_MODE"))
					setCameraMode(bundle.getString("address"),
							bundle.getBoolean("enable"));
				if (action.equals("com.peldeza.ble.BUNDLE_ACTION_SYNC_PERIOD")) {
					String address = bundle.getString("address");
					boolean period = bundle.getBoolean("period");
					// Example: period true marks this address and gives it 20, while every other
					// controller with a gatt gets 9000. Period false clears the mark and sets this
					// address to 9000 as well.
					if (period) {
						mPeriodicDeviceAddress = address;
						setPeriod(address, (short) 20);
					} else {
						mPeriodicDeviceAddress = null;
						setPeriod(address, (short) 9000);
					}
				}
				if (action.equals("com.peldeza.ble.BUNDLE_ACTION_DEVICE_RECONNECT")) {
					String address = bundle.getString("address");
					// Reconnect disconnects and deletes the device row first, then posts a fresh
					// connect for the same address.
					deleteDevice(address);
					Message message = new Message();
					message.obj = address;
					message.what = MSG_CONNECT;
					handler.sendMessage(message);
				}
				if (action.equals("com.peldeza.ble.BUNDLE_ACTION_DEVICE_CONNECT_IMMEDIATE_ALL")) {
					List<DeviceSettings> deviceSettings = SensorDataRepository
							.getAllDeviceItems(); // 设备列表
					Iterator deviceItemIterator = deviceSettings.iterator();

					while (deviceItemIterator.hasNext()) {
						String address = ((DeviceSettings) deviceItemIterator
								.next()).getAddress();
						String s7 = (new StringBuilder())
								.append("connectImmediateAll before address:")
								.append(address).toString();
						BluetoothDevice bluetoothdevice = mBluetoothAdapter
								.getRemoteDevice(address);
						// Connect messages are posted only for saved devices whose GATT state is
						// disconnected, so devices that are already connected or connecting are
						// left alone.
						if (mBluetoothManager.getConnectionState(
								bluetoothdevice, BluetoothProfile.GATT) == BluetoothProfile.STATE_DISCONNECTED) {
							String s8 = (new StringBuilder())
									.append("connectImmediateAll address:")
									.append(address).toString();
							Message message = new Message();
							message.obj = address;
							message.what = MSG_CONNECT;
							handler.sendMessage(message);
						}
					}
				}
				if (action.equals("com.peldeza.ble.BUNDLE_ACTION_DEVICE_BATTERY"))
					requestBattery(bundle.getString("address"));
			}
		}
		// Every intent, handled or not, returns START_STICKY.
		return START_STICKY;
	}

	/**
	 * Only the named device gets the given period; every other controller with a gatt is reset to 9000.
	 */
	private synchronized void setPeriod(String address, short period) {
		if (!disabled)
			for (Iterator iterator = mControllers.iterator(); iterator
					.hasNext();) {
				SensorGattManager sensorgattmanager = (SensorGattManager) iterator
						.next();
				if (sensorgattmanager.getGatt() != null)
					if (sensorgattmanager.getGatt().getDevice().getAddress()
							.equals(address))
						sensorgattmanager.setPeriod(period);
					else
						sensorgattmanager.setPeriod((short) 9000);
			}

		return;
	}

	/**
	 * disconnectAll already clears the list unless the adapter is null; the second clear empties
	 * it in that case too.
	 */
	public final void clearControllers() {
		disconnectAll();
		mControllers.clear();
		return;
	}

	private void setCameraMode(String address, boolean enable) {
		// Queues the light service change on each controller whose gatt device has this address;
		// ignored while disabled.
		if (!disabled)

			for (Iterator iterator = mControllers.iterator(); iterator
					.hasNext();) {
				SensorGattManager sensorgattmanager = (SensorGattManager) iterator
						.next();
				if (address.equals(sensorgattmanager.getGatt().getDevice()
						.getAddress()))
					sensorgattmanager.queueLightService(enable);
			}

		return;
	}

	/**
	 * Each send helper builds an explicit intent for this service with an action and, where
	 * needed, an address extra. onStartCommand dispatches on that action.
	 */
	public static void sendDeleteDevice(Context context, String address) {
		Intent intent = new Intent(context, BLEService.class);
		intent.setAction("com.peldeza.ble.ACTION_DEVICE_DELETE");
		Bundle bundle = new Bundle();
		bundle.putString("address", address);
		intent.putExtras(bundle);
		context.startService(intent);
		return;
	}

	public static void sendDeleteAll(Context context) {
		Intent intent = new Intent(context, BLEService.class);
		intent.setAction("com.peldeza.ble.ACTION_DEVICE_DELETE_ALL");
		context.startService(intent);
		return;
	}

	public static void sendDisconnect(Context context, String address) {
		Intent intent = new Intent(context, BLEService.class);
		intent.setAction("com.peldeza.ble.BUNDLE_ACTION_DEVICE_DISCONNECT");
		Bundle bundle = new Bundle();
		bundle.putString("address", address);
		intent.putExtras(bundle);
		context.startService(intent);
		return;
	}

	/**
	 * The camera-mode request always asks to enable, since enable is fixed to true.
	 */
	public static void sendCameraMode(Context context, String address) {
		Intent intent = new Intent(context, BLEService.class);
		intent.setAction("com.peldeza.ble.ACTION_CAMERA_MODE");
		Bundle bundle = new Bundle();
		bundle.putString("address", address);
		bundle.putBoolean("enable", true);
		intent.putExtras(bundle);
		context.startService(intent);
		return;
	}

	public static void sendConnect(Context context, String address) {
		Intent intent = new Intent(context, BLEService.class);
		intent.setAction("com.peldeza.ble.ACTION_DEVICE_CONNECT");
		Bundle bundle = new Bundle();
		bundle.putString("address", address);
		bundle.putBoolean("enable", true);
		intent.putExtras(bundle);
		context.startService(intent);
		return;
	}

	public static void sendSyncPeriod(Context context, String address, boolean period) {
		// A null context or address returns without sending anything.
		if (context == null || address == null)
			return;
		Intent intent = new Intent(context, BLEService.class);
		intent.setAction("com.peldeza.ble.BUNDLE_ACTION_SYNC_PERIOD");
		Bundle bundle = new Bundle();
		bundle.putString("address", address);
		bundle.putBoolean("period", period);
		intent.putExtras(bundle);
		context.startService(intent);
		return;
	}

	public static void sendBatteryRequest(Context context, String address) {
		Log.d(TAG, "getBattery");
		Intent intent = new Intent(context, BLEService.class);
		intent.setAction("com.peldeza.ble.BUNDLE_ACTION_DEVICE_BATTERY");
		android.os.Bundle bundle = new Bundle();
		bundle.putString("address", address);
		intent.putExtras(bundle);
		context.startService(intent);
		return;
	}

	public static void startScan(Context context) {
		// Nothing is sent while the service is disabled; stopScan below always sends.
		if (!disabled) {
			Log.d(TAG, "scanAndConnect");
			Intent intent = new Intent(context, BLEService.class);
			intent.setAction("com.peldeza.ble.BUNDLE_ACTION_SCAN_AND_CONNECT");
			android.os.Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			context.startService(intent);
		}
		return;
	}

	public static void stopScan(Context context) {
		Log.d(TAG, "scanAndConnect");
		Intent intent = new Intent(context, BLEService.class);
		intent.setAction("com.peldeza.ble.BUNDLE_ACTION_SCAN_AND_CONNECT_STOP");
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		context.startService(intent);
		return;
	}

	// 扫描搜索
	final void scheduleScan() {
		// Posts MSG_SCAN now and MSG_STOP_SCAN (obj true) 5000 ms later, each only if none of that
		// kind is pending. Example: two calls 2 s apart queue one scan and one stop, and the stop
		// still fires 5 s after the first call.
		if (disabled)
			return;
		if (!handler.hasMessages(MSG_SCAN))
			handler.sendEmptyMessage(MSG_SCAN);
		Message message = new Message();
		message.obj = Boolean.valueOf(true);
		message.what = MSG_STOP_SCAN;
		if (!handler.hasMessages(MSG_STOP_SCAN)) {
			handler.sendMessageDelayed(message, SCAN_PERIOD_MS);

		}
	}

	// 停止扫描
	public final void scheduleStopScan(boolean flag) {
		String s = (new StringBuilder()).append("StopScanNConnect() ")
				.append(flag).toString();
		// Cancels pending timeouts, then posts an immediate stop carrying flag. If a delayed stop
		// from scheduleScan is already pending, no new one is posted, so the stop still happens at
		// that later time with obj true.
		handler.removeMessages(MSG_TIMEOUT);
		Message message = new Message();
		message.obj = Boolean.valueOf(flag);
		message.what = MSG_STOP_SCAN;
		if (!handler.hasMessages(MSG_STOP_SCAN))
			handler.sendMessageDelayed(message, 0L);
	}

	/**
	 * Reloads the saved device list before starting the scan. It returns false when there is no
	 * adapter or the platform refuses the scan.
	 */
	public final boolean startLeScan() {
		boolean startScan = true;
		if (mBluetoothAdapter == null) {
			Log.w(TAG, "disconnect: BluetoothAdapter not initialized");
			startScan = false;
		} else {
			if (scanResults != null) {
				scanResults.clear();
			}
			scanResults = SensorDataRepository.getAllDeviceItems();
			startScan = mBluetoothAdapter.startLeScan(scanCallback);
			String s = (new StringBuilder()).append("#####startScanSensor: ")
					.append(startScan).toString();
		}
		return startScan;
	}

	/**
	 * Drops the saved device list before stopping; without an adapter only the list is cleared.
	 */
	public final void stopLeScan() {
		if (scanResults != null) {
			scanResults.clear();
			scanResults = null;
		}
		if (mBluetoothAdapter == null) {
			Log.w(TAG, "disconnect: BluetoothAdapter not initialized");
		} else {
			mBluetoothAdapter.stopLeScan(scanCallback);
		}
	}

	// Acquires a partial wake lock, creating it on first use
	static void acquireWakeLock(BLEService service) {
		// acquire() with no timeout keeps the lock held until onDestroy releases it, and the
		// isHeld check stops repeated calls from nesting the hold.
		if (service.wakeLock == null) {
			service.wakeLock = ((PowerManager) service.getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BLEServiceWakeLock");
		}
		if (service.wakeLock != null && !service.wakeLock.isHeld()) {
			service.wakeLock.acquire();
		}
	}

	/**
	 * Claims the history slot for one device. It returns true only when the slot is free and the
	 * address is non-null. Example: after A is claimed, a call for B returns false until
	 * cleanHistoryDevice(A) runs.
	 */
	protected final boolean setHistoryDevice(String deviceaddr) {
		String s = (new StringBuilder()).append("setHistoryDevice address:")
				.append(deviceaddr).toString();
		boolean flag = false;
		synchronized (historyLock) {
			if (historyAddress == null && deviceaddr != null) {
				historyAddress = deviceaddr;
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;

	}

	/**
	 * Only the address currently held can clear it. It then disconnects one other controller that
	 * reports history (the last one found) and schedules a scan. This takes the service monitor
	 * inside historyLock via disconnect, so keep that lock order.
	 */
	protected final boolean cleanHistoryDevice(String address) {
		String s = null;
		boolean flag = false;
		String s1 = (new StringBuilder())
				.append("cleanHistoryDevice address:").append(address)
				.toString();
		synchronized (historyLock) {
			if (historyAddress != null && address != null
					&& historyAddress.equals(address)) {
				historyAddress = null;
				for (Iterator iterator = mControllers.iterator(); iterator
						.hasNext();) {
					SensorGattManager sensorgattmanager = (SensorGattManager) iterator
							.next();
					String s2 = (new StringBuilder())
							.append("historyDevice:").append(address)
							.append(" controller.getAddress():")
							.append(sensorgattmanager.getDeviceAddress()).toString();
					if (!sensorgattmanager.getDeviceAddress().equals(address)
							&& sensorgattmanager.getStore().isHistoryPending()) {
						String s3 = (new StringBuilder())
								.append("controller.getDataHandler().isHasHistory():")
								.append(sensorgattmanager.getDeviceAddress())
								.append(":")
								.append(sensorgattmanager.getStore().isHistoryPending())
								.toString();
						s = sensorgattmanager.getDeviceAddress();
					}
				}

				if (s != null) {
					String s2 = (new StringBuilder()).append("disconnect:").append(s)
							.toString();
					disconnect(s);
				}
				// Schedules a scan once the slot is released, whether or not another controller
				// was disconnected.
				scheduleScan();
				return true;
			}
		}
		// Reached only when the address does not match the held one (or either is null), and then
		// false is returned.
		return flag;
	}
}
