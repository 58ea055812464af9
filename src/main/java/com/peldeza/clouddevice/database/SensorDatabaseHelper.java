/*
 * Creates and versions the local SQLite store that holds per-device settings and three tables of
 * sensor readings at daily, weekly and monthly granularity. getInstance hands out one helper per
 * process, built on the application context. SQLiteOpenHelper calls onCreate when the file is new
 * and onUpgrade when the stored schema version is below 4. The three log tables share one column
 * layout and point at a device row through device_id, with no foreign key constraint.
 */
package com.peldeza.clouddevice.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.peldeza.clouddevice.CloudDeviceApplication;

@SuppressLint("SimpleDateFormat")
public final class SensorDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Shared helper, created once under the class lock in getInstance and kept for the life of the
	 * process.
	 */
	private static SensorDatabaseHelper instance;

	private SensorDatabaseHelper(Context context) {
		// The file name is fixed and the schema version is 4; raising this number makes the
		// framework call onUpgrade with the old number.
		super(context, "CloudDevice.db", null, 4);
	}

	public static synchronized SensorDatabaseHelper getInstance(Context context) {
		if (instance == null)
			instance = new SensorDatabaseHelper(context.getApplicationContext());
		return instance;
	}

	public final void onCreate(SQLiteDatabase db) {
		// SQLite does not enforce the lengths in VARCHAR(32) or TINYINT(1): these columns get text
		// and integer affinity, so the sizes are not limits.
		db.execSQL("CREATE TABLE `device` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "`address` VARCHAR(32) NULL,"
				+ "`name` VARCHAR(45) NULL, "
				+ "`enable` TINYINT(1) NULL, "
				+ "`connect` TINYINT(1) NULL, "
				+ "`order_id` INTEGER NULL, "
				+ "`widget` TINYINT(1) NULL, "
				+ "`widget_order_id` INTEGER NULL, "
				+ "`battery` INTEGER NULL, "
				+ "`disconnect_alarm` TINYINT(1) NULL, "
				+ "`temp_format` TINYINT(1) NULL, "
				+ "`temp_warning` TINYINT(1) NULL, "
				+ "`hum_warning` TINYINT(1) NULL, "
				+ "`uv_warning` TINYINT(1) NULL, "
				+ "`temp_warning_lower_bound` INTEGER NULL, "
				+ "`temp_warning_upper_bound` INTEGER NULL, "
				+ "`hum_warning_lower_bound` INTEGER NULL, "
				+ "`hum_warning_upper_bound` INTEGER NULL, "
				+ "`uv_warning_lower_bound` INTEGER NULL, "
				+ "`uv_warning_upper_bound` INTEGER NULL, "
				+ "`record_count` INTEGER NULL, "
				+ "`firmware_update` TINYINT(1) NULL, "
                + "`firmware_update_start` TINYINT(1) NULL, "
				+ "`firmware_update_version` VARCHAR(45) NULL "
				+ ")");

		// The daily, weekly and monthly tables have identical columns, so any column change must
		// be made in all three.
		db.execSQL("CREATE TABLE `daily_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "`hud` INTEGER NULL, "
				+ "`uv` INTEGER NULL,"
				+ "`ot` INTEGER NULL, "
				+ "`date_time` INTEGER NULL, "
				+ "`device_id` INTEGER NULL)");		
		
		db.execSQL("CREATE TABLE `weekly_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "`hud` INTEGER NULL, "
				+ "`uv` INTEGER NULL,"
				+ "`ot` INTEGER NULL, "
				+ "`date_time` INTEGER NULL, "
				+ "`device_id` INTEGER NULL)");	
		
		db.execSQL("CREATE TABLE `monthly_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "`hud` INTEGER NULL, "
				+ "`uv` INTEGER NULL,"
				+ "`ot` INTEGER NULL, "
				+ "`date_time` INTEGER NULL, "
				+ "`device_id` INTEGER NULL)");			
	}

	public final void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any old version other than 4: drop all tables, clear the app data and recreate
		if (oldVersion!=4){
			Log.v("SensorDB", "upgrade DB 4");
			// The drops must come before onCreate, because its CREATE TABLE statements have no IF
			// NOT EXISTS and would fail on tables that still exist.
			db.execSQL("DROP TABLE IF EXISTS device");
			db.execSQL("DROP TABLE IF EXISTS daily_log");
			db.execSQL("DROP TABLE IF EXISTS weekly_log");	
			db.execSQL("DROP TABLE IF EXISTS monthly_log");
			try {
				// Runs the package manager's clear command for this app in a separate process; a
				// failure is only printed, and the tables are recreated regardless.
				String exec = "pm clear " + CloudDeviceApplication.getInstance().getPackageName();
				Runtime.getRuntime().exec(exec);
			} catch (Exception e) {
				e.printStackTrace();
			}
			onCreate(db);
		}
	}

}
