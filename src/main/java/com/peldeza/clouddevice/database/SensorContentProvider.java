/*
 * Serves four SQLite tables, device, daily_log, weekly_log and monthly_log, to content-resolver
 * callers under the com.peldeza.clouddevice authority. Each operation first turns the URI into a
 * table name through getTableName, which throws IllegalArgumentException for any URI the matcher
 * does not know. It then runs the matching SQLiteDatabase call on the helper stored by onCreate.
 * Writes notify observers of the same URI only after the database call returns.
 */
package com.peldeza.clouddevice.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class SensorContentProvider extends ContentProvider {

    public static final Uri DEVICE_URI;
    public static final Uri DAILY_LOG_URI;
    public static final Uri WEEKLY_LOG_URI;
    public static final Uri MONTHLY_LOG_URI;
    private static final String TAG = SensorContentProvider.class.getSimpleName();
    /**
     * Maps each content URI to one URI_TYPE code; both the table name and the MIME type are chosen
     * from that code.
     */
    private static final UriMatcher URI_MATCHER;
    private static final int URI_TYPE_DAILY_LOG = 2;
    private static final int URI_TYPE_DEVICE = 1;
    private static final int URI_TYPE_MONTHLY_LOG = 4;
    private static final int URI_TYPE_WEEKLY_LOG = 3;
    /**
     * Set in onCreate and used by every query, insert, update and delete.
     */
    private SensorDatabaseHelper database;

    static {
        DEVICE_URI = Uri.parse("content://com.peldeza.clouddevice/device");
        DAILY_LOG_URI = Uri.parse("content://com.peldeza.clouddevice/daily_log");
        WEEKLY_LOG_URI = Uri.parse("content://com.peldeza.clouddevice/weekly_log");
        MONTHLY_LOG_URI = Uri.parse("content://com.peldeza.clouddevice/monthly_log");
        // An unknown URI matches as NO_MATCH and reaches the default branches below.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.peldeza.clouddevice", "device", URI_TYPE_DEVICE);
        URI_MATCHER.addURI("com.peldeza.clouddevice", "daily_log", URI_TYPE_DAILY_LOG);
        URI_MATCHER.addURI("com.peldeza.clouddevice", "weekly_log", URI_TYPE_WEEKLY_LOG);
        URI_MATCHER.addURI("com.peldeza.clouddevice", "monthly_log", URI_TYPE_MONTHLY_LOG);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = getTableName(uri);
        // With a null selection, SQLiteDatabase deletes every row of the table.
        int count = this.database.getWritableDatabase().delete(table, selection, selectionArgs);
        // Observers of the URI are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Only the exact paths match, so a URI with an extra segment such as .../device/5 is NO_MATCH
     * and throws.
     */
    private static String getTableName(Uri uri) {
        switch(URI_MATCHER.match(uri)) {
            case URI_TYPE_DEVICE:
                logUriType("URI_TYPE_DEVICE");
                return "device";
            case URI_TYPE_DAILY_LOG:
                logUriType("URI_TYPE_DAILY_LOG");
                return "daily_log";
            case URI_TYPE_WEEKLY_LOG:
                logUriType("URI_TYPE_WEEKLY_LOG");
                return "weekly_log";
            case URI_TYPE_MONTHLY_LOG:
                logUriType("URI_TYPE_MONTHLY_LOG");
                return "monthly_log";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static void logUriType(String uriType) {
        Log.d(TAG, uriType);
    }

    @Override
    public String getType(Uri uri) {
        // Every type is a vnd.android.cursor.dir type, since no registered URI addresses a single
        // row.
        switch(URI_MATCHER.match(uri)) {
            case URI_TYPE_DEVICE:
                return "vnd.android.cursor.dir/vnd.com.peldeza.clouddevice.device";
            case URI_TYPE_DAILY_LOG:
                return "vnd.android.cursor.dir/vnd.com.peldeza.clouddevice.daily_log";
            case URI_TYPE_WEEKLY_LOG:
                return "vnd.android.cursor.dir/vnd.com.peldeza.clouddevice.weekly_log";
            case URI_TYPE_MONTHLY_LOG:
                return "vnd.android.cursor.dir/vnd.com.peldeza.clouddevice.monthly_log";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getTableName(uri);
        // The row id returned by insert is not used, so callers get back the same URI they passed
        // in.
        this.database.getWritableDatabase().insert(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public boolean onCreate() {
        this.database = SensorDatabaseHelper.getInstance(getContext());
        // Returning true reports the provider as loaded; no database call happens here.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = getTableName(uri);
        // groupBy and having are null, so the cursor holds the table's rows filtered and sorted as
        // requested, and the caller must close it.
        return this.database.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = getTableName(uri);
        // Returns the number of rows changed; as with delete, observers are notified whatever the
        // count.
        int count = this.database.getReadableDatabase().update(table, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
