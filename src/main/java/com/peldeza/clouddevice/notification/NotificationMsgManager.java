/*
 * Keeps the shared list of sensor warning entries, newest first, stored in the "notifications"
 * preferences file. Readings arrive through onSensorData or onDatabaseChanged, which set
 * lastUpdateTime and pass each device's values to checkConditions; it compares them with that
 * device's warning bounds and builds NotificationItem entries. addNotification rejects an entry
 * whose type already appears on the same day and otherwise stores and saves it, and only then does
 * showNotification post a system notification. The panel and its dialogs read and change the same
 * list through getNotifications, removeNotification and markAllRead, and each save refreshes the
 * panel when one exists.
 */
package com.peldeza.clouddevice.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.peldeza.clouddevice.MainScreenActivity;
import com.peldeza.clouddevice.R;
import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorDataRepository;
import com.peldeza.clouddevice.database.SensorSample;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Uses a raw List with casts throughout; every element is expected to be a NotificationItem.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class NotificationMsgManager
{
    // Reassigned on every getInstance call, so resources, system services and the notifications
    // file come from the latest caller's context, while settingsPrefs stays bound to the context
    // used at construction.
    Context context;
    // Created lazily by getInstance and held until release clears it.
    private static NotificationMsgManager sInstance;
    private Handler handler;
    private SharedPreferences settingsPrefs;
    // Starts at 0 for each new instance and is incremented before every posted notification, so
    // ids restart at 1 after release.
    private int notificationId;
    // Null when nothing was saved; addNotification creates the list on demand.
    private List notifications;// list of NotificationItem objects
    private MediaPlayer mediaPlayer = null;

    // Static and false, so the verbose Log.v calls are skipped; only the device-lookup failures
    // log unconditionally.
    private static boolean debugEnabled = false;
    // Removed from the handler in stopSound so a pending run cannot fire after the player is gone.
    private Runnable stopSoundTask = new StopSoundRunnable(this);

    private NotificationMsgManager(Context context)
    {
        // context must be set before loadNotifications, which reads the notifications file through
        // it.
        this.context = context;
        notificationId = 0;
        notifications = loadNotifications();
        settingsPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    // Synchronized so concurrent first calls cannot build two instances; after release the next
    // call builds a fresh instance that reloads the saved list.
    public static synchronized NotificationMsgManager getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new NotificationMsgManager(context);
        }
        sInstance.context = context;
        return sInstance;
    }

    private String getStringRes(int resId)
    {
        return context.getResources().getString(resId);
    }

    // Types 101/102, 103/104 and 105/106 share one title each; any type without a case, 201 among
    // them, returns the empty string.
    public final String getTitle(int type)
    {
        String localizedText = "";
        switch (type)
        {
            case 1:
                localizedText = getStringRes(R.string.s7_notification_frostbite_title);
                break;
            case 2:
                localizedText = getStringRes(R.string.s7_notification_cold_title);
                break;
            case 3:
                localizedText = getStringRes(R.string.s7_notification_influenza_title);
                break;
            case 4:
                localizedText = getStringRes(R.string.s7_notification_moisturizer_title);
                break;
            case 5:
                localizedText = getStringRes(R.string.s7_notification_mildew_title);
                break;
            case 6:
                localizedText = getStringRes(R.string.s7_notification_heat_stroke_title);
                break;
            case 7:
                localizedText = getStringRes(R.string.s7_notification_strong_uv_rays_title);
                break;
            case 8:
                localizedText = getStringRes(R.string.s7_notification_environment_temperature_difference_title);
                break;
            case 101:
            case 102:
                localizedText = getStringRes(R.string.s7_notification_temperature_warning_title);
                break;
            case 103:
            case 104:
                localizedText = getStringRes(R.string.s7_notification_humidity_warning_title);
                break;
            case 105:
            case 106:
                localizedText = getStringRes(R.string.s7_notification_uvi_warning_title);
                break;
            case 301:
                localizedText = getStringRes(R.string.s7_notification_low_battery_title);
                break;

        }
        return localizedText;
    }

    // Reads the unit choice on each call, defaulting to Celsius when settings_temperature is
    // unset.
    private String formatTemperature(float temp)
    {
        String key = "settings_temperature";
        float value;
        String tempFormat = "";
        boolean bIsCelsius = settingsPrefs.getBoolean(key, true);
        if (bIsCelsius == true)
        {
            // Float concatenation always shows a decimal, so 20 becomes "20.0°C".
            tempFormat = temp + "°C";
        }
        else
        {// fahrenheit
            // Example: 20 gives 9 * 20 / 5 + 32 = 68.0, shown as "68.0°F".
            value = (9f * temp) / 5f + 32f;
            tempFormat = value + "°F";
        }

        return tempFormat;
    }

    // Fills each type's format string with its value: temperature types go through
    // formatTemperature, the others get the value truncated to int, and unknown types return the
    // empty string.
    public final String getMessage(int type, float value)
    {
        String localizedText = "";
        switch (type)
        {
            case 1:
                localizedText = getStringRes(R.string.s7_notification_frostbite);
                localizedText = String.format(localizedText, formatTemperature(value));
                break;
            case 2:
                localizedText = getStringRes(R.string.s7_notification_cold);
                localizedText = String.format(localizedText, formatTemperature(value));
                break;
            case 3:
                localizedText = getStringRes(R.string.s7_notification_influenza);
                localizedText = String.format(localizedText, formatTemperature(value));
                break;
            case 4:
                localizedText = getStringRes(R.string.s7_notification_moisturizer);
                // The cast truncates, so 45.9 is shown as 45.
                localizedText = String.format(localizedText, (int) value);
                break;
            case 5:
                localizedText = getStringRes(R.string.s7_notification_mildew);
                localizedText = String.format(localizedText, (int) value);
                break;
            case 6:
                localizedText = getStringRes(R.string.s7_notification_heat_stroke);
                localizedText = String.format(localizedText, formatTemperature(value));
                break;
            case 7:
                localizedText = getStringRes(R.string.s7_notification_strong_uv_rays);
                localizedText = String.format(localizedText, (int) value);
                break;
            case 8:
                localizedText = getStringRes(R.string.s7_notification_environment_temperature_difference);
                localizedText = String.format(localizedText, formatTemperature(value));
                break;
            case 101:
                localizedText = getStringRes(R.string.s7_notification_temperature_warning);
                localizedText = String.format(localizedText, formatTemperature(value));
                break;
            case 102:
                localizedText = getStringRes(R.string.s7_notification_temperature_warning);
                localizedText = String.format(localizedText, formatTemperature(value));
                break;
            case 103:
                localizedText = getStringRes(R.string.s7_notification_humidity_warning);
                // The percent sign goes at the end of the whole formatted message.
                localizedText = String.format(localizedText, (int) value) + "%";
                break;
            case 104:
                localizedText = getStringRes(R.string.s7_notification_humidity_warning);
                localizedText = String.format(localizedText, (int) value) + "%";
                break;
            case 105:
                localizedText = getStringRes(R.string.s7_notification_uvi_high_warning);
                localizedText = String.format(localizedText, (int) value);
                break;
            case 106:
                localizedText = getStringRes(R.string.s7_notification_uvi_low_warning);
                localizedText = String.format(localizedText, (int) value);
                break;
            // These two types ignore value and use the string unformatted.
            case 201:
                localizedText = getStringRes(R.string.s7_notification_follow_me);
                break;
            case 301:
                localizedText = getStringRes(R.string.s7_notification_low_battery);
                break;
        }
        return localizedText;
    }

    // Runs three independent checks, each gated by its own device flag; below the lower bound and
    // above the upper bound map to separate types: temperature 102/101, humidity 104/103 and UV
    // 106/105. Every item is stamped with lastUpdateTime, so callers must set that field first,
    // and only items that addNotification accepts are shown.
    private void checkConditions(DeviceSettings device, float temp, float hum, int uv)
    {
        if (device.isTempWarning())
        {
            int low = device.getTempWarningLowerBound();
            int high = device.getTempWarningUpperBound();
            if (!device.isTempFormat())
            {// bounds were saved in fahrenheit, readings are celsius
                // Example: bounds 50 and 86 become (50 - 32) * 5 / 9 = 10 and (86 - 32) * 5 / 9 =
                // 30; integer division truncates toward zero, so 40 becomes 4.
                low = (low - 32) * 5 / 9;
                high = (high - 32) * 5 / 9;
            }
            if (debugEnabled) Log.v("NotificationMsgManager", "temp condition low = " + low + " high = " + high + " now = " + temp);

            // Comparisons are strict, so a reading exactly on a bound raises nothing.
            if (temp < low)
            {
                if (debugEnabled) Log.v("NotificationMsgManager", "Warning!!temp is too low! = " + temp);
                // The value is truncated for the item, so 9.9 is stored as 9.
                NotificationItem item = new NotificationItem(context, 102, device.getName(), (int) temp,
                        lastUpdateTime);
                if (addNotification(item))
                {
                    showNotification(102, item.getDescription());
                }
            }
            if (temp > high)
            {
                if (debugEnabled) Log.v("NotificationMsgManager", "Warning!!temp is too high! = " + temp);
                NotificationItem item = new NotificationItem(context, 101, device.getName(), (int) temp,
                        lastUpdateTime);
                if (addNotification(item))
                {
                    showNotification(101, item.getDescription());
                }
            }
        }

        if (device.isHumWarning())
        {
            int low = device.getHumWarningLowerBound();
            int high = device.getHumWarningUpperBound();
            if (debugEnabled) Log.v("NotificationMsgManager", "hud condition low = " + low + " high = " + high + " now = " + hum);

            if (hum < low)
            {
                if (debugEnabled) Log.v("NotificationMsgManager", "Warning!!hud is too low! = " + hum);
                NotificationItem item = new NotificationItem(context, 104, device.getName(), (int) hum,
                        lastUpdateTime);
                if (addNotification(item))
                {
                    showNotification(104, item.getDescription());
                }
            }
            if (hum > high)
            {
                if (debugEnabled) Log.v("NotificationMsgManager", "Warning!!hud is too high! = " + hum);
                NotificationItem item = new NotificationItem(context, 103, device.getName(), (int) hum,
                        lastUpdateTime);
                if (addNotification(item))
                {
                    showNotification(103, item.getDescription());
                }
            }
        }

        if (device.isUvWarning())
        {
            int low = device.getUvWarningLowerBound();
            int high = device.getUvWarningUpperBound();
            if (debugEnabled) Log.v("NotificationMsgManager", "uv" + low + " high = " + high + " now = " + uv);

            if (uv < low)
            {
                if (debugEnabled) Log.v("NotificationMsgManager", "Warning!!uv is too low! = " + uv);
                // UV is already an int, so it is stored unchanged.
                NotificationItem item = new NotificationItem(context, 106, device.getName(), uv, lastUpdateTime);
                if (addNotification(item))
                {
                    showNotification(106, item.getDescription());
                }
            }
            if (uv > high)
            {
                if (debugEnabled) Log.v("NotificationMsgManager", "Warning!!uv is too high! = " + uv);
                NotificationItem item = new NotificationItem(context, 105, device.getName(), uv, lastUpdateTime);
                if (addNotification(item))
                {
                    showNotification(105, item.getDescription());
                }

            }
        }

    }

    // Timestamp for items built by checkConditions; onSensorData sets it to the current time and
    // onDatabaseChanged to the sample time, and its day is what addNotification deduplicates on.
    private long lastUpdateTime;

    // Checks the current device's readings; synchronized with onDatabaseChanged so the two paths
    // never interleave their use of lastUpdateTime.
    public final synchronized void onSensorData(int temp, int hum, int uv)
    {
        int deviceId = settingsPrefs.getInt("current_device_id", -1);

        // -1 is the default when no current device id is stored, so nothing is checked.
        if (deviceId < 0) return;

        DeviceSettings device = null;
        try
        {
            device = SensorDataRepository.getDeviceItem(deviceId);
        }
        catch (IllegalAccessError e)
        {
            Log.v("NotificationMsgManager", " Can't find device");
            return;
        }
        // Set before checkConditions, which stamps every item with it.
        lastUpdateTime = System.currentTimeMillis();

        NotificationService.shouldStartOnBoot();
        // Readings are compared only while the service reports an active device.
        if (NotificationService.hasActiveDevice(context))
        {
            checkConditions(device, temp, hum, uv);
        }
    }

    // Rechecks each stored device's latest sample, ignoring samples whose time is too far from
    // now.
    public final synchronized void onDatabaseChanged()
    {
        if (debugEnabled) Log.v("NotificationMsgManager", "onDatabaseChange");

        List<DeviceSettings> deviceList = SensorDataRepository.getAllDeviceItems();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        for (int i = 0; i < deviceList.size(); i++)
        {
            DeviceSettings device = deviceList.get(i);
            // The latest sample for this device; its time decides whether it is checked at all.
            SensorSample data = SensorDataRepository.getCurrentWeather(device.getId());
            // Example: a sample 2500 ms old is checked and one 5000 ms old is skipped; the
            // absolute value also skips samples stamped more than 3000 ms ahead.
            if (Math.abs(System.currentTimeMillis() - data.getDateTime()) > 3000)// to filter data update too late
                continue;

            float hum = data.getHumidity();
            float temp = data.getTemperature();
            int uv = data.getUvLevel();


            lastUpdateTime = data.getDateTime();

            // The formatted time only feeds the debug log.
            final String time = sdf.format(new Date(lastUpdateTime));
            if (debugEnabled)
                Log.v("NotificationMsgManager", "device = " + device.getName() + " " + device.getId() + " uv = " + uv + " temp = " + temp
                        + " hud = " + hum + " time = " + time);

            NotificationService.shouldStartOnBoot();
            // Same order as onSensorData: shouldStartOnBoot first, then the active-device gate.
            if (NotificationService.hasActiveDevice(context))
            {
                checkConditions(device, temp, hum, uv);
            }

        }

    }

    // stop sound
    public final void stopSound()
    {
        // Stops and releases any player and cancels its scheduled stop; both fields are cleared
        // even when nothing was playing, so a later call does nothing.
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            handler.removeCallbacks(stopSoundTask);
        }
        mediaPlayer = null;
        handler = null;

    }

    public final void cancelFollowMe()
    {
        // Only calls NotificationService.shouldStopOnBoot; no notification is removed here.
        NotificationService.shouldStopOnBoot();
        if (debugEnabled) Log.v("NotificationMsgManager", "FollowMe is not enabled");
    }

    // Builds a 301 item with value 0, stamped at the current time; it goes through the same
    // per-day check, so at most one is stored per day whichever device reports.
    public final void sendLowBattery(int deviceId)
    {
        if (debugEnabled) Log.v("NotificationMsgManager", "sendLowBatteryMsg = " + deviceId);
        DeviceSettings device;
        try
        {
            device = SensorDataRepository.getDeviceItem(deviceId);
            long updateTime = System.currentTimeMillis();
            NotificationItem item = new NotificationItem(context, 301, device.getName(), 0, updateTime);
            if (addNotification(item))
            {
                showNotification(301, item.getDescription());
            }
        }
        catch (IllegalAccessError e)
        {
            // A failed device lookup surfaces as IllegalAccessError and is only logged.
            Log.v("NotificationMsgManager", "Can't find device!");
        }
    }

    // Reads the settings file afresh and returns 0 when no id is stored.
    public final int getCurrentDeviceId()
    {
        SharedPreferences shef;
        shef = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        int deviceId = shef.getInt("current_device_id", 0);

        if (debugEnabled) Log.v("NotificationMsgManager", "queryCurrentDeviceId = " + deviceId);
        return deviceId;
    }

    // ---------------------------- notification methods ---------------------------------

    private void showNotification(int type, String description)
    {

        // Incremented first, so the first notification gets id 1; a distinct id and PendingIntent
        // request code on each call keeps a posted notification from replacing earlier ones.
        notificationId++;

        NotificationManager nmgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = getStringRes(R.string.app_name);
        Notification notification = new Notification.Builder(context).setContentTitle(title).setContentText(description)
                .setSmallIcon(R.drawable.ic_launcher).build();
        // For 201, tapping sends a broadcast instead of opening MainScreenActivity.
        if (type == 201)
        {
            Intent followMe = new Intent("com.peldeza.clouddevice.notification.ACTION_FOLLOW_ME_STOP_SOUND");
            notification.contentIntent = PendingIntent.getBroadcast(context, notificationId, followMe, 0);
        }
        else
        {
            Intent launcherIntent = new Intent(context, MainScreenActivity.class);
            notification.contentIntent = PendingIntent.getActivity(context, notificationId, launcherIntent, 0);
        }
        // Replaces all flags, so the notification is removed when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        nmgr.notify(notificationId, notification);

        // Only the six warning types also broadcast a warning-view update.
        switch (type)
        {
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            {
                Intent intent = new Intent("com.peldeza.clouddevice.notification.ACTION_NOTIFICATION_UPDATE_WARNING_VIEW");
                context.sendBroadcast(intent);
            }
                break;
            default:
                break;
        }
    }

    // returns the start (00:00:00) of the day containing the given milliseconds
    private static long getDayStartMillis(long milliseconds)
    {

        // Formats to a date string in the default time zone and parses it back, giving local
        // midnight; two timestamps on the same local day map to the same value.
        Date date = new Date(milliseconds);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String str = dateFormat.format(date);
        Date newDate = null;
        try
        {
            newDate = dateFormat.parse(str);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return newDate.getTime();
    }

    // add unless an item of the same type already exists for the same day
    private boolean addNotification(NotificationItem item)
    {
        // Created here because loadNotifications returns null when nothing was saved.
        if (notifications == null) notifications = new ArrayList<NotificationItem>();

        long day = getDayStartMillis(item.getTimestamp());
        long type = item.getType();

        // Type 201 skips the same-day check and is stored every time.
        if (type != 201)
        {
            for (int i = 0; i < notifications.size(); i++)
            {
                // Example: a 101 in the morning and another 101 in the evening of the same day:
                // the second is rejected, while a 102 that day is accepted.
                if (getDayStartMillis((((NotificationItem) notifications.get(i)).getTimestamp())) == day)
                {
                    if (((NotificationItem) notifications.get(i)).getType() == type)
                    {// same day, same type
                        return false;
                    }
                }
            }
        }

        // Index 0 keeps the list newest first, so the removal below drops the oldest entry; a 26th
        // item pushes out the earliest stored one.
        notifications.add(0, item);

        // limit up to 25
        if (notifications.size() > 25)
        {
            notifications.remove(notifications.size() - 1);
        }

        // save change
        saveNotifications();

        return true;
    }

    public final void removeNotification(int index)
    {
        // index must be a valid position, normally the row index from the panel; the save and
        // panel refresh run even when the list is null.
        if (notifications != null) notifications.remove(index);

        // save change
        saveNotifications();
    }

    // Dims every entry and saves once; a null or empty list returns without saving or refreshing.
    public final void markAllRead()
    {
        if (notifications != null && notifications.size() > 0)
        {
            for (int i = 0; i < notifications.size(); i++)
            {
                ((NotificationItem) notifications.get(i)).setDimmed();
            }
        }
        else
        {
            return;
        }
        // save change
        saveNotifications();
    }

    // Joins each item's toString with ";" under the msgs key and commits synchronously; an empty
    // list writes "", which loadNotifications reads back as nothing saved.
    private void saveNotifications()
    {
        String file = "notifications";
        String key = "msgs";
        SharedPreferences sharedPref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (notifications != null && notifications.size() >= 0)
        {
            int i;
            StringBuffer strBuf = new StringBuffer();
            for (i = 0; i < notifications.size(); i++)
            {
                strBuf.append(((NotificationItem) notifications.get(i)).toString());
                if (i < notifications.size() - 1) strBuf.append(";");
            }
            editor.putString(key, strBuf.toString());
            editor.commit();
        }

        // Refreshes the open panel after every change, whether or not anything was written.
        if (NotificationPanel.getInstance() != null) NotificationPanel.getInstance().refresh();

    }

    // Rebuilds the list from the msgs string, or returns null when it is missing or empty.
    private List loadNotifications()
    {
        String file = "notifications";
        String key = "msgs";
        List notis = null;
        SharedPreferences sharedPref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (sharedPref != null)
        {
            String strMsgs = sharedPref.getString(key, null);
            if (strMsgs == null || strMsgs.equals("")) return notis;
            String str = "";
            // Entries are split on ";" and each entry on "|" (escaped because split takes a
            // regex); the first five fields go to NotificationItem in order, so the saved format
            // and this parser must stay in step.
            String[] strGroups = strMsgs.split(";");
            notis = new ArrayList();
            for (int i = 0; i < strGroups.length; i++)
            {
                str = strGroups[i];
                String[] strItems = str.split("\\|");
                NotificationItem item = new NotificationItem(context, strItems[0], strItems[1], strItems[2], strItems[3], strItems[4]);
                notis.add(item);
            }
            if (debugEnabled) Log.v("NotificationMsgManager", "load notification msg = " + notis.size());

            return notis;
        }
        return notis;
    }

    // ----------------------- data getter/setter ----------------------------

    public final boolean isAllRead()
    {
        // true for a null or empty list; otherwise false as soon as one entry is not dimmed.
        boolean isAllRead = true;

        if (notifications != null)
        {
            for (int i = 0; i < notifications.size(); i++)
            {
                if (!((NotificationItem) notifications.get(i)).isDimmed())
                {
                    isAllRead = false;
                    break;
                }
            }
            if (debugEnabled) Log.v("NotificationMsgManager", "isAllNotificationRead = " + isAllRead);
        }

        return isAllRead;
    }

    public final boolean isTemperatureRead()
    {
        // false when any undimmed entry has type 101 or 102; isHumidityRead and isUVIRead do the
        // same for 103/104 and 105/106.
        boolean isTempRead = true;
        if (notifications != null)
        {
            for (int i = 0; i < notifications.size(); i++)
            {
                if (!((NotificationItem) notifications.get(i)).isDimmed())
                {
                    switch (((NotificationItem) notifications.get(i)).getType())
                    {
                        case 101:
                        {
                            isTempRead = false;
                        }
                            break;
                        case 102:
                        {
                            isTempRead = false;
                        }
                            break;
                    }
                }
            }
            if (debugEnabled) Log.v("NotificationMsgManager", "isTemperatureRead = " + isTempRead);
        }
        return isTempRead;
    }

    public final boolean isHumidityRead()
    {
        boolean isHumidityRead = true;
        if (notifications != null)
        {
            for (int i = 0; i < notifications.size(); i++)
            {
                if (!((NotificationItem) notifications.get(i)).isDimmed())
                {
                    switch (((NotificationItem) notifications.get(i)).getType())
                    {
                        case 103:
                        {
                            isHumidityRead = false;
                        }
                            break;
                        case 104:
                        {
                            isHumidityRead = false;
                        }
                            break;
                    }
                }
            }
            if (debugEnabled) Log.v("NotificationMsgManager", "isHumidityRead = " + isHumidityRead);
        }
        return isHumidityRead;
    }

    public final boolean isUVIRead()
    {
        boolean isUVRead = true;
        if (notifications != null)
        {
            for (int i = 0; i < notifications.size(); i++)
            {
                if (!((NotificationItem) notifications.get(i)).isDimmed())
                {
                    switch (((NotificationItem) notifications.get(i)).getType())
                    {
                        case 105:
                        {
                            isUVRead = false;
                        }
                            break;
                        case 106:
                        {
                            isUVRead = false;
                        }
                            break;
                    }
                }
            }
            if (debugEnabled) Log.v("NotificationMsgManager", "isUVIRead = " + isUVRead);
        }
        return isUVRead;
    }

    // Returns the live list, not a copy, and possibly null; its indexes are the ones
    // removeNotification expects.
    public final List getNotifications()
    {
        return notifications;
    }

    // Stops sound, clears each item and the list, and drops the singleton so the next getInstance
    // reloads from the saved file; saved data is left as it is.
    public final void release()
    {

        stopSound();

        if (notifications != null)
        {
            for (int i = 0; i < notifications.size(); i++)
            {
                ((NotificationItem) notifications.get(i)).clear();
            }
            notifications.clear();
        }

        notifications = null;
        sInstance = null;
        settingsPrefs = null;
        context = null;
        handler = null;
        mediaPlayer = null;

    }

}
