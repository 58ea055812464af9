/*
 * Reads rows of the device table through the app's content resolver and turns each into a
 * read-only DeviceSettings. query asks for the fixed COLUMNS projection and walks the cursor row
 * by row. It reads every column by position into per-row locals that start at defaults, then
 * passes them to the private constructor in that same order. Boolean settings are stored as
 * integers, and the two temperature bounds fall back to different defaults depending on the row's
 * temp_format. The objects expose values only through getters, so seeing a changed setting needs a
 * new query.
 */
package com.peldeza.clouddevice.database;

import android.database.Cursor;

import com.peldeza.clouddevice.CloudDeviceApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A read-only snapshot of one row of the device table. It can only be built through query.
 */
public final class DeviceSettings {
    private static final String[] COLUMNS;
    private String address;
    private int battery;
    private int id;
    private boolean connect;
    private boolean enable;
    private String name;
    private int orderId;
    private boolean widget;
    private int widgetOrderId;
    private boolean disconnectAlarm;
    private boolean humWarning;
    private int humWarningLowerBound;
    private int humWarningUpperBound;
    /**
     * True when temp_format is 1 or NULL; it also decides which defaults the temperature bounds
     * get when their columns are NULL.
     */
    private boolean tempFormat;
    private boolean tempWarning;
    private int tempWarningLowerBound;
    private int tempWarningUpperBound;
    private boolean uvWarning;
    private int uvWarningLowerBound;
    private int uvWarningUpperBound;
    private boolean firmwareUpdate;
    private boolean firmwareUpdateStart;
    private String firmwareUpdateVersion;
    /**
     * Holds -1 when the row's record_count is NULL, which keeps an unknown count apart from a
     * stored zero.
     */
    private int recordCount;

    static {
        // The cursor in query reads columns by position, so this order must match the indexes
        // used there and the constructor's parameter order. Inserting or moving an entry shifts
        // every later index.
        COLUMNS = new String[]{
                "address",                      // 0
                "battery",                      // 1
                "disconnect_alarm",             // 2
                "id",
                "connect",
                "enable",                       // 5
                "name",
                "order_id",
                "widget",
                "widget_order_id",
                "hum_warning",                  // 10
                "hum_warning_lower_bound",
                "hum_warning_upper_bound",
                "temp_format",
                "temp_warning",
                "temp_warning_lower_bound",     // 15
                "temp_warning_upper_bound",
                "uv_warning",
                "uv_warning_lower_bound",
                "uv_warning_upper_bound",
                "firmware_update",              // 20
                "firmware_update_start",        // 21
                "firmware_update_version",      // 22
                "record_count",                 // 23
        };
    }

    /**
     * Parameters follow COLUMNS order, not the field declaration order (disconnectAlarm comes
     * third here). Many neighbouring parameters share a type, so a swapped argument in query still
     * compiles and silently stores values in the wrong fields.
     */
    private DeviceSettings(
            String address, int battery, boolean disconnectAlarm, int id, boolean connect,
            boolean enable, String name, int orderId, boolean widget, int widgetOrderId,
            boolean humWarning, int humWarningLowerBound, int humWarningUpperBound, boolean tempFormat, boolean tempWarning,
            int tempWarningLowerBound, int tempWarningUpperBound, boolean uvWarning, int uvWarningLowerBound, int uvWarningUpperBound, boolean firmwareUpdate, boolean firmwareUpdateStart, String firmwareUpdateVersion, int recordCount
    ) {
        this.address = address;
        this.battery = battery;
        this.disconnectAlarm = disconnectAlarm;
        this.id = id;
        this.connect = connect;
        this.enable = enable;
        this.name = name;
        this.orderId = orderId;
        this.widget = widget;
        this.widgetOrderId = widgetOrderId;
        this.humWarning = humWarning;
        this.humWarningLowerBound = humWarningLowerBound;
        this.humWarningUpperBound = humWarningUpperBound;
        this.tempFormat = tempFormat;
        this.tempWarning = tempWarning;
        this.tempWarningLowerBound = tempWarningLowerBound;
        this.tempWarningUpperBound = tempWarningUpperBound;
        this.uvWarning = uvWarning;
        this.uvWarningLowerBound = uvWarningLowerBound;
        this.uvWarningUpperBound = uvWarningUpperBound;
        this.firmwareUpdate = firmwareUpdate;
        this.firmwareUpdateStart = firmwareUpdateStart;
        this.firmwareUpdateVersion = firmwareUpdateVersion;
        this.recordCount = recordCount;
    }

    /**
     * Runs selection, selectionArgs and sortOrder against DEVICE_URI, which the provider maps to
     * the device table. A null selection returns every row, and the result is an untyped List of
     * DeviceSettings that is empty when no row matches.
     */
    public static List query(String selection, String[] selectionArgs, String sortOrder) {
        // The COLUMNS projection fixes the column positions read below; the trailing null is the
        // cancellation signal argument.
        Cursor cursor = CloudDeviceApplication.getInstance().getContentResolver().query(SensorContentProvider.DEVICE_URI, COLUMNS, selection, selectionArgs, sortOrder, null);

        List list = new ArrayList();

        while(cursor.moveToNext()) {
        // These locals are declared for each row, so a NULL column falls back to the defaults
        // set here, never to the previous row's value.
        String address = null;
        int battery = 0;
        boolean disconnectAlarm = false;
        int id = 0;
        boolean connect = false;
        boolean enable = false;
        String name = null;
        int orderId = 0;
        boolean widget = false;
        int widgetOrderId = 0;
        boolean humWarning = false;
        // Range defaults used only when the column is NULL: humidity 10 to 90, temperature 10 to
        // 35 (or 50 to 95 when tempFormat ends up false), UV 0 to 10.
        int humWarningLowerBound = 10;
        int humWarningUpperBound = 90;
        // A NULL temp_format counts as true, which keeps the 10 and 35 temperature defaults.
        boolean tempFormat = true;
        boolean tempWarning = false;
        int tempWarningLowerBound = 10;
        int tempWarningUpperBound = 35;
        boolean uvWarning = false;
        int uvWarningLowerBound = 0;
        int uvWarningUpperBound = 10;
        boolean firmwareUpdate = false;
        boolean firmwareUpdateStart = false;
        String firmwareUpdateVersion = null;
        // -1 stays in place when record_count is NULL.
        int recordCount = -1;

            if(!cursor.isNull(0))
                address = cursor.getString(0);
            if(!cursor.isNull(1))
                battery = cursor.getInt(1);
            // Booleans are stored as integers and only exactly 1 maps to true; stored values of 0,
            // 2 or -1 all give false.
            if(!cursor.isNull(2))
                disconnectAlarm = cursor.getInt(2) == 1;
            if(!cursor.isNull(3))
                id = cursor.getInt(3);
            if(!cursor.isNull(4))
                connect = cursor.getInt(4) == 1;
            if(!cursor.isNull(5))
                enable = cursor.getInt(5) == 1;
            if(!cursor.isNull(6))
                name = cursor.getString(6);
            if(!cursor.isNull(7))
                orderId = cursor.getInt(7);
            if(!cursor.isNull(8))
                widget = cursor.getInt(8) == 1;
            if(!cursor.isNull(9))
                widgetOrderId = cursor.getInt(9);
            if(!cursor.isNull(10))
                humWarning = cursor.getInt(10) == 1;
            if(!cursor.isNull(11))
                humWarningLowerBound = cursor.getInt(11);
            if(!cursor.isNull(12))
                humWarningUpperBound = cursor.getInt(12);
            // temp_format is read before columns 15 and 16 so their fallback sees this row's
            // value; moving this check below them would make NULL bounds always use the default
            // true.
            if(!cursor.isNull(13))
                tempFormat = cursor.getInt(13) == 1;
            if(!cursor.isNull(14))
                tempWarning = cursor.getInt(14) == 1;
            // Example: temp_format 0 with temp_warning_lower_bound NULL gives 50, which is 10
            // converted; with temp_format 1 or NULL the bound stays 10. A stored value is used as
            // it is, with no conversion.
            if(!cursor.isNull(15))
                tempWarningLowerBound = cursor.getInt(15);
            else if(!tempFormat) {
                // convert to fahrenheit
                tempWarningLowerBound = 50;
            }
            // Same rule for the upper bound: NULL with tempFormat false gives 95 (35 converted),
            // otherwise it stays 35.
            if(!cursor.isNull(16))
                tempWarningUpperBound = cursor.getInt(16);
            else if(!tempFormat) {
                // convert to fahrenheit
                tempWarningUpperBound = 95;
            }
            if(!cursor.isNull(17))
                uvWarning = cursor.getInt(17) == 1;
            if(!cursor.isNull(18))
                uvWarningLowerBound = cursor.getInt(18);
            if(!cursor.isNull(19))
                uvWarningUpperBound = cursor.getInt(19);
            if(!cursor.isNull(20))
                firmwareUpdate = cursor.getInt(20) == 1;
            if(!cursor.isNull(21))
                firmwareUpdateStart = cursor.getInt(21) == 1;
            if(!cursor.isNull(22))
                firmwareUpdateVersion = cursor.getString(22);
            if(!cursor.isNull(23))
                recordCount = cursor.getInt(23);

            // Argument order must match the constructor and COLUMNS; each row gets its own object,
            // so list entries share no values.
            DeviceSettings deviceSettings = new DeviceSettings(
                    address, battery, disconnectAlarm, id, connect,
                    enable, name, orderId, widget, widgetOrderId,
                    humWarning, humWarningLowerBound, humWarningUpperBound, tempFormat,
                    tempWarning, tempWarningLowerBound, tempWarningUpperBound, uvWarning, uvWarningLowerBound, uvWarningUpperBound, firmwareUpdate, firmwareUpdateStart, firmwareUpdateVersion,
                    recordCount);

            list.add(deviceSettings);
        }

        // The list can outlive the cursor because every value has already been copied into plain
        // fields.
        cursor.close();
        return list;
    }

    /**
     * Null when the row's address column is NULL.
     */
    public final String getAddress() {
        return this.address;
    }

    public final int getBattery() {
        return this.battery;
    }

    /**
     * Null when firmware_update_version is NULL.
     */
    public final String getFirmwareUpdateVersion() {
        return this.firmwareUpdateVersion;
    }

    public final int getHumWarningLowerBound() {
        return this.humWarningLowerBound;
    }

    public final int getHumWarningUpperBound() {
        return this.humWarningUpperBound;
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Returns -1 when the stored record_count was NULL.
     */
    public final int getRecordCount() {
        return this.recordCount;
    }

    /**
     * Units follow isTempFormat: the default is 10 when it is true and 50 when it is false, and
     * stored values come back unconverted.
     */
    public final int getTempWarningLowerBound() {
        return this.tempWarningLowerBound;
    }

    public final int getTempWarningUpperBound() {
        return this.tempWarningUpperBound;
    }

    public final int getUvWarningLowerBound() {
        return this.uvWarningLowerBound;
    }

    public final int getUvWarningUpperBound() {
        return this.uvWarningUpperBound;
    }

    /**
     * True when temp_format is 1 or NULL.
     */
    public final boolean isTempFormat() {
        return this.tempFormat;
    }

    public final boolean isConnect() {
        return this.connect;
    }

    public final boolean isEnable() {
        return this.enable;
    }

    public final boolean isHumWarning() {
        return this.humWarning;
    }

    public final boolean isFirmwareUpdate() {
        return this.firmwareUpdate;
    }

    public final boolean isTempWarning() {
        return this.tempWarning;
    }

    public final boolean isUvWarning() {
        return this.uvWarning;
    }
}
