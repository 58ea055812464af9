/*
 * Each constant carries its service, data, config and period UUIDs, with null where a role is
 * absent. parse decodes raw values: a RECORD read becomes a RecordBatch of three SensorRecords,
 * and a RECORD_TIME read becomes a Calendar. Both use the shared little-endian reader and the
 * conversion helpers. The conversion methods never look at the constant they are called on, so
 * RECORD can use HUMIDITY's temperature and humidity formulas.
 */
package com.peldeza.clouddevice.sensortag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * The tag's characteristics: service, data (read and notify; getUuid), config (write) and period
 * (write) UUIDs, and the value layouts. Vendor UUIDs are f000xxxx-0451-4000-b000-000000000000,
 * the others 0000xxxx-0000-1000-8000-00805f9b34fb.
 *
 * <pre>
 * constant             service data  config period
 * HUMIDITY             aa20    aa21  aa22   aa23
 * UV                   aa70    aa71  aa72   aa73
 * LIGHT                aa93    aa96  aa94   aa95   (only its config is written)
 * RECORD_COUNTER       aa90    aa91  aa92   -
 * RECORD_TIME          aa90    aa97  aa97   -      (one characteristic, read and written)
 * RECORD_TIME_COUNTER  aa90    aa98  -      -
 * RECORD               aa90    aa99  -      -
 * CONNECT              ccc0    ccc1  ccc2   ccc3   (only its config is written)
 * BATTERY              180f    2a19  -      -
 * VERSION              180a    2a26  -      -
 * SIMPLE_KEYS          ffe0    ffe1  -      -
 * </pre>
 *
 * Integers are unsigned 16 bit little-endian (getIntValue) unless said otherwise.
 * <ul>
 * <li>HUMIDITY data, 4 bytes: raw temperature, raw humidity (SHT2x):
 * T = -46.85 + 175.72 * raw / 65536 (deg C), RH = -6 + 125 * raw / 65536 (%). Raw humidity 0 means
 * no reading.</li>
 * <li>UV data, 2 bytes: UV index in hundredths; convertUvIndex rounds it to a whole index.</li>
 * <li>Config of HUMIDITY, UV, LIGHT: 1 byte, 01 on (getEnableValue), 00 off (getDisableValue).
 * Period of HUMIDITY, UV: 2 bytes, in 100 ms units (14 00 = 2 s, 28 23 = 15 min).</li>
 * <li>BATTERY data, 1 byte: percent. SIMPLE_KEYS data, 1 byte: 01 = key pressed.</li>
 * <li>VERSION data: ASCII "1.0.&lt;n&gt; &lt;A|B&gt; &lt;text&gt;", e.g. "1.0.12 A 2015"; n is
 * compared with the last number of the firmware asset's name, A or B is the image type.</li>
 * <li>Notifications: descriptor 2902 on HUMIDITY, UV, SIMPLE_KEYS and BATTERY data, 01 00 = on.</li>
 * <li>RECORD_COUNTER data, 2 bytes: number of stored records. Writing 00 00 to its config clears
 * them.</li>
 * <li>RECORD_TIME, 7 bytes: second, minute, hour, day of month (1-31), month (1-12), year (2
 * bytes). Read: local time of the first stored record; a month or day of 0 (clock not set) means
 * no valid time. Write: sets the tag's clock. Record n (1-based) was taken at that time plus
 * (n - 1) * 15 min.</li>
 * <li>RECORD_TIME_COUNTER data: read only for the log, any length.</li>
 * <li>RECORD data, 20 bytes, the next batch on each read: count (2 bytes) = number of the batch's
 * last record, counted from 1 since the last clear; then 3 slots of 6 bytes, each raw temperature,
 * raw humidity, UV in hundredths. Batch k (from 0) holds records 3k+1 to 3k+3, so count is 3, 6,
 * 9 ... and the last batch's count is the stored number; unused slots are zero. The batches
 * start again from the first on each connection.</li>
 * <li>CONNECT config, 8 bytes: min interval, max interval, latency, timeout (each 2 bytes, see
 * ConnectControlUtils).</li>
 * <li>Firmware download (FwUpdateActivity, its own connection): service ffc0; write ffc1 = 4
 * bytes, new image version n, number of blocks; then write ffc2 = block number (2 bytes) and 16
 * image bytes (the last block padded with FF), blocks in order from 0, each after the last write's
 * response. The tag then restarts and reports "1.0.&lt;n&gt; ...".</li>
 * </ul>
 */
public enum SensorCharacteristic {
    HUMIDITY(GattUuids.humidityService, GattUuids.humidityData, GattUuids.humidityConfig, GattUuids.humidityPeriod),
    UV(GattUuids.barometerService, GattUuids.barometerData, GattUuids.barometerConfig, GattUuids.barometerPeriod),
    BATTERY(GattUuids.batteryService, GattUuids.batteryLevel, null, null),
    SIMPLE_KEYS(GattUuids.keysService, GattUuids.keysData, null, null),
    RECORD_COUNTER(GattUuids.movementServiceAlt1, GattUuids.movementData, GattUuids.movementConfig, null),
    /**
     * RECORD_TIME, RECORD_TIME_COUNTER and RECORD build their data UUIDs with vendorUuid, while
     * the other constants take theirs from GattUuids. RECORD_TIME passes the same UUID as both
     * data and config.
     */
    RECORD_TIME(GattUuids.movementServiceAlt2, vendorUuid("aa97"), vendorUuid("aa97"), null),
    RECORD_TIME_COUNTER(GattUuids.movementServiceAlt3, vendorUuid("aa98"), null, null),
    RECORD(GattUuids.movementServiceAlt4, vendorUuid("aa99"), null, null),
    VERSION(GattUuids.deviceInfoService, GattUuids.firmwareRevision, null, null),
    LIGHT(GattUuids.ioServiceAlt, GattUuids.ioData, GattUuids.ioConfigAlt, GattUuids.ioPeriodAlt),
    CONNECT(GattUuids.testService, GattUuids.testData, GattUuids.testConfig, GattUuids.testPeriod);

    private final UUID serviceUuid;
    private final UUID dataUuid;
    private final UUID configUuid;
    private final UUID periodUuid;

    SensorCharacteristic(UUID serviceUuid, UUID dataUuid, UUID configUuid, UUID periodUuid) {
        this.serviceUuid = serviceUuid;
        this.dataUuid = dataUuid;
        this.configUuid = configUuid;
        this.periodUuid = periodUuid;
    }

    /**
     * Puts the four characters into the fixed template. For example, "aa97" gives
     * f000aa97-0451-4000-b000-000000000000. UUID.fromString throws IllegalArgumentException if the
     * result is not a valid UUID.
     */
    private static UUID vendorUuid(String id) {
        return UUID.fromString("f000" + id + "-0451-4000-b000-000000000000");
    }

    public final UUID getServiceUuid() {
        return serviceUuid;
    }

    public final UUID getDataUuid() {
        return dataUuid;
    }

    public final UUID getConfigUuid() {
        return configUuid;
    }

    public final UUID getPeriodUuid() {
        return periodUuid;
    }

    /**
     * Read results and notifications are matched against this, so it is the data UUID.
     */
    public final UUID getUuid() {
        return dataUuid;
    }

    public final byte[] getEnableValue() {
        // Returns a new array on every call, so a caller that changes it does not affect later
        // values.
        return new byte[] { 1 };
    }

    public final byte[] getDisableValue() {
        return new byte[] { 0 };
    }

    /**
     * RECORD gives a RecordBatch with its three slots, RECORD_TIME a Calendar or null when the
     * time is not valid; the others give null.
     */
    public final Object parse(byte[] value) {
        switch (this) {
        case RECORD: {
            RecordBatch batch = new RecordBatch();
            batch.setCount(getIntValue(value, 0));
            List samples = new ArrayList();
            // The three 6-byte slots start at offsets 2, 8 and 14. In each slot, +0 is raw
            // temperature, +2 raw humidity and +4 UV. The last read touches bytes 18 and 19, so
            // value must hold at least 20 bytes, or ArrayIndexOutOfBoundsException is thrown.
            for (int offset = 2; offset < 20; offset += 6) {
                // SensorRecord takes humidity before temperature, the reverse of their order in
                // the slot, and each record is given the batch it belongs to.
                samples.add(new SensorRecord(batch, HUMIDITY.convertHumidity(getIntValue(value, offset + 2)),
                        HUMIDITY.convertTemperature(getIntValue(value, offset)),
                        convertUvIndex(getIntValue(value, offset + 4))));
            }
            batch.setSamples(samples);
            return batch;
        }
        case RECORD_TIME: {
            // A value shorter than 7 bytes returns null before any index is read. Java bytes are
            // signed, but the day and month checks still hold because valid values are below 128.
            if (value.length < 7 || value[3] < 1 || value[3] > 31 || value[4] < 1 || value[4] > 12) {
                return null;
            }
            Calendar calendar = Calendar.getInstance();
            // Without clear(), the milliseconds would keep the current time's value.
            calendar.clear();
            // Calendar months are 0-based, hence value[4] - 1. The year is the little-endian pair
            // at bytes 5 and 6. Hour, minute and second are not range-checked here.
            calendar.set(getIntValue(value, 5), value[4] - 1, value[3], value[2], value[1], value[0]);
            return calendar;
        }
        default:
            // Every other constant, including HUMIDITY, UV and BATTERY, gets no parse result.
            return null;
        }
    }

    public final double convertHumidity(int raw) {
        // For example, raw 32768 gives -6 + 125 * 0.5 = 56.5. Nothing clamps the result, so raw 0
        // gives -6.
        return -6.0 + 125.0 * raw / 65536.0;
    }

    public final double convertTemperature(int raw) {
        // For example, raw 32768 gives -46.85 + 87.86 = 41.01, and raw 0 gives -46.85.
        return -46.85 + 175.72 * raw / 65536.0;
    }

    public static int getIntValue(byte[] bytes, int offset) {
        // The low byte comes first. Masking with 0xFF stops sign extension, so bytes 0x34, 0x12
        // give 0x1234 = 4660, and the result is always 0 to 65535. offset + 1 must lie inside the
        // array.
        return (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8);
    }

    public static int convertUvIndex(int raw) {
        // Converts hundredths to a whole index with Math.round on a float, with halves rounding
        // up. For example, 649 gives 6 and 650 gives 7.
        return Math.round(raw / 100.0f);
    }
}
