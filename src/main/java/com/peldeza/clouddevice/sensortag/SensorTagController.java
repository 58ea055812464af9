/*
 * Turns one sensor tag's GATT callbacks into stored readings, app broadcasts and the next queued
 * GATT operations on its SensorGattManager. Notifications broadcast live values. Completed reads
 * buffer humidity, temperature and UV until a full record is stored, and run the history download
 * as a chain: record counter, then record time, then record batches until the count is met, and
 * finally time and counter writes plus queueConnect. Connection changes start service discovery or
 * tear the device down and pick another current device in the "settings" preferences.
 */
package com.peldeza.clouddevice.sensortag;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.peldeza.clouddevice.CloudDeviceApplication;
import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorDataRepository;
import com.peldeza.clouddevice.database.SensorReading;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SensorTagController {

    private static final String TAG = SensorTagController.class.getSimpleName();
    /**
     * Shared by every controller. It counts history samples handled by handleRecordBatch and is
     * reset on each successful connect.
     */
    private static int totalRecordCount = 0;
    /**
     * deviceAddress and deviceId are filled in from the first characteristic callback. A deviceId
     * of 0 means it has not been looked up yet.
     */
    String deviceAddress = null;
    Context context = CloudDeviceApplication.getInstance();
    int deviceId = 0;
    private SensorGattManager callback;

    private boolean syncing = false;

    /**
     * Record total read from the record counter. handleRecords compares each batch count against
     * it, and 0 means the download finishes after the first batch.
     */
    private int recordCount = 0;
    /**
     * lastRecordTime is the timestamp given to the next record stored from reads, set through
     * setLastRecordTime. lastSyncTime is when saveRecord last stored one.
     */
    private long lastRecordTime;
    private long lastSyncTime;

    private int lastUv = 0;
    private double lastHumidity = 0, lastTemperature = 0;
    /**
     * Base time parsed from the record-time read. handleRecords dereferences it, so record batches
     * are only queued after it parses to a non-null value.
     */
    private Calendar recordTime;

    /**
     * Set when the service refuses the history slot, so the download waits. Cleared once a history
     * download finishes.
     */
    private boolean historyPending = false;

    public SensorTagController(SensorGattManager callback) {
        this.callback = callback;
        // These preferences hold current_device_id, which this class reads and rewrites. They also
        // hold the last humidity, temperature and UV values, which it only reads.
        settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public final boolean isHistoryPending() {
        return historyPending;
    }

    /**
     * Every event carries an address, an id, a characteristic UUID and a string value. The UUID
     * and value may be null, as setDefaultDevice sends them.
     */
    static void broadcastEvent(String action, String address, int id, String uuid, String value) {
        Intent intent = new Intent(action);
        intent.putExtra("com.peldeza.ble.EXTRA_ADDRESS", address);
        intent.putExtra("com.peldeza.ble.EXTRA_ID", id);
        intent.putExtra("com.peldeza.ble.EXTRA_UUID", uuid);
        intent.putExtra("com.peldeza.ble.EXTRA_VALUE", value);
        CloudDeviceApplication.getInstance().sendBroadcast(intent);
    }

    private static void broadcastData(String address, int id, double humidity, double temperature, int uvi) {
        Intent intent = new Intent("com.peldeza.ble.ACTION_DATA_NOTIFY");
        intent.putExtra("com.peldeza.ble.EXTRA_ADDRESS", address);
        intent.putExtra("com.peldeza.ble.EXTRA_ID", id);
        intent.putExtra("com.peldeza.ble.EXTRA_UV", uvi);
        // Humidity and temperature are truncated to int, so 23.7 becomes 23. The temperature is
        // also sent as a float to keep the fraction.
        intent.putExtra("com.peldeza.ble.EXTRA_HUMIDITY", (int) humidity);
        intent.putExtra("com.peldeza.ble.EXTRA_TEMPERATURE", (int) temperature);
        intent.putExtra("com.peldeza.ble.EXTRA_TEMPERATURE_FLOAT", (float) temperature);
        CloudDeviceApplication.getInstance().sendBroadcast(intent);
    }

    private SharedPreferences settings;
    /**
     * A value of -999 marks a reading not received since the last stored record.
     */
    private double pendingHumidity = -999;
    private double pendingTemperature = -999;
    private int pendingUv = -999;

    // Stores a record once humidity, temperature and UV have all been read.
    private synchronized void saveRecord() {
        // For example, a humidity read fills temperature and humidity, but nothing is stored until
        // the UV read fills the third value. Then one record is inserted with lastRecordTime as
        // its time, lastSyncTime is set, and all three go back to -999 so the next triple starts
        // empty.
        if (pendingHumidity != -999 && pendingTemperature != -999 && pendingUv != -999) {
            long mTimeDiff = System.currentTimeMillis() - lastRecordTime;
            String timedf ="mlastRecord:"+lastRecordTime+" System.currentTimeMillis():"+System.currentTimeMillis()+" mTimeDiff:"+mTimeDiff;
            SensorReading log = new SensorReading(lastRecordTime,
                    pendingTemperature,
                    pendingHumidity,
                    pendingUv);
            SensorDataRepository.insertLog(deviceId, log);
            receivedCount++;
            lastSyncTime = System.currentTimeMillis();
            String stringlastSyncTime = "mlastRecord:"+lastRecordTime;
            pendingHumidity = -999;
            pendingTemperature = -999;
            pendingUv = -999;
        }
    }

    private void handleBattery(String uuid, byte[] value, String address) {
        // Only the first byte is used, and it is signed, so raw values above 127 come out
        // negative.
        Integer battery = (int) value[0];
        String batteryLog = "battery:" + battery;
        SensorDataRepository.setBattery(address, battery);
        broadcastEvent("com.peldeza.ble.ACTION_BATTERY", address, deviceId, uuid,
                String.valueOf(battery));
        // At 5 or below, a low-battery event follows the normal battery event.
        if (battery <= 5) {
            broadcastEvent("com.peldeza.ble.ACTION_LOW_BATTERY", address, deviceId,
                    uuid, String.valueOf(battery));
        }
    }

    public final long getLastRecordTime() {
        return lastRecordTime;
    }

    public final long getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * The poll thread calls this each time it queues the sensor reads of a record, so it also
     * counts the records expected.
     */
    public final void setLastRecordTime(long lastRecordTime) {
        this.lastRecordTime = lastRecordTime;
        expectedCount++;
    }

    /**
     * Records stored by saveRecord against records asked for; MainHandler re-reads the sensors
     * while fewer were stored.
     */
    private int receivedCount = 0;
    private int expectedCount = 0;

    public final int getReceivedCount() {
        return receivedCount;
    }

    public final int getExpectedCount() {
        return expectedCount;
    }

    private String firmwareType;

    /**
     * Stores one batch of history and decides the next step. The batch gets timestamps from
     * recordTime and its samples go to handleRecordBatch. Its count is then compared with
     * recordCount: an equal count, or a recordCount of 0, ends the download; a smaller count reads
     * another batch; a larger one queues nothing.
     */
    private void handleRecords(byte[] value) {
        String bytesToHex ="";
        bytesToHex = HexFormatter.toHexString(value, value.length);

        String bytesToHexStr ="bytesToHex:"+HexFormatter.toHexString(value, value.length);
        RecordBatch records   = (RecordBatch) SensorCharacteristic.RECORD.parse(value);
        records.assignTimestamps(recordTime);
        String strRecordCount ="records.getCount():"+records.getCount();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault());
        String strRecordTime ="sf.format:"+sf.format(recordTime.getTime());
        final int currentCount = records.getCount();

        String strCurrentRecordCount ="currentCount:"+currentCount;
        handleRecordBatch(bytesToHex, records);

        // For example, with recordCount 5, a batch reporting 3 queues another read and one
        // reporting 5 ends the download. Ending writes the record time and counter, clears
        // historyPending, resumes the connect step, releases the service's history slot and stores
        // the firmware flag.
        if (currentCount == recordCount || recordCount == 0) {
            callback.queueRecordTime();
            callback.queueRecordCounterWrite();
            historyPending = false;
            callback.queueConnect();
            callback.getService().cleanHistoryDevice(deviceAddress);
            updateLatestVersionFlag();
        } else if (currentCount < recordCount) {
            callback.queueRecordRead();
        }
    }

    private void updateLatestVersionFlag() {
        // Stores the inverse of latestVersion, so true in the repository means an update is
        // needed.
        SensorDataRepository.setFirmwareUpdate(callback.getDeviceAddress(), !latestVersion);

    }

    /**
     * Starts true and is only ever set to false, by the version read.
     */
    private boolean latestVersion = true;

    // True if a bundled firmware image is not newer than the given version, or the assets cannot be listed.
    private boolean isLatestFirmware(int tagVersion) {
        final String TARGET_PREFIX = "SensorTag";
        final String EXT_FILE = ".bin";
        boolean isLatest = false;

        // In test mode the assets are not listed and the result is false.
        if (!ConnectControlUtils.testMode) {
            try {
                String[] files = context.getAssets().list("");
                for (String fileName : files) {
                    if (fileName.startsWith(TARGET_PREFIX) && fileName.endsWith(EXT_FILE)) {
                        int lastIndex = fileName.indexOf(EXT_FILE);
                        fileName = fileName.substring(0, lastIndex);
                        String fileNameStr ="fileName:"+fileName;
                        // Names are split on "_" and the fourth token is read as the image
                        // version. A name with fewer tokens, or a non-numeric fourth token, throws
                        // here. That exception is not an IOException, so it reaches the caller's
                        // catch, which clears latestVersion.
                        String[] tokenStrs = fileName.split("_");
                        for (String tokenStr : tokenStrs
                                ) {
                            String tokenStrStr ="tokenStr:"+tokenStr;
                        }

                        final int TOKEN_IMGVER = 3;
                        String imageVerStr = "ImageVer:" + String.valueOf(tokenStrs[TOKEN_IMGVER]) + " SensorTag:" + tagVersion;

                        int imageVer = Integer.valueOf(tokenStrs[TOKEN_IMGVER]);
                        // Files are checked in listing order. If no file matches, or no matching
                        // image qualifies, the result stays false.
                        if (imageVer <= tagVersion) {
                            isLatest = true;
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                isLatest = true;
            }
        }
        return isLatest;
    }

    public static void placeholder() {
    }

    /**
     * Main-looper handler. Message 0 is a pending disconnect, removed on a successful connect and
     * in setDefaultDevice. Message 1 is the repeating key event, removed on disconnect.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new ControllerHandler(this, Looper.getMainLooper());

    /**
     * Handles notifications. Live readings are broadcast but not stored here, except that a UV
     * value is also kept as pendingUv for the next record completed by reads.
     */
    protected final synchronized void onCharacteristicChanged(
            BluetoothGattCharacteristic gattChar, BluetoothGatt gatt) {

        final String UUID_HUM_DATA = SensorCharacteristic.HUMIDITY.getUuid().toString();
        final String UUID_UV_DATA = SensorCharacteristic.UV.getUuid().toString();
        final String UUID_BATTERY = SensorCharacteristic.BATTERY.getUuid().toString();
        final String UUID_SIMPLE_KEYS = SensorCharacteristic.SIMPLE_KEYS.getUuid().toString();

        String charUuid = gattChar.getUuid().toString();
        byte[] bytes = gattChar.getValue();
        String charUuidLog ="ServUuid:"+charUuid+" bytesToHex:"+HexFormatter.toHexString(bytes, bytes.length);
        String address = gatt.getDevice().getAddress();

        if (deviceId == 0) {
            DeviceSettings deviceItem = SensorDataRepository.getDeviceItemByAddress(address);
            // The device must already be in the repository, since the lookup result is used
            // directly.
            deviceId = deviceItem.getId();
        }

        if (deviceAddress == null) {
            deviceAddress = address;
        }

        double temperature;
        double humidity;
        if (charUuid.equals(UUID_HUM_DATA)) {

            if (charUuid.equals(UUID_HUM_DATA)) {
                // Humidity comes from the raw value at byte offset 2, and temperature from the one
                // at offset 0.
                int intValue = SensorCharacteristic.getIntValue(bytes, 2);

                humidity = SensorCharacteristic.HUMIDITY.convertHumidity(intValue);

                int intValue1 = SensorCharacteristic.getIntValue(bytes, 0);
                temperature = SensorCharacteristic.HUMIDITY.convertTemperature(intValue1);

                String uvStr = "UUID_HUM_DATA intValue temp:" + temperature
                        + " hud:" + humidity;

                // A raw humidity of 0 is not broadcast. The UV sent alongside is the last value
                // saved in preferences, not pendingUv.
                if (intValue != 0) {

                    int storedUv = settings.getInt("current_device_uv", 0);
                    broadcastData(deviceAddress, deviceId, humidity,
                            temperature, storedUv);
                }
            }
        } else if (charUuid.equals(UUID_UV_DATA)) {

            String UV_DATA_STR = "";
            int uvi = SensorCharacteristic.convertUvIndex(SensorCharacteristic.getIntValue(bytes, 0));
            UV_DATA_STR = "UUID_UV_DATA intValue uvi:" + uvi;


            pendingUv = uvi;

            int storedHumidity = settings.getInt("current_device_humidity", 0);
            float storedTemperature = settings.getFloat("current_device_temperature_float", 0);

            // This UV value is paired with the humidity and temperature last saved in preferences.
            broadcastData(deviceAddress, deviceId, storedHumidity, storedTemperature, uvi);
        } else if (charUuid.equals(UUID_BATTERY)) {


            handleBattery(charUuid, bytes, address);
        } else if (charUuid.equals(UUID_SIMPLE_KEYS)) {

            // Only a first byte of 1 counts as a key press. The event reuses the battery UUID and
            // the value "0", the same as ControllerHandler's repeat.
            if (bytes[0] == 1) {

                broadcastEvent("com.peldeza.ble.ACTION_KEY_EVENT", deviceAddress,
                        deviceId, SensorCharacteristic.BATTERY.getUuid().toString(),"0");
            }

        }
    }

    /**
     * Handles completed reads and moves the history download forward by queueing the next
     * operation on callback. Humidity and UV reads feed saveRecord.
     */
    public final void onCharacteristicRead(BluetoothGattCharacteristic gattChar,
                                           BluetoothGatt gatt, int status) {

        final String UUID_HUM_DATA = SensorCharacteristic.HUMIDITY.getUuid().toString();
        final String UUID_UV_DATA = SensorCharacteristic.UV.getUuid().toString();
        final String UUID_BATTERY = SensorCharacteristic.BATTERY.getUuid().toString();
        final String UUID_RECORD_COUNTER = SensorCharacteristic.RECORD_COUNTER.getUuid().toString();
        final String UUID_RECORD_TIME_COUNTER = SensorCharacteristic.RECORD_TIME_COUNTER.getUuid().toString();
        final String UUID_RECORD = SensorCharacteristic.RECORD.getUuid().toString();
        final String UUID_RECORD_VERSION = SensorCharacteristic.VERSION.getUuid().toString();
        final String UUID_RECORD_TIME = SensorCharacteristic.RECORD_TIME.getUuid().toString();

        final String statusStr = "onCharacteristicRead status:" + status;
        final String charUuid = gattChar.getUuid().toString();

        final String address = gatt.getDevice().getAddress();
        byte[] bytes = gattChar.getValue();
        String charUuidLog ="ServUuid:"+charUuid+" bytesToHex:"+HexFormatter.toHexString(bytes, bytes.length);
        if (deviceId == 0) {
            DeviceSettings deviceItem = SensorDataRepository.getDeviceItemByAddress(address);
            deviceId = deviceItem.getId();
        }


        if (deviceAddress == null) {
            deviceAddress = address;
        }


        double temperature;
        double humidity;
        if (charUuid.equals(UUID_HUM_DATA)) {

            if (charUuid.equals(UUID_HUM_DATA)) {
                int intValue = SensorCharacteristic.getIntValue(bytes, 2);

                humidity = SensorCharacteristic.HUMIDITY.convertHumidity(intValue);

                int intValue1 = SensorCharacteristic.getIntValue(bytes, 0);
                temperature = SensorCharacteristic.HUMIDITY.convertTemperature(intValue1);

                String uvStr = "UUID_HUM_DATA intValue temp:" + temperature
                        + " hud:" + humidity;

                // Readings with a raw humidity of 0 are not buffered, so no record is stored from
                // them.
                if (intValue != 0) {

                    pendingTemperature = temperature;
                    pendingHumidity = humidity;
                    saveRecord();
                }
            }
        } else if (charUuid.equals(UUID_UV_DATA)) {

            String UV_DATA_STR = "";
            int uvi = SensorCharacteristic.convertUvIndex(SensorCharacteristic.getIntValue(bytes, 0));
            UV_DATA_STR = "UUID_UV_DATA intValue uvi:" + uvi;


            pendingUv = uvi;
            saveRecord();
        } else if (charUuid.equals(UUID_BATTERY)) {


            handleBattery(charUuid, bytes, address);
        } else if (charUuid.equals(UUID_RECORD_COUNTER)) {


            String bytesToHex = "bytesToHex:" + HexFormatter.toHexString(bytes, bytes.length);
            // A positive count goes on to read the record time. Zero skips history: it writes the
            // record time, resumes connect and stores the firmware flag. The count is saved to the
            // repository either way.
            recordCount = SensorCharacteristic.getIntValue(bytes, 0);
            String recordCountStr ="RecordCount:"+recordCount;

            DebugHelper.shutdown();

            String mRecordCountStr ="recordCount:"+recordCount;
            if (recordCount > 0) {
                callback.queueRecordTimeRead();
            } else {
                callback.queueRecordTime();
                callback.queueConnect();
                updateLatestVersionFlag();
            }
            SensorDataRepository.setRecordCount(deviceAddress, recordCount);
        } else if (charUuid.equals(UUID_RECORD_TIME)) {


            String bytesToHex = "bytesToHex:" + HexFormatter.toHexString(bytes, bytes.length);
            String bytesToHex2 ="bytesToHex:" + HexFormatter.toHexString(bytes, bytes.length);
            DebugHelper.shutdown();

            recordTime = (Calendar) SensorCharacteristic.RECORD_TIME.parse(bytes);

            // An unreadable record time also skips history, but it resets the device's record
            // counter as well. Otherwise the service is asked for the history slot. If granted,
            // the first batch is read; if refused, historyPending is set and the connect step goes
            // on without history.
            if (recordTime == null) {
                callback.queueRecordTime();
                callback.queueRecordCounterWrite();
                callback.queueConnect();
                updateLatestVersionFlag();
            } else {
                boolean isSucc = callback.getService().setHistoryDevice(deviceAddress);
                String isSuccStr ="setHistoryDevice isSucc:"+isSucc;
                if (isSucc) {
                    callback.queueRecordRead();
                } else {
                    historyPending = true;
                    callback.queueConnect();
                }
            }
        } else if (charUuid.equals(UUID_RECORD)) {


            handleRecords(bytes);

        } else if (charUuid.equals(UUID_RECORD_VERSION)) {



            String fwVersion = new String(bytes);
            String fwVersionStr ="fwVersion:"+fwVersion;

            SensorDataRepository.setFirmwareVersion(callback.getDeviceAddress(), fwVersion);

            int majorPos = fwVersion.indexOf("1.0.") + 4;
            int minorPos = fwVersion.indexOf(" ");

            if (minorPos < 0) {
                minorPos = fwVersion.length() - 1;
            }
            // The raw string is stored first. Then dashes and dots become spaces and the third
            // token is taken as the version: "1.0.12 A" splits into 1, 0, 12 and A, which gives
            // 12.
            fwVersion = fwVersion.replace("-", " ");
            fwVersion = fwVersion.replace(".", " ");
            String VERSION[] = fwVersion.split(" ");
            if (majorPos >= 0 && minorPos >= 0) {
                String version = VERSION[2];
                String versionStr ="version:"+version;

                try {
                    // isLatestFirmware returns true when no bundled image is newer, so false here
                    // clears latestVersion. Any parse or lookup exception also clears it.
                    boolean islatestVersion = isLatestFirmware(Integer.parseInt(version));
                    String islatestVersionStr = "islatestVersion:" + islatestVersion;
                    if (!islatestVersion) {
                        latestVersion = islatestVersion;
                    }
                } catch (Exception e) {
                    latestVersion = false;
                }

            }

            String fwVersionType = new String(bytes);
            String mFwVersionStr ="fwVersion:"+fwVersionType;
            // The type needs the letter with a space on both sides. If both letters appear, B wins
            // because it is checked last.
            if (fwVersionType.indexOf(" A ") >= 0) {
                firmwareType = "A";
            }

            if (fwVersionType.indexOf(" B ") >= 0) {
                firmwareType = "B";
            }

            String mFirmwareType ="mFirmwareType:"+firmwareType;

        } else if (charUuid.equals(UUID_RECORD_TIME_COUNTER)) {


            String getRecordCounterTime = "getRecordCounterTime:" + HexFormatter.toHexString(bytes, bytes.length);

        }
    }

    /**
     * On a successful connect, this resets the shared sample count, cancels any pending disconnect
     * message and starts service discovery. A failed status, or any exception there, asks
     * BLEService to disconnect. A NullPointerException anywhere in the method is caught and
     * printed, and the remaining steps are skipped.
     */
    public final void onConnectionStateChange(String address, int status,
                                              int newState) {
        Log.d(TAG, "onConnectionStateChange (" + address + ") " + newState
                + " status: " + status);
        try{
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    try {
                        if(status == BluetoothGatt.GATT_SUCCESS){
                            Log.v(TAG, "STATE_CONNECTED " + address);
                            totalRecordCount = 0;
                            handler.removeMessages(0);
                            callback.getGatt().discoverServices();
                        } else {
                            String disableStr = "STATE_CONNECTED fail status:" + status;
                            BLEService.sendDisconnect(CloudDeviceApplication.getInstance(), address);
                        }
                    }catch (Exception e){
                        BLEService.sendDisconnect(CloudDeviceApplication.getInstance(), address);
                    }

                    break;

                case BluetoothProfile.STATE_DISCONNECTED:
                    Log.v(TAG, "STATE_DISCONNECTED " + address);
                    // Stops the repeating key event. Only the loss of the current device is
                    // broadcast as a disconnect.
                    handler.removeMessages(1);
                    DeviceSettings deviceItem = SensorDataRepository.getDeviceItemByAddress(address);
                    if (deviceItem != null) {
                        int mCurrentDeviceId = settings.getInt("current_device_id", 0);
                        String mCurrentDeviceIdStr = "currentDeviceId:" + mCurrentDeviceId;
                        String currentDeviceId = "deviceItem.getId():" + deviceItem.getId();
                        if (deviceItem.getId() == mCurrentDeviceId) {

                            String disableStr = "STATE_DISCONNECTED:" + status;

                            Intent intent = new Intent("com.peldeza.ble.ACTION_GATT_DISCONNECTED");
                            intent.putExtra("com.peldeza.ble.EXTRA_ADDRESS", address);
                            intent.putExtra("com.peldeza.ble.EXTRA_ID", mCurrentDeviceId);
                            intent.putExtra("com.peldeza.ble.EXTRA_STATUS", disableStr);
                            CloudDeviceApplication.getInstance().sendBroadcast(intent);

                        }
                    }
                    // Repository status, the GATT manager's state and the history slot are
                    // released before the current device is re-chosen and the GATT is closed.
                    SensorDataRepository.resetDeviceStatus(address);
                    callback.reset();
                    callback.getService().cleanHistoryDevice(address);
                    int deviceId = settings.getInt("current_device_id", 0);
                    // If this was the current device, the first other connected device becomes
                    // current. With none, the old id stays.
                    if (deviceId == this.deviceId) {
                        List<DeviceSettings> items = SensorDataRepository.getConnectedDevices();

                        if (items.size() > 0) {
                            for (DeviceSettings itemInfo : items) {
                                if (itemInfo.getId() != this.deviceId) {
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putInt("current_device_id", itemInfo.getId());
                                    editor.commit();
                                    break;
                                }
                            }
                        }
                    }
                    // Closes the GATT and removes this controller from the service.
                    if (callback != null && callback.getGatt() != null) {
                        callback.getGatt().close();
                        callback.closeGatt();
                        callback.getService().removeController(address);
                    }

                    break;

                default:
                    Log.e(TAG, "New state not processed: " + newState);
                    break;
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    /**
     * Marks the device connected, creating its row if needed, then settles current_device_id. A
     * current id that matches any connected device is kept. Otherwise it becomes this address's
     * id, or 0 if the address is not among the connected devices. For example, with current id 4
     * not connected and this device connected as id 7, 7 is stored.
     */
    public final void setDefaultDevice(String address, String deviceName) {
        // Cancels a pending delayed disconnect.
        handler.removeMessages(0);
        if(SensorDataRepository.getDeviceItemByAddress(address)!=null) {
            SensorDataRepository.setConnected(address);
        }else {
            SensorDataRepository.saveDevice(address,deviceName);
        }
        // Sent once the device row says connected, so a list reloaded on it shows the connection.
        broadcastEvent("com.peldeza.ble.ACTION_GATT_CONNECTED", address,
                SensorDataRepository.getDeviceIdByAddress(address), null, null);
        String address2 = "setDefaultDevice address:" + address;
        int deviceId = settings.getInt("current_device_id", 0);
        int index = 0;
        List items = SensorDataRepository.getConnectedDevices();
        Iterator<DeviceSettings> iterator = items.iterator();
        while (iterator.hasNext()) {
            DeviceSettings infoItem = iterator.next();

            if (deviceId == infoItem.getId()) {
                return;
            }

            if (address.equals(infoItem.getAddress())) {
                index = infoItem.getId();
            }


        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("current_device_id", index);
        editor.commit();
    }

    /**
     * Stores at most three samples of the batch: getCount() modulo 3, with 0 mapped to 3. So a
     * count of 7 stores one sample, 6 stores three and 5 stores two.
     */
    private void handleRecordBatch(String bytesToHex, RecordBatch records) {
        int count = records.getCount() % 3;
        if (count == 0) {
            count = 3;
        }
        List itemSet = records.getSamples();
        for (int i = 0; i < count; i++) {
            SensorRecord item = (SensorRecord) itemSet.get(i);

            // Counts every handled sample, valid or not, across all controllers.
            totalRecordCount++;
            DecimalFormat formatNumber = new DecimalFormat("#.#");
            String countStr = "Count=" + totalRecordCount
                    + " bytesToHex:" + bytesToHex
                    + " UV="
                    + item.uvIndex
                    + " Hum="
                    + formatNumber.format(item.humidity)
                    + " Temp="
                    + formatNumber.format(item.temperature)
                    + "";
            DebugHelper.shutdown();
            String uvStr = "uv:" + formatNumber.format(item.uvIndex)
                    + " hum:" + formatNumber.format(item.humidity)
                    + "temp:" + formatNumber.format(item.temperature);

            // Invalid readings fall back to the last valid values.
            if (item.humidity > 0 && item.temperature > -45) {
                SensorReading log = new SensorReading();
                log.setTemperatureHumidity(item.temperature, item.humidity);
                log.setUvLevel(item.uvIndex);
                log.setRecordTime(item.timestamp);
                // Only valid samples update the fallback values, which are 0 until the first valid
                // sample.
                lastHumidity = item.humidity;
                lastTemperature = item.temperature;
                lastUv = item.uvIndex;
                SensorDataRepository.insertLog(deviceId, log);
            } else {
                SensorReading log = new SensorReading();
                log.setTemperatureHumidity(lastTemperature, lastHumidity);
                log.setUvLevel(lastUv);
                log.setRecordTime(item.timestamp);
                SensorDataRepository.insertLog(deviceId, log);
            }

        }


    }
}
