/*
 * Stores and reads sensor devices and their readings through the app's content provider, using
 * four URIs: devices, raw readings, per-day averages and per-week averages. Each reading given to
 * insertLog is written as a raw row and then folded into a per-day row stamped at midnight. After
 * that it is folded into a per-week row stamped at Monday midnight, so the three log URIs hold
 * raw, daily and weekly data in that order. The query methods turn a 14-digit date key and a day
 * count into a text range and read rows back as SensorSample lists. The remaining methods insert,
 * update, reset or delete device rows keyed by address or id. Every timestamp is stored as
 * fixed-width "yyyy-MM-dd HH:mm:ss.SSS" text in the default time zone, which is what lets range
 * filters and MAX compare them as plain strings.
 */
package com.peldeza.clouddevice.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.peldeza.clouddevice.CloudDeviceApplication;
import com.peldeza.clouddevice.sensortag.DebugHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 此Class為DataBase存取方法
 * 
 * 此ClAss為 資料之 儲存 查詢 清除 使用方式請使用相關API
 * 
 */
public class SensorDataRepository {
    private static final String logTag = SensorDataRepository.class.getSimpleName();

    /**
     * A fixed 24-hour step (24 × 60 × 60 × 1000 = 86,400,000 ms). Day boundaries built with it are
     * computed by adding milliseconds rather than calendar days, so every window spans exactly
     * this many milliseconds.
     */
    private static final long MILLIS_OF_DAY = 86400000L;
    
    /**
     * The application context is fetched once when the class is initialized, and every provider
     * call in this class resolves through it.
     */
    private static Context context = CloudDeviceApplication.getInstance();

    /**
     * Returns one device, matched by address, to a disconnected state by clearing connection,
     * battery and firmware-update fields and setting record_count to -1. Unlike resetDeviceAlarm,
     * it leaves disconnect_alarm as it is.
     */
    public static void resetDeviceStatus(String address) {
        ContentValues values = new ContentValues();
        values.put("connect", 0);
        values.put("firmware_update", 0);
        values.putNull("firmware_update_version");
        values.put("firmware_update_start", 0);
        values.put("battery", 0);
        values.put("record_count",-1);

        String where = "address = ?";
        String[] selectionArgs = {address};
        context.getContentResolver().update(SensorContentProvider.DEVICE_URI, values, where, selectionArgs);
    }

    /**
     * Removes log rows from all three log URIs first, then the device rows.
     */
    public static void deleteAll() {
        SensorDataRepository.deleteAllLogs();
        SensorDataRepository.deleteAllDevices();
    }

    /**
     * Removes one device together with its history. Rows keyed by device_id are deleted from the
     * raw, daily and weekly log URIs, and only then is the device row itself, keyed by id,
     * deleted.
     */
    public static void deleteDeviceLogs(int deviceID) {
        String where = "device_id = ?";
        String[] whereArgs = {String.valueOf(deviceID)};

        // delete logs
        context.getContentResolver().delete(SensorContentProvider.DAILY_LOG_URI, where, whereArgs);

        context.getContentResolver().delete(SensorContentProvider.WEEKLY_LOG_URI, where, whereArgs);

        context.getContentResolver().delete(SensorContentProvider.MONTHLY_LOG_URI, where, whereArgs);

        deleteDevice(deviceID);
    }

    public static void deleteAllDevices() {
        context.getContentResolver().delete(SensorContentProvider.DEVICE_URI, "", null);
    }

    public static void deleteDevice(int deviceID) {
        String where = "id = ?";
        String[] whereArgs = {String.valueOf(deviceID)};
        context.getContentResolver().delete(SensorContentProvider.DEVICE_URI, where, whereArgs);
    }

    public static void deleteAllLogs() {
        context.getContentResolver().delete(SensorContentProvider.DAILY_LOG_URI, "", null);

        context.getContentResolver().delete(SensorContentProvider.WEEKLY_LOG_URI, "", null);

        context.getContentResolver().delete(SensorContentProvider.MONTHLY_LOG_URI, "", null);
    }

    /**
     * dateKey must be in the 14-digit "yyyyMMddHHmmss" form; anything else throws ParseException.
     * The time of day is kept, so the range ends built from it inherit that time.
     */
    private static Calendar parseCalendar(String dateKey) throws ParseException {
        DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
        Date date = formatter.parse(dateKey);
        Calendar intervalStartCalendar = Calendar.getInstance();
        intervalStartCalendar.setTimeInMillis(date.getTime());
        return intervalStartCalendar;
    }

    /**
     * Returns a new Calendar exactly MILLIS_OF_DAY later and leaves the argument untouched. The
     * query methods use it as the exclusive upper end of their range, so the keyed day is included
     * up to the same time on the following day.
     */
    private static Calendar nextDay(Calendar calendar) {
        Calendar nextDay = Calendar.getInstance();
        nextDay.setTimeInMillis(calendar.getTimeInMillis() + MILLIS_OF_DAY);
        return nextDay;
    }

    /**
     * Steps back prevRange - 1 whole days so that, together with the nextDay end, the range covers
     * prevRange days. For prevRange 7 and a key at 09:30 on day D, the start is 09:30 on D-6 and
     * the end is 09:30 on D+1. A prevRange of 1 keeps the key's own instant, the same value the
     * formula would give.
     */
    private static Calendar calendarDaysBefore(Calendar calendar, int prevRange) {
        Calendar intervalStartCalendar = Calendar.getInstance();
        if (prevRange == 1) {
            intervalStartCalendar.setTimeInMillis(calendar.getTimeInMillis());
        } else {
            long timeLong = calendar.getTimeInMillis();
            // (prevRange - 1) is an int, but multiplying it by the long constant makes the product
            // long, so the subtraction is done in long arithmetic.
            intervalStartCalendar.setTimeInMillis(timeLong - ((prevRange - 1) * MILLIS_OF_DAY));
        }
        return intervalStartCalendar;
    }

    @SuppressLint("SimpleDateFormat")
    private static String formatTime(Calendar intervalStartCalendar) {
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        return f.format(intervalStartCalendar.getTime());
    }

    /**
     * Maps each cursor row to a SensorSample in a fixed column order: 0 is temperature, 1 is
     * humidity, 2 is UV read as an int and 3 is the time text. Each query method's projection
     * lists its columns in that order. The cursor is closed here, and the list passed in is
     * appended to and returned.
     */
    private static List readLogRecords(Cursor cursor, List list) {
        while (cursor.moveToNext()) {
            // An interrupted thread ends the loop early, so the caller receives only the samples
            // read up to that point.
            if (Thread.currentThread().isInterrupted()) break;
            long recordTime;
            float temperature = cursor.getFloat(0);
            float humidity = cursor.getFloat(1);
            int uvLevel = cursor.getInt(2);
            String timeColumn = cursor.getString(3);
            // The strftime projections in the query methods print %f as seconds with three
            // decimals, which yields exactly this pattern.
            DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            Date parse = null;
            try {
                parse = f.parse(timeColumn);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            recordTime = parse.getTime();
            list.add(new SensorSample(uvLevel, temperature, humidity, recordTime));
        }
        cursor.close();
        return list;
    }

    /**
     * Writes one raw reading to the daily-log URI. The epoch milliseconds become default-zone
     * text, and the columns map as follows: ot holds temperature, hud holds humidity and uv holds
     * the UV level.
     */
    private static synchronized void insertLogRow(int deviceID, SensorReading reading) {
        DebugHelper.init();
        ContentValues values = new ContentValues();
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.getDefault());
        Date parse = new Date(reading.getRecordTime());
         Log.d("BLEDataHandler", "deviceID:" + deviceID + " uv:" + reading.getUvLevel()
         + " hum:" + reading.getHumidity() + " tem:" + reading.getTemperature() + " time:" + f.format(parse));
        DebugHelper.init();
        values.put("date_time", f.format(parse));
        values.put("uv", reading.getUvLevel());
        values.put("ot", reading.getTemperature());
        values.put("hud", reading.getHumidity());
        values.put("device_id", deviceID);
        // insert to dailyLog
        context.getContentResolver().insert(SensorContentProvider.DAILY_LOG_URI, values);
    }

    /**
     * Upserts a device by address. A query first checks whether any row already has the address,
     * then that row is updated or a new one is inserted. The values always carry the given name
     * with connect and enable set to 1.
     */
    public static void saveDevice(String deviceAddress, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("address", deviceAddress);
        values.put("connect", 1);
        values.put("enable", 1);

        boolean exists = false;
        {
            // select address from device where address='deviceAddress';
            String[] projection = {"address"};
            String selection = "address = ?";
            String[] selectionArgs = {deviceAddress};
            Cursor cursor = context.getContentResolver().query(SensorContentProvider.DEVICE_URI, projection, selection, selectionArgs, null, null);
            // A count above 0 is enough to choose the update path, and the update's address
            // condition then applies to every matching row.
            exists = cursor.getCount() > 0 ;

            cursor.close();
        }
        if (exists) {
            String where = "address = ?";
            String[] whereArgs = {deviceAddress};
            context.getContentResolver().update(SensorContentProvider.DEVICE_URI, values, where, whereArgs);
        } else {
            context.getContentResolver().insert(SensorContentProvider.DEVICE_URI, values);
        }
    }

    /**
     * Entry point for a new reading. A reading whose recordTime is later than the current clock is
     * only logged and not stored. Otherwise the raw row is written first, then the daily summary,
     * then the weekly one. This order matters: saveDailySummary counts the day's raw rows and
     * treats a count of 1 as a new day, which holds only after insertLogRow has run, and
     * saveWeeklySummary needs the flag that saveDailySummary returns.
     */
    public static synchronized void insertLog(int deviceID, SensorReading reading) {
        Log.d("BLEDataHandler", "insertLog");
        DebugHelper.init();
        {
            Date parse = new Date(reading.getRecordTime());
            DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            Log.d("BLEDataHandler", "deviceID:" + deviceID + " uv:" + reading.getUvLevel() + " hum:"
                    + reading.getHumidity() + " tem:" + reading.getTemperature() + " time:" + f.format(parse));
        }

        DebugHelper.init();
        {
            long recordTime = reading.getRecordTime();
            long currentTime = System.currentTimeMillis();
            Log.d("BLEDataHandler", "recordTime:" + recordTime);
            DebugHelper.init();
            Log.d("BLEDataHandler", "currentTime < recordTime:" + (currentTime < recordTime));
            // Every writer here is static synchronized and shares the class lock; the nested calls
            // re-enter it, so two insertLog calls run their count-then-write steps one after the
            // other.
            if (currentTime >= recordTime) {
                insertLogRow(deviceID, reading);
                boolean isNewDay = saveDailySummary(deviceID, reading);
                saveWeeklySummary(deviceID, reading, isNewDay);
            }
        }
    }

    /**
     * Keeps one row per device and week in the monthly-log URI, covering Monday 00:00 up to the
     * next Monday 00:00. The averages are taken over the per-day rows in that window, so each day
     * weighs the same whatever its number of readings. For example, days averaging 20 and 30 give
     * 25 even if one had ten readings and the other had one. COUNT is only logged.
     */
    private static synchronized void saveWeeklySummary(int did, SensorReading sensorData, boolean isNewDay) {
        long recordTime = sensorData.getRecordTime();
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeInMillis(recordTime);
        // 設置 在美國每週是從星期天開始，改為從星期一開始
        currentCal.setFirstDayOfWeek(Calendar.MONDAY);
        int dayOfWeek = currentCal.get(Calendar.DAY_OF_WEEK);
        // With Monday as the first day, this steps back to the record's Monday. On a Wednesday
        // DAY_OF_WEEK is 4, so the shift is 2 - 4 = -2 days; on a Sunday (1) it is -6.
        currentCal.add(Calendar.DATE, (currentCal.getFirstDayOfWeek() - dayOfWeek - 7) % 7);
        // Clearing the time fields after the shift turns the record's instant into Monday
        // midnight, which is the value used as this week's key.
        currentCal.set(Calendar.HOUR_OF_DAY, 0);
        currentCal.set(Calendar.MINUTE, 0);
        currentCal.set(Calendar.SECOND, 0);
        currentCal.set(Calendar.MILLISECOND, 0);
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        String windowStart = f.format(currentCal.getTime());

        recordTime = sensorData.getRecordTime();
        currentCal = Calendar.getInstance();
        currentCal.setTimeInMillis(recordTime);
        // 設置 在美國每週是從星期天開始，改為從星期一開始
        currentCal.setFirstDayOfWeek(Calendar.MONDAY);
        dayOfWeek = currentCal.get(Calendar.DAY_OF_WEEK);
        // Adding 7 to the same shift lands on the following Monday, the exclusive end. A Wednesday
        // gives -2 + 7 = 5 days ahead, a Monday 0 + 7 = 7 and a Sunday -6 + 7 = 1.
        currentCal.add(Calendar.DATE, (currentCal.getFirstDayOfWeek() - dayOfWeek - 7) % 7 + 7);
        currentCal.set(Calendar.HOUR_OF_DAY, 0);
        currentCal.set(Calendar.MINUTE, 0);
        currentCal.set(Calendar.SECOND, 0);
        currentCal.set(Calendar.MILLISECOND, 0);
        f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        String windowEnd = f.format(currentCal.getTime());

        f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String formatDate = f.format(new Date(sensorData.getRecordTime()));
        String[] projection = {"COUNT(id)", "AVG(ot)", "AVG(hud)", "AVG(uv)"};
        String selection = "date_time >= ? AND date_time < ? AND device_id = ? ";
        // These text bounds compare correctly against date_time because both sides share the
        // fixed-width layout; the device id is passed as a string argument.
        String[] selectionArgs = {windowStart, windowEnd, String.valueOf(did)};
        Cursor cursor = context.getContentResolver().query(SensorContentProvider.WEEKLY_LOG_URI, projection, selection, selectionArgs,
                "date_time");
         Log.d(logTag, "cursor:"+cursor.getCount());
        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            float temperature = cursor.getFloat(1);
            float humidity = cursor.getFloat(2);
            float uv = cursor.getFloat(3);
             Log.d("Sensor", "count:" + count+" uv:"+uv+" hum:"+humidity+" tem:"+temperature);
            // On a new day a weekly row stamped with the Monday key is inserted. Otherwise, the
            // row with that stamp and device id has its three averages overwritten.
            if (isNewDay) {
                // 表讀取第一筆資料是彈性月誌第一筆
                ContentValues values = new ContentValues();
                values.put("ot", temperature);
                values.put("hud", humidity);
                values.put("uv", uv);
                values.put("date_time", windowStart);
                values.put("device_id", did);
                context.getContentResolver().insert(SensorContentProvider.MONTHLY_LOG_URI, values);
            } else {
                // 表讀取最後一筆資料是彈性月誌
                ContentValues values = new ContentValues();
                values.put("ot", temperature);
                values.put("hud", humidity);
                values.put("uv", uv);
                String where = "date_time= ? AND device_id= ?";
                String[] whereArgs = {windowStart, String.valueOf(did)};
                context.getContentResolver().update(SensorContentProvider.MONTHLY_LOG_URI, values, where, whereArgs);
            }
        }
        cursor.close();
    }

    /**
     * Recomputes the average of the reading's calendar day from the device's raw rows and stores
     * it in the weekly-log URI under the midnight stamp. It returns true only when the day's raw
     * count is exactly 1, because then the row just written opened the day and a new summary row
     * is inserted. Any other count updates the existing row and returns false, as does a cursor
     * with no row.
     */
    private static synchronized boolean saveDailySummary(int did, SensorReading sensorData) {
        long recordTime = sensorData.getRecordTime();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(recordTime);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        String windowStart = f.format(c.getTime());

        recordTime = sensorData.getRecordTime();
        c = Calendar.getInstance();
        c.setTimeInMillis(recordTime);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The end is that midnight plus 24 hours and is exclusive, so a reading stamped exactly at
        // the next midnight falls into the next day's window.
        c.setTimeInMillis(c.getTimeInMillis() + MILLIS_OF_DAY);
        f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        String windowEnd = f.format(c.getTime());

        String[] projection = {"COUNT(id) AS COUNT", "AVG(ot)", "AVG(hud)", "AVG(uv)"};
        String selection = "date_time >= ? AND date_time < ? AND device_id = ? ";
        String[] selectionArgs = {windowStart, windowEnd, String.valueOf(did)};
        Cursor cursor = context.getContentResolver().query(SensorContentProvider.DAILY_LOG_URI, projection, selection, selectionArgs, "date_time");

         Log.d(logTag, "cursor:"+cursor.getCount());
        boolean isNewDay = false;
        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            float temperature = cursor.getFloat(1);
            float humidity = cursor.getFloat(2);
            float uv = cursor.getFloat(3);
             Log.d("Sensor", "count:" + count+" uv:"+uv+" hum:"+humidity+" tem:"+temperature);
            // 表讀取第一筆資料, 資料庫沒有資料
            if (count == 1) {
                ContentValues values = new ContentValues();
                values.put("ot", temperature);
                values.put("hud", humidity);
                values.put("uv", uv);
                values.put("date_time", windowStart);
                values.put("device_id", did);
                context.getContentResolver().insert(SensorContentProvider.WEEKLY_LOG_URI, values);
                isNewDay = true;
            } else {
                // 表讀取第一筆資料, 資料庫有資料
                ContentValues values = new ContentValues();
                values.put("ot", temperature);
                values.put("hud", humidity);
                values.put("uv", uv);
                String where = "date_time= ? AND device_id= ?";
                String[] whereArgs = {windowStart, String.valueOf(did)};
                context.getContentResolver().update(SensorContentProvider.WEEKLY_LOG_URI, values, where, whereArgs);
                isNewDay = false;
            }
        }
        cursor.close();
        return isNewDay;
    }

    /**
     * Returns device rows whose connect flag is 1, ordered by order_id and then id, as built by
     * DeviceSettings.query.
     */
    public static List getConnectedDevices() {
        String selection = "connect = ? ";
        String[] selectionArgs = {"1"};
        return DeviceSettings.query(selection, selectionArgs, "order_id,id");
    }

    /**
     * Finds a device's latest reading in two steps. First it takes MAX(date_time) among raw rows
     * before the current time, which works on text because of the fixed-width layout. Then it
     * reads the row carrying that exact stamp. If either step finds nothing, a zeroed sample with
     * time 0 is returned rather than null.
     */
    public static SensorSample getCurrentWeather(int did) {
        String queryCurrentTime = null;
        {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());

            String[] projection = {"MAX(date_time)"};
            String selection = "device_id = ? AND date_time < ?";
            // The strict < against the current time leaves out any reading stamped in the future.
            String[] selectionArgs = {String.valueOf(did), formatTime(c)};
            Cursor cursor = context.getContentResolver().query(SensorContentProvider.DAILY_LOG_URI, projection, selection, selectionArgs, null, null);
            if (cursor.moveToNext()) {
                queryCurrentTime = cursor.getString(0);
            }

            cursor.close();
        }
        SensorSample sample = null;
        if (queryCurrentTime != null) {
            String[] projection = {"uv", "ot", "hud", "date_time"};
            String selection = "device_id = ? AND date_time = ?";
            String[] selectionArgs = {String.valueOf(did), queryCurrentTime};
            // If several rows share the latest stamp, only the first one the cursor returns is
            // used.
            Cursor cursor = context.getContentResolver().query(SensorContentProvider.DAILY_LOG_URI, projection, selection, selectionArgs, null, null);

            if (cursor.moveToNext()) {
                int uvLevel = cursor.getInt(0);
                float temperature = cursor.getFloat(1);
                float humidity = cursor.getFloat(2);
                String time = cursor.getString(3);

                DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                Date parse = null;
                try {
                    parse = f.parse(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                sample = new SensorSample(uvLevel, temperature, humidity, parse.getTime());
                cursor.close();
                return sample;
            }

            cursor.close();
        }
        sample = new SensorSample(0, 0.0f, 0.0f, 0);
        return sample;

    }

    /**
     * Returns raw readings of the prevRange days ending with the key's day, ordered by date_time.
     * The range runs from the key's time on the first day up to the same time one day after the
     * key. For example, a key at 09:30 on day D with prevRange 3 covers D-2 09:30 up to, but not
     * including, D+1 09:30.
     */
    public static List queryDailyLog(int deviceID, String dateKey, int prevRange) throws ParseException {
        List list = new ArrayList();

        Calendar startCalendar = parseCalendar(dateKey);

        // A prevRange of 0 returns an empty list without querying. parseCalendar still runs first,
        // so a malformed dateKey throws even in that case.
        if (prevRange == 0) {
            return list;
        } else {

            Calendar endCalendar = nextDay(startCalendar);
            Calendar rangeStart = calendarDaysBefore(startCalendar, prevRange);

            // strftime rewrites the stored date_time into the seconds-with-milliseconds layout so
            // that readLogRecords can parse it with its fixed pattern.
            String[] projection = {"ot", "hud", "uv",
                    "strftime('%Y-%m-%d %H:%M:%f',date_time)"};

            String selection = "date_time >= ? AND date_time < ? AND device_id = ?";
            String[] selectionArgs = {SensorDataRepository.formatTime(rangeStart),
                    SensorDataRepository.formatTime(endCalendar), String.valueOf(deviceID)};
            Cursor cursor = context.getContentResolver().query(SensorContentProvider.DAILY_LOG_URI, projection, selection, selectionArgs, "date_time");
            readLogRecords(cursor, list);
            cursor.close();
            return list;
        }
    }

    /**
     * Returns the id of the first device row with this address, or 0 when none matches, so callers
     * see 0 as not found.
     */
    public static int getDeviceIdByAddress(String address) {
        int id = 0;
        {
            String[] projection = {"id"};
            String selection = "address = ?";
            String[] selectionArgs = {address};
            Cursor cursor = context.getContentResolver().query(SensorContentProvider.DEVICE_URI, projection, selection, selectionArgs, null);

            if (cursor.moveToNext()) {
                id = cursor.getInt(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Requires exactly one device row with this id. Zero matches or several matches end in an
     * IllegalAccessError instead of a null return.
     */
    public static DeviceSettings getDeviceItem(int id) {
        DeviceSettings item = null;
        String selection = "id = ? ";
        String[] selectionArgs = {String.valueOf(id)};
        List deviceItemList = DeviceSettings.query(selection, selectionArgs, "order_id,id");
        if (deviceItemList.size() == 1) {
            item = (DeviceSettings) deviceItemList.get(0);
        }
        deviceItemList.clear();

        if (item == null) {
            throw new IllegalAccessError("deviceItem duplicate deviceItemList.size():"
                    + deviceItemList.size());
        }
        return item;
    }

    public static List getAllDeviceItems() {
        return DeviceSettings.query(null, null, "order_id,id");
    }

    // address unique
    public static DeviceSettings getDeviceItemByAddress(String deviceAddress) {
        DeviceSettings item = null;
        String selection = "address = ?";
        String[] selectionArgs = {deviceAddress};
        List deviceItemList = DeviceSettings.query(selection, selectionArgs, "order_id,id");
        if (deviceItemList.size() == 1) {
            item = (DeviceSettings) deviceItemList.get(0);
        }
        deviceItemList.clear();

        return item;
    }

    /**
     * Reads the weekly rows over the same day range as queryDailyLog and averages the three values
     * per week. Each date_time is moved back six days and then forward to Sunday, which maps it to
     * the Sunday on or before it. That Sunday at midnight becomes the label, and its Monday-based
     * %W week number is the group key. A prevRange of 0 skips the query and returns an empty list.
     */
    public static List queryMonthlyLog(int deviceID, String dateKey, int prevRange) throws ParseException {
        List list = new ArrayList();

        Calendar startCalendar = parseCalendar(dateKey);

        boolean isBrowsedBeforeMonth = prevRange != 0;
        if (isBrowsedBeforeMonth){
            Calendar endCalendar = nextDay(startCalendar);
            Calendar rangeStart = calendarDaysBefore(startCalendar, prevRange);

            String[] projection = {"AVG(ot)", "AVG(hud)", "AVG(uv)",
                    "strftime('%Y-%m-%d 00:00:00.000',date_time,'-6 days','weekday 0')"};

            // The GROUP BY clause travels inside the selection text, after the three placeholders,
            // rather than through a separate argument.
            String selection = "date_time >= ? AND date_time < ? AND device_id = ? "
                    + " GROUP BY strftime('%W',date_time,'-6 days','weekday 0')";
            String[] selectionArgs = {SensorDataRepository.formatTime(rangeStart),
                    SensorDataRepository.formatTime(endCalendar), String.valueOf(deviceID)};
            Cursor cursor = context.getContentResolver().query(SensorContentProvider.MONTHLY_LOG_URI, projection, selection, selectionArgs, "date_time");
            readLogRecords(cursor, list);
            cursor.close();
        }
        return list;
    }

    /**
     * Reads the per-day rows in the prevRange-day range and averages them per calendar date,
     * grouped on yyyy-MM-dd of date_time. Each group is labelled with its date at midnight.
     */
    public static List queryWeeklyLog(int deviceID, String dateKey, int prevRange) throws ParseException {
        List list = new ArrayList();

        Calendar startCalendar = parseCalendar(dateKey);

        if (prevRange == 0) {
            return list;
        } else {
            Calendar endCalendar = nextDay(startCalendar);
            Calendar rangeStart = calendarDaysBefore(startCalendar, prevRange);

            String[] projection = {"AVG(ot)", "AVG(hud)", "AVG(uv)", "strftime('%Y-%m-%d 00:00:00.000',date_time)"};

            String selection = "date_time >= ? AND date_time < ? AND device_id = ? "
                    + " GROUP BY strftime('%Y-%m-%d',date_time)";
            String[] selectionArgs = {SensorDataRepository.formatTime(rangeStart),
                    SensorDataRepository.formatTime(endCalendar), String.valueOf(deviceID)};
            Cursor cursor = context.getContentResolver().query(SensorContentProvider.WEEKLY_LOG_URI, projection, selection, selectionArgs, "date_time");
            readLogRecords(cursor, list);
            cursor.close();
            return list;
        }
    }

    /**
     * Resets every device row at once, because the null selection matches all rows. Connection,
     * battery, disconnect alarm and firmware-update fields are cleared, while record_count is left
     * as it is.
     */
    public static void resetAllDevices() {
        ContentValues values = new ContentValues();
        values.putNull("firmware_update_version");
        values.put("firmware_update_start", 0);
        values.put("firmware_update", 0);
        values.put("disconnect_alarm", 0);
        values.put("battery", 0);
        values.put("connect", 0);

        context.getContentResolver().update(SensorContentProvider.DEVICE_URI, values, null, null);
    }

    /**
     * Clears the same fields as resetAllDevices, but only for one address. Unlike
     * resetDeviceStatus, it clears disconnect_alarm and keeps record_count.
     */
    public static void resetDeviceAlarm(String address) {

        ContentValues values = new ContentValues();
        values.putNull("firmware_update_version");
        values.put("firmware_update_start", 0);
        values.put("firmware_update", 0);
        values.put("disconnect_alarm", 0);
        values.put("battery", 0);
        values.put("connect", 0);

        String[] selectionArgs = {address};
        context.getContentResolver().update(SensorContentProvider.DEVICE_URI, values, "address = ?", selectionArgs);
    }

    /**
     * Stores the battery value as given for the device with this address; the reset methods set it
     * back to 0.
     */
    public static void setBattery(String deviceAddress, int value) {
        ContentValues values = new ContentValues();
        values.put("battery", value);
        String[] selectionArgs = {deviceAddress};

        context.getContentResolver().update(SensorContentProvider.DEVICE_URI, values, "address = ?", selectionArgs);

    }

    /**
     * Stores the flag as 1 or 0 in firmware_update for the device with this address.
     */
    public static void setFirmwareUpdate(String deviceAddress, boolean flag) {
        int value = flag ? 1 : 0;

        ContentValues values = new ContentValues();
        values.put("firmware_update", value);
        String[] selectionArgs = {deviceAddress};

        context.getContentResolver().update(SensorContentProvider.DEVICE_URI, values, "address = ?", selectionArgs);

    }

    /**
     * Writes 1 or 0 to temp_format for the device with this id. The id is placed into the where
     * text itself instead of a selection argument.
     */
    public static void setTempFormat(int id, boolean flag) {
        int value = flag ? 1 : 0;
        ContentValues values = new ContentValues();
        values.put("temp_format", value);

        String where = "id='" + id + "'";

        context.getContentResolver().update(SensorContentProvider.DEVICE_URI, values, where, null);

    }

    public static void setConnected(String address) {
        ContentValues values = new ContentValues();
        values.put("connect", 1);

        String[] selectionArgs = {address};
        context.getContentResolver().update(SensorContentProvider.DEVICE_URI, values, "address = ?", selectionArgs);

    }

    public static void setDeviceName(String address, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        String where = "address = ?";
        String[] whereArgs = {address};
        context.getContentResolver().update(SensorContentProvider.DEVICE_URI, values, where, whereArgs);
    }

    /**
     * Shared by the humidity, temperature and UV warning setters: stores the flag as 1 or 0 in the
     * named column of the device row with this id.
     */
    private static void updateFlag(int id, String column, boolean flag) {
        ContentValues values = new ContentValues();
        int value = flag ? 1 : 0;
        values.put(column, value);
        String where = "id='" + id + "'";
        context.getContentResolver().update(SensorContentProvider.DEVICE_URI, values, where, null);

    }

    /**
     * Writes a lower and an upper bound in one update, so both columns of a pair change in the
     * same provider call.
     */
    private static void updateBounds(int id, String lowerColumn, int lowerValue, String upperColumn, int upperValue) {
        ContentValues values = new ContentValues();
        values.put(lowerColumn, lowerValue);
        values.put(upperColumn, upperValue);

        String where = "id='" + id + "'";
        context.getContentResolver().update(SensorContentProvider.DEVICE_URI, values, where, null);
    }

    public static void setHumBounds(int id, int lowerBound, int upperBound) {
        updateBounds(id, "hum_warning_lower_bound", lowerBound, "hum_warning_upper_bound",
                upperBound);
    }

    public static void setTempBounds(int id, int lowerBound, int upperBound) {
        updateBounds(id, "temp_warning_lower_bound", lowerBound, "temp_warning_upper_bound",
                upperBound);
    }

    public static void setUvBounds(int id, int lowerBound, int upperBound) {
        updateBounds(id, "uv_warning_lower_bound", lowerBound, "uv_warning_upper_bound",
                upperBound);
    }

    public static void setHumWarning(int id, boolean flag) {
        updateFlag(id, "hum_warning", flag);
    }

    public static void setTempWarning(int id, boolean flag) {
        updateFlag(id, "temp_warning", flag);
    }

    public static void setUvWarning(int id, boolean flag) {
        updateFlag(id, "uv_warning", flag);
    }

    /**
     * Sets record_count for a device by address; resetDeviceStatus puts it back to -1.
     */
    public static void setRecordCount(String address, int value) {
        ContentValues values = new ContentValues();
        values.put("record_count", value);

        String[] selectionArgs = {address};
        context.getContentResolver().update(SensorContentProvider.DEVICE_URI, values, "address = ?", selectionArgs);
    }

    /**
     * Stores the version text in firmware_update_version; the reset methods put NULL there.
     */
    public static void setFirmwareVersion(String address, String value) {
        ContentValues values = new ContentValues();
        values.put("firmware_update_version", value);

        String[] selectionArgs = {address};
        context.getContentResolver().update(SensorContentProvider.DEVICE_URI, values, "address = ?", selectionArgs);
    }

}
